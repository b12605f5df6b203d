package ads.mediation;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;

/**
 * Registers a receiver for the ad SDK's start-up result, which AdManager broadcasts with the
 * boolean extra "initialize-status".
 */
public class InitStatusBroadcaster {
    public static final String ACTION = "ads.mediation.INITIALIZE_STATUS";

    public InitStatusBroadcaster(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(receiver);
    }

    public static boolean isInitAction(String action) {
        return ACTION.equals(action);
    }

    static void send(boolean ready) {
        LocalBroadcastManager.getInstance(App.getContext())
                .sendBroadcast(new Intent(ACTION).putExtra("initialize-status", ready));
    }
}
