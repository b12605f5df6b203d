/*
 * Holds typed references to the views of a promotional content screen, so callers reach them
 * without lookups by id. A subclass maps the layout and passes each view to the constructor. The
 * constructor stores the views in public final fields that cannot be reassigned afterwards. The
 * base ViewDataBinding keeps the root view and the binding component passed first.
 */
package app.ui.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract because mapping the layout to views is left to a subclass; this class only fixes the
 * field set and the constructor order that subclass must follow.
 */
public abstract class ContentLayoutBinding extends ViewDataBinding {

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageButton btnClose;

   @NonNull
   public final androidx.appcompat.widget.AppCompatButton btnDownloadNow;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imageAppIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imageLeftFirework;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imagePhone;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imageRightFirework;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imgManualRemove;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imgMergeContact;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imgRemoveFullDuplicate;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView imgRemoveIncompleteContact;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView lblAd;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView lblAdDescription;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView lblAppName;

   /**
    * The two promotion containers come first in the constructor but late in field order;
    * assignment is by name, so field order carries no meaning.
    */
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout adPromotionContactCleanUp;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout adPromotionSmartTransferOrSmsTransfer;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout manualContactLayout;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout mergeContactLayout;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout removeFullContactLayout;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout removeIncompleteLayout;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout topViewLayout;

   /**
    * Parameters are in alphabetical order of view name and must be passed positionally in exactly
    * that order; swapping two views of the same type compiles but binds the wrong view.
    * barrierOfCloseButtonAndAdLabel is accepted but not stored, so no field reaches it.
    */
   public ContentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       androidx.constraintlayout.widget.ConstraintLayout adPromotionContactCleanUp,
       androidx.constraintlayout.widget.ConstraintLayout adPromotionSmartTransferOrSmsTransfer,
       androidx.constraintlayout.widget.Barrier barrierOfCloseButtonAndAdLabel,
       androidx.appcompat.widget.AppCompatImageButton btnClose,
       androidx.appcompat.widget.AppCompatButton btnDownloadNow,
       androidx.appcompat.widget.AppCompatImageView imageAppIcon,
       androidx.appcompat.widget.AppCompatImageView imageLeftFirework,
       androidx.appcompat.widget.AppCompatImageView imagePhone,
       androidx.appcompat.widget.AppCompatImageView imageRightFirework,
       androidx.appcompat.widget.AppCompatImageView imgManualRemove,
       androidx.appcompat.widget.AppCompatImageView imgMergeContact,
       androidx.appcompat.widget.AppCompatImageView imgRemoveFullDuplicate,
       androidx.appcompat.widget.AppCompatImageView imgRemoveIncompleteContact,
       androidx.appcompat.widget.AppCompatTextView lblAd,
       androidx.appcompat.widget.AppCompatTextView lblAdDescription,
       androidx.appcompat.widget.AppCompatTextView lblAppName,
       androidx.constraintlayout.widget.ConstraintLayout manualContactLayout,
       androidx.constraintlayout.widget.ConstraintLayout mergeContactLayout,
       androidx.constraintlayout.widget.ConstraintLayout removeFullContactLayout,
       androidx.constraintlayout.widget.ConstraintLayout removeIncompleteLayout,
       androidx.constraintlayout.widget.ConstraintLayout topViewLayout) {
     // Runs before any field is set and records the root and the local field count the subclass
     // supplies, 0 for this layout.
     super(_bindingComponent, _root, _localFieldCount);
     this.adPromotionContactCleanUp = adPromotionContactCleanUp;
     this.adPromotionSmartTransferOrSmsTransfer = adPromotionSmartTransferOrSmsTransfer;
     this.btnClose = btnClose;
     this.btnDownloadNow = btnDownloadNow;
     this.imageAppIcon = imageAppIcon;
     this.imageLeftFirework = imageLeftFirework;
     this.imagePhone = imagePhone;
     this.imageRightFirework = imageRightFirework;
     this.imgManualRemove = imgManualRemove;
     this.imgMergeContact = imgMergeContact;
     this.imgRemoveFullDuplicate = imgRemoveFullDuplicate;
     this.imgRemoveIncompleteContact = imgRemoveIncompleteContact;
     this.lblAd = lblAd;
     this.lblAdDescription = lblAdDescription;
     this.lblAppName = lblAppName;
     this.manualContactLayout = manualContactLayout;
     this.mergeContactLayout = mergeContactLayout;
     this.removeFullContactLayout = removeFullContactLayout;
     this.removeIncompleteLayout = removeIncompleteLayout;
     this.topViewLayout = topViewLayout;
  }

}
