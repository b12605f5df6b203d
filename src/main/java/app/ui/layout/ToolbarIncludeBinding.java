/*
 * Exposes a header, an ad container and the binding of the included dashboard, each set once by a
 * subclass through the constructor.
 */
package app.ui.layout;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarIncludeBinding extends ViewDataBinding {


   @NonNull
   public final LinearLayout layoutAdView;

   @NonNull
   public final View rlHeader;

   /**
    * A nested binding, so dashboard views are reached through dashboardInclude's own fields.
    */
   @NonNull
   public final DashboardLayoutBinding dashboardInclude;


   public ToolbarIncludeBinding(Object _bindingComponent, View _root, int _localFieldCount,
       DashboardLayoutBinding dashboardInclude,
       LinearLayout layoutAdView,
       View rlHeader) {
     super(_bindingComponent, _root, _localFieldCount);
     this.layoutAdView = layoutAdView;
     this.rlHeader = rlHeader;
     this.dashboardInclude = dashboardInclude;
  }

}
