/*
 * Handles GCM registration and incoming push messages. register checks device and manifest
 * support, then either broadcasts a cached registration id at once or asks GCM to register, and
 * the result arrives later in onRegistered or onError. Registration outcomes reach local listeners
 * as a "kIntentRegisterGCM" broadcast carrying "kExtraRegistrationID", which is empty when the
 * device is unsupported or an error is reported. onMessage sends payloads containing "cloud_push"
 * to ServerResponseHandler through App's uiHandler and opens TransferSilentActivity for all other
 * payloads.
 */
package com.zenvira.tellalix.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.activities.TransferSilentActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ServerResponseHandler;
import app.util.JsonUtils;

/**
 * GCM Service to handle push notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    public static void register() {
        try {
            GCMRegistrar.checkDevice(App.getContext());
            GCMRegistrar.checkManifest(App.getContext());
            String regId = GCMRegistrar.getRegistrationId(App.getContext());
            Log.i("GCM REGISTRATION ID","<><><><>" + regId);
            // A null or empty id means nothing is cached, so a registration request is sent and
            // its result comes back asynchronously. Otherwise the cached id is broadcast
            // immediately.
            if (regId == null || regId.equals("")) {
                GCMRegistrar.register(App.getContext(), "YOUR_GCM_SENDER_ID");
            } else {
                Intent i = new Intent("kIntentRegisterGCM");
                i.putExtra("kExtraRegistrationID", regId);
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
            }
        }
        catch (UnsupportedOperationException e) {
            // checkDevice throws this when GCM is unavailable, and listeners receive an empty id,
            // the same signal onError sends.
            Intent i = new Intent("kIntentRegisterGCM");
            i.putExtra("kExtraRegistrationID", "");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
        }
    }

    /**
     * Method called when the server reports deleted messages.
     * */
    @Override
    public void onDeletedMessages(Context context, int total) {
        Log.i("GCMIntentService", "Received deleted messages notification");
    }

    /**
     * Method called on Error.
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received error: " + errorId);
        // Besides the toast, the empty-id broadcast lets registration listeners treat an error the
        // same way as an unsupported device.
        App.showToastMessage("Received error: " + errorId);

        Intent i = new Intent("kIntentRegisterGCM");
        i.putExtra("kExtraRegistrationID", "");
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);

    }

    /**
     * Method called on receiving a notification.
     **/
    @Override
    public void onMessage(final Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // Only intents with at least one extra are handled; the payload itself is the "message"
        // string.
        if (!extras.isEmpty()) {

            // The payload is delivered in the "message" extra
            final String message = extras.getString("message");

            if (JsonUtils.hasKey(message, "cloud_push")) {

                // Posted to App's uiHandler instead of running on this service's worker thread.
                App.getInstance().uiHandler.post(new Runnable() {
                    public void run() {
                        ServerResponseHandler.handleServerResponse(message);
                    }
                });

            } else {
                Intent dialogIntent = new Intent(App.getContext(), TransferSilentActivity.class);
                // NEW_TASK is needed because the activity is started from a service context, which
                // has no task of its own.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra("EXTRA_DATA", message);
                startActivity(dialogIntent);
            }

        }
    }

    /**
     * Method called on receiving a recoverable error
     * */
    @Override
    public boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        // Returning the superclass value keeps the library's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Method called on device registered
     **/
    @Override
    public void onRegistered(Context context, String registrationId) {
        Log.i("Registration ID From GS", "Device registered: regId = " + registrationId);
        Intent i = new Intent("kIntentRegisterGCM");
        i.putExtra("kExtraRegistrationID", registrationId);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    public void onUnregistered(final Context context, String registrationId) {
        Log.i("GCMIntentService", "Device unregistered");
    }
}
