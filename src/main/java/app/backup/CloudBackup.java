package app.backup;

import android.text.TextUtils;
import android.util.Base64;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.activities.CloudBackupActivity;

import app.cloud.net.ApiCaller;
import app.cloud.net.CloudApi;
import app.config.Endpoints;
import app.transfer.TransferClient;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a cloud backup one category at a time on the calling thread, the counterpart of
 * CloudRestorer: item categories go up as one "data" file each, read with the transfer's
 * readers, and file categories file by file. Progress goes to the connection manager's action
 * delegate through the UI handler.
 */
public class CloudBackup {

    public boolean running;
    /** Set when the run went through every category. */
    public boolean finished;
    /** Set when the run ended, whether it went through or stopped. */
    public boolean completed;
    public DownloadStateListener listener;
    public ArrayList<String> backedUp = new ArrayList<>();

    public static CloudBackup instance;

    public static CloudBackup getInstance() {
        if (instance == null) {
            instance = new CloudBackup();
        }
        return instance;
    }

    public void reset() {
        instance = new CloudBackup();
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void stopBackup() {
        running = false;
    }

    public void start(List<String> types) {
        finished = false;
        completed = false;
        backedUp.clear();
        if (verifyBucket()) {
            for (String type : types) {
                if (!running) {
                    break;
                }
                if (backupCategory(type)) {
                    backedUp.add(type);
                }
            }
            finished = running;
        }
        completed = true;
        running = false;
        App.getInstance().connected = false;
        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(App.getContext().getString(R.string.app_complete));
                    listener.onComplete();
                }
            }
        });
        CloudApi.reportOperation(DevicePrefs.getDeviceToken(), 7, JsonUtils.listToJsonArray(backedUp));
    }

    /** Operation 1 on the bucket; the reply gives the bases the uploads go to. */
    public boolean verifyBucket() {
        try {
            JSONObject json = new JSONObject(CloudApi.requestSyncToggle(true));
            if (json.getString("success").equals("1")) {
                Endpoints.setBaseUrl(JsonUtils.getStringOrEmpty(json, "base_url"));
                Endpoints.setBaseBackendUrl(JsonUtils.getStringOrEmpty(json, "base_url_backend"));
                return true;
            }
            CloudBackupActivity.broadcastErrorMessage(JsonUtils.getStringOrEmpty(json, "description"));
        } catch (Exception e) {
            CloudBackupActivity.broadcastErrorMessage(App.getContext().getString(R.string.cloud_backup_error));
        }
        return false;
    }

    public boolean backupCategory(final String category) {
        TransferClient reader = TransferClient.getInstance();
        try {
            if (!TransferClient.isFileCategory(category)) {
                ArrayList<TransferClient.Record> records = reader.readRecords(category);
                JSONArray data = new JSONArray();
                for (TransferClient.Record record : records) {
                    data.put(new JSONObject(record.data));
                }
                File file = new File(App.getContext().getCacheDir(), category.replace(' ', '_').toLowerCase() + "_" + System.currentTimeMillis() + ".json");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new JSONObject().put("data", data).toString().getBytes("UTF-8"));
                }
                boolean sent = upload(category, file);
                file.delete();
                if (sent) {
                    report(category, data.length() + " " + App.getResText(R.string.items), true);
                    return true;
                }
            } else {
                long bytes = 0;
                for (String[] path : reader.listFiles(category)) {
                    if (!running) {
                        return false;
                    }
                    File file = new File(path[0]);
                    if (!upload(category, file)) {
                        report(category, App.getResTextWithArg(R.string.restore_failed, category), false);
                        return false;
                    }
                    bytes += file.length();
                }
                report(category, String.format("%.2f MB", bytes / 1048576f), true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        report(category, App.getResTextWithArg(R.string.restore_failed, category), false);
        return false;
    }

    public boolean upload(String category, File file) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", CloudSession.getUserToken());
        params.put("device_token", DevicePrefs.getDeviceToken());
        params.put("path", category);
        params.put("name", file.getName());
        params.put("content", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        String response = ApiCaller.fetchBody(Endpoints.getFileUploadUrl(), params);
        return !TextUtils.isEmpty(response) && JsonUtils.getInt(new JSONObject(response), "success") == 1;
    }

    public void report(final String category, final String message, final boolean success) {
        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                App.getInstance().connectionManager.getListener().updateItemStatus(category, message, success);
            }
        });
    }
}
