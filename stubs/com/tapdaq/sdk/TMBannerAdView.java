package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListenerBase;

/** Stand-in for the Tapdaq banner view (see com.tapdaq.sdk.Tapdaq): it stays empty. */
public class TMBannerAdView extends FrameLayout {

    public TMBannerAdView(Context context) {
        super(context);
    }

    public TMBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Activity activity, TMBannerAdSizes size, TMAdListenerBase listener) {
        listener.didFailToLoad(new TMAdError(1, "No banner available"));
    }

    public void destroy(Context context) {
        removeAllViews();
    }
}
