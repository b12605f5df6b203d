/*
 * Wraps one Tapdaq banner view for a placement. Building it creates the view and starts a
 * smart-size load at once, with this object as the SDK callback. Load results go to the optional
 * AdStatusListener and are logged to AdAnalytics under the banner event, and the other SDK
 * callbacks do nothing. destroy tears the view down and drops the listener.
 */
package ads.mediation;

import android.app.Activity;
import android.view.View;

import com.tapdaq.sdk.TMBannerAdView;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListenerBase;

import app.logging.AdAnalytics;

public class TapdaqBannerAd implements TMAdListenerBase {

    public TMBannerAdView bannerView;
    public Activity activity;
    public AdStatusListener listener;
    public String placement;

    public TapdaqBannerAd(Activity activity, String placement) {
        // With no listener, load results are only logged.
        this(activity, placement, null);
    }

    public TapdaqBannerAd(Activity activity, String placement, AdStatusListener listener) {
        this.activity = activity;
        this.placement = placement;
        this.listener = listener;
        createBannerView();
    }
    public void destroy(){
        bannerView.setVisibility(View.GONE);
        bannerView.destroy(activity);
        // Once the listener is cleared, a late didLoad is still logged but reaches no caller.
        listener = null;
    }

    public TMBannerAdView getBannerView() {
        return bannerView;
    }

    public final void createBannerView() {
        bannerView = new TMBannerAdView(activity);
        loadBanner();
    }

    public final void loadBanner() {
        bannerView.load(activity, TMBannerAdSizes.SMART, this);
        AdAnalytics.logAdEvent(AdAnalytics.bannerEvent, "Requested", placement);
    }


    @Override
    public void didClose() {

    }

    @Override
    public void didClick() {

    }

    @Override
    public void didFailToLoad(TMAdError tmAdError) {
        if(listener!= null) {
            // The SDK error is not passed on, so every failure reaches the listener as code -1
            // with this placement.
            listener.onAdFailed(placement, -1);
        }
    }

    @Override
    public void didFailToRefresh(TMAdError tmAdError) {

    }

    @Override
    public void didDisplay() {

    }

    @Override
    public void didFailToDisplay(TMAdError tmAdError) {

    }

    @Override
    public void willDisplay() {

    }

    @Override
    public void didRefresh() {

    }

    @Override
    public void didLoad(TDMediatedNativeAd tdMediatedNativeAd) {

    }

    @Override
    public void didLoad() {
        if(listener!= null) {
            listener.onAdLoaded();
        }
        // Filled and Rendered are both logged from the same callback, so each successful load
        // counts once toward each.
        AdAnalytics.logAdEvent(AdAnalytics.bannerEvent, "Filled", placement);
        AdAnalytics.logAdEvent(AdAnalytics.bannerEvent, "Rendered", placement);
    }

    public void reload(){
        loadBanner();
    }
}
