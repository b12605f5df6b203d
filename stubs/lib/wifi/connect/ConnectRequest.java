package lib.wifi.connect;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import lib.wifi.connect.result.WifiError;
import lib.wifi.connect.result.WifiJoinListener;

/**
 * Stand-in for a Wi-Fi join library's request (see WifiConnect): adds and enables the network,
 * then checks twice a second until the phone is on it or time is up.
 */
public class ConnectRequest {
    private final WifiManager wifi;
    private final String ssid;
    private final String password;
    private final long timeout;
    private final WifiJoinListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConnectRequest(Builder builder, WifiJoinListener listener) {
        this.wifi = (WifiManager) builder.context.getSystemService(Context.WIFI_SERVICE);
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.timeout = builder.timeout;
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int networkId = wifi.addNetwork(config);
        if (networkId == -1 || !wifi.enableNetwork(networkId, true)) {
            listener.onJoinFailed(WifiError.COULD_NOT_CONNECT);
            return;
        }
        final long deadline = System.currentTimeMillis() + timeout;
        handler.post(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())
                        && info.getSupplicantState() == SupplicantState.COMPLETED) {
                    listener.onJoinSucceeded();
                } else if (System.currentTimeMillis() >= deadline) {
                    listener.onJoinFailed(WifiError.TIMEOUT_OCCURRED);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        });
    }

    public static class Builder {
        final Context context;
        final String ssid;
        final String password;
        long timeout = 30000;

        Builder(Context context, String ssid, String password) {
            this.context = context;
            this.ssid = ssid;
            this.password = password;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public ConnectRequest build(WifiJoinListener listener) {
            return new ConnectRequest(this, listener);
        }
    }
}
