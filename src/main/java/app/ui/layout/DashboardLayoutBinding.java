/*
 * Exposes typed references to the views of a transfer dashboard that shows status, timing,
 * progress and a disconnect control. A subclass maps the layout and passes 47 views to the
 * constructor in alphabetical order of name. The constructor keeps 16 of them as public final
 * fields and does not store the rest, such as the guidelines, the banner ad view and the footer.
 * The base ViewDataBinding holds the root and the binding component.
 */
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
 * Field order has no meaning here; only the constructor's parameter order binds a subclass.
 */
public abstract class DashboardLayoutBinding extends ViewDataBinding {


   @NonNull
   public final CustomTextView lblStatus;

   @NonNull
   public final CustomTextView amountDataTransfer;

   @NonNull
   public final CustomTextView estimatedTime;

   @NonNull
   public final AutoResizeTextView numberOfCapability;

   @NonNull
   public final AutoResizeTextView transferDeviceStatus;

   /**
    * Three state containers are exposed: transfer, pause and waiting. Nothing shown here sets
    * their visibility.
    */
   @NonNull
   public final ConstraintLayout transferStateLayout;

   @NonNull
   public final AutoResizeTextView lblSource;

   @NonNull
   public final AutoResizeTextView txtEstimatedTime;

   @NonNull
   public final AppCompatImageView completionIcon;

   @NonNull
   public final AppCompatImageView hourGlass;

   /**
    * Typed as plain View, so only View methods are available without a cast.
    */
   @NonNull
   public final View separatorLine;

   @NonNull
   public final ConstraintLayout pauseStateLayout;

   @NonNull
   public final CustomTextView valTimeTaken;

   /**
    * No adapter or layout manager is set by this class; a caller must attach them before the list
    * shows anything.
    */
   @NonNull
   public final RecyclerView progressRecycleView;

   @NonNull
   public final ConstraintLayout waitingStateLayout;

   @NonNull
   public final CustomTextButton btnDisconnect;

   /**
    * Parameters are alphabetical by view name. lblTimeTaken and valTotalTime sit beside kept
    * fields of the same type, so a positional slip between them compiles and binds the wrong view
    * without error.
    */
   public DashboardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
       TMBannerAdView adBanner,
       CustomTextView amountDataTransfer,
       CustomTextButton btnDisconnect,
       Guideline capabilitySelectedBoundary,
       AppCompatImageView completionIcon,
       Guideline dashboardInnerBottomMargin,
       Guideline dashboardInnerTopMargin,
       CustomTextView estimatedTime,
       LinearLayout footerLayout,
       AppCompatImageView hourGlass,
       Guideline iconLayoutBoundary,
       Guideline iconLayoutBoundaryMargin,
       AutoResizeTextView lblSource,
       CustomTextView lblStatus,
       AutoResizeTextView lblTimeTaken,
       CustomTextView lblUnit,
       Guideline leftMargin,
       ConstraintLayout lowerDashboard,
       Guideline lowerDashboardCenterHorizontal,
       Guideline lowerDashboardCenterVertical,
       Guideline lowerDashboardGuideLine,
       Guideline lowerDashboardInnerLeftMargin,
       Guideline lowerDashboardInnerRightMargin,
       AutoResizeTextView numberOfCapability,
       ConstraintLayout pauseStateLayout,
       RecyclerView progressRecycleView,
       ConstraintLayout r1Footer1,
       Guideline recycleViewTopMargin,
       Guideline rightMargin,
       CustomTextView selectingCategoryText,
       View separatorLine,
       Guideline topMargin,
       AutoResizeTextView transferDeviceModel,
       AutoResizeTextView transferDeviceStatus,
       ConstraintLayout transferStateLayout,
       AutoResizeTextView txtEstimatedTime,
       ConstraintLayout upperDashboard,
       ConstraintLayout upperDashboard1,
       Guideline upperDashboardGuideLine,
       Guideline upperDashboardInnerRightMargin,
       Guideline upperDashboardLeftMargin,
       CustomTextView valTimeTaken,
       AutoResizeTextView valTotalTime,
       ConstraintLayout view,
       ImageView waitingScreen,
       ConstraintLayout waitingStateLayout,
       AppCompatImageView wifiSign) {
     // Receives the local field count from the subclass, 0 for the dashboard's own mapping.
     super(_bindingComponent, _root, _localFieldCount);
     this.amountDataTransfer = amountDataTransfer;
     this.btnDisconnect = btnDisconnect;
     this.completionIcon = completionIcon;
     this.estimatedTime = estimatedTime;
     this.hourGlass = hourGlass;
     this.lblSource = lblSource;
     this.lblStatus = lblStatus;
     this.numberOfCapability = numberOfCapability;
     this.pauseStateLayout = pauseStateLayout;
     this.progressRecycleView = progressRecycleView;
     this.separatorLine = separatorLine;
     this.transferDeviceStatus = transferDeviceStatus;
     this.transferStateLayout = transferStateLayout;
     this.txtEstimatedTime = txtEstimatedTime;
     this.valTimeTaken = valTimeTaken;
     this.waitingStateLayout = waitingStateLayout;
  }

}
