package androidx.databinding;

import android.view.View;

import com.zenvira.tellalix.R;

import app.ui.layout.ContentLayoutBindingImpl;
import app.ui.layout.DashboardLayoutBindingImpl;
import app.ui.layout.FormLayoutBindingImpl;
import app.ui.layout.ScannerLayoutBindingImpl;
import app.ui.layout.ToolbarIncludeBindingImpl;

/**
 * The app's bound layouts and their binding classes, as the data binding compiler lists them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_content) {
            return new ContentLayoutBindingImpl(component, view);
        } else if (layoutId == R.layout.qr_code_layout) {
            return new ScannerLayoutBindingImpl(component, view);
        } else if (layoutId == R.layout.source_view) {
            return new FormLayoutBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_trdashboard) {
            return new ToolbarIncludeBindingImpl(component, view);
        } else if (layoutId == R.layout.tr_dashboard) {
            return new DashboardLayoutBindingImpl(component, view);
        }
        return null;
    }
}
