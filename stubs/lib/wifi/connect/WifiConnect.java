package lib.wifi.connect;

import android.content.Context;

/**
 * Stand-in for a Wi-Fi join library that no registry serves: it joins a WPA network with
 * WifiManager (Android 9 and older; newer Android lets apps join no network this way).
 */
public class WifiConnect {
    private final Context context;

    private WifiConnect(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WifiConnect get(Context context) {
        return new WifiConnect(context);
    }

    public ConnectRequest.Builder forNetwork(String ssid, String password) {
        return new ConnectRequest.Builder(context, ssid, password);
    }
}
