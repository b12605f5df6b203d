/*
 * Thin helpers that read string and boolean preferences with defaults supplied by the caller, from
 * a given SharedPreferences or from the app-wide one.
 */
package app.util;

import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

public class PrefsUtils
{
    static public String getStringPref(SharedPreferences prefs, String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }

    static public String getAppStringPref(String key, String defaultValue)
    {
        // Needs the App instance and its preferences field to be set up before use.
        SharedPreferences prefs = App.getInstance().preferences;
        return getStringPref(prefs, key, defaultValue);
    }

    static public boolean getBooleanPref(SharedPreferences prefs, String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }
}
