package app.util;

/**
 * Constant state of a Access Point
 */
public enum WifiApState {
    /**
     * Declaration order fixes each state's ordinal.
     */
    WIFI_AP_STATE_DISABLING,
    WIFI_AP_STATE_DISABLED,
    WIFI_AP_STATE_ENABLING,
    WIFI_AP_STATE_ENABLED,
    WIFI_AP_STATE_FAILED,
}
