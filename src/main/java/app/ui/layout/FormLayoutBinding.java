package app.ui.layout;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the form layout's inputs, buttons and labels; the scanner binding reaches it through
 * formInclude.
 */
public abstract class FormLayoutBinding extends ViewDataBinding {


   @NonNull
   public final AppCompatTextView subtitleLabel;

   @NonNull
   public final AppCompatButton confirmButton;

   @NonNull
   public final AppCompatButton cancelButton;

   @NonNull
   public final EditText nameInput;

   @NonNull
   public final EditText emailInput;

   @NonNull
   public final EditText addressInput;

   @NonNull
   public final EditText cityInput;

   @NonNull
   public final EditText zipInput;

   @NonNull
   public final EditText phoneInput;

   @NonNull
   public final AppCompatTextView titleLabel;


   /**
    * The subclass relies on parameter order, not field order: phoneInput comes before addressInput
    * here, though the fields declare it last. The three ConstraintLayout arguments have no fields
    * and are taken only to keep the order.
    */
   public FormLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       AppCompatButton confirmButton,
       AppCompatButton cancelButton,
       ConstraintLayout controlsLayout,
       ConstraintLayout fourthRowLayout,
       EditText nameInput,
       EditText emailInput,
       EditText phoneInput,
       EditText addressInput,
       EditText cityInput,
       EditText zipInput,
       AppCompatTextView titleLabel,
       AppCompatTextView subtitleLabel,
       ConstraintLayout formLayout) {
     // The subclass passes 0, since the form observes no variables.
     super(_bindingComponent, _root, _localFieldCount);
     this.subtitleLabel = subtitleLabel;
     this.confirmButton = confirmButton;
     this.cancelButton = cancelButton;
     this.nameInput = nameInput;
     this.emailInput = emailInput;
     this.addressInput = addressInput;
     this.cityInput = cityInput;
     this.zipInput = zipInput;
     this.phoneInput = phoneInput;
     this.titleLabel = titleLabel;
  }

}
