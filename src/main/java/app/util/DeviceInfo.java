/*
 * Reads device and network facts from Android system services and formats them for the app. The
 * network checks query ConnectivityManager, and isWifiConnected also counts an active hotspot.
 * getNetworkStatus packs the active connection into an Options object. The identity helpers build
 * a device ID, model, OS name and agent string, and toJson gathers these into one JSON object.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenvira.tellalix.App;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.TimeZone;

import androidx.core.content.ContextCompat;
import app.config.AppUtils;
import app.model.Options;

public class DeviceInfo
{
	/**
	 * True as soon as any network reports CONNECTED. A missing service or a null array gives
	 * false.
	 */
	public static boolean isNetworkConnected()
	{
		final ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			final NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();
			if (netInfoArr != null)
				for (int i = 0; i < netInfoArr.length; ++i)
					if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}
	/**
	 * Maps the active network onto Options: enabled is set when connected or connecting, testMode
	 * for mobile and logging for WiFi. Any exception, such as from a null manager, returns the
	 * status as filled so far.
	 */
	public static Options getNetworkStatus(final Context context)
	{
		final Options status = new Options();

		final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);

		try
		{
			final NetworkInfo active = mgr.getActiveNetworkInfo();
			if((active != null) && active.isConnectedOrConnecting())
			{
				status.enabled = true;

				if (active.getType() == ConnectivityManager.TYPE_MOBILE)
					status.testMode = true;
				else if (active.getType() == ConnectivityManager.TYPE_WIFI)
					status.logging = true;
			}
		}
		catch (Exception e){}
		return status;
	}
	public static boolean isWifiConnected()
	{
		final ConnectivityManager connManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean connected = wifiNetwork != null && wifiNetwork.isConnected();
		if (!connected)
			try
			{
				// Also treat an enabled hotspot as WiFi
				final WifiManager wifiManager = (WifiManager) App.getContext().getSystemService (Context.WIFI_SERVICE);

				// isWifiApEnabled is not public API, so it is found by name among the declared
				// methods. If it is absent, connected stays false.
				final Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
				for(final Method method: wmMethods)
					if (method.getName().equals("isWifiApEnabled"))
						connected = (boolean) method.invoke(wifiManager);
			}
			catch(final Exception e)
			{
				e.printStackTrace();
			}
		return connected;
	}
	/**
	 * Reads the device ID only when the SDK is 23 or higher, PermissionUtils reports
	 * READ_PHONE_STATE missing and ContextCompat reports it granted. Otherwise, or if that ID is
	 * null, the Android ID is returned.
	 */
	public static String getImei()
	{
		final TelephonyManager telephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.isPermissionGranted(App.getContext(), "android.permission.READ_PHONE_STATE"))
			if (ContextCompat.checkSelfPermission(App.getContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
				deviceId = telephonyManager.getDeviceId();
			else
				return AppUtils.getAndroidId();
		if(deviceId == null)
		{
			deviceId = AppUtils.getAndroidId();
		}
		return deviceId;
	}
	public static String getDeviceModel()
	{
		final StringBuilder sb = new StringBuilder();

		sb.append(Build.MANUFACTURER);
		sb.append(' ');
		sb.append(Build.MODEL);

		return sb.toString();
	}
	public static String getOsName(final boolean includeVersion)
	{
		final StringBuilder sb = new StringBuilder();
		if (AppUtils.isBlackBerry())
			sb.append("BB");
		else
			sb.append("Android");
		if (includeVersion)
			sb.append(" ").append(getOsVersion());

		return sb.toString();
	}
	/**
	 * Gives, for example, "Android 13|name|1.2" with the version, or "Android|name|1.2" without
	 * it.
	 */
	public static String buildAgentString(final boolean includeVersion, final String appName, final String appVersion){
		final StringBuilder sb = new StringBuilder();
        if (AppUtils.isBlackBerry()) {
            sb.append("BB");
        } else {
            sb.append("Android");
        }
		if (includeVersion)
			sb.append(" ").append(getOsVersion());

		sb.append("|");
		sb.append(appName);
		sb.append("|");
		sb.append(appVersion);

		return sb.toString();
	}
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
	/**
	 * appversion is a fixed literal, and timezone is the default zone's short name without
	 * daylight time.
	 */
	public static String toJson()
	{
		final JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("imei", getImei());
		jsonObject.addProperty("os", getOsName(false));
		jsonObject.addProperty("osmodel", getOsVersion());
		jsonObject.addProperty("model", getDeviceModel());
		jsonObject.addProperty("appversion", "3.2.18");
		jsonObject.addProperty("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		return jsonObject.toString();
	}
}
