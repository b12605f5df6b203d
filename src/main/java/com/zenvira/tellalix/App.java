/*
 * Holds process-wide state as a singleton. onCreate stores itself in instance, opens the greenDAO
 * database and session, and creates the shared adapters, trackers and handlers. It then starts
 * loading contacts on a background thread and fills the contacts list. The static helpers read
 * strings and show toasts through instance, so they need onCreate to have run first. A capability
 * request goes out through sendCapabilityRequest and comes back in onRequestFinished, which caches
 * the returned detail list and then asks ConnectionManager to send its app message.
 */
package com.zenvira.tellalix;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenvira.tellalix.activities.TypeSelectionActivity;
import com.zenvira.tellalix.greenrobot.DaoMaster;
import com.zenvira.tellalix.greenrobot.DaoSession;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;

import app.config.TransferConfig;
import lib.core.main.model.ConnectionMode;
import app.common.core.config.SyncManager;
import app.filetypes.ExpandableCheckAdapter;
import app.filetypes.ExtensionAdapter;
import app.filetypes.SentListAdapter;
import app.filetypes.StubListAdapter;
import app.filetypes.TransferAdapter;
import app.transfer.ConnectionManager;
import app.transfer.DataCategories;
import app.transfer.ReportLogger;
import app.transfer.TransferClient;
import app.util.AccountFilter;
import app.util.ApiRequest;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.ContactManager;
import app.util.DeviceInfo;
import app.util.JsonUtils;
import app.util.LoadState;
import app.util.LogFileScanner;
import app.util.LogWriter;
import app.util.PermissionUtils;
import app.util.Stopwatch;
import app.util.UsageTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequest.ApiCallback so sendCapabilityRequest can pass itself as the request
 * callback.
 */
public class App extends Application implements ApiRequest.ApiCallback {

    /**
     * Assigned at the start of onCreate and never cleared; every static helper below dereferences
     * it.
     */
    public static App instance;
    /**
     * AskPendingCTActivity shows this value as its subtitle.
     */
    public static String currentLabel;
    /**
     * Created lazily by getContacts and refreshContacts; refreshContacts fills it with
     * LogFileScanner.getDefaultExtensions().
     */
    public ArrayList<String> contacts;
    /**
     * Stays false until a response with success equal to 1 arrives, then holds the result of
     * JsonUtils.loadEstimations for the latest such response.
     */
    public boolean mValidResponse = false;
    public HashMap<String, HashMap<String, Object>> mResource;
    /**
     * Opened in onCreate; left null if getWritableDatabase throws.
     */
    public SQLiteDatabase db;
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    public SentListAdapter eventBus;
    public ExpandableCheckAdapter transferManager;
    public ExtensionAdapter sessionManager;
    public UsageTracker settingsManager;
    public ContactManager contactsRepository;
    public SyncManager syncManager;
    public TransferAdapter transferAdapter;
    public AccountFilter accountFilter = new AccountFilter();
    public LogWriter permissionStore;
    public StubListAdapter connectionManager;
    public ConnectionMode connectionMode;
    public boolean adsShown;
    public boolean needsRefresh;
    public boolean syncing = false;
    /**
     * Moves from ST_NONE to ST_LOADING to ST_COMPLETE inside the loadContacts thread; once it is
     * COMPLETE, later loadContacts calls do nothing.
     */
    public LoadState contactLoadState;
    public Handler uiHandler;
    public Handler timerHandler;
    public TypeSelectionActivity typeSelectionActivity;
    public String deviceName;
    public SharedPreferences preferences;
    public boolean active;
    public boolean isServiceMode;
    public boolean transferActive;
    /**
     * resetTransfer sets this back to ST_INIT.
     */
    public AppState state;
    public int retryCount;
    public boolean initialized;
    public boolean paused;
    public boolean connected;
    public boolean loading;
    public String detailJson;   // detail list of the last capability response, as JSON text

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static Context getContext() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static void showToast(int resId) {
        Toast.makeText(getContext(), getInstance().getString(resId), Toast.LENGTH_SHORT)
                .show();
    }

    public static void showToastMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    public static String getResText(int id) {
        return getInstance()
                .getString(id);
    }

    public static String getResTextWithArg(int id, String arg) {
        return getInstance()
                .getString(id, arg);
    }

    public static String getResTextWithArgs(int id, String arg, String arg2) {
        return getInstance()
                .getString(id, arg, arg2);
    }

    /**
     * MultiDex.install runs after super has attached the base context, so classes in secondary dex
     * files can load before onCreate on platforms without native multidex support.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    @Override
    public void onRequestFinished(ApiRequest request) {
        Log.v("timeResponse", "res = " + request.hasError);

        // An error response is only logged; a failed request whose error is null leaves just the
        // line above in the log.
        if (request.hasError) {
            if (request.error != null) {
                String errorMessage = request.error.getMessage();
                Log.v("timeResponse", "res = " + errorMessage);
                AppLog.logDebug(errorMessage);
            }
        } else {
            try {
                JSONObject jObj = new JSONObject(request.response);   // response body
                Log.v("timeResponse", "res = " + jObj.toString());
                // getInt throws JSONException when "success" is missing or not numeric, which the
                // catch below prints; any value other than 1 is ignored.
                if (jObj.getInt("success") == 1) {
                    JSONArray array = jObj.getJSONArray("detail");

                    // deviceName is filled from the local OS name the first time a successful
                    // response arrives, so the preference key below is built from a non-null name.
                    if (deviceName == null) {
                        deviceName = DeviceInfo.getOsName(false);
                    }

                    // The key is the lowercased device name plus "_to_android"; for example,
                    // "Tablet" gives "tablet_to_android".
                    AppPrefs.getInstance()
                            .put(App.getInstance().deviceName
                                    .toLowerCase() + "_to_android", array.toString());
                    detailJson = array.toString();
                    // Recomputed on every successful response, so a later response can turn it
                    // back to false.
                    mValidResponse = JsonUtils.loadEstimations(array.toString());

                    // Runs only after the estimations have been stored and parsed.
                    ConnectionManager.getInstance()
                            .sendAppMessage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the local OS name, the target device and the capability list to the estimation URL.
     * The callback is set before execute, so the answer arrives in onRequestFinished on this
     * object.
     */
    public void sendCapabilityRequest(String target, String list) {
        ApiRequest req = new ApiRequest(TransferConfig.transferEstimationUrl);
        req.addParam("sender_device", DeviceInfo.getOsName(false));
        req.addParam("receiver_device", target);
        req.addParam("capability_list", list);
        Log.v("timeRequest", "" + list);
        req.callback = this;
        req.execute();
    }

    /**
     * Never returns null; the first call creates an empty list.
     */
    public ArrayList<String> getContacts() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        return contacts;
    }

    public void setContacts(ArrayList<String> list) {
        contacts = list;
    }

    /**
     * The ready check depends on isServiceMode: ConnectionManager is used in service mode,
     * TransferClient otherwise.
     */
    public boolean isConnected() {
        if (isServiceMode) {
            return ConnectionManager.getInstance()
                    .isReadyToSend();
        } else {
            return TransferClient.getInstance()
                    .isConnectionReady();
        }
    }

    /**
     * Returns at once without READ_CONTACTS. Otherwise the load runs on a named background thread
     * so onCreate is not blocked.
     */
    public void loadContacts() {
        if (!PermissionUtils.isPermissionGranted(getContext(),
                Manifest.permission.READ_CONTACTS)) {
            return;
        }
        // used for contacts loading thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The state is checked inside the thread, so a load that is running or finished is
                // not started again.
                if (contactLoadState != LoadState.ST_LOADING && contactLoadState != LoadState.ST_COMPLETE) {
                    // Clears earlier repository data before loading, so the count below reflects
                    // only this run.
                    App.getInstance()
                            .contactsRepository
                            .reset();
                    Stopwatch stopWatch = Stopwatch.create();
                    Log.v("ContactLoading", "Start Contact Loading");
                    contactLoadState = LoadState.ST_LOADING;
                    App.getInstance()
                            .permissionStore
                            .write("start contacts loading");
                    App.getInstance()
                            .contactsRepository
                            .loadContacts(0, true, null);
                    App.getInstance()
                            .permissionStore
                            .write("complete contacts loading , Number of Contacts => " +
                                    App.getInstance()
                                            .contactsRepository
                                            .getContactCount());

                    // The elapsed time is reported to ConnectionManager under the contacts
                    // category with a count of 1.
                    long duration = stopWatch.getElapsed();
                    ConnectionManager.getInstance()
                            .recordStats(DataCategories.contactsCategory, 1,
                                    duration);
                    contactLoadState = LoadState.ST_COMPLETE;
                    Log.v("ContactLoading", "Count of Contacts => " +
                            App.getInstance().contactsRepository.getContactCount());
                    Log.v("ContactLoading", "finish Contact Loading");
                }
            }
        });

        t.setName("ContactLoadingThread");
        // start thread
        t.start();
    }

    /**
     * Reuses the existing list rather than replacing it, so callers holding the reference see the
     * new contents. For example, a list of 3 items is cleared and then refilled with the default
     * extensions.
     */
    public void refreshContacts() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else if (contacts.size() > 0) { // contacts not null.
            contacts.clear();
        }

        contacts.addAll(LogFileScanner.getDefaultExtensions());
    }

    /**
     * Returns to ST_INIT through resetTransfer, then leaves service mode and marks no transfer as
     * active.
     */
    public void resetState() {
        this.resetTransfer();
        this.isServiceMode = false;
        this.transferActive = false;
    }

    public void resetTransfer() {
        App.getInstance()
                .state = AppState.ST_INIT;
        if (transferAdapter != null) {
            transferAdapter.clear("App class");
        }

        // transferManager is created in onCreate, so this needs onCreate to have run.
        transferManager.clearAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // check the sdk version
        if (Build.VERSION.SDK_INT == 19) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {
            }
        }

        // for firebase analytics
        FirebaseAnalytics.getInstance(this);

        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(this, "tellaLix-db", null);

        try {
            db = helper.getWritableDatabase();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        ReportLogger.getInstance();
        permissionStore = new LogWriter("MASTER_PERM");

        // Currently a no-op, as setupHooks has an empty body.
        setupHooks();
        uiHandler = new Handler();
        timerHandler = new Handler();
        preferences = getSharedPreferences(TransferConfig.PREFS_NAME,
                MODE_PRIVATE);
        transferManager = new ExpandableCheckAdapter();
        transferAdapter = new TransferAdapter();
        connectionManager = new StubListAdapter();
        settingsManager = new UsageTracker();
        contactsRepository = new ContactManager();
        // Set to ST_NONE before loadContacts so the thread check lets the first load run.
        this.contactLoadState = LoadState.ST_NONE;

        // contactsRepository and permissionStore already exist at this point, and the loading
        // thread uses both.
        loadContacts();
        refreshContacts();

        sessionManager = new ExtensionAdapter();
        syncManager = new SyncManager();
        settingsManager.startUsageScan(false);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated process environments.
        super.onTerminate();
        ReportLogger.destroy();
        teardownHooks();
    }

    /**
     * Empty; onCreate calls it.
     */
    public void setupHooks() {
    }

    /**
     * Empty; onTerminate calls it.
     */
    public void teardownHooks() {
    }

    /**
     * resetTransfer sets ST_INIT; no other value is assigned in this class.
     */
    public enum AppState {
        ST_INIT, ST_TRANSFER, ST_CLOSE, ST_PAUSED;
    }
}
