/*
 * Exposes the views of a code entry form: six single-code EditTexts, continue and cancel buttons,
 * an info label and a network message. A subclass maps the layout and calls the constructor
 * positionally. The constructor copies ten of its thirteen views into public final fields.
 */
package app.ui.layout;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class FormLayoutBinding extends ViewDataBinding {


   @NonNull
   public final AppCompatTextView verificationCodeInfo;

   @NonNull
   public final AppCompatButton btnCancel;

   @NonNull
   public final AppCompatButton btnContinue;

   /**
    * Declaration order does not follow digit order (inputFifthCode comes before inputFirstCode),
    * so code should name each input rather than rely on that order.
    */
   @NonNull
   public final EditText inputFifthCode;

   @NonNull
   public final EditText inputFirstCode;

   @NonNull
   public final EditText inputSecondCode;

   @NonNull
   public final EditText inputSixCode;

   @NonNull
   public final EditText inputThirdCode;

   @NonNull
   public final EditText inputFourthCode;

   /**
    * networkSSIDMessage and verificationCodeInfo share a type, so swapping them in a caller's
    * argument list would not be caught at compile time.
    */
   @NonNull
   public final AppCompatTextView networkSSIDMessage;


   /**
    * The subclass relies on parameter order, not field order: inputFourthCode comes before inputSecondCode
    * here, though the fields declare it last. The three ConstraintLayout arguments have no fields
    * and are taken only to keep the order.
    */
   public FormLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       AppCompatButton btnCancel,
       AppCompatButton btnContinue,
       ConstraintLayout buttonsLayout,
       ConstraintLayout imageViewLayout,
       EditText inputFifthCode,
       EditText inputFirstCode,
       EditText inputFourthCode,
       EditText inputSecondCode,
       EditText inputSixCode,
       EditText inputThirdCode,
       AppCompatTextView networkSSIDMessage,
       AppCompatTextView verificationCodeInfo,
       ConstraintLayout verificationCodeInputLayout) {
     // The base constructor runs first; the ConstraintLayout arguments are neither stored nor
     // passed on.
     super(_bindingComponent, _root, _localFieldCount);
     this.verificationCodeInfo = verificationCodeInfo;
     this.btnCancel = btnCancel;
     this.btnContinue = btnContinue;
     this.inputFifthCode = inputFifthCode;
     this.inputFirstCode = inputFirstCode;
     this.inputSecondCode = inputSecondCode;
     this.inputSixCode = inputSixCode;
     this.inputThirdCode = inputThirdCode;
     this.inputFourthCode = inputFourthCode;
     this.networkSSIDMessage = networkSSIDMessage;
  }

}
