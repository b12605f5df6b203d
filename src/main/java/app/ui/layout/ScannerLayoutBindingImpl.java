/*
 * Maps an inflated scanning screen with one included form layout into ScannerLayoutBinding and
 * keeps both bindings in step. mapBindings fills 22 slots using two tables: sIncludes turns the
 * include inside slot 1 into a FormLayoutBinding at slot 3, and sViewsWithIds places the views
 * that have ids. The constructor registers the form as a contained binding. After that,
 * invalidateAll, hasPendingBindings and executeBindings each act on their own flag and then pass
 * through to the form.
 */
package app.ui.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvira.tellalix.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScannerLayoutBindingImpl extends ScannerLayoutBinding {

   /**
    * Sized 22 to match the slot count given to mapBindings.
    */
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(22);
   // view id -> index in the mapped bindings array
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   static {
      // Inside the view at slot 1 (footerLayout), the include named source_view, of layout
      // R.layout.source_view, gets its binding at slot 3.
      sIncludes.setIncludes( 1, new String[]{"source_view"}, new int[]{3}, new int[]{R.layout.source_view});
      // Slots 0, 1 and 3 are absent here: they hold the root, the include's container and the
      // included binding, which are placed by tag or by sIncludes.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put( R.id.rl_header, 2 );
      sViewsWithIds.put( R.id.mainContentLayout, 4 );
      sViewsWithIds.put( R.id.qrCodeLayoutView, 5 );
      sViewsWithIds.put( R.id.barcodeScannerView, 6 );
      sViewsWithIds.put( R.id.viewForTutorial, 7 );
      sViewsWithIds.put( R.id.zxing_status_view, 8 );
      sViewsWithIds.put( R.id.txtTopBoundary, 9 );
      sViewsWithIds.put( R.id.internetLayoutView, 10 );
      sViewsWithIds.put( R.id.imageViewLogo, 11 );
      sViewsWithIds.put( R.id.rl_noNetwork, 12 );
      sViewsWithIds.put( R.id.textView, 13 );
      sViewsWithIds.put( R.id.rl_hasNetwork, 14 );
      sViewsWithIds.put( R.id.ll_source, 15 );
      sViewsWithIds.put( R.id.lblSource, 16 );
      sViewsWithIds.put( R.id.txtInputSearch, 17 );
      sViewsWithIds.put( R.id.textView2, 18 );
      sViewsWithIds.put( R.id.lstFoundPeers, 19 );
      sViewsWithIds.put( R.id.textView21, 20 );
      sViewsWithIds.put( R.id.layoutAdView, 21 );
   }
   // nonzero while a rebind is pending
   public long mDirtyFlags = -1L;
   /**
    * Unlike the other layouts in this package, this root is a RelativeLayout.
    */
   @NonNull
   public final RelativeLayout rootLayout;

   public ScannerLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      // 22 slots cover indices 0 to 21; the highest id entry is layoutAdView at 21.
      this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 22, sIncludes, sViewsWithIds ));
   }

   public ScannerLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Passes 1 as the local field count. Slots must agree with both tables: barcodeScannerView is slot
      // 6, footerLayout slot 1 and formInclude slot 3.
      super( bindingComponent, root, 1, ( DecoratedBarcodeView ) bindings[6], ( ImageView ) bindings[11], ( RelativeLayout ) bindings[10], ( LinearLayout ) bindings[21], ( TextView ) bindings[16], ( LinearLayout ) bindings[15], ( ListView ) bindings[19], ( RelativeLayout ) bindings[4], ( ConstraintLayout ) bindings[5], ( RelativeLayout ) bindings[14], ( View ) bindings[2], ( RelativeLayout ) bindings[12], ( TextView ) bindings[13], ( TextView ) bindings[18], ( TextView ) bindings[20], ( EditText ) bindings[17], ( Guideline ) bindings[9], ( ConstraintLayout ) bindings[1], ( FormLayoutBinding ) bindings[3], ( View ) bindings[7], ( AppCompatTextView ) bindings[8] );
      this.rootLayout = ( RelativeLayout) bindings[0];
      this.rootLayout.setTag( null );
      // footerLayout is mapped by tag because it contains the include; its mapping tag is cleared
      // like the root's.
      this.footerLayout.setTag( null );
      // Makes this binding the form's container, so rebinds the form requests are routed through
      // this parent.
      setContainedBinding( this.formInclude );
      setRootTag( root );
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized( this) {
         // Uses 0x2 rather than 0x1. With the local field count of 1 passed to the base
         // constructor, bit 0x1 belongs to that field, so the full-rebind mark takes the next bit.
         mDirtyFlags = 0x2L;
      }
      // The form is invalidated before requestRebind, so the pass this schedules finds the form
      // dirty too.
      formInclude.invalidateAll();
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized( this) {
         if( mDirtyFlags != 0 ) {
            return true;
         }
      }
      // Reached only when this binding's own flag is 0, so the form decides; for example, a form
      // still marked after its own invalidateAll makes this return true.
      if( formInclude.hasPendingBindings() ) {
         return true;
      }
      return false;
   }

   @Override
   public void executeBindings() {
      synchronized( this) {
         mDirtyFlags = 0;
      }
      // Runs the form's pending bindings in the same pass, after the own flag is cleared and
      // outside the lock.
      ViewDataBinding.executeBindingsOn(formInclude);
   }

}
