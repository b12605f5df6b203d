/*
 * Keeps one shared wrapper around a SharedPreferences object. get reads the map from getAll and
 * casts the value to the caller's type, while put picks the typed editor call from the value's
 * runtime class and commits synchronously.
 */
package app.util;

import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import app.config.AppUtils;

public class AppPrefs {

  /**
   * Every direct constructor call also overwrites this, so the most recently built object becomes
   * the shared one.
   */
  public static AppPrefs instance;

  public SharedPreferences prefs;

  public AppPrefs() {
    instance = this;
    this.prefs = App.getInstance().preferences;
  }

  public static synchronized AppPrefs getInstance() {
    if (instance == null) {
      instance = new AppPrefs();
    }
    return instance;
  }

  public final SharedPreferences.Editor edit() {
    return this.prefs.edit();
  }

  public void remove(String key) {
    if (this.prefs.contains(key)) {
      edit().remove(key).commit();
    }
  }

  public boolean contains(String key) {
    return this.prefs.contains(key);
  }

  public <T> T get(String key) {
    return (T) prefs.getAll().get(key);
  }

  public <T> T get(String key, T defValue) {
    T returnValue = (T) prefs.getAll().get(key);
    // A missing key yields defValue.
    return returnValue == null ? defValue : returnValue;
  }

  public void put(String key, Object value) {
    SharedPreferences.Editor prefsEditor = edit();
    // A Double is stored as its raw long bits, so get reads it back as a Long. An Enum is stored
    // as its toString text, and a null value commits an empty edit.
    if (value instanceof Boolean)
      prefsEditor.putBoolean(key, ((Boolean) value).booleanValue());
    else if (value instanceof Integer)
      prefsEditor.putInt(key, ((Integer) value).intValue());
    else if (value instanceof Float)
      prefsEditor.putFloat(key, ((Float) value).floatValue());
    else if (value instanceof Long)
      prefsEditor.putLong(key, ((Long) value).longValue());
    else if (value instanceof String)
      prefsEditor.putString(key, ((String) value));
    else if (value instanceof Double)
      prefsEditor.putLong(key, Double.doubleToRawLongBits(((Double) value).doubleValue()));
    else if (value instanceof Enum)
      prefsEditor.putString(key, value.toString());
    else if (value != null)
      throw new RuntimeException("Attempting to save non-supported preference");

    prefsEditor.commit();
  }
}
