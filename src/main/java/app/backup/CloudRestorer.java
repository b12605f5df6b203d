/*
 * Restores a device's cloud backup one category at a time and reports progress to the UI. start
 * resets the flags and calls restore, which first checks with the server through verifyBucket and
 * then walks the requested categories in order, sending each to its restore method. Record
 * categories fetch a file listing, pick the newest file with findNewestFile, fetch it into the
 * cache and write its "data" items to the phone, while media categories ask the server for files
 * and store them through saveFiles. An empty server response clears running and sets failed, so
 * restore marks that category and every later one as errored through abortAt and ends with
 * finish(false); any other category failure is reported and the loop moves on. finish restores the
 * previous default SMS app, hands over the log and posts the result to the server once per run.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.activities.CloudBackupActivity;
import com.zenvira.tellalix.activities.CloudRestoreActivity;

import app.config.AppUtils;
import app.config.Endpoints;
import app.config.TransferConfig;
import app.cloud.net.CloudApi;
import app.transfer.DataCategories;
import com.zenvira.tellalix.greenrobot.GRApplication;

import app.model.Contact;
import app.util.AppLog;
import app.util.CalendarHelper;
import app.util.CallLogHelper;
import app.util.ContactManager;
import app.util.DeviceChecks;
import app.util.MmsHelper;
import app.util.BackupFileScanner;
import app.util.BackupFolder;
import app.util.DevicePrefs;
import app.util.JsonUtils;
import app.util.LogWriter;
import app.util.MediaCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is one shared instance, reached through getInstance; its public fields are the state that
 * the restore methods and outside callers read and write between steps.
 */
public class CloudRestorer {

  /**
   * Checked before every category and right after each server request. It is cleared by
   * verifyBucket, by any category whose request comes back empty, and by setRunning(false) from
   * outside; any of these makes the current step return false and restore stop.
   */
  public boolean running = false;

  /**
   * start sets this to false, and restore sets it to true only when it reaches the end of its
   * loop, which includes a break caused by running being cleared at the top of an iteration.
   */
  public boolean finished;

  public boolean isRunning() {
    return running;
  }

  /**
   * Cleared at the start of every restore and sent to the server, as a JSON array, in the result
   * that finish posts.
   */
  public List<String> restoreQueue = new ArrayList<>();
  /**
   * Holds the paths returned by MediaCollection.exportFile for each media file that saveFiles
   * stored; nothing in this class clears it, so it grows across runs of the same instance until
   * reset replaces the instance.
   */
  public ArrayList<String> downloadedFiles = new ArrayList<>();
  /**
   * Set by restoreWhatsApp on a non-1 server code or an exception, as lineFailed is set by
   * restoreLineBackup; finish clears both.
   */
  public boolean contactsFailed;
  public boolean lineFailed;

  /**
   * Optional. When set, it gets onError with the app_complete text followed by onComplete, once
   * per run, either from the end of restore or from showCompletion.
   */
  public DownloadErrorListener listener;
  /**
   * Receives the progress and error lines of restore; each error or skip line is followed by
   * setting timestamped, and finish uses that flag to decide whether to append this log to
   * permissionStore before closing it.
   */
  public LogWriter logger = new LogWriter("SECONDARY_TEMP", false);
  /**
   * Makes finish send its server report only once per start; start clears it.
   */
  public boolean resultPosted;

  public static CloudRestorer instance;

  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static CloudRestorer getInstance() {
    if (instance == null) {
      instance = new CloudRestorer();
    }
    return instance;
  }

  /**
   * Replaces the shared instance with a fresh one that has new lists, flags and LogWriter; any
   * reference still held to this object keeps its old state.
   */
  public void reset() {
    instance = null;
    instance = new CloudRestorer();
  }

  /**
   * All report helpers follow one pattern: call connectionManager.getCount, then post a Runnable
   * to App.uiHandler that forwards the arguments to one delegate method, but only if an action
   * delegate is registered. With no delegate the update is dropped. This helper forwards a bare
   * item count and is used by restoreAudio.
   */
  public void reportItemCount(final int count) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      // The parameters are final so the anonymous Runnable can capture them; the delegate call
      // runs later on the handler's thread, not on the calling thread.
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateCountItem(count);
          return;
        }
      });
    }
  }

  /**
   * Forwards a category, a display message and a success flag; used for every per-category
   * message, such as server failure, no files, failed fetch and nothing to send.
   */
  public void reportStatus(final String category, final String messageToDisplay, final boolean success) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemStatus(category, messageToDisplay, success);
          return;
        }
      });
    }
  }

  /**
   * Forwards how many items of a record category were written, as each restore method counts them.
   */
  public void reportRestored(final String category, final int count_items) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemCount(category, count_items);
          return;
        }
      });
    }
  }

  /**
   * Marks a category as errored and passes the status flag through unchanged; restoreWhatsApp and
   * restoreLineBackup call it with true from their catch blocks.
   */
  public void reportError(final String category, final boolean status) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemError(category, status);
          return;
        }
      });
    }
  }

  /**
   * Called only from the catch block of restoreAudio, so the fixed message names the audio
   * category while the category argument is empty.
   */
  public void reportException() {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemStatus("", App.getResTextWithArg(R.string.restore_failed, DataCategories.audioCategory), false);
          return;
        }
      });
    }
  }

  /**
   * Forwards the megabyte figure that AppUtils.bytesToMegabytes computes from the server's "size"
   * field.
   */
  public void reportSize(final String category, final float size) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemSize(category, size);
          return;
        }
      });
    }
  }

  /**
   * Reports the restore_end text with success false; restorePictures and restoreVideos use it when
   * their save step throws.
   */
  public void reportFailure(final String category) {
    App.getInstance().connectionManager.getCount();
    if (App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemStatus(category, App.getResText(R.string.restore_end), false);
          return;
        }
      });
    }
  }

  /**
   * Resets the state and runs the restore for the given categories.
   */
  public void start(List<String> queue) {
    // Runs synchronously: restore returns only after every category has been handled or the run
    // has stopped, and after finish has been called. The flags are cleared first because finish
    // tests resultPosted and abortAt tests failed.
    this.finished = false;
    this.resultPosted = false;
    // Tells the connection manager that a restore is underway; this class never clears the flag.
    App.getInstance().connectionManager.restoreStarted = true;
    this.failed = false;
    setRunning(true);
    restore(queue);
  }

  /**
   * Set at the same moment running is cleared when a server call fails outright. abortAt does
   * nothing unless this is set, so an outside stop ends the run without marking the remaining
   * categories as errored.
   */
  public boolean failed;

  /**
   * Reports one category as errored through updateItemError with false; when report is false, only
   * getCount is called.
   */
  public final void abortStep(final String step, boolean report) {

    App.getInstance().connectionManager.getCount();
    if (report && App.getInstance().connectionManager.actionDelegate != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        @Override
        public void run() {
          App.getInstance().connectionManager.actionDelegate.updateItemError(step, false);
          return;
        }
      });
    }

    return;
  }

  /**
   * Aborts process at specified step, reporting as failure.
   */
  public final void abortAt(int step) {

    // With failed unset, for example after setRunning(false) from outside, nothing is reported.
    if (!failed) {return;}

    // Send remaining steps as skipped
    String[] steps = new String[]{DataCategories.contactsCategory,
      DataCategories.calendarsCategory,
      DataCategories.picturesCategory,
      DataCategories.audioCategory,
      DataCategories.videosCategory,
      DataCategories.smsCategory,
      DataCategories.mmsCategory,
      DataCategories.bookmarksCategory,
      DataCategories.callLogsCategory,
      DataCategories.applicationsCategory,
      DataCategories.whatsAppBackupCategory,
      DataCategories.lineBackupCategory};

    // The array order matches the indexes restore passes in. For example, abortAt(2) reports
    // pictures through LINE backup, ten categories in all, whether or not they were queued; a step
    // of 12 or more reports nothing.
    if (step < steps.length) {
      for (int i = step; i < steps.length; i++) {
        abortStep(steps[i], true);
      }
    }
  }

  /**
   * Runs on the calling thread and calls finish on every return path shown: finish(false) when a
   * step leaves running false, otherwise finish(true) after the loop.
   */
  public final void restore(List<String> list) {

    restoreQueue.clear();

    getLogger().write("Restoring " + AppUtils.joinWithComma(list));

    // Only the failures that clear running end the run here, that is a -3 code or an exception.
    // With any other non-1 code, running stays true and the categories below are still processed.
    if (!verifyBucket()) {

      getLogger().write("Unable to verify bucket...");

      getLogger().timestamped = true;

      // Correctly bail out
      if (!running) {
        // abortAt(0) reports every category as errored, because both paths that clear running also
        // set failed.
        abortAt(0);
        finish(false);
        return;
      }
    }

    // Categories are handled in the caller's list order, and every branch follows the same
    // pattern. The index passed to abortAt is the category's position in abortAt's array, so a
    // stop marks that category and every later one. A name that matches no branch is skipped
    // silently.
    for (String str : list) {

      // Catches a stop that happened after a step returned true; the break leads to the normal
      // completion path below.
      if (!running) {break;}

      if (str.equals(DataCategories.contactsCategory)) {

        // A false return with running still true is a per-category failure that has already been
        // reported, so only a log line is added and the loop continues.
        if (!restoreContacts()) {

          getLogger().write("Error in DownloadAndSaveContacts()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(0);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.calendarsCategory)) {

        if (!restoreCalendars()) {

          getLogger().write("Error in DownloadAndSaveCalendars()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(1);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.picturesCategory)) {

        if (!restorePictures()) {

          getLogger().write("Error in DownloadAndSavePictures()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(2);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.audioCategory)) {

        if (!restoreAudio()) {

          getLogger().write("Error in DownloadAndSaveAudio()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(3);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.videosCategory)) {

        if (!restoreVideos()) {

          getLogger().write("Error in DownloadAndSaveVideo()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(4);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.smsCategory)) {

        // SMS and MMS are restored only when this app is the default SMS app; otherwise the
        // category is skipped with just a log line and no status is sent to the UI.
        if (isDefaultSmsApp(App.getContext())) {
          if (!restoreSms()) {

            getLogger().write("Error in DownloadAndSaveSms()");
            getLogger().timestamped = true;

            if (!running) {
              abortAt(5);
              finish(false);
              return;
            }
          }
        } else {

          getLogger().write("Default Sms App isn't set");
          getLogger().timestamped = true;
        }
      } else if (str.equals(DataCategories.mmsCategory)) {

        if (isDefaultSmsApp(App.getContext())) {
          if (!restoreMms()) {

            getLogger().write("Error in DownloadAndSaveMMS()");
            getLogger().timestamped = true;

            if (!running) {
              abortAt(6);
              finish(false);
              return;
            }
          }
        } else {

          getLogger().write("Default Sms App isn't set");
          getLogger().timestamped = true;
        }
      } else if (str.equals(DataCategories.bookmarksCategory)) {

        if (!restoreBookmarks()) {

          getLogger().write("Error in DownloadAndSaveBookmarks()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(7);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.callLogsCategory)) {

        if (!restoreCallLogs()) {

          getLogger().write("Error in DownloadAndSaveCallLogs()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(8);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.applicationsCategory)) {

        if (!restoreApps()) {

          getLogger().write("Error in DownloadAndSaveApps()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(9);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.whatsAppBackupCategory)) {

        if (!restoreWhatsApp()) {

          getLogger().write("Error in DownloadAndSaveWhatsApp()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(10);
            finish(false);
            return;
          }
        }
      } else if (str.equals(DataCategories.lineBackupCategory)) {

        if (!restoreLineBackup()) {

          getLogger().write("Error in DownloadAndSaveLineBackup()");
          getLogger().timestamped = true;

          if (!running) {
            abortAt(11);
            finish(false);
            return;
          }
        }
      }
    }

    // Reached after the loop completes or breaks. The listener notification here matches
    // showCompletion, and finish(true) does not notify the listener again.
    this.finished = true;

    if (listener != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        public void run() {

          listener.onError(App.getContext().getString(R.string.app_complete));
          listener.onComplete();

          return;
        }
      });
    }

    finish(true);
    return;
  }

  /**
   * Used by finish(false), so the listener hears of the end on the abort paths too; like the
   * report helpers, it posts to App.uiHandler.
   */
  public final void showCompletion() {
    if (listener != null) {
      App.getInstance().uiHandler.post(new Runnable() {
        public void run() {

          listener.onError(App.getContext().getString(R.string.app_complete));
          listener.onComplete();

          return;
        }
      });
    }
  }

  /**
   * Calls CloudApi.requestSyncToggle(false) and reads the string field "success". A "1" stores the
   * base_url and base_url_backend values in Endpoints and returns true; "-3" stops the run and
   * broadcasts the server's description; any other code returns false and leaves running as it
   * was.
   */
  public final boolean verifyBucket() {

    // Do a server call, return true for success, false otherwise

    String verifyResponse = CloudApi.requestSyncToggle(false);

    try {

      getLogger().write("restore verify bucket response");
      getLogger().write(verifyResponse);

      // A response that is not JSON, or one without a success field, throws here and lands in the
      // catch below.
      JSONObject json = new JSONObject(verifyResponse);

      String success = json.getString("success");

      // Server error
      if (!success.equalsIgnoreCase("1")) {

        if (success.equalsIgnoreCase("-3")) {

          running = false;
          failed = true;

          CloudBackupActivity.broadcastErrorMessage(JsonUtils.getStringOrEmpty(json,"description"));

          return false;
        }

        return false;
      }

      // Set api url & aux backend url

      Endpoints.setBaseUrl(JsonUtils.getStringOrEmpty(json, "base_url"));
      Endpoints.setBaseBackendUrl(JsonUtils.getStringOrEmpty(json, "base_url_backend"));

      return true;
    } catch (Exception e) {

      // Set & broadcast error message
      running = false;
      // A parse failure is handled like a -3 code: the run stops, but the broadcast carries the
      // generic cloud_backup_error text.
      failed = true;

      CloudBackupActivity.broadcastErrorMessage(App.getContext().getString(R.string.cloud_backup_error));
    }

    return false;
  }

  /**
   * Posts result to server at app completion
   */
  public final void finish(boolean status) {

    // On the failure path, the loading flag is cleared and the listener is notified here, because
    // restore returns before reaching its own notification.
    if (!status) {

      // Toggle loading off
      App.getInstance().loading = false;

      showCompletion();
    }

    SharedPreferences prefs = App.getInstance().preferences;

    // If the previous default sms app still has to be restored, do that now.
    if (prefs.getBoolean(TransferConfig.smsAppRestoreNeededKey, false)) {
      String default_package = prefs.getString(TransferConfig.smsDefaultAppPackageKey, "");
      // If the saved package is empty, the flag stays set. When a package is present, both keys
      // are cleared with commit, which writes synchronously, before the system screen for changing
      // the default SMS app opens.
      if (!TextUtils.isEmpty(default_package)) {
        // Do this here after all sms data have been transferred.
        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putBoolean(TransferConfig.smsAppRestoreNeededKey, false);
        editor.putString(TransferConfig.smsDefaultAppPackageKey, "");
        editor.commit();
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, default_package);
        // Needed because the activity is started from the application object rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
      }
    }

    if (logger != null) {
      // restore sets timestamped after each error or skip line, so the log goes to permissionStore
      // only for runs that logged at least one of those; the logger is closed in either case.
      if (logger.timestamped) {
        App.getInstance().permissionStore.appendFrom(logger);
      }
      logger.close();
    }

    contactsFailed = false;
    lineFailed = false;

    // Limits the server report to one per start, even if finish is entered more than once.
    if (!resultPosted) {

      resultPosted = true;

      App.getInstance().uiHandler.post(new Runnable() {
        public void run() {

          // Sends the restore device id, the fixed code 8 and restoreQueue as a JSON array; this
          // runs on App.uiHandler after finish has returned.
          CloudApi.reportOperation(DevicePrefs.getRestoreDeviceId(), 8, JsonUtils.listToJsonArray(restoreQueue));

       return;
        }
      });
    }

    return;
  }

  public static boolean isDefaultSmsApp(Context context) {

    // From KitKat on, check whether this app is the default SMS app; earlier versions need no check
    if (Build.VERSION.SDK_INT >= 19) {
      // Compares this package with the system's default SMS package; when there is no default, the
      // comparison is false.
      return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    } else {
      return true;
    }
  }

  // Handles contacts
  public final boolean restoreContacts() {

    // This flow is shared by the file-based categories. It fetches the file list, picks the newest
    // with findNewestFile, fetches that file into the cache dir, parses it, writes the items of its
    // "data" array into the phone and reports how many.
    try {

      String response = CloudApi.requestPathInfo(DataCategories.contactsCategory);

      // Checked right after the request so that an outside stop during the call returns false;
      // restore then ends without reporting errors, because failed is still false.
      if (!running) {
        return false;
      }

      // An empty response is treated as a lost connection: the whole run stops, and restore marks
      // this category and every later one as errored through abortAt.
      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      // From here on, failures only report a status and return false with running still true, so
      // restore moves on to the next category.
      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.contactsCategory);
        reportStatus(DataCategories.contactsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      // findNewestFile returns an empty string only for an empty list or an entry that is itself
      // empty, so the check below means the server listed no usable backup.
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.contactsCategory);
        reportStatus(DataCategories.contactsCategory, errorMessage, false);
        return false;
      }

      // A name with a timestamp in the app cache dir keeps categories and runs apart; the file is
      // deleted right after its contents are parsed.
      String fileName = "contacts_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      // A true result means the cache file now holds the chosen backup; false reports
      // restore_cant_download for this category.
      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.contactsCategory);
        reportStatus(DataCategories.contactsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      JSONArray data = object.getJSONArray("data");

      // The contacts go back into the phone through the transfer's writer; duplicates are skipped.
      int written = 0;
      for (int i = 0; i < data.length(); i++) {
        Contact contact = Contact.fromJson(data.get(i).toString());
        // The order of the checks matters: insertContact runs only for contacts the repository
        // does not already hold, and only successful inserts are counted. For example, 10 items
        // with 3 duplicates and 1 failed insert report 6.
        if (!App.getInstance().contactsRepository.isDuplicate(contact) && ContactManager.insertContact(contact, null)) {
          written++;
        }
      }
      reportRestored(DataCategories.contactsCategory, written);

      return true;

    } catch (Exception e) {

      // Any exception ends up as the generic restore_failed status without stopping the run,
      // whether from a missing list or data array or from an item that Contact.fromJson cannot
      // read.
      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.contactsCategory);
      reportStatus(DataCategories.contactsCategory, failMessage, false);
    }

    return false;
  }

  public final boolean restoreApps() {

    try {

      String response = CloudApi.requestPathInfo(DataCategories.applicationsCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.applicationsCategory);
        reportStatus(DataCategories.applicationsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.applicationsCategory);
        reportStatus(DataCategories.applicationsCategory, errorMessage, false);
        return false;
      }

      String fileName = "apps_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.applicationsCategory);
        reportStatus(DataCategories.applicationsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);

      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      JSONArray data = object.getJSONArray("data");

      // The count reported is the full array length, which includes items that setValuesWithJson
      // rejected and that were not inserted.
      int totalApps = data.length();
      for (int i = 0; i < data.length(); i++) {
        GRApplication app = new GRApplication();
        if (app.setValuesWithJson(data.get(i).toString())) {
          // Only items that setValuesWithJson accepts are inserted, through the DAO from
          // App.daoSession.
          App.getInstance().daoSession.getGRApplicationDao().insert(app);
        }
      }

      // Report success to broadcaster with total number;
      reportRestored(DataCategories.applicationsCategory, totalApps);

      return true;

    } catch (Exception e) {
      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.applicationsCategory);
      reportStatus(DataCategories.applicationsCategory, failMessage, false);
    }

    return false;
  }

  /**
   * Restores the newest call log backup.
   */
  public final boolean restoreCallLogs() {

    try {

      String response = CloudApi.requestPathInfo(DataCategories.callLogsCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.callLogsCategory);
        reportStatus(DataCategories.callLogsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.callLogsCategory);
        reportStatus(DataCategories.callLogsCategory, errorMessage, false);
        return false;
      }

      String fileName = "calllogs_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.callLogsCategory);
        reportStatus(DataCategories.callLogsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      // The count reported is the size of the list that CallLogHelper.insertFromJson returns, not
      // the array length.
      JSONArray data = object.getJSONArray("data");

      // Report success to broadcaster, number of items decoded
      reportRestored(DataCategories.callLogsCategory, CallLogHelper.insertFromJson(data).size());

      return true;

    } catch (Exception e) {

      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.callLogsCategory);
      reportStatus(DataCategories.callLogsCategory, failMessage, false);
    }

    return false;
  }

  /**
   * Restores whatsapp backup.
   */
  public final boolean restoreWhatsApp() {

    // Sends the names from BackupFileScanner under the category path plus "/Android". The server's
    // reply gives a total size and a file list, and this method only reports them, either as a
    // size or as nothing to send.
    BackupFileScanner backupFileScanner = new BackupFileScanner();

    List<String> fileNames = backupFileScanner.getFileNames();

    // This request and the scanner sit outside the try, so an exception from either propagates out
    // of restore itself.
    String response = CloudApi.requestFiles(DataCategories.whatsAppBackupCategory + "/Android", JsonUtils.listToJsonArray(fileNames));

    if (!running) {
      return false;
    }

    if (TextUtils.isEmpty(response)) {
      running = false;
      failed = true;

      CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

      return false;
    }

    AppLog.logTagged("Server response>>", response);

    if (!running) {
      return false;
    }

    try {

      JSONObject json = new JSONObject(response);
      int success = JsonUtils.getInt(json, "success");

      // Report failure response
      if (success != 1) {
        contactsFailed = true;
        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.whatsAppBackupCategory);
        reportStatus(DataCategories.whatsAppBackupCategory, errorMessage, false);
        return false;
      }

      // The size is read as a long byte count and converted to megabytes only for display.
      final long totalBytes = JsonUtils.getLong(json, "size");
      AppLog.logTagged("Total Bytes>>", String.valueOf(totalBytes));
      JSONArray listFiles = json.getJSONArray("list");

      // Report to broadcaster that there is nothing to send
      if (totalBytes == 0 || listFiles.length() == 0) {
        reportStatus(DataCategories.whatsAppBackupCategory, App.getResText(R.string.nothing_to_send), true);
        return true;
      }

      // Get total MB from Byte value
      final float sizeInMegaBytes = AppUtils.bytesToMegabytes(totalBytes);
      // Report size to broadcaster
      reportSize(DataCategories.whatsAppBackupCategory, sizeInMegaBytes);
      // Here success means only that the size was reported.
      return true;

    } catch (Exception e) {

      contactsFailed = true;
      e.printStackTrace();
      reportError(DataCategories.whatsAppBackupCategory, true);
    }

    return false;
  }

  /**
   * LINE backup restore
   */

  public final boolean restoreLineBackup() {

    // Follows the same flow as restoreWhatsApp, but takes its file list from
    // BackupFolder.listFilesWithSize and uses lineFailed as its failure flag.
    BackupFolder backupFolder = new BackupFolder();
    List<String> fileNames = backupFolder.listFilesWithSize();

    String response = CloudApi.requestFiles(
      DataCategories.lineBackupCategory + "/Android", JsonUtils.listToJsonArray(fileNames));

    if (!running) {
      return false;
    }

    if (TextUtils.isEmpty(response)) {

      running = false;
      failed = true;

      CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

      return false;
    }

    AppLog.logTagged("Server response>>", response);

    if (!running) {
      return false;
    }

    try {

      JSONObject json = new JSONObject(response);
      int success = JsonUtils.getInt(json, "success");

      // Report failure response
      if (success != 1) {
        lineFailed = true;
        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.lineBackupCategory);
        reportStatus(DataCategories.lineBackupCategory, errorMessage, false);
        return false;
      }

      final long totalBytes = JsonUtils.getLong(json, "size");
      AppLog.logTagged("Total Bytes>>", String.valueOf(totalBytes));
      JSONArray listFiles = json.getJSONArray("list");

      // Report to broadcaster that there is nothing to send
      if (totalBytes == 0 || listFiles.length() == 0) {
        reportStatus(DataCategories.lineBackupCategory, App.getResText(R.string.nothing_to_send), true);
        return true;
      }

      // Get total MB from Byte value
      final float sizeInMegaBytes = AppUtils.bytesToMegabytes(totalBytes);
      // Report size to broadcaster
      reportSize(DataCategories.lineBackupCategory, sizeInMegaBytes);
      return true;

    } catch (Exception e) {

      e.printStackTrace();
      lineFailed = true;
      reportError(DataCategories.lineBackupCategory, true);
    }

    return false;
  }

  /**
   * Picks the entry with the largest number between its last underscore and the first dot after
   * it. For example, "x/contacts_120.json" gives 120 and beats "x/contacts_95.json", which gives
   * 95.
   */
  public static String findNewestFile(List<String> list) {

    long newest = -1;
    String newestPath = "";

    for (String filePath : list) {

      String timeStamp = "";
      long longValue = 0;

      // Without an underscore the whole path is used, so a dot in a directory name cuts the number
      // short and parsing fails.
      int keyIndex = filePath.lastIndexOf("_");

      if (keyIndex != -1) {
        timeStamp = filePath.substring(keyIndex + 1);
      } else {
        timeStamp = filePath;
      }

      int extIndex = timeStamp.indexOf(".");

      if (extIndex != -1) {
        timeStamp = timeStamp.substring(0, extIndex);
      }

      // Check against newest timestamp
      try {
        // An unparsable part leaves the value at 0, which still beats the starting -1, so the
        // first entry is picked when none parse. A later entry replaces the current pick only with
        // a strictly larger value, so ties keep the earlier entry.
        longValue = Long.parseLong(timeStamp);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Update newest as necessary
      if (longValue > newest) {
        newest = longValue;
        newestPath = filePath;
      }
    }

    return newestPath;
  }

  // Request downloads
  public final boolean restoreCalendars() {

    try {

      // Follows the same file flow as restoreContacts, for the calendars category.
      String response = CloudApi.requestPathInfo(DataCategories.calendarsCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.calendarsCategory);
        reportStatus(DataCategories.calendarsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.calendarsCategory);
        reportStatus(DataCategories.calendarsCategory, errorMessage, false);
        return false;
      }

      String fileName = "calendars_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.calendarsCategory);
        reportStatus(DataCategories.calendarsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      // The count reported is the size of the list that CalendarHelper.importEvents returns.
      JSONArray data = object.getJSONArray("data");

      // Report success to broadcaster, number of items decoded
      reportRestored(DataCategories.calendarsCategory, CalendarHelper.importEvents(data).size());

      return true;

    } catch (Exception e) {

      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.calendarsCategory);
      reportStatus(DataCategories.calendarsCategory, failMessage, false);
    }

    return false;
  }

  /**
   * Sends the photos that MediaCollection lists as the request body and saves whatever files the
   * server lists back. There is no nothing-to-send check, so an empty list saves nothing but still
   * reports its size.
   */
  public final boolean restorePictures() {


    List<String> entriesToSend;

    MediaCollection collection = new MediaCollection();

    entriesToSend = collection.listEntries(MediaCollection.MediaType.kASSET_PHOTO);

    String response = CloudApi.requestFiles(DataCategories.picturesCategory,JsonUtils.listToJsonArray(entriesToSend));

    if (!running) {
      return false;
    }

    if (TextUtils.isEmpty(response)) {

      running = false;
      failed = true;

      CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

      return false;
    }

    AppLog.logTagged("Server response>>", response);

    if (!running) {
      return false;
    }

    try {

      JSONObject json = new JSONObject(response);
      int success = JsonUtils.getInt(json, "success");

      // Report failure response
      if (success != 1) {

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.picturesCategory);
        reportStatus(DataCategories.picturesCategory, errorMessage, false);
        return false;
      }

      // The size is reported only after saveFiles returns, so the UI sees it once every listed
      // file has been tried.
      long totalBytes = JsonUtils.getLong(json, "size");

      // Get total MB from Byte value
      float sizeInMegaBytes = AppUtils.bytesToMegabytes(totalBytes);

      // Throws if the list is missing or an entry cannot be read; the catch turns that into
      // reportFailure.
      saveFiles(json.getJSONArray("list"), MediaCollection.MediaType.kASSET_PHOTO);
      // Report size to broadcaster
      reportSize(DataCategories.picturesCategory, sizeInMegaBytes);
      return true;

    } catch (Exception e) {
      reportFailure(DataCategories.picturesCategory);
    }

    return false;
  }

  /**
   * Downloads each listed file and saves it into the phone's folder for its media type, as the
   * transfer's receiver does, then has it scanned in.
   */
  public final void saveFiles(JSONArray urls, MediaCollection.MediaType type) throws Exception {
    // The loop also stops as soon as running is cleared, leaving the later files unsaved.
    for (int i = 0; i < urls.length() && running; i++) {
      // For a URL whose path ends in "/photos/IMG_1.jpg", the name is "IMG_1.jpg". getName then
      // drops any directory parts left in the segment, and empty, "." and ".." names are skipped.
      // A URL with no path segment gives null, which makes the File constructor throw.
      String name = Uri.parse(urls.getString(i)).getLastPathSegment();
      name = new File(name).getName();
      if (name.isEmpty() || name.equals(".") || name.equals("..")) {
        continue;
      }
      File file = new File(App.getContext().getCacheDir(), name);
      // The file is exported only if the fetch returned true. A null from either step skips the
      // file without an error, so failures inside the loop go unreported and only exceptions reach
      // the caller.
      String saved = CloudApi.uploadFile(urls.getString(i), file) ? MediaCollection.exportFile(file.getPath(), null, null, type, name) : null;
      if (saved != null) {
        downloadedFiles.add(saved);
        // Scanning adds the saved file to the media store; no callback is passed, so the scan
        // result is not awaited.
        MediaScannerConnection.scanFile(App.getContext(), new String[]{saved}, null, null);
      }
    }
  }

  // Get bytes size
  public final boolean restoreAudio() {

    List<String> entriesToSend;

    MediaCollection collection = new MediaCollection();
    entriesToSend = collection.listEntries(MediaCollection.MediaType.kASSET_AUDIO);

    String response = CloudApi.requestFiles(DataCategories.audioCategory, JsonUtils.listToJsonArray(entriesToSend));

    if (!running) {
      return false;
    }

    if (TextUtils.isEmpty(response)) {

      running = false;
      failed = true;

      CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

      return false;
    }

    AppLog.logTagged("Server response>>", response);

    // Make sure we've not been called to a halt
    if (!running) {return false;}

    try {

      JSONObject json = new JSONObject(response);
      int success = JsonUtils.getInt(json, "success");

      // Report failure response
      if (success != 1) {

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.audioCategory);
        reportStatus(DataCategories.audioCategory, errorMessage, false);
        return false;
      }

      final long totalBytes = JsonUtils.getLong(json, "size");
      JSONArray listFiles = json.getJSONArray("list");

      // Report to broadcaster that there is nothing to send
      if (totalBytes == 0 || listFiles.length() == 0) {
        reportStatus(DataCategories.audioCategory, App.getResText(R.string.nothing_to_send), true);
        return true;
      }

      saveFiles(listFiles, MediaCollection.MediaType.kASSET_AUDIO);
      // Reports listFiles.length(), so 5 listed files with 2 failed fetches still report 5.
      reportItemCount(listFiles.length());
      return true;

    } catch (Exception e) {

      // Any exception shows the audio restore_failed message through reportException.
      reportException();
    }

    return false;
  }

  // Read request from server
  public final boolean restoreVideos() {

    List<String> entriesToSend;

    MediaCollection collection = new MediaCollection();
    entriesToSend = collection.listEntries(MediaCollection.MediaType.kASSET_VIDEO);
    String response = CloudApi.requestFiles(DataCategories.videosCategory, JsonUtils.listToJsonArray(entriesToSend));

    if (!running) {
      return false;
    }

    if (TextUtils.isEmpty(response)) {

      running = false;
      failed = true;

      CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

      return false;
    }

    AppLog.logTagged("Server response>>", response);

    // Make sure we've not been called to a halt
    if (!running) {
      return false;
    }

    try {

      JSONObject json = new JSONObject(response);
      int success = JsonUtils.getInt(json, "success");

      // Report failure response
      if (success != 1) {

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.videosCategory);
        reportStatus(DataCategories.videosCategory, errorMessage, false);

        return false;
      }

      // Get total length of all files in bytes
      long totalBytes = JsonUtils.getLong(json, "size");

      // Get total MB from Byte value
      float sizeInMegaBytes = AppUtils.bytesToMegabytes(totalBytes);

      // Works like restorePictures: there is no empty check, the files are saved before the size
      // is reported, and a throw reports restore_end through reportFailure.
      saveFiles(json.getJSONArray("list"), MediaCollection.MediaType.kASSET_VIDEO);
      // Report size to broadcaster
      reportSize(DataCategories.videosCategory, sizeInMegaBytes);

      return true;

    } catch (Exception e) {

      e.printStackTrace();
      reportFailure(DataCategories.videosCategory);
    }

    return false;
  }

  /**
   * Called only after isDefaultSmsApp passes; follows the same file flow as restoreContacts.
   */
  public final boolean restoreSms() {

    try {

      String response = CloudApi.requestPathInfo(DataCategories.smsCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.smsCategory);
        reportStatus(DataCategories.smsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.smsCategory);
        reportStatus(DataCategories.smsCategory, errorMessage, false);
        return false;
      }

      String fileName = "sms_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.smsCategory);
        reportStatus(DataCategories.smsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      // The count reported is the size of the list that DeviceChecks.importDevices returns for the
      // data array.
      JSONArray data = object.getJSONArray("data");

      // Report success to broadcaster, number of items decoded
      reportRestored(DataCategories.smsCategory, DeviceChecks.importDevices(data).size());

      return true;

    } catch (Exception e) {

      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.smsCategory);
      reportStatus(DataCategories.smsCategory, failMessage, false);
    }

    return false;
  }

  /**
   * Called only after isDefaultSmsApp passes; follows the same file flow as restoreContacts.
   */
  public final boolean restoreMms() {

    try {

      String response = CloudApi.requestPathInfo(DataCategories.mmsCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.mmsCategory);
        reportStatus(DataCategories.mmsCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.mmsCategory);
        reportStatus(DataCategories.mmsCategory, errorMessage, false);
        return false;
      }

      String fileName = "mms_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.mmsCategory);
        reportStatus(DataCategories.mmsCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      // The count reported is the size of the list that MmsHelper.insertMessages returns.
      JSONArray data = object.getJSONArray("data");

      // Report success to broadcaster, number of items decoded
      reportRestored(DataCategories.mmsCategory, MmsHelper.insertMessages(data).size());

      return true;

    } catch (Exception e) {

      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.mmsCategory);
      reportStatus(DataCategories.mmsCategory, failMessage, false);
    }

    return false;
  }

  public final boolean restoreBookmarks() {

    try {

      String response = CloudApi.requestPathInfo(DataCategories.bookmarksCategory);

      if (!running) {
        return false;
      }

      if (TextUtils.isEmpty(response)) {
        running = false;
        failed = true;

        CloudRestoreActivity.sendErrorMessage(App.getResText(R.string.error_connection));

        return false;
      }

      AppLog.logTagged(">>", response);
      // Construct json object & check for success
      JSONObject json = new JSONObject(response);

      int success = JsonUtils.getInt(json, "success");

      if (success != 1) { // server error

        String errorMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.bookmarksCategory);
        reportStatus(DataCategories.bookmarksCategory, errorMessage, false);
        return false;
      }

      List<String> listFiles = JsonUtils.toList(json.getJSONArray("list"));
      String latestPath = findNewestFile(listFiles);

      if (TextUtils.isEmpty(latestPath)) {
        String errorMessage = App.getResTextWithArg(R.string.restore_no_files, DataCategories.bookmarksCategory);
        reportStatus(DataCategories.bookmarksCategory, errorMessage, false);
        return false;
      }

      String fileName = "bookmarks_" + System.currentTimeMillis() + ".json";
      File fileToSave = new File(App.getContext().getCacheDir(), fileName);

      boolean uploaded = CloudApi.uploadFile(latestPath, fileToSave);

      if (!uploaded) {
        String message = App.getResTextWithArg(R.string.restore_cant_download, DataCategories.bookmarksCategory);
        reportStatus(DataCategories.bookmarksCategory, message, false);
        return false;
      }

      String fileContent = AppUtils.readFileToString(fileToSave);
      JSONObject object = new JSONObject(fileContent);

      fileToSave.delete();

      // The count reported is the data array length.
      JSONArray data = object.getJSONArray("data");

      // Report success to broadcaster, number of items decoded
      reportRestored(DataCategories.bookmarksCategory, data.length());

      return true;

    } catch (Exception e) {

      String failMessage = App.getResTextWithArg(R.string.restore_failed, DataCategories.bookmarksCategory);
      reportStatus(DataCategories.bookmarksCategory, failMessage, false);
    }

    return false;
  }

  /**
   * Calling this with false stops the run at its next running check without setting failed, so no
   * remaining category is marked as errored.
   */
  public void setRunning(boolean running) {
    this.running = running;
  }

  public LogWriter getLogger() {
    return logger;
  }

}
