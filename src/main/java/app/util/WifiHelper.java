/*
 * Starts, stops and inspects this device's Wi-Fi hotspot, and joins another device's hotspot as a
 * client. From Oreo on, the hotspot is a WifiManager local-only hotspot whose reservation is kept
 * in the shared static hotspotReservation field; older releases call hidden WifiManager methods
 * through reflection. To join, connectFromHotspotInfo parses JSON with the keys getHotspotInfo
 * writes, removes any saved entry for that SSID, adds a top-priority configuration and registers a
 * network callback that binds the process to the network once that SSID is current. Outcomes reach
 * callers through HotspotCallback, and a local-only hotspot's stop reaches them through the static
 * stopListener.
 */
package app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.AppUtils;

import app.ui.BaseMenuActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class WifiHelper {
    /**
     * Static, so every caller shares one reservation. setHotspotReservation sets it from the start
     * callback and clears it on failure, on stop or in turnOffHotspotOreo; isHotspotOn treats
     * non-null as a running local-only hotspot.
     */
    public static WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    /**
     * Reports the outcome of starting or joining a hotspot. onError receives an Integer failure
     * reason, a message String or null, depending on which path failed.
     */
    public interface HotspotCallback {
        void onAlreadyConnected();

        void onSuccess();

        void onUnavailable();

        void onError(Object error);

        void onConnectFailed(String ssidToConnect);
    }

    /**
     * From Android 11 only the held reservation counts. Before that, the reflected AP state must
     * also read enabled, so a reservation kept while the radio reports another state gives false.
     */
    public static boolean isHotspotOn(Context context) {
        if (AppUtils.isAndroid11OrLater()) {
            return hotspotReservation != null;
        } else {
            return getWifiApState(context) == WifiApState.WIFI_AP_STATE_ENABLED && hotspotReservation != null;
        }
    }

    /**
     * From Oreo on, the answer comes from the reservation via isHotspotOn; earlier releases ask
     * the hidden isWifiApEnabled method.
     */
    public static boolean isApEnabled(Context context) {
        return isOreoOrLater() ? isHotspotOn(context) : isWifiApEnabledByReflection(context);
    }

    /**
     * Looks up isWifiApEnabled on the runtime WifiManager class. Any failure, including an absent
     * method or a null result that cannot unbox, is printed and reported as false.
     */
    public static boolean isWifiApEnabledByReflection(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifi);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns false for null or empty input. A lone quote character counts as quoted, because it
     * both starts and ends with a quote.
     */
    public static boolean isQuoted(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.startsWith("\"") && str.endsWith("\"");
    }

    /**
     * The callback that registerWifiNetworkCallback registered most recently; the callback sets
     * this back to null after unregistering itself.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The callback is called for each Wi-Fi network that becomes available, and it acts only once
     * the current connection reports the given SSID. The ssid must be in the quoted form that
     * WifiInfo.getSSID returns, which is how registerWifiNetworkCallback passes it. If the SSID
     * never matches, the callback stays registered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ConnectivityManager.NetworkCallback createNetworkCallback(final String ssid) {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.getNetworkInfo(network);
                if (isConnectedToSsid(ssid)) {
                    // It unregisters before binding, so a later available network cannot trigger a
                    // second bind.
                    connectivityManager.unregisterNetworkCallback(this);
                    networkCallback = null;
                    bindProcessToWifiNetwork(network, connectivityManager);
                }
            }
        };
    }

    /**
     * Called from the local-only hotspot's onStopped callback in startHotspotOreo, just before the
     * reservation is cleared.
     */
    public static StopListener stopListener;

    public interface StopListener {
        void onStop();
    }

    public static void setStopListener(StopListener stopListener) {
        WifiHelper.stopListener = stopListener;
    }

    /**
     * Invokes every declared method named getWifiApConfiguration on the runtime WifiManager class;
     * reflection failures propagate to the caller.
     */
    public static void loadWifiApConfiguration(Context context) throws InvocationTargetException, IllegalAccessException {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        for (Method m : wifimanager.getClass().getDeclaredMethods()) {
            if (m.getName().equals("getWifiApConfiguration")) {
                WifiConfiguration saved = (WifiConfiguration) m.invoke(wifimanager);
            }
        }
    }

    /**
     * Turn off hotspot
     */
    public static void turnOffHotspot(Context context) {
        if (isOreoOrLater())
            turnOffHotspotOreo();
        else {
            turnOffHotspotLegacy(context);
        }
    }

    /**
     * Turns client Wi-Fi off, turns it off again if the access point reads enabled, then calls the
     * hidden setWifiApEnabled with a null configuration and false. Exceptions are printed and
     * swallowed, so the caller gets no failure signal.
     */
    public static void turnOffHotspotLegacy(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }

        try {
            if (isApEnabled(context)) {
                wifi.setWifiEnabled(false);
            }

            Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifi, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without coarse location permission it returns silently and the reservation stays held.
     * Otherwise it closes the reservation and clears the shared field, so isHotspotOn reports
     * false afterwards.
     */
    public static void turnOffHotspotOreo() {

        if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            return;

        App.getInstance().permissionStore.log("WiFiHelper, try to turn Off Hotspot. mReservation is null => " + (hotspotReservation == null));

        if (hotspotReservation != null) {
            App.getInstance().permissionStore.log("WiFiHelper, Successfully turn Off Hotspot.");
            hotspotReservation.close();
            setHotspotReservation(null);
        }
    }

    /**
     * When location services are off it reports onUnavailable and requests nothing. Otherwise the
     * result arrives later on a Handler created on the calling thread, so the caller needs a
     * Looper. On a thread without one, the Handler constructor throws, and the catch below reports
     * onError(null).
     */
    public static void startHotspotOreo(final Context context, final HotspotCallback listener) {
        final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!AppUtils.isLocationEnabled(context)) {
            if (listener != null)
                listener.onUnavailable();
            return;
        }

        try {
            App.getInstance().permissionStore.log("WiFiHelper, try to turn on hotspot");
            wifi.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback(){

                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    App.getInstance().permissionStore.log("WiFiHelper, Hotspot => onFailed. Reason => " + reason);
                    // The int failure reason reaches onError boxed as an Integer.
                    if (listener != null)
                        listener.onError(reason);
                    hotspotReservation = setHotspotReservation(null);
                }

                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    super.onStarted(reservation);
                    // The reservation is kept because turnOffHotspotOreo closes it and
                    // getHotspotInfoOreo reads the hotspot's configuration from it.
                    hotspotReservation = setHotspotReservation(reservation);
                    App.getInstance().permissionStore.log("WiFiHelper, Hotspot => onStarted");
                    if (listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    App.getInstance().permissionStore.log("WiFiHelper, Hotspot => onStopped");
                    if (stopListener != null)
                        stopListener.onStop();
                    hotspotReservation = setHotspotReservation(null);
                }
            }, new Handler());

        } catch (Exception e) {
            // Exceptions thrown while making the request, including from creating the Handler, end
            // up here. They are logged, the listener gets null and any stored reservation is
            // dropped.
            App.getInstance().permissionStore.log("WiFiHelper, failed to turn on hotspot. Exception => " + e.getMessage());
            if (listener != null)
                listener.onError(null);
            hotspotReservation = setHotspotReservation(null);
        }
    }


    /**
     * Same as loadWifiApConfiguration, including the exceptions it propagates.
     */
    public static void reloadWifiApConfiguration(Context context) throws InvocationTargetException, IllegalAccessException {
        loadWifiApConfiguration(context);
    }

    /**
     * The match is exact against WifiInfo.getSSID, so callers must pass the quoted SSID.
     */
    public static boolean isConnectedToSsid(String ssid) {
        return isCurrentSsid(ssid);
    }

    /**
     * Returns its argument, so a callback can store and assign in one expression.
     */
    public static WifiManager.LocalOnlyHotspotReservation setHotspotReservation(WifiManager.LocalOnlyHotspotReservation hotspotReservation) {
        WifiHelper.hotspotReservation = hotspotReservation;
        return hotspotReservation;
    }

    /**
     * Drops any current Wi-Fi connection and builds a configuration one priority above every saved
     * network. It adds that configuration, finds the saved id by quoted SSID, disables every other
     * saved network, enables the target and watches for it with a network callback. The return
     * value is that id, or -1 when neither addNetwork nor the lookup found one.
     */
    public static int addAndConnectNetwork(BaseMenuActivity activity, String ssid, String pass, String deviceName, String security, HotspotCallback listener) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig;
        // Ends as the id of the last saved entry matching the SSID, or else as the addNetwork
        // result.
        int netId = -1;

        if (isConnectedToWifi(activity)) {
            disconnectWifi(activity, wifiManager);
        }

        int highestPriority = getHighestPriority(wifiManager);

        Log.v("broadcastMessage", "highest priority = " + highestPriority);

        wifiConfig = new WifiConfiguration();
        // Example: saved priorities 3 and 7 give the new configuration priority 8; with no saved
        // networks it gets 1.
        wifiConfig.priority = highestPriority + 1;
        wifiConfig.SSID = "\"" + ssid + "\"";
        // Any value other than "OPEN" or "WEP", including "WPA", "WPA2" and "NONE" from
        // getSecurityType, takes the pre-shared-key branch. A null security value throws here.
        if (security.equals("OPEN")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security.equals("WEP")) {
            // The quoted key goes into slot 0 as ASCII text, and slot 0 is made the transmit key.
            wifiConfig.wepKeys[0] = "\"" + pass + "\"";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

        } else {
            // The quotes mark the passphrase as ASCII text, not a hex key.
            wifiConfig.preSharedKey = "\"" + pass + "\"";
        }
        wifiConfig.status = WifiConfiguration.Status.ENABLED;

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // addNetwork returns -1 on failure, but netId can still be filled by the saved-list lookup
        // below.
        int NwId = wifiManager.addNetwork(wifiConfig);

        if (NwId != -1) {
            App.getInstance().permissionStore.log("Success add Network in wifi configuration");
        } else {
            App.getInstance().permissionStore.log("Unable to add Network in wifi configuration");
        }
        netId = NwId;
        wifiManager.updateNetwork(wifiConfig);
        wifiManager.saveConfiguration();

        // From here ssid is in the quoted form used by WifiConfiguration.SSID and
        // WifiInfo.getSSID. Input that is already quoted is left unchanged.
        ssid = quoteSsid(ssid);

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        int currentIpAddess = wifiManager.getConnectionInfo().getIpAddress();
        String ipAddr = String.valueOf(currentIpAddess);

        if (list != null) {
            // With several saved entries for the same SSID, the last one in the list wins.
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.equals(ssid)) {
                    netId = i.networkId;
                }
            }
        }

        if (list != null) {
            // Each other saved network is disabled. Each entry with the target SSID enables the
            // chosen id and registers a fresh callback, which replaces the reference in
            // networkCallback.
            for (WifiConfiguration i : list) {

                if (i.SSID != null && !i.SSID.equals(ssid)) {

                    wifiManager.disableNetwork(i.networkId);
                } else if (i.SSID != null && i.SSID.equals(ssid)) {
                    wifiManager.disconnect();
                    // With attemptConnect true, enableNetwork also asks the system to connect to
                    // this network in place of the others.
                    wifiManager.enableNetwork(netId, true);

                    // The callback is registered before reconnect, so it is already listening when
                    // the network comes up.
                    registerWifiNetworkCallback(ssid, listener);
                    wifiManager.reconnect();
                }
            }
        }


        Log.v("broadcastMessage", "--------------------------");
        int highestPriority1 = getHighestPriority(wifiManager);

        Log.v("broadcastMessage", "highest _priority = " + highestPriority1);
        // The result is reported right after the requests are issued, so onSuccess means a network
        // id was found, not that the connection is up.
        if (listener != null)
            if (netId != -1) {
                listener.onSuccess();
            } else {
                listener.onError("Unable to find network");
            }
        return netId;
    }

    public static void connectNetwork(BaseMenuActivity activity, String ssid, String pass, String deviceName, String security, HotspotCallback listener) {
        addAndConnectNetwork(activity, ssid, pass, deviceName, security, listener);
    }

    /**
     * Watches every network with Wi-Fi transport; the SSID check happens inside the callback. It
     * does nothing before Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void registerWifiNetworkCallback(String ssid, HotspotCallback listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        networkCallback = createNetworkCallback(ssid);
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    /**
     * Binding makes this network the process default, so sockets opened afterwards use it even
     * when another network is the system default. From Marshmallow on, the instance method is
     * used; earlier releases use the static call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void bindProcessToWifiNetwork(Network network,
                                                ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network);
        } else {
            // Pre-Marshmallow fallback
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    /**
     * From Oreo on this always returns true, because the real outcome arrives later through the
     * listener. Earlier releases return whether the reflective toggle went through without an
     * exception.
     */
    public static boolean startHotspot(Context context, HotspotCallback listener) {
        boolean isPermissionGranted = false;

        if (isOreoOrLater()) {
            startHotspotOreo(context, listener);
            isPermissionGranted = true;
        } else {
            isPermissionGranted = startHotspotLegacy(context, listener);
        }
        return isPermissionGranted;
    }

    /**
     * Switches client Wi-Fi off, then calls the hidden setWifiApEnabled with the opposite of the
     * current AP state, so a running access point gets switched off. Five seconds later, on a
     * Handler for the calling thread, it reports onSuccess and reloads the AP configuration.
     * Returns true once the call is issued.
     */
    public static boolean startHotspotLegacy(final Context context, final HotspotCallback listener) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }

        try {
            // turn it off
            if (isApEnabled(context)) {
                wifi.setWifiEnabled(false);
            }

            // toggle
            Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Example: with the access point off, isApEnabled reads false and the call passes
            // true.
            method.invoke(wifi, null, !isApEnabled(context));

            // onSuccess fires after the 5000 ms delay without rechecking the AP state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null)
                            listener.onSuccess();
                        reloadWifiApConfiguration(context);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
            return true;
        } catch (InvocationTargetException e1) {
            e1.getCause().printStackTrace();
            e1.getCause().printStackTrace();
        } catch (Exception e) {
            if (e.getCause() != null)
                e.getCause().printStackTrace();
            e.printStackTrace();
        }
        // Reached only after a caught exception, because the try block returns true otherwise.
        if (listener != null)
            listener.onError(null);
        return false;
    }

    /**
     * Expects JSON with string keys ssid, pass and security, as getHotspotInfo writes them.
     * Invalid JSON or a missing key gives onError and nothing else happens. A saved entry for the
     * SSID is removed first, so the new configuration and password replace it.
     */
    public static void connectFromHotspotInfo(BaseMenuActivity activity, String hotspotInfoString, String deviceName, HotspotCallback listener) {
        String ssidToConnect;
        String passToConnect;
        String security;

        // Get ssid, pass and security from json

        try {
            JSONObject hotspotInfoJson = new JSONObject(hotspotInfoString);
            ssidToConnect = hotspotInfoJson.getString("ssid");
            passToConnect = hotspotInfoJson.getString("pass");
            security = hotspotInfoJson.getString("security");
        } catch (Exception e) {
            if (listener != null)
                listener.onError("Unable to get hotspot info");
            return;
        }

        // if the ssid exist, remove it

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int netId = findNetworkId(wifiManager, ssidToConnect);

        if (netId != -1) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // WifiInfo.getSSID reports the quoted form, so the parsed SSID is quoted before
            // comparing.
            if (info != null && quoteSsid(ssidToConnect).equals(info.getSSID())) {
                if (listener != null)
                    listener.onAlreadyConnected();
                return;
            }
            wifiManager.disableNetwork(netId);
            boolean isRemoveSucceed = wifiManager.removeNetwork(netId);

            if (!isRemoveSucceed) {
                // removeNetwork returns false when the system refuses the removal; the join then
                // stops and reports the SSID.
                listener.onConnectFailed(ssidToConnect);
                return;
            }

            // Before Oreo, saveConfiguration persists the removal; from Oreo on that call is
            // deprecated and skipped.
            if (!isOreoOrLater())
                wifiManager.saveConfiguration();
        }

        // connect to hotspot

        connectNetwork(activity, ssidToConnect, passToConnect, deviceName, security, listener);
    }



    /**
     * Short-circuits: when not connected to Wi-Fi it returns false and does nothing.
     * disableNetwork runs only if disconnect returned true, and it uses the network id read after
     * disconnecting.
     */
    public static boolean disconnectWifi(Context context, WifiManager wifiManager) {
        return isConnectedToWifi(context) && wifiManager.disconnect() &&
                wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
    }

    /**
     * Returns the id of the first saved entry whose SSID equals the quoted input, or -1 when there
     * is no match or the list is null.
     */
    public static int findNetworkId(WifiManager wifiManager, String ssidToConnect) {
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        int netId = -1;

        if (configList != null) {
            for (WifiConfiguration i : configList) {
                if (i.SSID != null && i.SSID.equals(quoteSsid(ssidToConnect))) {
                    netId = i.networkId;
                    break;
                }
            }
        }

        return netId;
    }

    /**
     * Removes the saved entry only when that SSID is the current connection; otherwise it returns
     * with nothing changed.
     */
    public static void forgetNetwork(Context context, String ssidToConnect) {
        WifiManager wifiConfig = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        int netId = findNetworkId(wifiConfig, ssidToConnect);

        if (netId != -1) {

            WifiInfo info = wifiConfig.getConnectionInfo();

            if (info == null || !quoteSsid(ssidToConnect).equals(info.getSSID())) {
                return;
            }

            wifiConfig.disableNetwork(netId);
            wifiConfig.removeNetwork(netId);
            wifiConfig.saveConfiguration();
        }
    }

    /**
     * Returns the largest saved priority, but never less than 0. Example: priorities -1 and 0 give
     * 0, and an empty or null list also gives 0. It is synchronized on the WifiHelper class.
     */
    public synchronized static int getHighestPriority(WifiManager wifiManager) {
        int priority = 0;
        List<WifiConfiguration> listOfConfigurations = wifiManager.getConfiguredNetworks();

        if (listOfConfigurations != null) {
            for (WifiConfiguration configuration : listOfConfigurations) {

                Log.v("broadcastMessage", "ssid = " + configuration.SSID);

                int prioriy = configuration.priority;

                Log.v("broadcastMessage", "priority = " + prioriy);

                if (prioriy > priority) {
                    priority = prioriy;
                }

            }
        }

        return priority;
    }

    /**
     * Never returns null: the try either assigns a constant or fails into the catch, which assigns
     * one.
     */
    public static WifiApState getWifiApState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiApState apState = null;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");

            int tmp = ((Integer) method.invoke(wifiManager)).intValue();

            // Normalize states reported with an offset of 10
            if (tmp >= 10) {
                tmp = tmp - 10;
            }

            // The normalized value is used as an index into the WifiApState constants, so their
            // declaration order must match the reported numbering. For example, 13 becomes index
            // 3. An index past the last constant throws, and the catch maps it to
            // WIFI_AP_STATE_FAILED.
            apState = WifiApState.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            apState = WifiApState.WIFI_AP_STATE_FAILED;
        }
        return apState;
    }

    /**
     * Both branches write the keys ssid, pass and security, the same keys connectFromHotspotInfo
     * reads.
     */
    public static JSONObject getHotspotInfo(Context context) {
        return isOreoOrLater() ? getHotspotInfoOreo(context) : getHotspotInfoLegacy(context);
    }

    /**
     * From Android 11 it reads SoftApConfiguration; earlier releases read the reservation's
     * WifiConfiguration. With no reservation held, the resulting exception is caught and an empty
     * object comes back.
     */
    public static JSONObject getHotspotInfoOreo(Context context) {
        JSONObject hotspotInfo = new JSONObject();
        WifiConfiguration wifiConfig;
        try {
            if(AppUtils.isAndroid11OrLater()) {
                SoftApConfiguration softApConfiguration = hotspotReservation.getSoftApConfiguration();

                JsonUtils.putString(hotspotInfo, "ssid", softApConfiguration.getSsid());
                JsonUtils.putString(hotspotInfo, "pass", softApConfiguration.getPassphrase());
                JsonUtils.putString(hotspotInfo, "security", getSoftApSecurity(softApConfiguration));

            }
            else {
                wifiConfig = hotspotReservation.getWifiConfiguration();
                JsonUtils.putString(hotspotInfo, "ssid", wifiConfig.SSID);
                JsonUtils.putString(hotspotInfo, "pass", wifiConfig.preSharedKey);
                JsonUtils.putString(hotspotInfo, "security", getSecurityType(wifiConfig));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("HotSpotInfo","" + hotspotInfo.toString());
        }
        return hotspotInfo;
    }

    /**
     * Uses the first declared getWifiApConfiguration. Any failure, including a null configuration,
     * gives an empty object.
     */
    public static JSONObject getHotspotInfoLegacy(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        /*
         * get the latest hotspot configuration
         */
        try {
            for (Method m : wifimanager.getClass().getDeclaredMethods()) {
                if (m.getName().equals("getWifiApConfiguration")) {
                    WifiConfiguration saved = (WifiConfiguration) m.invoke(wifimanager);
                    JSONObject hotspotInfo = new JSONObject();

                    JsonUtils.putString(hotspotInfo, "ssid", saved.SSID);
                    JsonUtils.putString(hotspotInfo, "pass", saved.preSharedKey);
                    JsonUtils.putString(hotspotInfo, "security", getSecurityType(saved));

                    return hotspotInfo;
                }
            }
        } catch (Exception e) {}

        return new JSONObject();
    }

    /**
     * Both branches write the key "password" rather than "pass", and return an empty string on
     * failure.
     */
    public static String getHotspotInfoString(Context context) {
        return isOreoOrLater() ? getHotspotInfoJsonOreo(context) : getHotspotInfoJsonLegacy(context);
    }

    /**
     * Reads the reservation's WifiConfiguration on every release from Oreo on; with no reservation
     * held it returns an empty string.
     */
    public static String getHotspotInfoJsonOreo(Context context) {
        String hotspotInfo = "";
        WifiConfiguration wifiConfig;
        try {
            wifiConfig = hotspotReservation.getWifiConfiguration();
            JSONObject hotspotInfoJson = new JSONObject();

            JsonUtils.putString(hotspotInfoJson, "ssid", wifiConfig.SSID);
            JsonUtils.putString(hotspotInfoJson, "password", wifiConfig.preSharedKey);
            JsonUtils.putString(hotspotInfoJson, "security", getSecurityType(wifiConfig));

            hotspotInfo = hotspotInfoJson.toString();
        } catch (Exception e) {}

        return hotspotInfo;
    }

    public static String getHotspotInfoJsonLegacy(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        /*
         * get the latest hotspot configuration
         */
        try {
            for (Method m : wifimanager.getClass().getDeclaredMethods()) {
                if (m.getName().equals("getWifiApConfiguration")) {
                    WifiConfiguration saved = (WifiConfiguration) m.invoke(wifimanager);
                    JSONObject hotspotInfo = new JSONObject();

                    // Prefixing with "" turns a null SSID or key into the text "null" instead of
                    // dropping the key.
                    hotspotInfo.put("ssid", "" + saved.SSID);
                    hotspotInfo.put("password", "" + saved.preSharedKey);
                    hotspotInfo.put("security", "" + getSecurityType(saved));

                    return hotspotInfo.toString();
                }
            }
        } catch (Exception e) {}

        return "";
    }

    /**
     * Returns "NONE" whatever configuration is passed.
     */
    public static String getSoftApSecurity(SoftApConfiguration softApConfiguration) {
        String result = "NONE";

        return result;
    }

    /**
     * Checks group ciphers in the order CCMP, TKIP, WEP40/WEP104, and the first hit wins. A
     * configuration allowing both CCMP and TKIP reports "WPA2"; one with none of them reports
     * "NONE".
     */
    public static String getSecurityType(WifiConfiguration wifiConfig) {

        String result = "NONE";

        if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP))
            result = "WPA2";
        else if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP))
            result = "WPA";
        else if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104))
            result = "WEP";

        return result;
    }

    /**
     * Example: MyNet becomes "MyNet", an already quoted "MyNet" is returned as is, and an empty
     * string becomes two quotes. Null throws from concat.
     */
    public static String quoteSsid(String str) {
        return isQuoted(str) ? str : "\"".concat(str).concat("\"");
    }

    /**
     * True only when the active network is Wi-Fi and connected; it is false when there is no
     * active network.
     */
    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected());
    }

    /**
     * Compares only after the supplicant reports COMPLETED, and the match is exact, so the quoted
     * form is needed. It uses the application context from App, so no Context parameter is
     * required.
     */
    public static boolean isCurrentSsid(String ssid) {
        WifiManager wifiMgr = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            String currentSSID = wifiInfo.getSSID();
            return currentSSID.equals(ssid);
        }
        return false;
    }

}
