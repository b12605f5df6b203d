package app.config;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvira.tellalix.App;

public class Endpoints {
    public static boolean isEnabled() {
        return true;
    }

    /**
     * trim strips surrounding whitespace from the host, such as the leading space in
     * TransferConfig's default; both default getters return the same string.
     */
    public static final String getDefaultBackendUrl() {
        return TransferConfig.baseHost.trim() + "sandbox_tellalix_c/api/v3/";
    }

    public static final String getDefaultBaseUrl() {
        return TransferConfig.baseHost.trim() + "sandbox_tellalix_c/api/v3/";
    }

    public static String getAccountUpdateUrl() {
        return getBaseUrl() + "account_update_c";
    }

    /**
     * Uses the default base, so a base_url stored by setBaseUrl never changes this URL.
     */
    public static String getAuthUrl() {
        return getDefaultBaseUrl() + "auth_c";
    }

    public static String getBaseBackendUrl() {
        // The fallback is an empty string, so a missing key and an empty stored value both lead to
        // the default.
        String fromPrefs = App.getInstance().preferences.getString("base_backend_url", "");
        if (TextUtils.isEmpty(fromPrefs)) {
            return getDefaultBackendUrl();
        }
        return fromPrefs;
    }

    public static String getBaseUrl() {
        String fromPrefs = App.getInstance().preferences.getString("base_url", "");
        if (TextUtils.isEmpty(fromPrefs)) {
            return getDefaultBaseUrl();
        }
        return fromPrefs;
    }

    public static String getBucketVerifyUrl() {
        return getBaseUrl() + "bucket_verify";
    }

    public static String getCheckFileExistUrl() {
        return getBaseBackendUrl() + "check_file_exist_c";
    }

    public static String getCreateAccountUrl() {
        return getBaseUrl() + "create_account";
    }

    public static String getDeleteAccountUrl() {
        return getBaseUrl() + "delete_account";
    }

    public static String getDeleteBucketUrl() {
        return getBaseBackendUrl() + "delete_bucket";
    }

    public static String getEmptyBucketUrl() {
        return getBaseBackendUrl() + "empty_bucket";
    }

    public static String getFileDownloadUrl() {
        return getBaseBackendUrl() + "file_download";
    }

    public static String getFileUploadUrl() {
        return getBaseBackendUrl() + "file_upload";
    }

    /**
     * Keeps only the host part of the base; Uri.getHost returns null when the string has no
     * authority, e.g. a relative path.
     */
    public static String getHost2() {
        return Uri.parse(getBaseUrl()).getHost();
    }

    public static String getLogUrl() {
        return getBaseUrl() + "log";
    }

    public static String getRestoreOptionsUrl() {
        return getBaseUrl() + "restore_options";
    }

    public static void setBaseBackendUrl(String newUrl) {
        // Null or empty input returns without writing, so neither setter can clear an override
        // back to the default.
        if (TextUtils.isEmpty(newUrl)) {
            return;
        }
        SharedPreferences.Editor prefsEditor = App.getInstance().preferences.edit();
        prefsEditor.putString("base_backend_url", newUrl);
        // commit writes before returning; its success result is ignored.
        prefsEditor.commit();
    }

    public static void setBaseUrl(String newUrl) {
        if (TextUtils.isEmpty(newUrl)) {
            return;
        }
        SharedPreferences.Editor prefsEditor = App.getInstance().preferences.edit();
        prefsEditor.putString("base_url", newUrl);
        prefsEditor.commit();
    }

    public static String getStorageCalculationsUrl() {
        return getBaseUrl() + "storage_calculations";
    }

    public static String getStoragePackageDetailsUrl() {
        return getBaseUrl() + "storage_package_details";
    }

    public static String getSyncUrl() {
        return getBaseUrl() + "sync";
    }

    public static String getUnscheduleBackupUrl() {
        return getBaseUrl() + "unschedule_backup";
    }

    public static String getUpdatePushTokenUrl() {
        return getBaseUrl() + "update_push_token";
    }

    /**
     * Built straight from TransferConfig.baseHost, so neither stored base affects the web pages.
     */
    public static String getWebIndexUrl() {
        return TransferConfig.baseHost.trim() + "sandbox_tellalix_c/web/index.php";
    }

    public static String getSuccessPageUrl() {
        return TransferConfig.baseHost.trim() + "sandbox_tellalix_c/web/success.php";
    }
}
