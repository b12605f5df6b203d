package app.ui.layout;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the toolbar include's views and the binding of the nested dashboard layout.
 */
public abstract class ToolbarIncludeBinding extends ViewDataBinding {


   @NonNull
   public final LinearLayout contentContainer;

   @NonNull
   public final View dividerView;

   @NonNull
   public final DashboardLayoutBinding dashboardInclude;


   /**
    * Positional: the subclass reads slots 2, 3 and 1, in that order, for these three arguments.
    */
   public ToolbarIncludeBinding(Object _bindingComponent, View _root, int _localFieldCount,
       DashboardLayoutBinding dashboardInclude,
       LinearLayout contentContainer,
       View dividerView) {
     super(_bindingComponent, _root, _localFieldCount);
     this.contentContainer = contentContainer;
     this.dividerView = dividerView;
     this.dashboardInclude = dashboardInclude;
  }

}
