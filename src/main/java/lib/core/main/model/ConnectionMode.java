package lib.core.main.model;

/**
 * How the two phones reach each other. The name is the "protocol" value of the receiver's
 * connect info.
 */
public enum ConnectionMode {
    LOCAL_WIFI, WIFI_HOTSPOT, WIFI_DIRECT
}
