/*
 * Requests one Tapdaq mediated native ad for a placement id as soon as the loader is built,
 * passing itself as the SDK callback. A successful load stores the ad, logs Filled under adName
 * and hands the ad to the NativeAdCallback. Load failures and refresh failures both report error
 * code -1. The ad is held until destroy releases it, tells the callback the ad failed and drops
 * the callback.
 */
package app.ads.tapdaq.nativead;

import android.app.Activity;
import android.util.Log;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListenerBase;

import ads.mediation.NativeAdCallback;
import app.logging.AdAnalytics;

public class NativeAdLoader implements TMAdListenerBase{

    public NativeAdCallback listener;
    public TDMediatedNativeAd nativeAd;
    public Activity activity;
    public String placementId;
    public String adName;


    public NativeAdLoader(Activity activity, String nativeName, String nativeId, NativeAdCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.placementId = nativeId;
        this.adName = nativeName;
        // The request runs inside the constructor, so placementId and adName must be assigned
        // before this call, since the request reads them.
        requestAd(activity);
    }

    public void destroy() {
        Log.v("NativeAdLoader", "destroyAd");
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if(listener != null){
            // A callback still registered is told onNativeFailed, so a caller waiting for an ad
            // learns that none will come. Clearing it stops later SDK results from reaching it.
            listener.onNativeFailed();
            listener = null;
        }
    }

    public TDMediatedNativeAd getNativeAd() {
        return nativeAd;
    }

    public final void requestAd(Activity activity){
        Tapdaq.getInstance().loadMediatedNativeAd(activity, placementId, this);
        AdAnalytics.logAdEvent(AdAnalytics.nativeEvent, "Requested", adName);
    }
    public void reload(){
        // Reuses the activity from construction, and the earlier nativeAd stays stored until a new
        // didLoad replaces it.
        requestAd(activity);
    }


    @Override
    public void didClose() {

    }

    @Override
    public void didClick() {

    }

    @Override
    public void didFailToLoad(TMAdError tmAdError) {
        if(listener != null){
            listener.onNativeError(adName, -1);
        }
    }

    @Override
    public void didFailToRefresh(TMAdError tmAdError) {
        if(listener != null){
            listener.onNativeError(adName, -1);
        }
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
        nativeAd = tdMediatedNativeAd;
        AdAnalytics.logAdEvent(AdAnalytics.nativeEvent, "Filled", adName);
        if(listener!= null){
            listener.onNativeLoaded(nativeAd);
        }

    }

    @Override
    public void didLoad() {

    }
}
