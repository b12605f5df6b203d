package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.model.rewards.TDReward;

/** Stand-in for the Tapdaq SDK's listener with empty defaults (see com.tapdaq.sdk.Tapdaq). */
public class TMAdListener implements TMAdListenerBase {
    public void didLoad() {}
    public void didLoad(TDMediatedNativeAd ad) {}
    public void didFailToLoad(TMAdError error) {}
    public void didRefresh() {}
    public void didFailToRefresh(TMAdError error) {}
    public void willDisplay() {}
    public void didDisplay() {}
    public void didFailToDisplay(TMAdError error) {}
    public void didClick() {}
    public void didClose() {}
    public void didComplete() {}
    public void didEngagement() {}
    public void onUserDeclined() {}
    public void didRewardFail(TMAdError error) {}
    public void didVerify(TDReward reward) {}
}
