package lib.wifi.connect.result;

/** Stand-in for a Wi-Fi join library's callback (see lib.wifi.connect.WifiConnect). */
public interface WifiJoinListener {
    void onJoinSucceeded();

    void onJoinFailed(WifiError error);
}
