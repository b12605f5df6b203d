package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data binding runtime (see DataBindingComponent): finds the binding class of a
 * layout. The app's own DataBinderMapperImpl lists its bound layouts.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
