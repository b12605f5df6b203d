package lib.wifi.connect.result;

/** Stand-in for a Wi-Fi join library's errors (see lib.wifi.connect.WifiConnect). */
public enum WifiError {
    AUTHENTICATION_ERROR_OCCURRED, TIMEOUT_OCCURRED, COULD_NOT_CONNECT
}
