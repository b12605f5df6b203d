package com.tapdaq.sdk.common;

/** Stand-in for the Tapdaq SDK's banner sizes (see com.tapdaq.sdk.Tapdaq). */
public enum TMBannerAdSizes {
    SMART
}
