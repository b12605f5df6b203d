package com.tapdaq.sdk.adnetworks;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Stand-in for a Tapdaq native ad (see com.tapdaq.sdk.Tapdaq); the stand-in never makes one. */
public abstract class TDMediatedNativeAd {

    public interface VideoController {
        boolean hasVideoContent();

        void play();
    }

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract double getStarRating();

    public abstract View getMediaView();

    public abstract View getAppIconView();

    public abstract List<TDMediatedNativeAdImage> getImages();

    public abstract VideoController getVideoController();

    public abstract void registerView(View view);

    public abstract void trackImpression(Context context);

    public abstract void destroy();
}
