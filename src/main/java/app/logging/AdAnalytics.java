/*
 * Sends analytics events to Firebase Analytics, with ad event names built from a network name
 * prefix. Each log method gets the FirebaseAnalytics instance from the application context of
 * App.getContext() and sends one event with a Bundle of string parameters. Callers pass one of the
 * prefixed name constants as the key for ad events.
 */
package app.logging;

import android.os.Bundle;

import com.zenvira.tellalix.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdAnalytics {
    /**
     * Computed once at class initialization as the getNetworkName prefix plus a fixed suffix, so
     * changing getNetworkName changes every one of these constants.
     */
    public static final String bannerEvent = getNetworkName() + "_Ad_Banner";
    public static final String interstitialEvent = getNetworkName() + "_Ad_Interstitial";
    public static final String videoEvent = getNetworkName() + "_Ad_Video";
    public static final String rewardedEvent = getNetworkName() + "_Ad_Rewarded";
    public static final String nativeEvent = getNetworkName() + "_Ad_Native";

    public static Bundle createBundle() {
        return new Bundle();
    }

    public static Bundle createAdBundle(String adState, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("Ad_State", adState);
        bundle.putString("Screen_Name", screenName);
        return bundle;
    }

    public static void logEvent(String key) {
        // Sends the event with an empty parameter bundle.
        FirebaseAnalytics.getInstance(App.getContext().getApplicationContext()).logEvent(key, createBundle());
    }

    public static void logAdEvent(String key, String adState, String screenName) {
        logDebug("key => " + key + ", Ad_State " + adState + ", Screen_Name " + screenName);
        FirebaseAnalytics.getInstance(App.getContext().getApplicationContext()).logEvent(key, createAdBundle(adState, screenName));
    }

    /**
     * Always uses the fixed event name In_App_Purchase and carries the state under In_App_State.
     */
    public static void logInAppPurchase(String inAppState) {
        logDebug("In_App_Purchase, state => " + inAppState);
        Bundle inAppBundle = new Bundle();
        inAppBundle.putString("In_App_State", inAppState);
        FirebaseAnalytics.getInstance(App.getContext().getApplicationContext()).logEvent("In_App_Purchase", inAppBundle);
    }

    public static void logDebug(String message) {
    }

    public static String getNetworkName() {
        return "Tapdaq";
    }
}
