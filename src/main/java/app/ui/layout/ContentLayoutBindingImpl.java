/*
 * Builds the content-screen binding from an inflated view tree. The two-argument constructor has
 * ViewDataBinding.mapBindings walk the tree and fill a 22-slot array, placing views by id through
 * sViewsWithIds. The array constructor casts each slot into the base constructor, keeps slot 0 as
 * the root and schedules a first bind. The layout binds no expressions, so a bind pass only clears
 * mDirtyFlags, which the three overrides share under the instance lock.
 */
package app.ui.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvira.tellalix.R;

public class ContentLayoutBindingImpl extends ContentLayoutBinding {

   /**
    * Null because this layout contains no included layouts, so mapping needs only the id table.
    */
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   // view id -> index in the mapped bindings array
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   static {
      // Slot 0 is not in the table because mapBindings puts the root there; ids run from 1 to 21,
      // and 21 is the last index of a 22-entry array.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.topViewLayout, 1 );
      sViewsWithIds.put( R.id.btnClose, 2 );
      sViewsWithIds.put( R.id.lblAd, 3 );
      sViewsWithIds.put( R.id.barrierOfCloseButtonAndAdLabel, 4 );
      sViewsWithIds.put( R.id.ad_promotion_smart_transfer_or_sms_transfer, 5 );
      sViewsWithIds.put( R.id.imageLeftFirework, 6 );
      sViewsWithIds.put( R.id.imageRightFirework, 7 );
      sViewsWithIds.put( R.id.imagePhone, 8 );
      sViewsWithIds.put( R.id.ad_promotion_contact_clean_up, 9 );
      sViewsWithIds.put( R.id.removeFullContactLayout, 10 );
      sViewsWithIds.put( R.id.imgRemoveFullDuplicate, 11 );
      sViewsWithIds.put( R.id.removeIncompleteLayout, 12 );
      sViewsWithIds.put( R.id.imgRemoveIncompleteContact, 13 );
      sViewsWithIds.put( R.id.mergeContactLayout, 14 );
      sViewsWithIds.put( R.id.imgMergeContact, 15 );
      sViewsWithIds.put( R.id.manualContactLayout, 16 );
      sViewsWithIds.put( R.id.imgManualRemove, 17 );
      sViewsWithIds.put( R.id.lblAdDescription, 18 );
      sViewsWithIds.put( R.id.imageAppIcon, 19 );
      sViewsWithIds.put( R.id.lblAppName, 20 );
      sViewsWithIds.put( R.id.btnDownloadNow, 21 );
   }
   // nonzero while a rebind is pending
   public long mDirtyFlags = -1L;
   /**
    * Slot 0, the top ConstraintLayout, kept only by this class and not by the base.
    */
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

   public ContentLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      // 22 is the slot count: the root plus the 21 ids in sViewsWithIds, so it must stay above the
      // largest slot in the table.
      this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 22, sIncludes, sViewsWithIds ));
   }

   public ContentLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slot numbers here must agree with the map: for example, adPromotionContactCleanUp takes slot 9 and
      // topViewLayout takes slot 1. A cast that doesn't match the view at its slot throws
      // ClassCastException during construction.
      super( bindingComponent, root, 0, ( ConstraintLayout ) bindings[9], ( ConstraintLayout ) bindings[5], ( Barrier ) bindings[4], ( AppCompatImageButton ) bindings[2], ( AppCompatButton ) bindings[21], ( AppCompatImageView ) bindings[19], ( AppCompatImageView ) bindings[6], ( AppCompatImageView ) bindings[8], ( AppCompatImageView ) bindings[7], ( AppCompatImageView ) bindings[17], ( AppCompatImageView ) bindings[15], ( AppCompatImageView ) bindings[11], ( AppCompatImageView ) bindings[13], ( AppCompatTextView ) bindings[3], ( AppCompatTextView ) bindings[18], ( AppCompatTextView ) bindings[20], ( ConstraintLayout ) bindings[16], ( ConstraintLayout ) bindings[14], ( ConstraintLayout ) bindings[10], ( ConstraintLayout ) bindings[12], ( ConstraintLayout ) bindings[1] );
      // The layout's top element must be a ConstraintLayout or this cast throws.
      this.rootLayout = ( androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
      // Clears the plain tag the root carried for mapping; setRootTag then records this binding on
      // the root so the binding can be looked up from the view.
      this.rootLayout.setTag( null );
      setRootTag( root );
      // Raises the dirty flag and requests a rebind, so hasPendingBindings reports true until the
      // first executeBindings.
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized( this) {
         // Replaces any earlier value, including the initial -1, with 0x1; requestRebind is called
         // after the lock is released.
         mDirtyFlags = 0x1L;
      }
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized( this) {
         // Example: right after construction the flag is 1, so this returns true; after
         // executeBindings it is 0 and this returns false.
         if( mDirtyFlags != 0 ) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized( this) {
         // With no bound expressions, clearing the flag is the whole bind pass and no view is
         // touched.
         mDirtyFlags = 0;
      }
   }
}
