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

/**
 * Holds the scanner layout's views, plus the binding of the included form layout.
 */
public abstract class ScannerLayoutBinding extends ViewDataBinding {


   @NonNull
   public final ConstraintLayout footerLayout;

   @NonNull
   public final ConstraintLayout controlsLayout;

   @NonNull
   public final RelativeLayout scannerContainer;

   @NonNull
   public final LinearLayout statusPanel;

   @NonNull
   public final RelativeLayout overlayPanel;

   @NonNull
   public final View shadeView;

   /**
    * This is a binding object, not a view; the form's own views are reached through it.
    */
   @NonNull
   public final FormLayoutBinding formInclude;

   @NonNull
   public final View firstSeparator;

   @NonNull
   public final AppCompatTextView hintText;


   /**
    * Arguments are positional and must match the order in which the subclass reads the bindings
    * array. Only nine of the twenty-one arguments get a field; the rest are taken to keep that
    * order.
    */
   public ScannerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       com.journeyapps.barcodescanner.DecoratedBarcodeView barcodeView,
       ImageView imageView,
       RelativeLayout scannerContainer,
       LinearLayout statusPanel,
       TextView helpText,
       LinearLayout helpLayout,
       ListView helpList,
       RelativeLayout overlayPanel,
       ConstraintLayout controlsLayout,
       RelativeLayout cancelContainer,
       View shadeView,
       RelativeLayout bottomLayout,
       TextView cancelText,
       TextView resultText,
       TextView textView,
       EditText editText,
       Guideline footerBarrier,
       ConstraintLayout footerLayout,
       FormLayoutBinding formInclude,
       View firstSeparator,
       AppCompatTextView hintText) {
     // The subclass passes 1 here, for one observed local field.
     super(_bindingComponent, _root, _localFieldCount);
     this.scannerContainer = scannerContainer;
     this.statusPanel = statusPanel;
     this.overlayPanel = overlayPanel;
     this.controlsLayout = controlsLayout;
     this.shadeView = shadeView;
     this.footerLayout = footerLayout;
     this.formInclude = formInclude;
     this.firstSeparator = firstSeparator;
     this.hintText = hintText;
  }

}
