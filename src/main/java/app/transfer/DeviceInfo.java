package app.transfer;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;

import java.util.UUID;

/**
 * How this phone presents itself to the other phone: its id, its name, its address on the Wi-Fi
 * and the random key that tells it apart from other phones.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return AppUtils.getAndroidId();
    }

    /**
     * On the local network the phone goes by manufacturer and model ("samsung SM-G973F"); on the
     * relay by the name its user gave it, or else its model.
     */
    public static String getDeviceName(Context context, boolean localNetwork) {
        return localNetwork ? Build.MANUFACTURER + " " + Build.MODEL : AppUtils.getDeviceDisplayName(context);
    }

    /** The phone's address on the Wi-Fi it is joined to, e.g. "192.168.1.20". */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
    }

    /** The netmask of that Wi-Fi, e.g. "255.255.255.0". */
    public static String getSubnetMask(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        return Formatter.formatIpAddress(dhcp == null ? 0 : dhcp.netmask);
    }

    /** A random key made once per installation and kept in the preferences. */
    public static synchronized String getRandomNumberKey(Context context, boolean localNetwork) {
        String key = App.getInstance().preferences.getString(TransferConfig.deviceUdidKey, "");
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString();
            App.getInstance().preferences.edit().putString(TransferConfig.deviceUdidKey, key).commit();
        }
        return key;
    }
}
