/*
 * Points the GCM broadcast receiver at GCMIntentService, so the library delivers incoming GCM
 * intents to that service.
 */
package com.zenvira.tellalix.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class AMGCMReceiver extends GCMBroadcastReceiver {

    @Override
    public String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
