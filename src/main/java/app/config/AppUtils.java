/*
 * Static helpers for a data-transfer app: they report device, storage and version facts; map data
 * categories to permissions, item counts and byte sizes; parse and format numbers, sizes,
 * durations and dates; and track transfer timing and time estimates. Category methods share the
 * names from DataCategories and read state from the App singleton (settingsManager, mResource,
 * preferences, paused). Per-category progress lives in HashMap rows keyed by TransferAdapter
 * constants, which fillEstimateData fills from the estimates in App.mResource. The transfer
 * stopwatch keeps its start and pause times in AppPrefs, so startTransferTimer,
 * resumeTransferTimer and stopTransferTimer share that stored state across calls.
 */
package app.config;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import ads.mediation.AdManager;
import app.cloud.net.HttpClient;
import app.dialog.MessageDialog;
import app.filetypes.TransferAdapter;
import app.transfer.DataCategories;
import app.transfer.TransferClient;
import app.util.AppPrefs;
import app.util.AsyncTasks;
import app.util.BackupFileScanner;
import app.util.BackupFolder;
import app.util.BuildFlags;
import app.util.CalendarHelper;
import app.util.CallLogHelper;
import app.util.ContactManager;
import app.util.DeviceChecks;
import app.util.DeviceInfo;
import app.util.InstalledAppsLister;
import app.util.JsonUtils;
import app.util.LoginSession;
import app.util.LoginSession2;
import app.util.MediaCollection;
import app.util.MmsHelper;
import app.util.PermissionUtils;
import app.util.Prefs;
import app.util.ScreenSettings;
import app.util.ViewIconUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; every bit of state it uses is kept in App, AppPrefs,
 * SharedPreferences or the login session classes.
 */
public class AppUtils {


    /**
     * Reads versionCode from the package manager for this app's own package; unlike the string
     * variants below, a missing package is rethrown as an unchecked RuntimeException instead of
     * being mapped to "NA".
     */
    public static int getAppVersionCode() {
        int appVersionCode;
        try {
            appVersionCode = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionCode;
            return appVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same lookup as getAppVersionCode but through App.getInstance(), turning the number into a
     * string and using "NA" when the package can't be found.
     */
    public static String getAppVersionCodeString() {
        int appVersionCode;
        try {
            appVersionCode = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionCode;
            return appVersionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            return "NA";
        }
    }

    public static String getAppVersionName() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "NA";
        }
    }

    /**
     * Produces text of the form "Android SDK: <API level> (<release string>)".
     */
    public static String getOsVersionDescription() {
        String release = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")";
    }

    /**
     * Measures free space on the primary external storage in whole mebibytes; on API 18 and newer
     * the byte count comes straight from StatFs, while older levels multiply block size by
     * available blocks.
     */
    public static double getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().
                getPath());
        long sdAvailSize;

        if (Build.VERSION.SDK_INT >= 18) {
            sdAvailSize = stat.getAvailableBytes();
        } else {
            // Both factors are widened to long before multiplying so a large volume can't overflow
            // int arithmetic.
            sdAvailSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }

        // This is a long division by 1024², so the fraction is dropped before the result becomes a
        // double; 1.5 MiB free returns 1.0.
        return sdAvailSize / 1048576L;
    }

    /**
     * Turns a list of category names into a JSON array of {name, permission_granted} objects,
     * checking the permission each category needs for writing. A category that matches none of the
     * branches still gets an object, but with only the "name" key. A JSONException stops the loop,
     * and whatever objects were added before it are returned.
     */
    public static String buildPermissionsJson(ArrayList<String> categories) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < categories.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                String category = categories.get(i);

                jsonObject.put("name", category);
                // Media categories, audio and bookmarks all share the external-storage write
                // permission; isMediaCategory leaves out audio and bookmarks, so they are listed
                // here separately.
                if (isMediaCategory(category) || category.equals(DataCategories.audioCategory)
                        || category.equals(DataCategories.bookmarksCategory)) {
                    jsonObject.put("permission_granted", PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
                } else if (category.equals(DataCategories.contactsCategory)) {
                    jsonObject.put("permission_granted", PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.WRITE_CONTACTS));
                } else if (category.equals(DataCategories.calendarsCategory)) {
                    jsonObject.put("permission_granted", PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.WRITE_CALENDAR));
                } else if (category.equals(DataCategories.smsCategory) || category.equals(DataCategories.mmsCategory)) {
                    jsonObject.put("permission_granted", PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.READ_SMS));
                } else if (category.equals(DataCategories.callLogsCategory)) {
                    jsonObject.put("permission_granted", PermissionUtils.isPermissionGranted(App.getInstance(), Manifest.permission.WRITE_CALL_LOG));
                } else if (category.equals(DataCategories.applicationsCategory)) {
                    // Applications need no runtime permission, so they are always reported as
                    // granted.
                    jsonObject.put("permission_granted", true);
                } else if (category.equals(DataCategories.settingsCategory)) {
                    // From API 23 onward, writing system settings needs an explicit user grant
                    // checked with Settings.System.canWrite; earlier levels treat it as granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        jsonObject.put("permission_granted", Settings.System.canWrite(App.getInstance()));
                    } else
                        jsonObject.put("permission_granted", true);
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Reports whether the "ssid" string in the object holds any character outside letters, digits,
     * '.', '?', '_', the apostrophe and space. Because the pattern uses '*', an empty SSID counts
     * as valid. A missing key is logged and gives false.
     */
    public static boolean hasInvalidSsid(JSONObject jsonObject) {
        String regularExpression = "[a-zA-Z0-9.?_' ]*";
        boolean hasInvalidSsid = false;
        String ssid = "";

        try {
            ssid = jsonObject.getString("ssid");
            hasInvalidSsid = !ssid.matches(regularExpression);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasInvalidSsid;
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yyyy" in the default time zone; on
     * any parse failure the input string is returned unchanged.
     */
    public static String reformatDate(String toFormat) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date date = inputFormat.parse(toFormat);
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toFormat;
    }

    /**
     * Fills the estimate fields in place with an unformatted total (formatSize false) and returns
     * the same map so it can be chained.
     */
    public static HashMap<String, Object> withEstimate(HashMap<String, Object> item, long totalVal, long newStartTime) {
        fillEstimateData(item, totalVal, false, newStartTime);
        return item;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAndroidOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Checks whether a content provider is registered for the URI by acquiring a client and
     * releasing it right away, so the client is never held open.
     */
    public static boolean isProviderAvailable(Uri uri) {
        ContentProviderClient contentProviderClient = App.getContext().getContentResolver().acquireContentProviderClient(uri);
        if (contentProviderClient != null) {
            contentProviderClient.release();
            return true;
        }
        return false;
    }

    /**
     * Measures one category for display. It returns null when the read permission is missing or
     * the category has no measurement, and otherwise a Double item count, or a byte total for
     * media and backup folders. The settings branch returns whatever ScreenSettings.getScreenValue
     * gives. Which counter or scanner answers each category is decided by the order of the
     * branches below.
     */
    public static Object getPermissionValue(String category) {
        // Whether a transfer client is active changes what each counter includes: the boolean goes
        // straight to some counters, while calendar and media measurement receive it as the mode
        // value 2 (active) or 0.
        final boolean isPhoneSet = TransferClient.getInstance().isActive();

        // Now Measure Size
        if (category.equals(DataCategories.contactsCategory)) {
            if (!PermissionUtils.isPermissionGranted(App.getContext(), Manifest.permission.READ_CONTACTS)) {
                return null;
            }
            int count = (int) ContactManager.countRawContacts(isPhoneSet);
            // Counts go through a string so that every count branch returns a Double object,
            // matching the byte-size branches.
            return Double.valueOf(count + "");
        } else if (category.equals(DataCategories.calendarsCategory)) {
            if (!PermissionUtils.isPermissionGranted(App.getContext(), Manifest.permission.READ_CALENDAR)) {
                return null;
            }
            int count = (int) CalendarHelper.getTotalEventCount(isPhoneSet ? 2 : 0);
            return Double.valueOf(count + "");
        } else if (category.equals(DataCategories.callLogsCategory)) {
            if (!PermissionUtils.isPermissionGranted(App.getContext(), Manifest.permission.READ_CALL_LOG)) {
                return null;
            }

            int count = (int) CallLogHelper.getCallCount(isPhoneSet);
            return Double.valueOf(count + "");
        } else if (category.equals(DataCategories.smsCategory) || category.equals(DataCategories.mmsCategory)) {
            if (!PermissionUtils.isPermissionGranted(App.getContext(), Manifest.permission.READ_SMS)) {
                return null;
            }
            int count;

            if (category.equals(DataCategories.smsCategory)) {
                count = DeviceChecks.countSms(isPhoneSet);
            } else {
                count = (int) MmsHelper.countMms(isPhoneSet);
            }
            return Double.valueOf(count + "");
        } else if (category.equals(DataCategories.applicationsCategory)) {
            int count = (int) InstalledAppsLister.countUserApps(isPhoneSet);
            return Double.valueOf(count + "");
        } else if (category.equals(DataCategories.bookmarksCategory) || category.equals(DataCategories.memosCategory)) {
            // Bookmarks and memos are never measured here; callers get null, the same as for a
            // denied permission.
            return null;
        } else if (category.equals(DataCategories.settingsCategory)) {
            return ScreenSettings.getScreenValue();
        } else if (!PermissionUtils.isPermissionGranted(App.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        } else {
            double count;
            if (category.equals(DataCategories.picturesCategory)) {
                count = MediaCollection.measureSize(MediaCollection.MediaType.kASSET_PHOTO, isPhoneSet ? 2 : 0).doubleValue();

                return Double.valueOf(count + "");
            } else if (category.equals(DataCategories.videosCategory)) {
                count = MediaCollection.measureSize(MediaCollection.MediaType.kASSET_VIDEO, isPhoneSet ? 2 : 0).doubleValue();

                return Double.valueOf(count + "");
            } else if (category.equals(DataCategories.audioCategory)) {
                count = MediaCollection.measureSize(MediaCollection.MediaType.kASSET_AUDIO, isPhoneSet ? 2 : 0).doubleValue();

                return Double.valueOf(count + "");
            } else if (category.equals(DataCategories.whatsAppBackupCategory)) {
                // Backup folder sizes are the recursive byte total of the directory, converted
                // from BigInteger to double.
                count = getDirectorySize(new File(BackupFileScanner.getWhatsAppDir())).
                        doubleValue();
                return Double.valueOf(count + "");
            } else if (category.equals(DataCategories.lineBackupCategory)) {
                count = getDirectorySize(new File(BackupFolder.getBackupDir())).
                        doubleValue();
                return Double.valueOf(count + "");
            } else if (category.equals(DataCategories.filesCategory)) {
                // refreshSize must run before getTotalSize so the total reflects the current
                // transfer state and not a stale cached value.
                App.getInstance().settingsManager.refreshSize(
                        TransferClient.getInstance().isActive());

                double count2 = parseDouble(App.getInstance().settingsManager.getTotalSize() + "");
                return count2;
            }
            // An unknown file-based category that passes the storage permission check still yields
            // null.
            return null;
        }
    }


    /**
     * Lists the categories measured in bytes and backed by storage files; audio is not in this
     * list, so callers that want it add it themselves.
     */
    public static boolean isMediaCategory(String category) {
        return category.equals(DataCategories.picturesCategory)
                || category.equals(DataCategories.videosCategory)
                || category.equals(DataCategories.whatsAppBackupCategory)
                || category.equals(DataCategories.lineBackupCategory)
                || category.equals(DataCategories.memosCategory)
                || category.equals(DataCategories.filesCategory);
    }

    /**
     * Sums file lengths under a path recursively, using BigInteger so very large trees can't
     * overflow. A plain file returns its own length. A null, missing or unreadable path (listFiles
     * gives null) contributes zero.
     */
    public static BigInteger getDirectorySize(File file) {

        BigInteger size = BigInteger.ZERO;

        if (file != null && file.isDirectory()) {
            File[] fileArray = file.listFiles();
            if (fileArray != null) {
                for (File aFile : fileArray) {
                    if (aFile != null && aFile.isFile()) {
                        // Any entry that isn't a regular file, including a null entry, is handed
                        // to the recursive call, which returns zero unless it is a directory.
                        size = size.add(BigInteger.valueOf(aFile.length()));
                    } else {
                        // Recursive call if it's a directory
                        size = size.add(getDirectorySize(aFile));
                    }
                }
            }
        } else {
            // Sum the file size in bytes
            if (file != null && file.isFile())
                size = size.add(BigInteger.valueOf(file.length()));
        }
        return size;
    }

    /**
     * Builds a three-entry row {name, count, size_in_byte} from values cached in settingsManager.
     * Byte-measured categories get a stored size and count 0, while the others get a stored count
     * and size 0, so each row carries only one meaningful figure.
     */
    public static HashMap<String, Object> buildCategoryInfo(String category) {
        HashMap<String, Object> categoryInfo = new HashMap<>(3);
        categoryInfo.put("name", category);

        if (isMediaCategory(category) || DataCategories.audioCategory.equals(category)) {
            categoryInfo.put("count", 0);
            categoryInfo.put("size_in_byte", App.getInstance().settingsManager.readValue(
                    true, category, true));
        } else {
            categoryInfo.put("size_in_byte", 0);
            categoryInfo.put("count", App.getInstance().settingsManager.readValue(
                    false, category, true));
        }
        return categoryInfo;
    }

    /**
     * Copies the three fields of a category row out of JSON; JSONObject.get throws JSONException
     * when any of the keys is missing, so a partial object is rejected as a whole.
     */
    public static HashMap<String, Object> categoryFromJson(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put(TransferAdapter.NAME, jsonObject.get("name"));
        map.put("count", jsonObject.get("count"));
        map.put("size_in_byte", jsonObject.get("size_in_byte"));
        return map;
    }

    /**
     * Returns every runtime permission the app asks for as one array, in a fixed order.
     */
    public static String[] getAllPermissions() {

        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_CONTACTS);
        list.add(Manifest.permission.WRITE_CONTACTS);
        list.add(Manifest.permission.READ_CALENDAR);
        list.add(Manifest.permission.WRITE_CALENDAR);
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.READ_PHONE_STATE);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        return list.toArray(new String[list.size()]);
    }

    /**
     * A smaller set containing only the contacts and storage-write permissions.
     */
    public static String[] getDefaultPermissions() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_CONTACTS);
        list.add(Manifest.permission.WRITE_CONTACTS);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Maps a category to the permission needed to read or write it. SMS and MMS always use
     * READ_SMS, whatever the write flag says. Applications, settings and unknown categories return
     * an empty string, which callers have to treat as "no permission needed".
     */
    public static String getPermissionName(String dataCategory, boolean write) {
        if (dataCategory.equals(DataCategories.contactsCategory)) {
            return write ? Manifest.permission.WRITE_CONTACTS : Manifest.permission.READ_CONTACTS;
        } else if (dataCategory.equals(DataCategories.smsCategory)
                || dataCategory.equals(DataCategories.mmsCategory)) {
            return Manifest.permission.READ_SMS;
        } else if (dataCategory.equals(DataCategories.callLogsCategory)) {
            return write ? Manifest.permission.WRITE_CALL_LOG : Manifest.permission.READ_CALL_LOG;
        } else if (dataCategory.equals(DataCategories.calendarsCategory)) {
            return write ? Manifest.permission.WRITE_CALENDAR : Manifest.permission.READ_CALENDAR;
        } else if (dataCategory.equals(DataCategories.applicationsCategory)) {
            return "";
        } else if (dataCategory.equals(DataCategories.settingsCategory)) {
            return "";
        } else if (isMediaCategory(dataCategory) || dataCategory.equals(DataCategories.audioCategory)
                || dataCategory.equals(DataCategories.bookmarksCategory)) {
            return write ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                    : Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return "";
    }

    /**
     * While the app is paused the capabilities come from LoginSession whatever the flag says;
     * otherwise primary picks the stored user's capabilities and secondary picks LoginSession2.
     */
    public static ArrayList<String> getPermissionList(boolean primary) {
        if (App.getInstance().paused) {
            return LoginSession.getCapabilities();
        } else {
            return primary ? Prefs.getUserCapabilities()
                    : LoginSession2.getCapabilities();
        }
    }

    /**
     * Picks the largest binary unit whose value is strictly above 1 and formats it with one
     * decimal and no space. For example, 1536 bytes gives "1.5KB", while exactly 1024 bytes is not
     * above 1 KB and prints as "1024.0Bytes".
     */
    public static String formatBytes(long bytes) {
        DecimalFormat decimalF = new DecimalFormat("#.0");
        double sizeInBytes = bytes;
        double sizeInKB = sizeInBytes / 1024D;
        double sizeInMb = sizeInKB / 1024D;
        double sizeInGb = sizeInMb / 1024D;
        double sizeInTb = sizeInGb / 1024D;

        String finalSize;
        if (sizeInTb > 1)
            finalSize = decimalF.format(sizeInTb) + "TB";
        else if (sizeInGb > 1)
            finalSize = decimalF.format(sizeInGb) + "GB";
        else if (sizeInMb > 1)
            finalSize = decimalF.format(sizeInMb) + "MB";
        else if (sizeInKB > 1)
            finalSize = decimalF.format(sizeInKB) + "KB";
        else
            finalSize = decimalF.format(sizeInBytes) + "Bytes";

        return finalSize;
    }

    public static String getOsName() {
        return isBlackBerry() ? "BB" : "Android";
    }

    /**
     * A null remote OS name never matches; otherwise the name is compared case-insensitively with
     * DeviceInfo's name for this device, and both values are logged.
     */
    public static boolean isSameOperatingSystem(String otherDevice) {
        if (otherDevice == null)
            return false;
        Log.v("OSChecking", "remote => " + otherDevice);
        String myOs = DeviceInfo.getOsName(false);

        Log.v("OSChecking", "mine => " + myOs);

        return otherDevice.equalsIgnoreCase(myOs);
    }

    /**
     * Zero-pads to at least two digits, so 5 becomes "05"; larger values are printed in full.
     */
    public static String twoDigits(long n) {
        return String.format("%02d", n);
    }

    /**
     * The double is truncated to long milliseconds before converting, so 1999.9 ms gives 1 second.
     */
    public static long convertMillisToSecondsD(double millis) {
        return convertMillisToSeconds((long) millis);
    }

    public static long convertMillisToSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * formats time in "Hr Min Sec"
     */
    public static String formatElapsedTime(long totalSecondsInput, int type) {

        // Splits the total into days, hours, minutes and seconds by subtracting the whole larger
        // units. For example, 3725 s gives 0 days, 1 hour, 2 minutes and 5 seconds.
        int days = (int) TimeUnit.SECONDS.toDays(totalSecondsInput);
        long hours = TimeUnit.SECONDS.toHours(totalSecondsInput) - (days * 24);
        long Minutes = TimeUnit.SECONDS.toMinutes(totalSecondsInput)
                - (TimeUnit.SECONDS.toHours(totalSecondsInput) * 60);
        long Seconds = TimeUnit.SECONDS.toSeconds(totalSecondsInput)
                - (TimeUnit.SECONDS.toMinutes(totalSecondsInput) * 60);

        String unit = "";
        String time = "";

        // Components are joined from smallest to largest, and each nonzero one overwrites unit.
        // The unit therefore names the largest nonzero part: 3725 s builds "05", then "02:05",
        // then "01:02:05" with unit "Hr". Zero parts are skipped only at the low end, so 120 s
        // gives "02" with unit "Mins".
        if (Seconds > 0) {
            unit = Seconds == 1 ? "sec" : "secs";
            time = "" + twoDigits(Seconds);
        }
        if (Minutes > 0) {
            unit = Minutes == 1 ? "Min" : "Mins";
            time = twoDigits(Minutes) + (time.isEmpty() ? "" : ":") + time;
        }
        if (hours > 0) {
            unit = hours == 1 ? "Hr" : "Hrs";
            time = twoDigits(hours) + (time.isEmpty() ? "" : ":") + time;
        }
        if (days > 0) {
            unit = days == 1 ? "d" : "days";
            time = days + (time.isEmpty() ? "" : ":") + time;
        }

        // A total of zero leaves the time empty, so the placeholder "- -" is used and the unit
        // stays "".
        time = time.isEmpty() ? "- -" : time;

        // type 1 returns only the unit, type 2 only the time, and any other value both with a
        // space between them, such as "01:02:05 Hr".
        if (type == 1) {
            return unit;
        } else if (type == 2) {
            return time;
        } else {
            return time + " " + unit;
        }
    }

    /**
     * Tolerant double parsing that never throws: null or empty input gives 0. A plain number is
     * parsed first, and if that fails the default-locale NumberFormat is tried, so text with
     * grouping separators such as "1,234" can still parse in a locale that uses commas for
     * grouping. If every attempt fails, the value stays 0.
     */
    public static double parseDouble(String str) {
        Double value = Double.valueOf(0);
        if (str != null && str.length() > 0) {
            try {
                value = Double.valueOf(str);
            } catch (NumberFormatException e) {
                NumberFormat nf = NumberFormat.getInstance();
                try {
                    value = nf.parse(str).doubleValue();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    try {
                        value = (double) Double.valueOf(str).longValue();
                    } catch (Exception nfe) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                try {
                    value = (double) Long.valueOf(str);
                } catch (Exception nfe) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Parses the object's toString() with the same fallbacks as parseDouble; null becomes "" and
     * therefore 0.
     */
    public static double toDouble(Object myObject) {
        String string = myObject == null ? "" : myObject.toString();
        return parseDouble(string);
    }

    /**
     * Tolerant long parsing that never throws. An integer string parses directly. A decimal string
     * goes through Double and is truncated, so "12.7" gives 12. Locale-formatted text falls back
     * to NumberFormat. Null, empty or unparseable input gives 0.
     */
    public static Long parseLong(String str) {
        Long value = Long.valueOf(0);
        if (str != null && str.length() > 0) {
            try {
                value = Long.valueOf(str);
            } catch (Exception e) {
                try {
                    value = Double.valueOf(str).longValue();
                } catch (Exception e2) {
                    e.printStackTrace();
                    NumberFormat nf = NumberFormat.getInstance();
                    try {
                        value = nf.parse(str).longValue();
                    } catch (ParseException e3) {
                        e2.printStackTrace();

                        try {
                            value = Double.valueOf(str).longValue();
                        } catch (Exception nfe) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Null becomes "" and therefore 0L; any other object is parsed from its toString().
     */
    public static Long toLong(Object myObject) {
        String string = myObject == null ? "" : myObject.toString();
        return parseLong(string);
    }

    /**
     * The thresholds compare whole quotients strictly above 1: 2,000,000 gives "2.00m", but
     * 1,500,000 has a quotient of exactly 1 and falls through to "1500.00k". Values up to 1999
     * print unchanged.
     */
    public static String formatShortNumber(long value) {
        String formattedValue;

        if (Math.abs(value / 1000000) > 1) {
            formattedValue = String.format("%.2f", value / (double) 1000000) + "m";
        } else if (Math.abs(value / 1000) > 1) {
            formattedValue = String.format("%.2f", value / (double) 1000) + "k";
        } else {
            formattedValue = "" + value;
        }

        return formattedValue;
    }

    /**
     * Hides the soft keyboard using the field's window token; the field must already be attached
     * to a window to have one.
     */
    public static void hideKeyboardForField(EditText inputField) {
        InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * Returns the lowercase hex MD5 digest of the string's bytes in the platform default charset,
     * or "" if hashing fails.
     */
    public static final String md5Hex(String message) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String hex;
            messageDigest.update(message.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF keeps negative bytes from sign-extending, and the padding
                // turns a single-digit value such as "a" into "0a" so each byte always yields two
                // characters.
                hex = Integer.toHexString(0xFF & aByte);
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Prepares a progress row in place before its transfer starts and returns the same map.
     * Missing start values get defaults, then the full-transfer time estimate, the timing fields
     * and the total are written. It reads est_time through estimateRemainingTime and may add the
     * ad flag through addProFlag.
     */
    public static HashMap<String, Object> fillEstimateData(HashMap<String, Object> mapToFill,
                                                           long totalVal, boolean formatSize, long newStartTime) {

        // START_TIME is stored as whole epoch seconds in string form, and only when it is absent
        // or not positive, so an existing start time is kept.
        if (toLong(mapToFill.get(TransferAdapter.START_TIME)) <= 0) {
            mapToFill.put(TransferAdapter.START_TIME, AppUtils.currentTimeSeconds());
        }

        // toNonNullString also maps the literal string "null" to null, so that text is reset to
        // "0" as well.
        if (AppUtils.toNonNullString(mapToFill.get(TransferAdapter.CURRENT_VAL)) == null) {
            mapToFill.put(TransferAdapter.CURRENT_VAL, "0");
        }

        long msStartTime = AppUtils.toLong(mapToFill.get(TransferAdapter.START_TIME_FOR_ESTIMATION));
        long startTimeForEstimation = System.currentTimeMillis();
        // With no earlier estimation start the current time in milliseconds is used; otherwise
        // newStartTime is added to the stored value as an offset.
        if (msStartTime > 0) {
            startTimeForEstimation = AppUtils.toLong(
                    mapToFill.get(TransferAdapter.START_TIME_FOR_ESTIMATION)) + newStartTime;
        }

        long currentVal = AppUtils.toLong(mapToFill.get(TransferAdapter.CURRENT_VAL));
        String category = String.valueOf(mapToFill.get(TransferAdapter.NAME));

        long lastTimeLeftSent = System.currentTimeMillis();
        // The estimate always covers the whole total from 0 and is rounded to whole seconds. It is
        // -1 when no per-category rate exists, which becomes -1000 ms if stored below.
        double timeLeft = estimateRemainingTime(category, 0, totalVal, true);
        // A row that has already made progress keeps its existing TIME_LEFT; only a fresh row gets
        // the full estimate converted to milliseconds.
        if (currentVal > 0) {
            //Set it to a time in past so that a new update is sent in next iteration
            lastTimeLeftSent -= 10000;
        } else {
            long etaRemaining = TimeUnit.SECONDS.toMillis((long) timeLeft);
            mapToFill.put(TransferAdapter.TIME_LEFT, etaRemaining);
        }

        mapToFill.put(TransferAdapter.LAST_TIME_LEFT_SENT, lastTimeLeftSent);

        mapToFill.put(TransferAdapter.WAITING, String.valueOf(false));
        mapToFill.put(TransferAdapter.START_TIME_FOR_ESTIMATION, startTimeForEstimation);
        // LAST_INTERVAL_COUNT starts at the current count, so the next progress interval is
        // measured from this point.
        mapToFill.put(TransferAdapter.LAST_INTERVAL_COUNT, currentVal);

        // TOTAL_VAL is either formatted by TransferAdapter, which also receives the map, or stored
        // as the raw number in string form.
        if (formatSize) {
            String formattedSize = TransferAdapter.formatSize(totalVal, mapToFill);
            mapToFill.put(TransferAdapter.TOTAL_VAL, formattedSize);
        } else {
            mapToFill.put(TransferAdapter.TOTAL_VAL, String.valueOf(totalVal));
        }
        addProFlag(timeLeft, mapToFill);

        Log.v("MapData", "start_time_for_estimation => " + formatTimeMillis(startTimeForEstimation));
        Log.v("MapData", "log => " + Arrays.asList(mapToFill));
        return mapToFill;
    }

    /**
     * Only ever adds SHOW_AD as the string "true" while an ad is available; it never removes a
     * flag set earlier.
     */
    public static HashMap<String, Object> addProFlag(double timeLeftSec, HashMap<String, Object> mapToFill) {
        if (AdManager.getInstance().isAvailable()) {
            mapToFill.put(TransferAdapter.SHOW_AD, String.valueOf(true));
        }
        return mapToFill;
    }

    public static String joinWithComma(List<String> items) {
        return TextUtils.join(",", items);
    }

    /**
     * Estimates seconds left as remaining units times the category's est_time divided by 1000. For
     * example, 5000 remaining at an est_time of 2 gives 10 seconds. It returns -1 when the
     * resource map or the category entry is missing, or when anything throws. A missing est_time
     * parses as 0, which gives an estimate of 0.
     */
    public static double estimateRemainingTime(String category, long currentVal,
                                               double totalVal, boolean round) {
        try {
            if (App.getInstance().mResource == null) {
                return -1;
            }
            HashMap<String, Object> map = App.getInstance().mResource.get(category);
            if (map == null) {
                return -1;
            }
            double remainingVal = totalVal - currentVal;
            double estTimeInSec = remainingVal * parseDouble(AppUtils.toNonNullString(map.get("est_time"))) / 1000;

            if (round) {
                estTimeInSec = Math.round(estTimeInSec);
                return Double.valueOf(estTimeInSec);
            }
            return estTimeInSec;

        } catch (Exception e) {
            // no estimate available
        }
        return -1;
    }

    /**
     * Overwrites the category's est_time and returns the old value as a string, which is "null"
     * when none was set. It returns "" when no resource map is loaded and leaves an unknown
     * category untouched.
     */
    public static String updateEstimatedTime(String category, double estTime) {
        String previousEstTime = "";
        try {
            if (App.getInstance().mResource == null) {
                return "";
            }
            HashMap<String, Object> map = App.getInstance().mResource.get(category);
            if (map != null) {
                previousEstTime = String.valueOf(map.get("est_time"));
                map.put("est_time", estTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previousEstTime;
    }

    /**
     * Strict integer parsing: decimals such as "12.5", overflow and bad text are logged and give
     * 0, as do null and empty input.
     */
    public static int parseInt(String str) {
        Integer value = Integer.valueOf(0);
        if (str != null && str.length() > 0) {
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Same as parseInt(String) but returns the given default, not 0, when the input is null, empty
     * or unparseable.
     */
    public static int parseInt(String str, int defaultValue) {
        int value = defaultValue;
        if (str != null && str.length() > 0) {
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Strings are true only for "true" ignoring case, so "yes" or "1" give false; Boolean values
     * are unboxed, and any other type or null gives false.
     */
    public static boolean toBoolean(Object myObject) {
        if (myObject != null) {
            if (myObject instanceof String)
                return Boolean.valueOf(String.valueOf(myObject));

            if (myObject instanceof Boolean)
                return (boolean) myObject;

        }
        return false;
    }

    /**
     * Opens the system app-details screen for the package given as a package: URI.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Formats only the time of day in UTC with milliseconds (HH:mm:ss.SSS), so the day part of the
     * instant is dropped.
     */
    public static String formatTimeMillis(long date) {
        Date d = new Date(date);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(d);
    }

    /**
     * Copies the source into the destination in 1 KB chunks, creating or truncating the
     * destination file.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Dismisses any dialog that is still showing before creating a new one, so only one is visible
     * at a time.
     */
    public static MessageDialog createDialog(Context context, MessageDialog progressDialog) {
        dismissDialog(progressDialog);
        return new MessageDialog(context);
    }

    public static void dismissDialog(MessageDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears both stopwatch keys so the next startTransferTimer records a fresh start.
     */
    public static void resetTransferTimers() {
        AppPrefs.getInstance().remove("transferStartTime");
        AppPrefs.getInstance().remove("transferPauseStartTime");
    }

    /**
     * Records the transfer start only once: while the key exists, further calls keep the earlier
     * start so repeated starts don't restart the measurement.
     */
    public static void startTransferTimer() {
        // The start time shouldn't be reset if it's already being measured.
        long transferStartTime = 0;
        if (!AppPrefs.getInstance().contains("transferStartTime")) {
            transferStartTime = System.currentTimeMillis();

            AppPrefs.getInstance().put("transferStartTime", transferStartTime);
        }
    }

    /**
     * Shifts the stored start forward by the length of the pause, so pauses are left out of the
     * elapsed time. For example, starting at 0, pausing at 10 s and resuming at 25 s moves the
     * start to 15 s, and stopping at 40 s reports 25 s.
     */
    public static long resumeTransferTimer() {
        // With no pause start recorded, the default of now makes the pause length about 0.
        long transferPauseStartTime = AppPrefs.getInstance().get("transferPauseStartTime",
                System.currentTimeMillis());
        long pauseTimeTaken = System.currentTimeMillis() - transferPauseStartTime;

        // And then set the start time to account for the time taken during the
        // period of
        // the pause...
        long transferStartTime = AppPrefs.getInstance().get("transferStartTime",
                System.currentTimeMillis());
        AppPrefs.getInstance().put("transferStartTime", transferStartTime + pauseTimeTaken);

        AppPrefs.getInstance().remove("transferPauseStartTime");
        return pauseTimeTaken;
    }

    /**
     * Returns the milliseconds since the stored start, or about 0 if the timer was never started.
     */
    public static long stopTransferTimer() {
        long transferTimeTaken = 0;
        transferTimeTaken = System.currentTimeMillis() - AppPrefs.getInstance().get(
                "transferStartTime", System.currentTimeMillis());

        Log.v("transferTimeHandling", "timeTaken = " + transferTimeTaken);
        // The keys are cleared later on the UI handler, not before returning, so a
        // startTransferTimer call made before that post runs still sees the old start and keeps
        // it.
        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                resetTransferTimers();
            }
        });
        return transferTimeTaken;
    }

    /**
     * Does nothing when the package has no launcher intent, for example when it isn't installed.
     */
    public static void launchApp(Activity context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent appIntent = manager.getLaunchIntentForPackage(packageName);
        if (appIntent != null)
            context.startActivity(appIntent);
    }

    /**
     * The first division is on longs, so the bytes are truncated to whole KiB before the float
     * division; 1536000 bytes gives about 1.46.
     */
    public static float bytesToMegabytes(long bytes) {
        return (float) (bytes / 1024) / 1024;
    }

    /**
     * Integer-divides down to KiB before the float division, the same as bytesToMegabytes.
     */
    public static float bigIntegerToMegabytes(BigInteger bytes) {
        return bytes.divide(BigInteger.valueOf(1024)).floatValue() / 1024f;
    }

    public static double toMegabytes(double bytes) {
        return bytes / (1024 * 1024);
    }

    /**
     * Returns the extension including its dot, taken from the last dot: "a.tar.gz" gives ".gz",
     * and a name with no dot gives "".
     */
    public static String getExtension(String filename) {
        int i = filename.lastIndexOf(".");
        if (i == -1)
            return "";
        return filename.substring(i);
    }

    /**
     * Removes everything from the last dot onward, so "a.tar.gz" becomes "a.tar" and ".bashrc"
     * becomes "".
     */
    public static String stripExtension(String filename) {
        int i = filename.lastIndexOf('.');
        if (i == -1)
            return filename;
        return filename.substring(0, i);
    }

    /**
     * Always returns false, whatever category is given.
     */
    public static boolean isUnsupported(String category) {
        return false;
    }

    /**
     * Shows a rating prompt that can only be closed through its buttons, filled with the localized
     * app name. The positive button plays a video ad when one is ready and logs value 0. The
     * negative button logs value 1 and opens a store page. The dialog is shown only while the
     * activity isn't finishing.
     */
    public static void showRatingDialog(final Activity context, final String adLocation) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(false);

        String title = String.format(context.getString(R.string.promptingRateHeader), context.getString(R.string.appName));
        String message = String.format(context.getString(R.string.promptingRateDetail), context.getString(R.string.appName));

        dialog.setTitleText(title);
        dialog.setMessageText(message);

        dialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);

                if (AdManager.getInstance().isVideoReady(context)) {
                    AdManager.getInstance().showVideo(context, adLocation);
                }

                logEvent("in-app rating", 0);
            }
        });

        dialog.setNegativeButton(R.string.noThanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);

                logEvent("in-app rating", 1);

                // Uses a fixed web store link when isBlackBerry detects that platform, and
                // otherwise the store listing for this package.
                if (isBlackBerry()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri
                                    .parse("https://appworld.blackberry.com/webstore/content/39950905/")));
                } else {
                    openStoreListing(context, App.getContext().getPackageName());
                }
            }
        });

        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    public static void logEvent(String eventName, int eventValue) {
        sendEventToServer(eventName, eventValue);
    }

    /**
     * Posts the event on a background task with retries, sending request_type "1", the event type,
     * and a JSON value that holds the stored login id and the number as text.
     */
    public static void sendEventToServer(final String type, final int value) {
        AsyncTasks.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                HashMap<String, String> postParamMap = new HashMap<>();
                postParamMap.put("request_type", "1");
                postParamMap.put("type", type);

                JSONObject jsonObject = new JSONObject();
                JsonUtils.putString(jsonObject, "login_id", Prefs.getLoginId());
                JsonUtils.putString(jsonObject, "value", value + "");
                postParamMap.put("value", jsonObject.toString());

                HttpClient.postWithRetry(TransferConfig.logEventUrl, postParamMap);
                return null;
            }
        });
    }

    /**
     * Doubles are truncated to a whole number, so 12.9 gives "12"; anything else goes through
     * String.valueOf, so null gives "null".
     */
    public static String formatNumber(Object count) {
        String cnt = "";

        if (count instanceof Double) {
            cnt = Double.valueOf(count.toString()).longValue() + "";
        } else {
            cnt = String.valueOf(count);
        }
        return cnt;
    }

    /**
     * Truncates fractional seconds, then uses the combined "time unit" form of formatElapsedTime.
     */
    public static String formatSeconds(double seconds) {
        String time = formatElapsedTime(new Double(seconds).longValue(), 0);
        return time;
    }

    public static String formatWithAppName(String text) {
        return String.format(text, App.getContext().getString(R.string.appName));
    }

    /**
     * Adds an "s" after the unit only when the value is above 1, then the localized "ago" word;
     * for example, 3 with " min" gives "3 mins ago" when the ago string reads "ago".
     */
    public static String formatWithUnit(double value, String unit) {
        return (long) value + (value > 1 ? (unit + "s") : unit) + " " + App.getContext().getString(R.string.ago);
    }

    /**
     * Takes a timestamp in epoch seconds and reports how far it is from now in the largest whole
     * unit. A month counts as 2,628,000 s and a year as 365 days. The absolute difference is used,
     * so future timestamps read the same way; for example, 90,000 s is 1.04 days and gives "1 day
     * ago".
     */
    public static String timeAgo(long seconds) {

        Date currentDate = new Date(seconds * 1000);
        Date otherDate = new Date();
        long diff = Math.abs(otherDate.getTime() - currentDate.getTime());
        double timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        double timeInMinutes = timeInSeconds / 60;
        double timeInHours = timeInSeconds / 3600;
        double timeInDays = timeInSeconds / 86400;
        double timeInMonths = timeInSeconds / 2628000;
        double timeInYears = timeInSeconds / 31536000;

        if (Math.floor(timeInYears) > 0) {
            return formatWithUnit(Math.floor(timeInYears), " " + App.getContext().getString(R.string.time_year));
        } else if (Math.floor(timeInMonths) > 0) {
            return formatWithUnit(Math.floor(timeInMonths), " " + App.getContext().getString(R.string.time_month));
        } else if (Math.floor(timeInDays) > 0) {
            return formatWithUnit(Math.floor(timeInDays), " " + App.getContext().getString(R.string.time_day));
        } else if (Math.floor(timeInHours) > 0) {
            return formatWithUnit(Math.floor(timeInHours), " " + App.getContext().getString(R.string.time_hr));
        } else if (Math.floor(timeInMinutes) > 0) {
            return formatWithUnit(Math.floor(timeInMinutes), " " + App.getContext().getString(R.string.time_min));
        } else {
            return formatWithUnit(Math.floor(timeInSeconds), " " + App.getContext().getString(R.string.sec_lower));
        }
    }

    public static String formatTimeDefault(long seconds) {
        return formatElapsedTime(seconds, 0);
    }

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics size = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(size);
        return size.widthPixels;
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Returns the SSID exactly as WifiManager reports it for the current connection.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Despite the name, this returns null both for null and for the literal string "null"; other
     * strings pass through unchanged and non-strings become String.valueOf.
     */
    public static String toNonNullString(Object myObject) {
        if (myObject == null)
            return null;
        if (myObject instanceof String) {
            String str = (String) myObject;
            if (str != null && str.equals("null")) {
                str = null;
            }
            return str;
        } else {
            return String.valueOf(myObject);
        }
    }

    /**
     * commit() writes the flag synchronously, so isTrialUsed sees it as soon as this returns.
     */
    public static void markTrialUsed() {
        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putBoolean("kTrialUsed", true);
        editor.commit();
    }

    public static boolean isTrialUsed() {
        boolean trialUsed = App.getInstance().preferences.getBoolean("kTrialUsed", false);
        return trialUsed;
    }

    /**
     * From Android O the app's own hotspot is a local-only one, which can't start while the
     * user's hotspot is on, so that hotspot must be checked first.
     */
    public static boolean isHotspotCheckRequired() {
        return isAndroidOreoOrLater();
    }

    /** Preference keys under which the last session's remote and local device info are kept. */
    public static String getRemoteKey() {
        return "lastRemoteDeviceInfo";
    }

    /**
     * Paired with getRemoteKey as the preference key for the local side.
     */
    public static String getLocalKey() {
        return "lastLocalDeviceInfo";
    }

    /**
     * Returns the platform ANDROID_ID, cached in the app preferences under
     * TransferConfig.androidIdKey so later calls don't query Settings again.
     */
    public static String getAndroidId() {
        // The id is cached in the preferences after the first lookup
        String androidId = App.getInstance().preferences.getString(TransferConfig.androidIdKey, "");
        if (androidId.length() <= 0) {
            androidId = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = App.getInstance().preferences.edit();
            editor.putString(TransferConfig.androidIdKey, androidId);
            editor.commit();
        }
        return androidId;
    }

    public static String nullToEmpty(String myStr) {
        if (myStr == null)
            return "";
        return myStr;
    }

    public static boolean isEmpty(String myStr) {
        if (myStr == null || myStr.length() == 0)
            return true;
        return false;
    }

    public static void loadImage(String category, ImageView view) {
        ViewIconUtils.setIconForType(category, view);
    }

    /**
     * The pattern has no year and ends with a trailing space, which stays in the result.
     */
    public static String currentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss ");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    /**
     * Whole epoch seconds as a decimal string; fillEstimateData stores this as START_TIME.
     */
    public static String currentTimeSeconds() {
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * Reads mobile-data state by calling the hidden getMobileDataEnabled method through
     * reflection; if the lookup or call fails, it assumes data is enabled.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = true; // Assume enabled
        try {
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            // Some problem accessible private API
            e.printStackTrace();
        }

        return mobileDataEnabled;
    }

    /**
     * Decides the platform by comparing the os.name system property with "qnx", ignoring case.
     */
    public static boolean isBlackBerry() {
        return System.getProperty("os.name").equalsIgnoreCase("qnx");
    }

    /**
     * A null view is ignored; otherwise the keyboard is hidden using the view's window token.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null)
            view.setEnabled(enabled);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Compares the physical diagonal in inches from getScreenDiagonal with the given size.
     */
    public static boolean isScreenSizeAtLeast(Activity context, int size) {


        return getScreenDiagonal(context) >= size;
    }

    /**
     * Turns pixel counts into inches through the x and y densities and applies Pythagoras. For
     * example, 1080×1920 px at 432 dpi is 2.5 by 4.44 inches, about 5.1 inches diagonally.
     */
    public static double getScreenDiagonal(Activity context) {

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float x = 0, y = 0;
        x = dm.widthPixels / dm.xdpi;
        y = dm.heightPixels / dm.ydpi;
        double diagonal = 0;
        diagonal = Math.sqrt((x * x) + (y * y));
        return diagonal;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; unparseable input falls back to the
     * current time, not null.
     */
    public static Date parseDate(String date) {
        SimpleDateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = iFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            parsed = new Date();
        }
        return parsed;
    }

    /**
     * The difference is the parsed time minus now, converted to whole days by truncation; an
     * unparseable date falls back to now and gives 0.
     */
    public static long daysSince(String date) {
        Date parsed = parseDate(date);
        Date now = new Date();
        long difference = parsed.getTime() - now.getTime();
        long days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

        return days;
    }

    /**
     * Takes a value in MB: 1024 or more is shown as GB and below 0.01 as KB. For example, 2048
     * gives "2.00 GB" and 0.005 gives "5.12 KB". String.format uses the default locale, so the
     * decimal separator can vary.
     */
    public static String formatSize(double value) {

        String suffix = "MB";

        if (value >= 1024) {
            suffix = "GB";
            value /= 1024;
        } else if (value < 0.01) {
            suffix = "KB";
            value *= 1024;
        }

        return formatDecimal(value, 2) + " " + suffix;
    }

    /**
     * Writes the int most-significant byte first, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    /**
     * Returns a new array of the requested length; positions past the end of the source are logged
     * and left as 0, not failing the whole copy.
     */
    public static byte[] copyRange(byte[] from, int start, int length) {
        byte[] to = new byte[length];
        for (int i = start; i < start + length; i++) {
            try {
                to[i - start] = from[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return to;
    }

    /**
     * Reads the stream to its end in 1 KB chunks; the stream is not closed here, so the caller
     * still owns it.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }

    /**
     * Reads a text file line by line with the default charset, adding "\n" after every line
     * including the last, so line endings come out as "\n". A missing file still throws from the
     * FileReader constructor, while errors during reading return "".
     */
    public static String readFileToString(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            StringBuilder builder = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line);
                builder.append("\n");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Builds the format pattern from the digit count, so a count of 2 means "%.2f"; the default
     * locale decides the separator.
     */
    public static String formatDecimal(double number, int count) {
        return String.format("%." + count + "f", number);
    }

    /**
     * Uses the same strictly-above-1 thresholds as formatBytes but with one decimal and a space
     * before the unit, such as "1.5 KB".
     */
    public static String formatBytesSpaced(double sizeInBytes) {
        double sizeInKB = sizeInBytes / 1024D;
        double sizeInMb = sizeInKB / 1024D;
        double sizeInGb = sizeInMb / 1024D;
        double sizeInTb = sizeInGb / 1024D;

        String finalSize;
        if (sizeInTb > 1)
            finalSize = formatDecimal(sizeInTb, 1) + " TB";
        else if (sizeInGb > 1)
            finalSize = formatDecimal(sizeInGb, 1) + " GB";
        else if (sizeInMb > 1)
            finalSize = formatDecimal(sizeInMb, 1) + " MB";
        else if (sizeInKB > 1)
            finalSize = formatDecimal(sizeInKB, 1) + " KB";
        else
            finalSize = formatDecimal(sizeInBytes, 1) + " Bytes";

        return finalSize;

    }

    /**
     * Same thresholds as formatBytesSpaced with a caller-chosen number of decimals.
     */
    public static String formatBytesWithDecimals(double sizeInBytes, int decimals) {
        double sizeInKB = sizeInBytes / 1024D;
        double sizeInMb = sizeInKB / 1024D;
        double sizeInGb = sizeInMb / 1024D;
        double sizeInTb = sizeInGb / 1024D;

        String finalSize;
        if (sizeInTb > 1)
            finalSize = formatDecimal(sizeInTb, decimals) + " TB";
        else if (sizeInGb > 1)
            finalSize = formatDecimal(sizeInGb, decimals) + " GB";
        else if (sizeInMb > 1)
            finalSize = formatDecimal(sizeInMb, decimals) + " MB";
        else if (sizeInKB > 1)
            finalSize = formatDecimal(sizeInKB, decimals) + " KB";
        else
            finalSize = formatDecimal(sizeInBytes, decimals) + " Bytes";

        return finalSize;

    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi gives 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    // Reads the bundled config and caches the transfer estimation details for this device
    public static String loadRemoteConfig() {
        InputStream is = App.getInstance().getResources().openRawResource(
                R.raw.config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String jsonString = writer.toString();

        String response = "";
        // deviceType is "android" or "bb", and only the "android" value goes on to the parsing
        // below; any other device leaves the response empty.
        String deviceType = DeviceInfo.getOsName(false).equalsIgnoreCase("Android") ? "android" : "bb";
        if (deviceType.equalsIgnoreCase("Android")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The lookup key joins the lowercased App.deviceName with "_to_android"; when the
                // config has no such entry, nothing is cached and "" is returned.
                String detailsKey = App.getInstance().deviceName.toLowerCase()
                        + "_to_" + deviceType;
                if (jsonObject.has(detailsKey)) {
                    JSONArray jsonArray = jsonObject.getJSONObject(
                            detailsKey).getJSONArray("detail");
                    // The same detail array goes to three places: persisted in AppPrefs, kept as
                    // text in App.detailJson, and parsed into App.mValidResponse through
                    // JsonUtils.loadEstimations.
                    AppPrefs.getInstance().put(detailsKey, jsonArray.toString());
                    App.getInstance().detailJson = jsonArray.toString();
                    App.getInstance().mValidResponse = JsonUtils
                            .loadEstimations(jsonArray.toString());
                    response = jsonArray.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Tries the store app's own URI scheme first and, if no activity handles it, opens the web
     * listing; the build flags choose which store's pair of links is used.
     */
    public static void openStoreListing(Activity context, final String packageName) {
        if (BuildFlags.isAmazonBuild() || BuildFlags.isKindleBuild()) {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("http://www.amazon.com/gp/mas/dl/android?p="
                                        + packageName)));
            }
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }
    }

    /**
     * Returns the byte multiplier for a unit label as a string: GB gives 1073741824 (1024³), MB
     * 1048576, KB 1024, and any unmatched label 1.
     */
    public static String getUnitMultiplier(String unit) {
        return "" + (unit.equals(TransferAdapter.UNIT_TB) ? 0L
                : unit.equals(TransferAdapter.UNIT_GB) ? 1073741824L
                : unit.equals(TransferAdapter.UNIT_MB) ? 1048576L
                : unit.equals(TransferAdapter.UNIT_KB) ? 1024L : 1L);
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Same selection rule as getPermissionList: the paused state uses LoginSession, and otherwise
     * primary picks the stored user and secondary picks LoginSession2.
     */
    public static String getCategoryName(boolean primary) {
        return App.getInstance().paused ? LoginSession.getUsername()
                : primary ? Prefs
                .getUsername() : LoginSession2
                .getUsername();
    }

    /**
     * Chooses the login id with the same paused, primary and secondary rule as getCategoryName.
     */
    public static String getAppKey(boolean primary) {
        return App.getInstance().paused ? LoginSession.getLoginId() : primary ? Prefs
                .getLoginId() : LoginSession2
                .getLoginId();
    }

    /**
     * A null operator name is turned into "", so callers always get a string.
     */
    public static String getNetworkOperator() {
        TelephonyManager tManager = (TelephonyManager) App.getInstance()
                .getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tManager.getNetworkOperatorName();
        return carrierName == null ? "" : carrierName;
    }

    /**
     * Removes at most one leading and one trailing double quote: "\"abc\"" gives abc, and a lone
     * quote becomes "". Null and empty input are returned unchanged.
     */
    public static String stripQuotes(String str) {
        String cleanString = str;
        if (cleanString != null && !cleanString.isEmpty()) {
            if (cleanString.startsWith("\"")) {
                cleanString = cleanString.substring(1);
            }
            if (cleanString.endsWith("\"")) {
                cleanString = cleanString.substring(0, cleanString.length() - 1);
            }
        }
        return cleanString;
    }

    /**
     * Returns the trimmed second dash-separated part, so "a - b" gives "b" and "a-b-c" gives "b".
     * Text with no dash is returned whole, and null or empty input gives "NA".
     */
    public static String getPartAfterDash(String text) {
        if (text != null && !TextUtils.isEmpty(text)) {
            String[] parts = text.split("-");
            if (parts.length > 1) {
                if (!TextUtils.isEmpty(parts[1])) {
                    parts[1] = parts[1].trim();
                }
                text = parts[1];
            }
            return text;
        }
        return "NA";
    }

    /**
     * Matches the value against each row's NAME through String.valueOf; a null or empty value
     * never matches.
     */
    public static boolean containsName(List<HashMap<String, Object>> categories, String value) {
        if (value == null || TextUtils.isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < categories.size(); i++) {
            if (value.equals(String.valueOf(categories.get(i).get(TransferAdapter.NAME)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns backslashes into slashes, then collapses each run of slashes into one, so "a\\\\b//c"
     * becomes "a/b/c".
     */
    public static String normalizePath(String path) {
        path = path.replaceAll("\\\\", "/");
        // The backreference \1 matches repeats of the captured slash, and "$1" replaces the whole
        // run with that single slash.
        String regex = "(/)\\1+";
        path = path.replaceAll(regex, "$1");
        return path;
    }

    /**
     * Prefers the user-set device name from global settings on API 17 and newer, and falls back to
     * Build.MODEL when it is absent or empty.
     */
    public static String getDeviceDisplayName(Context context) {
        String deviceName = "";
        if (Build.VERSION.SDK_INT >= 17) {
            deviceName = Settings.Global.getString(context.getContentResolver(),
                    Settings.Global.DEVICE_NAME);
        }
        if (deviceName == null || TextUtils.isEmpty(deviceName)) {
            return android.os.Build.MODEL;
        } else {
            return deviceName;
        }

    }

    /**
     * On API 17 and newer the default user agent is read directly. Older levels build WebSettings
     * through its hidden constructor, and if that fails they create a WebView to read its user
     * agent.
     */
    public static String getUserAgent(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return WebSettings.getDefaultUserAgent(context);
        } else {
            try {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    return settings.getUserAgentString();
                } finally {
                    // Accessibility is reset in finally so the constructor is restored even when
                    // newInstance throws.
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                return new WebView(context).getSettings().getUserAgentString();
            }
        }
    }

    /**
     * Decodes only up to the first zero byte as UTF-8, so a 4-byte buffer whose third byte is 0
     * yields a 2-byte string; a buffer with no zero is decoded whole.
     */
    public static String bytesToCString(byte[] buf) throws UnsupportedEncodingException {
        if (buf == null)
            return "";
        int size = 0;
        for (; size < buf.length; size++) {
            byte item = buf[size];
            if (item == 0x00) {
                break;
            }
        }
        return new String(buf, 0, size, "UTF-8");
    }

    /**
     * A SIM counts as present unless its state is absent or unknown, so states such as locked
     * still return true.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT &&
                telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Avoids repeating the maker when the model already starts with it: manufacturer "abc" with
     * model "abc X1" gives "Abc X1", and with model "X1" gives "Abc X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as it is; null or empty input gives
     * "".
     */
    public static String capitalize(String s) {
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
}
