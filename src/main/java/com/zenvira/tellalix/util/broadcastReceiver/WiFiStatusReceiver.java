package com.zenvira.tellalix.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.listeners.VisibilityListener;

/**
 * Tells a screen whether the phone is on a Wi-Fi network: onHide once it is connected, onShow
 * otherwise.
 */
public class WiFiStatusReceiver extends BroadcastReceiver {
    private VisibilityListener listener;

    public void register(Context context, VisibilityListener listener) {
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public void unregister(Context context) {
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (listener == null) {
            return;
        }
        if (info != null && info.isConnected()) {
            listener.onHide();
        } else {
            listener.onShow();
        }
    }
}
