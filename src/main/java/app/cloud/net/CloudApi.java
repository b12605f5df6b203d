/*
 * Builds the form parameters for each cloud endpoint and sends them through ApiCaller. Every
 * request except getSchedule and uploadFile includes the user token, together with either the
 * device token or the restore device id from DevicePrefs. Methods that return a String block the
 * calling thread for the whole exchange, including HttpClient's retry sleeps. reportDevice and
 * reportOperation go through AsyncApiCall instead and hand any result to a callback.
 */
package app.cloud.net;

import app.config.AppUtils;
import app.config.Endpoints;
import app.backup.FileDownloader;
import app.util.CloudSession;
import app.util.DevicePrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class CloudApi {

    public static final Random random = new Random();

    /**
     * destLocation is sent as path and requestPath as rootpath, together with the device token.
     * files is passed through as a single string without changes.
     */
    public static String requestFileSync(String destLocation, String requestPath, String files) {
        String url = Endpoints.getCheckFileExistUrl();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", DevicePrefs.getDeviceToken());
        params.put("path", destLocation);
        params.put("rootpath", requestPath);
        params.put("files", files);

        return ApiCaller.fetchBody(url, params);
    }

    public static void reportDevice(SuccessCallback callback) {
        String url = Endpoints.getRestoreOptionsUrl();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", DevicePrefs.getRestoreDeviceId());
        // os is "BB" when AppUtils.isBlackBerry() returns true and "Android" otherwise.
        params.put("os", AppUtils.isBlackBerry() ? "BB" : "Android");

        AsyncApiCall.execute(url, params, callback);
    }

    public static String requestPathInfo(String path) {
        String url = Endpoints.getFileDownloadUrl();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", DevicePrefs.getRestoreDeviceId());
        params.put("path", path);

        return ApiCaller.fetchBody(url, params);
    }

    /**
     * Returns true once FileDownloader.download() finishes without throwing. On any exception it
     * prints the stack trace and returns false.
     */
    public static boolean uploadFile(String url, File file) {
        try {
            new FileDownloader(url, file, null, null).download();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String requestFiles(String dir, String files) {
        String url = Endpoints.getFileDownloadUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", DevicePrefs.getRestoreDeviceId());
        params.put("path", dir);
        params.put("files", files);

        return ApiCaller.fetchBody(url, params);
    }

    /**
     * The null callback means the reply is dropped. operation is sent as decimal text, so 3 is
     * posted as "3".
     */
    public static void reportOperation(String deviceToken, int operation, String message) {
        String url = Endpoints.getLogUrl();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", deviceToken);
        params.put("operation", String.valueOf(operation));
        params.put("message", message);

        AsyncApiCall.execute(url, params, null);
    }

    public static String getSchedule(long scheduleId) {
        String url = Endpoints.getUnscheduleBackupUrl();
        HashMap<String, String> params = new HashMap<>();
        // Only schedule_id is sent, with no user or device token. For example, 42 is posted as
        // "42".
        params.put("schedule_id", Long.valueOf(scheduleId).toString());

        return ApiCaller.fetchBody(url, params);
    }

    public static String requestSyncToggle(boolean isOn){
        String url = Endpoints.getBucketVerifyUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        // Turning sync on sends the device token with operation "1". Turning it off sends the
        // restore device id with operation "2".
        params.put("device_token", isOn ? DevicePrefs.getDeviceToken() : DevicePrefs.getRestoreDeviceId());
        params.put("operation", isOn ? "1" : "2");

        return ApiCaller.fetchBody(url, params);
    }

}
