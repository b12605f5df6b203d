/*
 * Maps an inflated code entry form into the typed FormLayoutBinding. mapBindings fills a 14-slot
 * array, with the root in slot 0 and the 13 ids of sViewsWithIds in slots 1 to 13. The array
 * constructor casts and forwards the views, keeps the root and schedules a first bind. The scanner
 * binding holds one of these as an included layout and calls its invalidateAll, hasPendingBindings
 * and executeBindings from its own.
 */
package app.ui.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvira.tellalix.R;

public class FormLayoutBindingImpl extends FormLayoutBinding {

   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   // view id -> index in the mapped bindings array
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   static {
      // Input slots 4 to 9 follow digit order, first to sixth, but the constructor passes them in
      // its own alphabetical order, not in slot order.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.imageViewLayout, 1 );
      sViewsWithIds.put( R.id.verificationCodeInfo, 2 );
      sViewsWithIds.put( R.id.verificationCodeInputLayout, 3 );
      sViewsWithIds.put( R.id.inputFirstCode, 4 );
      sViewsWithIds.put( R.id.inputSecondCode, 5 );
      sViewsWithIds.put( R.id.inputThirdCode, 6 );
      sViewsWithIds.put( R.id.inputFourthCode, 7 );
      sViewsWithIds.put( R.id.inputFifthCode, 8 );
      sViewsWithIds.put( R.id.inputSixCode, 9 );
      sViewsWithIds.put( R.id.buttonsLayout, 10 );
      sViewsWithIds.put( R.id.btnContinue, 11 );
      sViewsWithIds.put( R.id.btnCancel, 12 );
      sViewsWithIds.put( R.id.networkSSIDMessage, 13 );
   }
   // nonzero while a rebind is pending
   public long mDirtyFlags = -1L;
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

   public FormLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      // 14 slots: the root plus ids 1 to 13.
      this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 14, sIncludes, sViewsWithIds ));
   }

   public FormLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slot mapping examples: btnCancel is slot 12, btnContinue 11, inputFifthCode 8, inputFirstCode
      // 4, networkSSIDMessage 13 and verificationCodeInfo 2. Changing the map or this list without the other
      // moves views between fields of the same type.
      super( bindingComponent, root, 0, ( AppCompatButton ) bindings[12], ( AppCompatButton ) bindings[11], ( ConstraintLayout ) bindings[10], ( ConstraintLayout ) bindings[1], ( EditText ) bindings[8], ( EditText ) bindings[4], ( EditText ) bindings[7], ( EditText ) bindings[5], ( EditText ) bindings[9], ( EditText ) bindings[6], ( AppCompatTextView ) bindings[13], ( AppCompatTextView ) bindings[2], ( ConstraintLayout ) bindings[3] );
      // If the form's top element is not a ConstraintLayout, this cast fails.
      this.rootLayout = ( androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
      this.rootLayout.setTag( null );
      setRootTag( root );
      // When the form is included by the scanner binding, the parent's invalidateAll calls this
      // again; repeated calls leave the same 0x1 value.
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized( this) {
         mDirtyFlags = 0x1L;
      }
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized( this) {
         // Example: right after construction the flag is 1, so this returns true; after
         // executeBindings it is 0 and this returns false until invalidateAll runs again.
         if( mDirtyFlags != 0 ) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized( this) {
         // Clearing the flag is all a pass does here; the inputs keep whatever the user typed.
         mDirtyFlags = 0;
      }
   }

}
