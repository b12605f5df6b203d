/*
 * Shows a full-screen splash, then opens the type-selection screen and closes itself after a fixed
 * delay. Before scheduling that, it turns on analytics collection, logs a view event, stores the
 * device label, OS name and screen-size check on App, and sets the ad mode when ads are available.
 * The remote config loads on a background thread only when AppPrefs has no key made of the
 * lowercase OS name plus "_to_android". Pressing back drops the pending navigation.
 */
package com.zenvira.tellalix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppUtils;
import app.logging.AdAnalytics;
import app.util.AppPrefs;
import app.util.DashboardIntents;
import app.util.DeviceInfo;
import ads.mediation.AdManager;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity
{

    public Handler delayHandler;

    private void openNextScreen()
    {
        Intent intent = DashboardIntents.createTypeSelectionIntent(this);
        startActivity(intent);
        this.closeSplash();
    }

    public final void closeSplash()
    {
        finish();
    }

    public final long getSplashDelay()
    {
        // 3 * 1000 ms, so the next screen opens three seconds after onCreate.
        return 3 * 1000;
    }

    public final void scheduleNavigation()
    {
        delayHandler.postDelayed(this::openNextScreen, getSplashDelay());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first so that scheduleNavigation and onKeyDown both find it set.
        delayHandler = new Handler();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_view);
        FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
        AdAnalytics.logEvent("Splash_Screen_View");
        App.currentLabel = AppUtils.getDeviceDisplayName(this);
        App.getInstance().deviceName = DeviceInfo.getOsName(false);
        App.getInstance().initialized = AppUtils.isScreenSizeAtLeast(this, 7);
        if (AdManager.getInstance().isAvailable()) {
            AdManager.getInstance().setMode(1);
        }
        // deviceName was set just above, so the key reflects this device's OS name. The loading
        // thread runs independently and may still be running when the next screen opens.
        if(!AppPrefs.getInstance().contains(App.getInstance().deviceName.toLowerCase()+"_to_android")){
            new Thread(AppUtils::loadRemoteConfig).start();
        }
        this.scheduleNavigation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (delayHandler != null)
            {
                // Removes the pending openNextScreen, so backing out of the splash does not open
                // the next screen later; super still handles the key as usual.
                delayHandler.removeCallbacksAndMessages(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
