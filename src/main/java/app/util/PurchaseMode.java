package app.util;

import com.zenvira.tellalix.App;

/**
 * The cloud backup settings: which networks a backup or restore may use ("Option1" Wi-Fi only,
 * "Option2" any network, mobile data after a confirmation) and whether a scheduled backup waits
 * for the charger.
 */
public class PurchaseMode {

    public static String getMode() {
        return PrefsUtils.getAppStringPref("c_network_mode_key", "Option1");
    }

    public static boolean isChargeRequired() {
        return PrefsUtils.getBooleanPref(App.getInstance().preferences, "c_charge_required_key", false);
    }
}
