/*
 * Watches broadcasts to tell a listener when the device joins a given Wi-Fi network, leaves Wi-Fi,
 * or fails authentication. register stores the target SSID, listener and handler, subscribes to
 * connectivity and supplicant broadcasts, and starts a Runnable that polls the current SSID.
 * Broadcasts and polls both report success through onConnected and then clear the listener, so
 * each registration gets at most one onConnected or onFailure. unregister detaches the receiver
 * and cancels pending polls.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.config.AppUtils;

import com.zenvira.tellalix.App;

public class WifiStateReceiver extends BroadcastReceiver
{
    public interface WifiStateListener
    {
        void onConnected(String ssid);

        void onFailure();

        void onDisconnected();
    }

    /**
     * clearListener sets this to null after a connect or an authentication failure, which silences
     * later broadcasts and polls.
     */
    public WifiStateListener listener;
    public boolean isRegistered;
    public Handler handler;
    public String ssid;
    public int retryCount;
    public boolean hasSupplicantError;

    public void register(Context context, String ssid, Handler handler, WifiStateListener listener)
    {
        // Re-registering first detaches the old registration, which also clears the previous
        // listener and cancels its pending polls.
        if (isRegistered)
        {
            unregister(context);
        }

        this.listener = listener;
        this.handler = handler;
        retryCount = 0;

        this.ssid = ssid;

        // Create receiver that listens to Wifi connected event.
        // When we detect we're connected to the appropriate hotspot,
        // this will notify the listener.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction("action_network_listener");
        context.registerReceiver(this, filter);

        // unregister relies on this flag, because unregistering a receiver that is not registered
        // throws.
        isRegistered = true;

        // Retry the connection check every 15 seconds, up to 3 times
        if (this.handler != null)
        {
            // Polling needs a handler; with none, only broadcasts can report. If an authentication
            // failure was seen earlier on this instance, pending polls are removed instead of
            // started.
            if (hasSupplicantError == true)
            {
                // Stop retries
                handler.removeCallbacks(retryRunnable);
            }
            else
            {
                // Start retries
                int ms = 15 * 1000;
                handler.postDelayed(retryRunnable, ms);
            }
        }
    }


    public void unregister(Context context)
    {
        if (isRegistered)
        {
            isRegistered = false;
            clearListener();
            context.unregisterReceiver(this);

            // Stop retry timer
            if (handler != null)
            {
                handler.removeCallbacks(retryRunnable);
            }
        }
    }

    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run()
        {
            int retryCountMax = 3;

            // Trace: runs 1 to 3 raise the count from 0 to 3, each reposting itself. Run 4 sees 3
            // and stops. So the SSID is checked three times, about 15, 30 and 45 seconds after
            // register.
            if (retryCount >= retryCountMax)
            {
                // Max retries have been met.
                // No need to schedule any more retries.
                return;
            }

            retryCount++;

            // Time interval between retries
            int ms = 15 * 1000;
            // Reposts before checking, so the next poll is already queued even if this one reports
            // success. Later polls then find no listener to notify.
            handler.postDelayed(this, ms);

            Context c = App.getInstance().getApplicationContext();
            WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info != null)
            {
                String ssid = info.getSSID();
                // With an empty target SSID the poll never reports. It compares the raw SSID from
                // WifiInfo, without quoteSsid.
                if (TextUtils.isEmpty(WifiStateReceiver.this.ssid) == false)
                {
                    if (ssid.equals(WifiStateReceiver.this.ssid))
                    {
                        if (listener != null)
                        {
                            listener.onConnected(ssid);
                            clearListener();        // Clear this listener (we're done)
                        }
                    }
                }
            }
        }
    };


    /**
     * On API 17 and below the SSID is wrapped in double quotes, so MyNet becomes "MyNet"; on later
     * versions it is returned unchanged.
     */
    public String quoteSsid(String ssid)
    {
        // Wrap the SSID in quotes on API level 17 and below
        if (Build.VERSION.SDK_INT <= 17)
        {
            ssid = "\"" + ssid + "\"";
        }

        return ssid;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // Dump the intent extras
            Bundle bundle = intent.getExtras();
            StringBuilder sb = new StringBuilder();
            if(bundle != null){
                for (String key : bundle.keySet()) {
                    String value = "key [" + key + "]: " +
                            bundle.get(key);
                    sb.append(value);
                    sb.append("\n");
                }
            }

            // Only an active Wi-Fi network counts. No active network, or any other type, calls
            // onDisconnected, which keeps the listener and can fire on each such broadcast.
            if ((networkInfo != null) &&
                (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))
            {
                if (networkInfo.isConnectedOrConnecting())
                {
                    // Connected
                    String ssid = AppUtils.getWifiSsid(App.getInstance());
                    ssid = quoteSsid(ssid);

                    // An empty target accepts any Wi-Fi network; otherwise a different SSID is
                    // ignored and waiting continues.
                    if ((TextUtils.isEmpty(this.ssid) == false) &&
                        (ssid.equals(this.ssid) == false))
                    {
                        // Ignore any connections that do not match our ssid.
                        return;
                    }

                    if (listener != null)
                    {
                        listener.onConnected(ssid);
                        clearListener();        // Clear this listener (we're done)
                    }
                }
            }
            else
            {
                // There's no active network, or the network is not Wifi
                if (listener != null)
                {
                    listener.onDisconnected();
                }
            }
        }
        else
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
        {
            // Watch for Wifi Supplicant errors.
            int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            int ERROR_AUTHENTICATING = 1;

            // Acts only on code 1, the value of WifiManager.ERROR_AUTHENTICATING, and only while a
            // listener is set. Polling stops first, so no later poll can report success after the
            // failure.
            if (supplicantError == ERROR_AUTHENTICATING)
            {
                if (listener != null)
                {
                    if (handler != null)
                    {
                        handler.removeCallbacks(retryRunnable);
                    }
                    hasSupplicantError = true;
                    listener.onFailure();
                    clearListener();
                }
            }
        }
    }

    /**
     * After this, no callback reaches the old listener until register sets a new one.
     */
    public final void clearListener() {
        listener = null;
    }
}
