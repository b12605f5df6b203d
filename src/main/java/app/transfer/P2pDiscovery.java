/*
 * Follows a Wi-Fi Direct session. onPeersAvailable reports the peer whose name matches
 * targetDeviceName to peerCallback. Once a group has formed, onConnectionInfoAvailable in client
 * mode hands the group owner's address to TransferClient. The clientActive, targetActive and
 * groupActive flags record which roles are running. stopClient and stopTarget clear their flag
 * under this object's monitor and register the receiver again, or call removeGroup when that role
 * was not active. manager, channel and receiver must be set before these methods run.
 */
package app.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenvira.tellalix.App;

import java.util.ArrayList;
import java.util.List;

public class P2pDiscovery implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    public static String TAG = "P2PServiceDiscovery";

    public WifiP2pManager.Channel channel;
    public WifiP2pManager manager;
    public DiscoveryListener peerCallback;
    public AppCallbacks clientCallback;
    public boolean clientActive, targetActive, groupActive;
    public WifiStateReceiver receiver;

    public String targetDeviceName = "";

    public P2pDiscovery() {

    }

    public final void onGroupFormed() {

    }

    /**
     * Remove a group if formed
     */
    public void removeGroup() {
        // groupActive is cleared before the asynchronous request, so repeated calls send at most
        // one removeGroup; its result is only logged.
        if (groupActive) {
            groupActive = false;

            manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reason) {
                    Log.v(TAG, "removeGroup onFailure");
                }

                @Override
                public void onSuccess() {
                    Log.v(TAG, "removeGroup onSuccess");
                }
            });
        }

    }

    /**
     * Remove the client, if any
     */
    public void stopClient(Context context) {
        // Holding this object's monitor makes the check and clear of clientActive one step, and
        // stopTarget holds the same monitor.
        synchronized (this) {
            if (!clientActive) {
                removeGroup();
                return;
            }
            clientActive = false;
            clientCallback = null;
            Log.v(TAG, "stopClient");
            receiver.register(context);
        }
    }

    /**
     * Remove the target if any
     */
    public void stopTarget(Context context) {
        synchronized (this) {
            if (!targetActive) {
                // Passing null clears every pending callback and message on App's timerHandler,
                // not only those posted from this class.
                App.getInstance().timerHandler.removeCallbacksAndMessages(null);
                removeGroup();
                return;
            }
            targetActive = false;
            Log.v(TAG, "stopTarget");
            receiver.register(context);
        }
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Register this receiver for the P2P state and peer broadcasts
         *
         * @param context the current context
         */
        public void register(final Context context) {
            // The same receiver is registered for two actions, and its onReceive ignores every
            // broadcast.
            context.registerReceiver(this, new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION));
            context.registerReceiver(this, new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        Log.v(TAG, "onConnectionInfoAvailable");
        if (info.groupFormed) {
            if (App.getInstance().isServiceMode) {
                onGroupFormed();
            } else {
                // A formed group is ignored when there is no client callback. Otherwise the dialog
                // is shown and TransferClient started before the delegate is set and the
                // connection to the group owner requested.
                if (clientCallback != null) {
                    clientCallback.onShowDialog();
                    TransferClient.getInstance().start();
                    TransferClient.getInstance().delegate = clientCallback;
                    TransferClient.getInstance().requestConnection(info.groupOwnerAddress.getHostAddress());
                }
            }
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Log.v(TAG, "onPeersAvailable");
        List<WifiP2pDevice> p2pDevices = new ArrayList<>();
        p2pDevices.addAll(peers.getDeviceList());
        for (WifiP2pDevice device : p2pDevices) {
            // An empty targetDeviceName matches no device, and only the first matching device is
            // reported.
            if (peerCallback != null && !TextUtils.isEmpty(targetDeviceName) && targetDeviceName.equals(device.deviceName)) {
                peerCallback.onPeerFound(device.deviceAddress, device.deviceName);
                break;
            }
        }
    }
}
