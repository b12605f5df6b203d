/*
 * Turns an inflated dashboard view tree into the typed binding. mapBindings walks the tree once,
 * putting the root in slot 0 and each of 47 views at the slot sViewsWithIds gives it, in a
 * 48-entry array. The array constructor casts every slot to its declared type, hands the views to
 * the base constructor in its parameter order, and keeps slot 0 as rootLayout. No expressions are
 * bound, so the only state is a dirty flag: invalidateAll raises it and schedules a rebind,
 * executeBindings lowers it, and hasPendingBindings reports it.
 */
package app.ui.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvira.tellalix.R;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvira.tellalix.widget.AutoResizeTextView;
import com.zenvira.tellalix.widget.CustomTextButton;
import com.zenvira.tellalix.widget.CustomTextView;
import com.tapdaq.sdk.TMBannerAdView;

public class DashboardLayoutBindingImpl extends DashboardLayoutBinding {

   /**
    * Null because the dashboard includes no other layout; it is itself included by the toolbar
    * binding, which casts its slot 2 to DashboardLayoutBinding.
    */
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   // view id -> index in the mapped bindings array
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   static {
      // Slots run 1 to 47 without gaps. Adding a view needs an entry here, a larger count in
      // mapBindings and a matching cast at the right position in the constructor.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.view, 1 );
      sViewsWithIds.put( R.id.leftMargin, 2 );
      sViewsWithIds.put( R.id.rightMargin, 3 );
      sViewsWithIds.put( R.id.transferStateLayout, 4 );
      sViewsWithIds.put( R.id.topMargin, 5 );
      sViewsWithIds.put( R.id.upperDashboardGuideLine, 6 );
      sViewsWithIds.put( R.id.upperDashboard, 7 );
      sViewsWithIds.put( R.id.upperDashboardLeftMargin, 8 );
      sViewsWithIds.put( R.id.dashboardInnerTopMargin, 9 );
      sViewsWithIds.put( R.id.wifiSign, 10 );
      sViewsWithIds.put( R.id.iconLayoutBoundary, 11 );
      sViewsWithIds.put( R.id.iconLayoutBoundaryMargin, 12 );
      sViewsWithIds.put( R.id.capabilitySelectedBoundary, 13 );
      sViewsWithIds.put( R.id.dashboardInnerBottomMargin, 14 );
      sViewsWithIds.put( R.id.lblStatus, 15 );
      sViewsWithIds.put( R.id.transferDeviceStatus, 16 );
      sViewsWithIds.put( R.id.lblSource, 17 );
      sViewsWithIds.put( R.id.transferDeviceModel, 18 );
      sViewsWithIds.put( R.id.upperDashboardInnerRightMargin, 19 );
      sViewsWithIds.put( R.id.numberOfCapability, 20 );
      sViewsWithIds.put( R.id.completionIcon, 21 );
      sViewsWithIds.put( R.id.lowerDashboardGuideLine, 22 );
      sViewsWithIds.put( R.id.lowerDashboard, 23 );
      sViewsWithIds.put( R.id.txtEstimatedTime, 24 );
      sViewsWithIds.put( R.id.estimatedTime, 25 );
      sViewsWithIds.put( R.id.valTimeTaken, 26 );
      sViewsWithIds.put( R.id.lowerDashboardInnerLeftMargin, 27 );
      sViewsWithIds.put( R.id.lowerDashboardInnerRightMargin, 28 );
      sViewsWithIds.put( R.id.lblTimeTaken, 29 );
      sViewsWithIds.put( R.id.amountDataTransfer, 30 );
      sViewsWithIds.put( R.id.lowerDashboardCenterVertical, 31 );
      sViewsWithIds.put( R.id.lowerDashboardCenterHorizontal, 32 );
      sViewsWithIds.put( R.id.recycleViewTopMargin, 33 );
      sViewsWithIds.put( R.id.upperDashboard1, 34 );
      sViewsWithIds.put( R.id.progressRecycleView, 35 );
      sViewsWithIds.put( R.id.waitingStateLayout, 36 );
      sViewsWithIds.put( R.id.waitingScreen, 37 );
      sViewsWithIds.put( R.id.hourGlass, 38 );
      sViewsWithIds.put( R.id.separatorLine, 39 );
      sViewsWithIds.put( R.id.selectingCategoryText, 40 );
      sViewsWithIds.put( R.id.pauseStateLayout, 41 );
      sViewsWithIds.put( R.id.footerLayout, 42 );
      // Keys must be the R.id names exactly as spelled in the layout, such as r1_footer1 and
      // btn_disconnect, even though the matching parameters are camel case.
      sViewsWithIds.put( R.id.r1_footer1, 43 );
      sViewsWithIds.put( R.id.btn_disconnect, 44 );
      sViewsWithIds.put( R.id.adBanner, 45 );
      sViewsWithIds.put( R.id.lblUnit, 46 );
      sViewsWithIds.put( R.id.valTotalTime, 47 );
   }
   // nonzero while a rebind is pending
   public long mDirtyFlags = -1L;
   /**
    * Slot 0, the dashboard's top ConstraintLayout, which the base class does not keep as a field.
    */
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

   public DashboardLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      // 48 is the root slot plus the 47 ids in the table.
      this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 48, sIncludes, sViewsWithIds ));
   }

   public DashboardLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slot examples: adBanner is slot 45, btnDisconnect 44, progressRecycleView 35, waitingStateLayout 36 and
      // transferStateLayout 4. The cast at each position must match the view actually at that slot.
      super( bindingComponent, root, 0, ( TMBannerAdView ) bindings[45], ( CustomTextView ) bindings[30], ( CustomTextButton ) bindings[44], ( Guideline ) bindings[13], ( AppCompatImageView ) bindings[21], ( Guideline ) bindings[14], ( Guideline ) bindings[9], ( CustomTextView ) bindings[25], ( LinearLayout ) bindings[42], ( AppCompatImageView ) bindings[38], ( Guideline ) bindings[11], ( Guideline ) bindings[12], ( AutoResizeTextView ) bindings[17], ( CustomTextView ) bindings[15], ( AutoResizeTextView ) bindings[29], ( CustomTextView ) bindings[46], ( Guideline ) bindings[2], ( ConstraintLayout ) bindings[23], ( Guideline ) bindings[32], ( Guideline ) bindings[31], ( Guideline ) bindings[22], ( Guideline ) bindings[27], ( Guideline ) bindings[28], ( AutoResizeTextView ) bindings[20], ( ConstraintLayout ) bindings[41], ( RecyclerView ) bindings[35], ( ConstraintLayout ) bindings[43], ( Guideline ) bindings[33], ( Guideline ) bindings[3], ( CustomTextView ) bindings[40], ( View ) bindings[39], ( Guideline ) bindings[5], ( AutoResizeTextView ) bindings[18], ( AutoResizeTextView ) bindings[16], ( ConstraintLayout ) bindings[4], ( AutoResizeTextView ) bindings[24], ( ConstraintLayout ) bindings[7], ( ConstraintLayout ) bindings[34], ( Guideline ) bindings[6], ( Guideline ) bindings[19], ( Guideline ) bindings[8], ( CustomTextView ) bindings[26], ( AutoResizeTextView ) bindings[47], ( ConstraintLayout ) bindings[1], ( ImageView ) bindings[37], ( ConstraintLayout ) bindings[36], ( AppCompatImageView ) bindings[10] );
      // Read after the base constructor returns, so the base constructor cannot see this field.
      this.rootLayout = ( androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
      this.rootLayout.setTag( null );
      // Records this binding on the root view; invalidateAll then marks the binding dirty and
      // requests the first pass, in which executeBindings runs.
      setRootTag( root );
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized( this) {
         // 0x1 is the only flag bit this binding uses; it differs from the initial -1, but both
         // count as pending.
         mDirtyFlags = 0x1L;
      }
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized( this) {
         // Read under the same lock that invalidateAll and executeBindings write under, so it sees
         // their latest value.
         if( mDirtyFlags != 0 ) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized( this) {
         // Resetting to 0 ends the pending state; no view property depends on data, so nothing
         // else runs.
         mDirtyFlags = 0;
      }
   }

}
