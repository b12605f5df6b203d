/*
 * Appends timestamped lines to a text file in a folder under the external storage root. The
 * constructor prepares the folder and file. It then writes a header of app version, device name
 * and Android version when the file is new, or when the version saved in shared preferences
 * differs from the running one. Afterwards log and writeLine append one line per call, and a
 * disabled instance never touches storage.
 */
package app.logging;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.util.PermissionUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceLogFile {
    public File logFile;
    public boolean disabled;

    /**
     * When disabled, logFile stays null and writeLine returns before using it.
     */
    public DeviceLogFile(String folderName, String fileName, boolean disabled) {
        this.disabled = disabled;
        if (disabled) return;
        // create folder
        logFile = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/");

        Log.v("LogDir", "path = " + logFile.getPath());
        Log.v("LogDir", "permission = " + PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (!logFile.exists()) {
            Log.v("LogDir", "don't exist ");
            // mkdir creates only the last path segment, and its result is only logged, not acted
            // on.
            boolean created = logFile.mkdir();
            Log.v("LogDir", "created = " + created);
        }

        boolean exist = false, isNewAppVersion = true;
        logFile = new File(logFile, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            exist = true;
            isNewAppVersion = false;
        }

        Log.v("file_name ", "name = " + logFile.getName());

        String version = appVersion();
        SharedPreferences sharedPreferences = App.getInstance().preferences;
        String oldVersion = sharedPreferences.getString("log_version_stack", "");
        // a newly created file always gets the header
        isNewAppVersion = isNewAppVersion || TextUtils.isEmpty(oldVersion) || !oldVersion.equals(version);
        if (isNewAppVersion) {
            if (exist) {
                // The separator appears only when appending to an earlier file, marking where the
                // previous version's lines end.
                writeLine("-------New App Version-------");
            }
            // Saving the current version means the next construction under the same version writes
            // no header.
            sharedPreferences.edit().putString("log_version_stack", version).apply();
            writeLine("App version " + appVersion());
            writeLine(deviceName());
            writeLine(androidInfo());
        }
    }

    public void log(String text) {
        writeLine(text);
    }

    /**
     * Final because the constructor calls it; an override would run before the subclass's own
     * fields are set.
     */
    public final void writeLine(String text) {
        if (disabled) return;
        try {
            // Opens in append mode and closes after each line, so no file handle is held between
            // calls.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(timestamp()).append("  ").append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String timestamp() {
        // Day and month without a year, then 12-hour time with an AM/PM marker.
        return new SimpleDateFormat("d/M hh:mm:ss a").format(new Date());
    }

    public static String appVersion() {
        // App version
        String appVersion;
        try {
            PackageInfo pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to NA when the package manager cannot find this package.
            appVersion = "NA";
        }

        return appVersion;
    }

    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. For example,
        // manufacturer "maker" with model "maker M1" gives "Maker M1", and model "M1" also gives
        // "Maker M1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String capitalize(String s) {
        // Null or empty input gives an empty string; otherwise only the first character is
        // uppercased, so "abc" becomes "Abc".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String androidInfo() {

        return "Android SDK: " + Build.VERSION.SDK_INT + " ("
                + Build.VERSION.RELEASE + ")";
    }


}
