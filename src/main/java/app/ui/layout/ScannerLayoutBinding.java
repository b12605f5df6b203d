/*
 * Exposes the views of a code-scanning screen together with the binding of an included code entry
 * form, so callers reach both through one object. A subclass maps the layout, including a nested
 * FormLayoutBinding, and passes 21 arguments. The constructor keeps nine of them, one of which is
 * the nested binding stored as formInclude.
 */
package app.ui.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ScannerLayoutBinding extends ViewDataBinding {


   @NonNull
   public final ConstraintLayout footerLayout;

   @NonNull
   public final ConstraintLayout qrCodeLayoutView;

   @NonNull
   public final RelativeLayout internetLayoutView;

   @NonNull
   public final LinearLayout layoutAdView;

   @NonNull
   public final RelativeLayout mainContentLayout;

   @NonNull
   public final View rlHeader;

   /**
    * A whole binding, not a view: the form's views are reached through its own fields, and its
    * bind state is driven by the subclass.
    */
   @NonNull
   public final FormLayoutBinding formInclude;

   @NonNull
   public final View viewForTutorial;

   @NonNull
   public final AppCompatTextView zxingStatusView;


   /**
    * The first 17 parameters are alphabetical and the last four follow them. The barcode scanner
    * view, search field, peer list and several labels are accepted but not kept.
    */
   public ScannerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       com.journeyapps.barcodescanner.DecoratedBarcodeView barcodeScannerView,
       ImageView imageViewLogo,
       RelativeLayout internetLayoutView,
       LinearLayout layoutAdView,
       TextView lblSource,
       LinearLayout llSource,
       ListView lstFoundPeers,
       RelativeLayout mainContentLayout,
       ConstraintLayout qrCodeLayoutView,
       RelativeLayout rlHasNetwork,
       View rlHeader,
       RelativeLayout rlNoNetwork,
       TextView textView,
       TextView textView2,
       TextView textView21,
       EditText txtInputSearch,
       Guideline txtTopBoundary,
       ConstraintLayout footerLayout,
       FormLayoutBinding formInclude,
       View viewForTutorial,
       AppCompatTextView zxingStatusView) {
     super(_bindingComponent, _root, _localFieldCount);
     this.internetLayoutView = internetLayoutView;
     this.layoutAdView = layoutAdView;
     this.mainContentLayout = mainContentLayout;
     this.qrCodeLayoutView = qrCodeLayoutView;
     this.rlHeader = rlHeader;
     this.footerLayout = footerLayout;
     this.formInclude = formInclude;
     this.viewForTutorial = viewForTutorial;
     this.zxingStatusView = zxingStatusView;
  }

}
