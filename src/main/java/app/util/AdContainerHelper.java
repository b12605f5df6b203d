package app.util;

import android.view.View;
import android.view.ViewGroup;

import app.logging.AdAnalytics;

/**
 * Puts a screen's ad view into its container, or empties and hides the container until one
 * arrives.
 */
public class AdContainerHelper {

    public static void clearContainer(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    public static void attachAdView(ViewGroup container, ViewGroup adView, String screenName) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        AdAnalytics.logAdEvent(AdAnalytics.bannerEvent, "Rendered", screenName);
    }
}
