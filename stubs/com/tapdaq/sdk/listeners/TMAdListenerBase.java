package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;

/** Stand-in for the Tapdaq SDK's ad listener (see com.tapdaq.sdk.Tapdaq). */
public interface TMAdListenerBase {
    void didLoad();

    void didLoad(TDMediatedNativeAd ad);

    void didFailToLoad(TMAdError error);

    void didRefresh();

    void didFailToRefresh(TMAdError error);

    void willDisplay();

    void didDisplay();

    void didFailToDisplay(TMAdError error);

    void didClick();

    void didClose();
}
