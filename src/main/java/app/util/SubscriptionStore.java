/*
 * Keeps the user's subscription list as JSON text in App's preferences under one key, and copies
 * the record that matches this device's token into DevicePrefs. saveSubscriptions writes the list
 * and, when DevicePrefs reports that a sync is required, runs syncCurrentSubscription straight
 * away. That method re-reads the stored text, so it sees what was just committed.
 */
package app.util;

import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppUtils;

public class SubscriptionStore {

    /**
     * A missing or empty value gives an empty array, but stored text that can't be parsed returns
     * null.
     */
    public static JSONArray getSubscriptions(){

        String subscriptionString = App.getInstance().preferences.getString("c_user_subscriptions", "");

        JSONArray array = null;
        if (AppUtils.isEmpty(subscriptionString)){
            array = new JSONArray();
        }else{
            try{
                array = new JSONArray(subscriptionString);
            }catch (Exception ignored){}
        }
        return array;
    }

    public static void saveSubscriptions(JSONArray array){
        // Null or empty arrays are ignored, so an empty list never overwrites the stored one;
        // clearSubscriptions is what removes it.
        if (array == null || array.length() == 0) return;

        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putString("c_user_subscriptions", array.toString());
        editor.commit();

        if (DevicePrefs.isSyncRequired()){
            syncCurrentSubscription();
        }
    }

    public static void syncCurrentSubscription(){

        // Reads the stored copy rather than taking an array, which is why saveSubscriptions
        // commits before calling this.
        JSONArray array = SubscriptionStore.getSubscriptions();
        JSONObject singleRecord;

        for(int i = 0; i < array.length(); i++){
            try{
                singleRecord = array.getJSONObject(i);
                // here we try to match with same instance token.
                if (JsonUtils.getStringOrDefault(singleRecord, "instance_token", "").equals(DevicePrefs.getDeviceToken())){
                    JsonUtils.getLong(singleRecord, "id");
                    long userPlanId = JsonUtils.getLong(singleRecord, "user_plan_id");
                    // A missing protected_storage becomes 0, while a missing user_plan_id or
                    // active becomes -1 through the JsonUtils getters.
                    long protectedStorage = JsonUtils.getLongOrDefault(singleRecord, "protected_storage", 0);
                    int active = JsonUtils.getInt(singleRecord,"active");
                    String expirationDate = JsonUtils.getStringOrEmpty(singleRecord,"expiration_date");

                    DevicePrefs.setPlanSubId(userPlanId);
                    DevicePrefs.setUserProtectedStorage(protectedStorage);
                    DevicePrefs.setActiveState(active);
                    DevicePrefs.setExpiry(expirationDate);
                    DevicePrefs.setSubscription(singleRecord);
                    break;
                }
            }catch (Exception e){
                // A record that fails to read is skipped, and the loop goes on to the next one.
                e.printStackTrace();
            }
        }
    }

    public static void clearSubscriptions(){
        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        // commit removes the key synchronously, so a following getSubscriptions returns an empty
        // array.
        editor.remove("c_user_subscriptions");
        editor.commit();
    }
}
