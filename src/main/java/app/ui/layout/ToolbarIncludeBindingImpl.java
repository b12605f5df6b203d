/*
 * Maps a screen that includes the dashboard layout directly under its root. It forwards
 * invalidation, pending checks and execution to the nested DashboardLayoutBinding, as the scanner
 * binding does for its form.
 */
package app.ui.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvira.tellalix.R;

public class ToolbarIncludeBindingImpl extends ToolbarIncludeBinding {

   /**
    * 4 slots: the root, rl_header, the included dashboard and layoutAdView.
    */
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
   // view id -> index in the mapped bindings array
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   static {
      // The include named tr_dashboard sits in the root (slot 0), and its binding lands at slot 2,
      // which the constructor casts to DashboardLayoutBinding.
      sIncludes.setIncludes( 0, new String[]{"tr_dashboard"}, new int[]{2}, new int[]{R.layout.tr_dashboard});
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.rl_header, 1 );
      sViewsWithIds.put( R.id.layoutAdView, 3 );
   }
   // nonzero while a rebind is pending
   public long mDirtyFlags = -1L;
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

   public ToolbarIncludeBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 4, sIncludes, sViewsWithIds ));
   }

   public ToolbarIncludeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super( bindingComponent, root, 1, ( DashboardLayoutBinding ) bindings[2], ( LinearLayout ) bindings[3], ( View ) bindings[1] );
      // Must follow super, because dashboardInclude is only set there.
      setContainedBinding(this.dashboardInclude);
      this.rootLayout = ( androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
      this.rootLayout.setTag( null );
      setRootTag( root );
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized( this) {
         // 0x2 for the same reason as in the scanner binding: a local field count of 1 leaves bit
         // 0x1 to that field.
         mDirtyFlags = 0x2L;
      }
      // The dashboard is dirtied first, so the requested pass covers it.
      dashboardInclude.invalidateAll();
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized( this) {
         if( mDirtyFlags != 0 ) {
            return true;
         }
      }
      if( dashboardInclude.hasPendingBindings() ) {
         return true;
      }
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized( this) {
         mDirtyFlags = 0;
      }
      // Brings the dashboard up to date inside this pass, after the own flag is cleared.
      ViewDataBinding.executeBindingsOn(dashboardInclude);
   }
}
