package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.listeners.TMInitListener;

/**
 * Stand-in for the Tapdaq ad SDK, which no registry serves. It initialises at once and never has
 * an ad: every load is reported as failed and nothing is ever ready to show.
 */
public class Tapdaq {

    private static Tapdaq instance;
    private boolean initialised;

    public static synchronized Tapdaq getInstance() {
        if (instance == null) {
            instance = new Tapdaq();
        }
        return instance;
    }

    public void initialize(Activity activity, TMInitListener listener) {
        initialised = true;
        listener.didInitialise();
    }

    public boolean isInitialised() {
        return initialised;
    }

    public void loadMediatedNativeAd(Activity activity, String placement, TMAdListenerBase listener) {
        listener.didFailToLoad(noFill(placement));
    }

    /** Interstitials, videos and rewarded videos all load through here: none ever fills. */
    public void loadAd(Activity activity, String placement, TMAdListenerBase listener) {
        listener.didFailToLoad(noFill(placement));
    }

    public void showAd(Activity activity, String placement, TMAdListenerBase listener) {
        listener.didFailToDisplay(noFill(placement));
    }

    public boolean isRewardedVideoReady(Context context, String placement) {
        return false;
    }

    public void showRewardedVideo(Activity activity, String placement, TMAdListenerBase listener) {
        listener.didFailToDisplay(noFill(placement));
    }

    private static TMAdError noFill(String placement) {
        return new TMAdError(1, "No ad available for " + placement);
    }
}
