/*
 * Hosts one native ad in a non-cancelable dialog and accepts either an AdMob UnifiedNativeAd or a
 * Tapdaq TDMediatedNativeAd. showAd dispatches on the runtime type, inflates the matching layout,
 * fills it from the ad and replaces whatever adContainer held. The close button destroys the
 * current native ad through AdManager and then dismisses. show logs a Rendered event with the
 * placement and screenName. Only the two show*Ad paths assign screenName, so showAd must run
 * before show for the event to carry it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvira.tellalix.widget.ColorRatingBar;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAdImage;
import com.tapdaq.sdk.network.HttpClientBase;
import com.tapdaq.sdk.network.TClient;
import com.zenvira.tellalix.R;

import java.util.List;

import app.config.AppUtils;
import app.logging.AdAnalytics;
import app.util.ViewIconUtils;
import ads.mediation.AdManager;

public class NativeAdDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public FrameLayout adContainer;
    public ImageButton closeButton;
    /**
     * Set in init to 10 dp converted to pixels, then truncated to int when passed to styleButton
     * for the call-to-action button.
     */
    public float buttonRadius = 0.0f;
    /**
     * Passed to the Rendered analytics event in show.
     */
    public String placement;
    public String screenName;

    public NativeAdDialog(Context context, String placement) {
        super(context);
        this.placement = placement;
        // init runs in the constructor, so the views exist as soon as the dialog is built.
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_native_ad, null);
        setContentView(view);
        initViews(view);
        // Goes through the override below, which passes false whatever the argument.
        setCancelable(false);
        ViewIconUtils.clearView(adContainer);
        // Computed before any ad is shown, because both populate methods read it.
        buttonRadius = AppUtils.dpToPx(10.0f, context);
    }

    public final void initViews(View root) {
        adContainer = (FrameLayout) root.findViewById(R.id.adPlaceholder);
        closeButton = (ImageButton) root.findViewById(R.id.imageClose);
        setupCloseButton(closeButton);
    }

    /**
     * The fetch is asynchronous. On success the image view appears and the placeholder is hidden;
     * populateTapdaqView passes the media frame as the placeholder. On error the placeholder stays
     * visible.
     */
    public final void loadImage(final String imageUrl, final TDMediatedNativeAd ad, final ImageView imageView, final View placeHolder) {
        TClient imagePerformer = new TClient();
        HttpClientBase.ResponseImageHandler imageRequest = new HttpClientBase.ResponseImageHandler() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                placeHolder.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // The image could not be loaded: play the ad's video instead, if it has one
                if (ad.getVideoController() != null && ad.getVideoController().hasVideoContent()) {
                    ad.getVideoController().play();
                }
            }
        };
        imagePerformer.executeImageGET(getContext(), imageUrl, 0, 0, imageRequest);
    }

    /**
     * Synchronized on the dialog, like populateTapdaqView. Asset views are registered with the
     * UnifiedNativeAdView first, and setNativeAd comes last, after every asset is filled. A null
     * ad leaves the registered views empty.
     */
    public final synchronized void populateAdView(final UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        layoutBelowCloseButton();
        adView.setMediaView((MediaView) adView.findViewById(R.id.media_view));
        adView.setHeadlineView(adView.findViewById(R.id.title_textview));
        adView.setBodyView(adView.findViewById(R.id.mDescriptionTextView));
        adView.setCallToActionView(adView.findViewById(R.id.cta_button));
        adView.setIconView(adView.findViewById(R.id.icon_image_view));
        adView.setStarRatingView(adView.findViewById(R.id.appRating));

        if (unifiedNativeAd != null) {
            // Media is attached only when present; otherwise the media view keeps the visibility
            // the layout gives it.
            if (unifiedNativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
                adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                adView.getMediaView().setVisibility(View.VISIBLE);
            }
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

            // A missing body, call to action or star rating is made INVISIBLE, so its space stays
            // reserved, while a missing icon uses GONE and collapses.
            if (unifiedNativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }

            // Styled even when the call-to-action view was hidden above.
            ViewIconUtils.styleButton((Button) adView.getCallToActionView(), (int) buttonRadius);

            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        unifiedNativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((AppCompatRatingBar) adView.getStarRatingView())
                        .setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(unifiedNativeAd);
        }
    }

    public final synchronized void populateTapdaqView(final TDMediatedNativeAd ad, final View nativeAdView) {

        // Find the required views from the template
        AppCompatTextView titleView = (AppCompatTextView) nativeAdView.findViewById(R.id.title_textview);
        AppCompatTextView bodyView = (AppCompatTextView) nativeAdView.findViewById(R.id.mDescriptionTextView);
        Button callToActionView = (Button) nativeAdView.findViewById(R.id.cta_button);
        ImageView mainImageView = (ImageView) nativeAdView.findViewById(R.id.image_view);
        FrameLayout iconView = (FrameLayout) nativeAdView.findViewById(R.id.icon_image_view);
        FrameLayout mediaView = (FrameLayout) nativeAdView.findViewById(R.id.media_view);
        RatingBar ratingView = (ColorRatingBar) nativeAdView.findViewById(R.id.appRating);
        // Empties the icon, media and ad frames, so only the views added below remain.
        removeViews(iconView, mediaView, (FrameLayout) nativeAdView.findViewById(R.id.ad_view));

        // Populate the template using the data in TDMediatedNativeAd
        if (ad != null) {
            if (ad.getMediaView() != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A View can have only one parent, so the ad's media view is detached from any
                // earlier container before it is added; the app icon view below is handled the
                // same way.
                if (ad.getMediaView().getParent() != null) {
                    ((ViewGroup) ad.getMediaView().getParent()).removeView(ad.getMediaView());
                }
                mediaView.addView(ad.getMediaView(), lp);
                mediaView.setVisibility(View.VISIBLE);
            }
            titleView.setText(ad.getTitle());
            // The rating is cast to float for the RatingBar; title, body and call to action are
            // set without null checks.
            ratingView.setRating((float) ad.getStarRating());
            bodyView.setText(ad.getBody());
            bodyView.setVisibility(View.VISIBLE);
            callToActionView.setText(ad.getCallToAction());
            ViewIconUtils.styleButton(callToActionView, (int) buttonRadius);
            List<TDMediatedNativeAdImage> images = ad.getImages();
            if (images != null) {
                // Only the first image is used. A ready drawable is shown directly and hides the
                // media frame. Otherwise a URL starts loadImage with the media frame as
                // placeholder. A null or empty list leaves the media frame as it is.
                if (images.size() > 0) {
                    TDMediatedNativeAdImage adImage = images.get(0);
                    // if the image drawable exists, set it to the main image view
                    if (adImage.getDrawable() != null) {
                        mainImageView.setImageDrawable(adImage.getDrawable());
                        mainImageView.setVisibility(View.VISIBLE);
                        mediaView.setVisibility(View.GONE);
                    } else if (adImage.getUrl() != null) {
                        try {
                            loadImage(adImage.getUrl(), ad, mainImageView, mediaView);
                        } catch (Exception imageException) {
                            // Loading the image failed, print the stack trace
                            imageException.printStackTrace();
                        }
                    }
                }
            }

            // Register the view used for the call to action button
            ad.registerView(callToActionView);

            // Show the app icon view in the icon frame
            if (ad.getAppIconView() != null) {
                if (ad.getAppIconView().getParent() != null) {
                    ((ViewGroup) ad.getAppIconView().getParent()).removeView(ad.getAppIconView());
                }
                iconView.addView(ad.getAppIconView());
            }

            // Count the impression for the native ad
            ad.trackImpression(context);
        }
    }

    /**
     * Removes all child views from each frame given.
     */
    public final void removeViews(FrameLayout... layouts) {
        for (FrameLayout layout : layouts) {
            layout.removeAllViews();
        }
    }

    public final void showAdmobAd(final UnifiedNativeAd unifiedNativeAd, final boolean isPreLoad) {
        // Sets the screen name that show later logs.
        screenName = AdAnalytics.nativeEvent;
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_admob, null);
        // In preload mode the processing label shows the please-wait and processing strings joined
        // by a comma and a space.
        if (isPreLoad) {
            AppCompatTextView waitIndicator = adView.findViewById(R.id.lblProcessing);
            waitIndicator.setVisibility(View.VISIBLE);
            waitIndicator.setText(context.getString(R.string.please_wait) + ", " + context.getString(R.string.processing));
        }
        populateAdView(unifiedNativeAd, adView);
        // The container is cleared before the new view is added, so it holds one ad view at a
        // time.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    public final void showTapdaqAd(TDMediatedNativeAd nativeAd) {
        screenName = AdAnalytics.nativeEvent;
        final View adView = getLayoutInflater().inflate(R.layout.ad_native_tapdaq, null);
        populateTapdaqView(nativeAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    public void showAd(Object admobNativeAd) {
        // Shorthand for a non-preload show.
        showAd(admobNativeAd, false);
    }

    public void showAd(Object nativeAd, boolean isPreLoad) {
        // Preload hides the close button, and nothing here shows it again, so it stays hidden for
        // later showAd calls on this dialog.
        if (isPreLoad) {
            closeButton.setVisibility(View.GONE);
        }
        // An object of any other type is ignored and the container is left unchanged.
        if (nativeAd instanceof UnifiedNativeAd) {
            // showing admob
            showAdmobAd((UnifiedNativeAd) nativeAd, isPreLoad);
        } else if (nativeAd instanceof TDMediatedNativeAd) {
            // showing tapdaq
            showTapdaqAd((TDMediatedNativeAd) nativeAd);
        }
    }

    public final void setupCloseButton(ImageButton closeButton) {
        // Clicks reach this dialog's onClick.
        ViewIconUtils.resetIcon(closeButton);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the AdMob path calls this. It edits the container's params in place, places the
     * container below the close button, and zeroes the top and bottom margins while keeping the
     * left and right ones.
     */
    public final void layoutBelowCloseButton() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.imageClose);
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageClose) {
            // The ad is destroyed through AdManager before the dialog closes.
            AdManager.getInstance().destroyNativeAd();
            dismiss();
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        // The flag is ignored and false is always passed, so callers cannot make the dialog
        // cancelable through this method.
        super.setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Logged after super.show; screenName is null if no show*Ad call ran first.
        AdAnalytics.logAdEvent(screenName, "Rendered", placement);
    }
}
