/*
 * Keeps a login flag, user name, login id, timestamp and three option flags in the preferences
 * from BaseFragment. isLoggedIn enforces expiry by logging out as a side effect, so reading the
 * state can write to storage.
 */
package app.util;

import app.ui.BaseFragment;
import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import java.util.ArrayList;

import app.transfer.DataCategories;

/**
 * Stores login state in the settings preferences. A session lapses one hour after saveLogin.
 */
public class LoginSession2 {

    private static final String KEY_ISLOGGED_IN = "SLHloginBOOL";

    private static final String KEY_LOGGED_IN_MILLIS = "SLHloggedInMillis";

    private static final String KEY_LOGIN_ID = "SLHloginID";

    private static final String KEY_USERNAME = "SLHusername";

    private static final String KEY_USE_INTERNET = "SLHuseInternet";

    private static final String KEY_SHOW_INTERNET_WARNING = "SLHshowInternetWarning";

    private static final String KEY_DONT_CALCULATE_USED_SPACE = "SLHdontCalculateSpace";

    public static ArrayList<String> getCapabilities() {
        return DataCategories.getAvailableNames();
    }

    public static String getUsername() {
        SharedPreferences prefs = BaseFragment.getPreferences();
        return prefs.getString(KEY_USERNAME, "");
    }

    /**
     * For example, a login saved at millis 1000000 ends at 4600000, and a call at or after that
     * time logs out and returns false.
     */
    public static boolean isLoggedIn() {
        SharedPreferences prefs = BaseFragment.getPreferences();
        // A false flag returns at once without reading the timestamp.
        boolean isLoggedIn = prefs.getBoolean(KEY_ISLOGGED_IN, false);
        if (isLoggedIn) {
            // Check if we should automatically logout
            SharedPreferences prefs2 = BaseFragment.getPreferences();
            // A missing timestamp reads as 0, so a flag set without a timestamp is already
            // expired.
            long loggedInTimeMillis = prefs2.getLong(KEY_LOGGED_IN_MILLIS, 0);
            long oneHourMillis = (1000 * 60 * 60);
            long currentTime = System.currentTimeMillis();

            if (currentTime >= (loggedInTimeMillis + oneHourMillis)) {
                // Automatically logout.
                logout();
                isLoggedIn = false;
            }
        }
        return isLoggedIn;
    }

    /**
     * Writes every field in one commit and stamps the current time, which restarts the hour. The
     * name and id also go to permissionStore's log and DebugLog.
     */
    public static void saveLogin(String username, String loginID, boolean useInternet, boolean showInternetWarning, boolean dontCalculateUsedSpace) {
        SharedPreferences prefs = BaseFragment.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ISLOGGED_IN, true);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_LOGIN_ID, loginID);
        editor.putLong(KEY_LOGGED_IN_MILLIS, System.currentTimeMillis());
        editor.putBoolean(KEY_USE_INTERNET, useInternet);
        editor.putBoolean(KEY_SHOW_INTERNET_WARNING, showInternetWarning);
        editor.putBoolean(KEY_DONT_CALCULATE_USED_SPACE, dontCalculateUsedSpace);
        editor.commit();
        App.getInstance().permissionStore.log("UserName: " + username);
        App.getInstance().permissionStore.log("LoginID: " + loginID);
        DebugLog.logLine(username);
    }

    /**
     * Clears the flags but keeps the username, login id and timestamp, so getUsername and
     * getLoginId still return the last values afterwards.
     */
    public static void logout() {
        SharedPreferences prefs = BaseFragment.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ISLOGGED_IN, false);
        editor.putBoolean(KEY_USE_INTERNET, false);
        editor.putBoolean(KEY_SHOW_INTERNET_WARNING, false);
        editor.putBoolean(KEY_DONT_CALCULATE_USED_SPACE, false);
        editor.commit();
        App.getInstance().permissionStore.log("Logout");
    }

    public static String getLoginId() {
        SharedPreferences prefs = BaseFragment.getPreferences();
        // "-1" is returned when no id has been saved.
        return prefs.getString(KEY_LOGIN_ID, "-1");
    }

    // Update the LoginID
    public static void setLoginId(String loginId) {
        // Changes only the id; the login flag and timestamp are left as they were.
        SharedPreferences prefs = BaseFragment.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LOGIN_ID, loginId);
        editor.commit();
    }
}
