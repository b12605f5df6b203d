package com.tapdaq.sdk.listeners;

/** Stand-in for the Tapdaq SDK's start-up listener (see com.tapdaq.sdk.Tapdaq). */
public interface TMInitListener {
    void didInitialise();
}
