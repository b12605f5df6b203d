/*
 * Reads and writes device and account state as separate keys in App's preferences, plus a
 * subscription list held by SubscriptionStore. Setters commit synchronously. Each getter supplies
 * a default for an absent key, and the derived checks isActive, needsReactivation and
 * isStorageExpired depend on those defaults.
 */
package app.util;

import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.model.DeviceSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePrefs {

	/**
	 * Compares the argument with the instance_token field of each stored subscription. An argument
	 * that AppUtils.isEmpty accepts never matches, and a read error yields false.
	 */
	public static boolean containsInstanceToken(String instanceToken){
		boolean exist = false;
		JSONArray subscriptions = SubscriptionStore.getSubscriptions();
		try{
				for (int i = 0; i < subscriptions.length(); i++) {
					// The cast assumes every element is a JSONObject; any other element ends the
					// search with false.
					JSONObject subscription = (JSONObject) subscriptions.get(i);
					String token = JsonUtils.getStringOrEmpty(subscription, "instance_token");
					if (!AppUtils.isEmpty(instanceToken) && token.equals(instanceToken)) {
						return true;
					}
				}
			}catch (Exception ex){

		}
		return exist;
	}

	public static void removeSubscription(String instanceToken){
		JSONArray subscriptions = SubscriptionStore.getSubscriptions();
		JSONArray newSubscriptions = new JSONArray();
		String token;
		try{
			for (int i = 0; i < subscriptions.length(); i++) {
				JSONObject sub = (JSONObject) subscriptions.get(i);
				// getString throws for an entry without instance_token, which abandons the whole
				// rewrite so nothing is saved.
				token = sub.getString("instance_token");
				// Keeps entries whose token is empty or differs, so every entry with the matching
				// token is removed, duplicates included.
				if(AppUtils.isEmpty(token) || !token.equals(instanceToken)) {
					newSubscriptions.put(sub);
				}
			}

			// The filtered list replaces the stored one even when nothing was removed.
			SubscriptionStore.saveSubscriptions(newSubscriptions);
		}catch (Exception ex){
		}
	}


	/**
	 * Clears every key in this preferences object, including the keys AppPrefs writes, since
	 * AppPrefs wraps the same object.
	 */
	public static void clearAll() {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.clear();
		editor.commit();
	}

	public static DeviceSubscription getSubscription() {
		JSONObject fallBack = new JSONObject();
		// An absent key falls back to "{}", which parses to an empty object for
		// DeviceSubscription.fromJson. Only text that is not valid JSON reaches the new
		// DeviceSubscription below.
		String jsonString = App.getInstance().preferences.getString("CLHUserDveiceSubscription", fallBack.toString());
		try {
			JSONObject json = new JSONObject(jsonString);
			return DeviceSubscription.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new DeviceSubscription();
	}

	public static String getRestoreDeviceId() {
		return App.getInstance().preferences.getString("CLHUserDveiceIdRestore", "");
	}

	public static String getDeviceToken() {
		return App.getInstance().preferences.getString("CLHUserDveiceToken", "");
	}

	public static String getUserType() {
		return App.getInstance().preferences.getString("CLHUserType", "in-app");
	}

	public static int getActiveState() {
		// -1 means no state has been stored yet; isActive treats only 0 as active.
		return App.getInstance().preferences.getInt("CLHUserDveiceActive", -1);
	}

	public static String getPushToken() {
		return App.getInstance().preferences.getString("CLDevicePushToken", "");
	}

	public static long getProtectedStorage() {
		return App.getInstance().preferences.getLong("CLHUserProtectedStorage", 0);
	}

	public static long getPlanSubId() {
		return App.getInstance().preferences.getLong("CLHUserPlanSubId", 0);
	}

	public static boolean isProtected() {
		return App.getInstance().preferences.getBoolean("CLHUserDveiceProtected", false);
	}

	public static boolean isSelectedForRestore() {
		return App.getInstance().preferences.getBoolean("CLHDeviceSelectedForRestore", false);
	}

	public static boolean isSyncRequired() {
		return App.getInstance().preferences.getBoolean("devices_sync_required", false);
	}

	public static boolean isStorageExpired() {
		// Uses -1 as the absent default, unlike getProtectedStorage's 0, so no stored limit means
		// never expired. For example, a stored limit of 1000 with 1500 bytes counted reports
		// expired.
		long storage = App.getInstance().preferences.getLong("CLHUserProtectedStorage", -1);
		if (storage != -1) {
			long totalUsedBytes = StorageUtils.getTotalStorageBytes();
			return totalUsedBytes > storage;
		}
		return false;
	}

	public static boolean isActive() {
		int activeState = getActiveState();
		return activeState == 0;
	}

	public static void setProtected(boolean isProtected) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putBoolean("CLHUserDveiceProtected", isProtected);
		editor.commit();
	}

	public static void setPushToken(String token) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLDevicePushToken", token);
		editor.commit();
	}

	public static void setSelectedForRestore(boolean selected) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putBoolean("CLHDeviceSelectedForRestore", selected);
		editor.commit();
	}

	public static void setSyncRequired(boolean required) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putBoolean("devices_sync_required", required);
		editor.commit();
	}

	public static void setRestoreDeviceId(String restoreDeviceId) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLHUserDveiceIdRestore", restoreDeviceId);
		editor.commit();
	}

	public static void setActiveState(int active) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putInt("CLHUserDveiceActive", active);
		editor.commit();
	}

	public static void setExpiry(String expiry) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLHUserDveiceExpiry", expiry);
		editor.commit();
	}

	public static void setSubscription(JSONObject subscription) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLHUserDveiceSubscription", subscription.toString());
		editor.commit();
	}

	public static void setDeviceToken(String token) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLHUserDveiceToken", token);
		editor.commit();
	}

	public static void setUserType(String type) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putString("CLHUserType", type);
		editor.commit();
	}

	public static void setPlanSubId(long planSubId) {
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putLong("CLHUserPlanSubId", planSubId);
		editor.commit();
	}

	public static void setUserProtectedStorage(long totalStorageBytes) {
		// 0 is ignored, so a limit once stored cannot be reset to 0 through this method.
		if (totalStorageBytes == 0)
			return;

		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putLong("CLHUserProtectedStorage", totalStorageBytes);
		editor.commit();
	}


	/** A known active state other than active means the subscription has lapsed. */
	public static boolean needsReactivation() {
		// The unknown state -1 never needs reactivation. A stored 2 does, and a stored 0 does not.
		return getActiveState() != -1 && !isActive();
	}

	/** A payment made in the app that the server has not been told of yet. */
	public static boolean hasPurchase() {
		return App.getInstance().preferences.getBoolean("CLHPaymentDone", false);
	}

	public static void setPaymentDone(boolean done) {
		App.getInstance().preferences.edit().putBoolean("CLHPaymentDone", done).commit();
	}

	public static void setCloudEnabled(boolean enabled) {
		// Sets the flag that isCloudLinked and isCloudPending read.
		App.getInstance().preferences.edit().putBoolean("CLHCloudEnabled", enabled).commit();
	}

	/** This device's cloud backup is set up. */
	public static boolean isCloudLinked() {
		return App.getInstance().preferences.getBoolean("CLHCloudEnabled", false);
	}

	/** Logged in to the cloud while this device's backup is not set up yet. */
	public static boolean isCloudPending() {
		return !isCloudLinked() && !CloudSession.getUserToken().isEmpty();
	}
}
