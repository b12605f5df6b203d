package app.ui.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvira.tellalix.widget.AutoResizeTextView;
import com.zenvira.tellalix.widget.CustomTextButton;
import com.zenvira.tellalix.widget.CustomTextView;
import com.tapdaq.sdk.TMBannerAdView;

/**
 * Holds the dashboard layout's views. Only 16 of the 47 constructor arguments are kept as fields;
 * the toolbar binding holds this as its dashboardInclude.
 */
public abstract class DashboardLayoutBinding extends ViewDataBinding {


   @NonNull
   public final CustomTextView titleView;

   @NonNull
   public final CustomTextView subtitleView;

   @NonNull
   public final CustomTextView descriptionText;

   @NonNull
   public final AutoResizeTextView nameText;

   @NonNull
   public final AutoResizeTextView priceText;

   @NonNull
   public final ConstraintLayout priceLayout;

   @NonNull
   public final AutoResizeTextView detailText;

   @NonNull
   public final AutoResizeTextView extraText;

   @NonNull
   public final AppCompatImageView avatarImage;

   @NonNull
   public final AppCompatImageView logoImage;

   @NonNull
   public final View dividerView;

   @NonNull
   public final ConstraintLayout bottomLayout;

   @NonNull
   public final CustomTextView footerText;

   @NonNull
   public final RecyclerView itemList;

   @NonNull
   public final ConstraintLayout cardLayout;

   @NonNull
   public final CustomTextButton actionButton;

   /**
    * Forty-seven positional arguments, many of them Guideline or ConstraintLayout. The subclass
    * casts each slot to the type at the same position, so a reorder either throws
    * ClassCastException at construction or silently swaps views between same-type neighbours. Only
    * position and type tie an argument to a view.
    */
   public DashboardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       TMBannerAdView adView,
       CustomTextView subtitleView,
       CustomTextButton actionButton,
       Guideline topCenterGuide,
       AppCompatImageView avatarImage,
       Guideline bottomCornerGuide,
       Guideline endCornerGuide,
       CustomTextView descriptionText,
       LinearLayout itemContainer,
       AppCompatImageView logoImage,
       Guideline startCornerGuide,
       Guideline topCornerGuide,
       AutoResizeTextView detailText,
       CustomTextView titleView,
       AutoResizeTextView detailImage,
       CustomTextView captionText,
       Guideline infoButton,
       ConstraintLayout cardContent,
       Guideline cardStartGuide,
       Guideline cardBottomGuide,
       Guideline cardTopGuide,
       Guideline cardEndGuide,
       Guideline text,
       AutoResizeTextView nameText,
       ConstraintLayout bottomLayout,
       RecyclerView itemList,
       ConstraintLayout startPriceGuide,
       Guideline shadeView,
       Guideline footerBarrier,
       CustomTextView formContainer,
       View dividerView,
       Guideline endPriceGuide,
       AutoResizeTextView startText,
       AutoResizeTextView priceText,
       ConstraintLayout priceLayout,
       AutoResizeTextView extraText,
       ConstraintLayout endCornerButton,
       ConstraintLayout contentLayout,
       Guideline totalValue,
       Guideline openingGuide,
       Guideline registerTouch,
       CustomTextView footerText,
       AutoResizeTextView receiptLayout,
       ConstraintLayout innerLayout,
       ImageView formInclude,
       ConstraintLayout cardLayout,
       AppCompatImageView messageEnd) {
     // The subclass passes 0, since no variables are observed.
     super(_bindingComponent, _root, _localFieldCount);
     this.subtitleView = subtitleView;
     this.actionButton = actionButton;
     this.avatarImage = avatarImage;
     this.descriptionText = descriptionText;
     this.logoImage = logoImage;
     this.detailText = detailText;
     this.titleView = titleView;
     this.nameText = nameText;
     this.bottomLayout = bottomLayout;
     this.itemList = itemList;
     this.dividerView = dividerView;
     this.priceText = priceText;
     this.priceLayout = priceLayout;
     this.extraText = extraText;
     this.footerText = footerText;
     this.cardLayout = cardLayout;
  }

}
