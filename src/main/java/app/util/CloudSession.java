package app.util;

import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

/**
 * The cloud account's login: email, login id and the user token that every cloud request
 * carries. An empty token means nobody is logged in.
 */
public class CloudSession {

    public static void saveLogin(String email, String loginId, String userToken) {
        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putString("CLSUserName", email);
        editor.putString("CLSLoginId", loginId);
        editor.putString("CLSUserToken", userToken);
        editor.commit();
    }

    public static String getUserToken() {
        return App.getInstance().preferences.getString("CLSUserToken", "");
    }

    public static String getUserName() {
        return App.getInstance().preferences.getString("CLSUserName", "");
    }

    public static void clearLogin() {
        App.getInstance().preferences.edit().remove("CLSUserName").remove("CLSLoginId").remove("CLSUserToken").commit();
    }
}
