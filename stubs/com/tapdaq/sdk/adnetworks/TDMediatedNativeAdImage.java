package com.tapdaq.sdk.adnetworks;

import android.graphics.drawable.Drawable;

/** Stand-in for an image of a Tapdaq native ad (see com.tapdaq.sdk.Tapdaq). */
public interface TDMediatedNativeAdImage {
    Drawable getDrawable();

    String getUrl();
}
