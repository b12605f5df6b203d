package app.ui.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds direct references to the views of the content layout, so callers reach them without
 * lookups by id. Every field is final and assigned once, in the constructor.
 */
public abstract class ContentLayoutBinding extends ViewDataBinding {

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageButton closeButton;

   @NonNull
   public final androidx.appcompat.widget.AppCompatButton actionButton;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView leftIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView rightIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView topIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView bottomIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView centerIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView arrowIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView shareIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView infoIcon;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView titleText;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView subtitleText;

   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView valueText;

   /**
    * The two panels and the five rows are all ConstraintLayout, so only their position in the
    * constructor tells them apart.
    */
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout headerPanel;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout footerPanel;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout firstRow;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout secondRow;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout thirdRow;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout fourthRow;

   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout fifthRow;

   /**
    * Arguments are positional. The subclass passes array slots in exactly this order, and many
    * neighbours share a type, so swapping two parameters still compiles but silently hands a view
    * to the wrong field. The barrier is accepted to keep that order, but no field holds it.
    */
   public ContentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       androidx.constraintlayout.widget.ConstraintLayout headerPanel,
       androidx.constraintlayout.widget.ConstraintLayout footerPanel,
       androidx.constraintlayout.widget.Barrier line,
       androidx.appcompat.widget.AppCompatImageButton closeButton,
       androidx.appcompat.widget.AppCompatButton actionButton,
       androidx.appcompat.widget.AppCompatImageView leftIcon,
       androidx.appcompat.widget.AppCompatImageView rightIcon,
       androidx.appcompat.widget.AppCompatImageView topIcon,
       androidx.appcompat.widget.AppCompatImageView bottomIcon,
       androidx.appcompat.widget.AppCompatImageView centerIcon,
       androidx.appcompat.widget.AppCompatImageView arrowIcon,
       androidx.appcompat.widget.AppCompatImageView shareIcon,
       androidx.appcompat.widget.AppCompatImageView infoIcon,
       androidx.appcompat.widget.AppCompatTextView titleText,
       androidx.appcompat.widget.AppCompatTextView subtitleText,
       androidx.appcompat.widget.AppCompatTextView valueText,
       androidx.constraintlayout.widget.ConstraintLayout firstRow,
       androidx.constraintlayout.widget.ConstraintLayout secondRow,
       androidx.constraintlayout.widget.ConstraintLayout thirdRow,
       androidx.constraintlayout.widget.ConstraintLayout fourthRow,
       androidx.constraintlayout.widget.ConstraintLayout fifthRow) {
     // The subclass passes 0 as the local field count, since this layout observes no variables.
     super(_bindingComponent, _root, _localFieldCount);
     this.headerPanel = headerPanel;
     this.footerPanel = footerPanel;
     this.closeButton = closeButton;
     this.actionButton = actionButton;
     this.leftIcon = leftIcon;
     this.rightIcon = rightIcon;
     this.topIcon = topIcon;
     this.bottomIcon = bottomIcon;
     this.centerIcon = centerIcon;
     this.arrowIcon = arrowIcon;
     this.shareIcon = shareIcon;
     this.infoIcon = infoIcon;
     this.titleText = titleText;
     this.subtitleText = subtitleText;
     this.valueText = valueText;
     this.firstRow = firstRow;
     this.secondRow = secondRow;
     this.thirdRow = thirdRow;
     this.fourthRow = fourthRow;
     this.fifthRow = fifthRow;
  }

}
