/*
 * Lets the user pick data categories and run a cloud backup through a bound BackupRestoreService,
 * switching one screen between selection, progress and completion panels. onCreate builds the
 * checkable category list and registers three local broadcast receivers. onStartBackupClick checks
 * the purchase mode and network status, then startBackup adds the checked rows to the shared App
 * connectionManager list. If the service is already bound the backup starts at once; otherwise
 * backupPending is set and serviceConnection starts it when the binding arrives. Completion,
 * errors and lost connectivity come back through the listener callbacks, and onDestroy unregisters
 * the receivers and unbinds.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.backuprestore.BackupRestoreService;
import com.zenvira.tellalix.gcm.GCMIntentService;
import com.zenvira.tellalix.R;

import app.ui.BaseMenuActivity;
import app.filetypes.CheckableListAdapter;
import app.filetypes.ExpandableCheckAdapter;
import app.backup.CloudBackup;
import app.backup.DownloadStateListener;
import app.backup.TaskObserver;
import app.transfer.DataCategories;
import app.util.AsyncTasks;
import app.util.ApiRequest;
import app.util.BackupFolder;
import app.util.BackupFileScanner;
import app.util.CloudSession;
import app.util.DeviceChecks;
import app.util.DeviceInfo;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.FeatureFlags;
import app.util.MmsHelper;
import app.util.PurchaseMode;
import app.config.AppUtils;
import app.config.Endpoints;
import app.model.Options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CloudBackupActivity extends BaseMenuActivity implements DownloadStateListener, TaskObserver {
    /**
     * The retry dialog currently open, if any; showRetryDialog stores it here and dismissDialog
     * clears it, so only one is tracked at a time.
     */
    public AlertDialog alertDialog;
    /**
     * Set when startBackup runs before the service is bound; onServiceConnected clears it and
     * starts the backup with selectedItems.
     */
    public boolean backupPending;
    /**
     * Names of the categories checked in the last startBackup, in list order, handed to the
     * service.
     */
    public ArrayList<String> selectedItems;
    /**
     * Makes onResume show the selection panel only on the first resume that finds no running
     * backup.
     */
    public boolean initialStateShown;
    public Button startButton;
    public Button actionButton;
    public TextView statusText;
    public LinearLayout selectionLayout;
    public LinearLayout progressLayout;
    public LinearLayout completeLayout;
    public ListView itemsListView;
    public ListView progressListView;
    public CheckableListAdapter listAdapter;
    /**
     * While true, onKeyDown swallows the back key.
     */
    public boolean backDisabled;
    public BackupRestoreService service = null;
    /**
     * Mirrors whether serviceConnection is bound; it guards every unbindService call so the
     * service is never unbound twice.
     */
    public boolean bound = false;

    // Sends the new push registration id to the server when it differs from the stored one
    public BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is treated as an empty id, so it is compared and sent like any other
            // value.
            String registrationId = intent.getStringExtra("kExtraRegistrationID");
            if (registrationId == null) {
                registrationId = "";
            }
            // Comparing against the stored token skips the server call when the id has not
            // changed.
            if (!registrationId.equals(DevicePrefs.getPushToken())) {
                ApiRequest request = new ApiRequest(Endpoints.getUpdatePushTokenUrl());
                request.addParam("user_token", CloudSession.getUserToken());
                request.addParam("device_token", DevicePrefs.getDeviceToken());
                request.addParam("push_token", registrationId);
                // Captured as final so the callback stores exactly the id that was sent.
                final String token = registrationId;
                request.callback = new ApiRequest.ApiCallback() {
                    @Override
                    public void onRequestFinished(ApiRequest finishedRequest) {
                        if (finishedRequest.hasError) {
                            CloudBackupActivity.this.getString(R.string.an_error_occurred_try_again);
                        } else {
                            try {
                                // The stored token changes only when the reply's JSON has success
                                // equal to "1", ignoring case; any other value or a parse failure
                                // keeps the old token, so a later broadcast with the same id sends
                                // it again.
                                if (new JSONObject(finishedRequest.response).getString("success").equalsIgnoreCase("1")) {
                                    DevicePrefs.setPushToken(token);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Queued through AsyncTasks; the reply is handled in onRequestFinished above.
                AsyncTasks.execute(request);
            }
        }
    };

    /**
     * Handles the two actions registered in onCreate: one closes the screen, the other shows a
     * message sent through broadcastErrorMessage.
     */
    public BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_backup_activity")) {
                CloudBackupActivity.this.finish();
            } else if (intent.getAction().equals("backup_display_error_message")) {
                final String message = intent.getStringExtra("message");
                // The backup is cancelled before the message is shown so the dialog reports a
                // stopped backup, and any retry dialog is dismissed so it cannot offer to resume
                // the cancelled run.
                App.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BackupRestoreService backupRestoreService = CloudBackupActivity.this.service;
                        if (backupRestoreService != null) {
                            backupRestoreService.cancelBackup();
                        }
                        DialogUtils.showMessageDialog(CloudBackupActivity.this, "", message);
                        CloudBackupActivity.dismissDialogOf(CloudBackupActivity.this);
                    }
                });
            }
        }
    };

    /**
     * On connect, the activity becomes both the service's callback and the CloudBackup listener,
     * the start button is enabled, and a backup requested before binding is started.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            CloudBackupActivity.this.service = ((BackupRestoreService.LocalBinder) binder).getService();
            CloudBackupActivity activity = CloudBackupActivity.this;
            activity.service.callback = activity;
            CloudBackupActivity.getStartButton(activity).setEnabled(true);
            CloudBackupActivity.setBound(CloudBackupActivity.this, true);
            CloudBackup cloudBackup = CloudBackup.getInstance();
            CloudBackupActivity activity1 = CloudBackupActivity.this;
            cloudBackup.listener = activity1;
            // backupPending is cleared before the start so a later reconnect does not start the
            // same backup again.
            if (CloudBackupActivity.isBackupPending(activity1)) {
                CloudBackupActivity.setBackupPending(CloudBackupActivity.this, false);
                // App.connected marks a backup as running; onResume here and the restore screen
                // both read it.
                App.getInstance().connected = true;
                CloudBackupActivity activity2 = CloudBackupActivity.this;
                activity2.service.startBackup(activity2.selectedItems);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The callback is cleared before the reference is dropped so the service no longer
            // calls into this activity.
            CloudBackupActivity.setBound(CloudBackupActivity.this, false);
            CloudBackupActivity activity = CloudBackupActivity.this;
            activity.service.callback = null;
            activity.service = null;
        }
    };

    /**
     * Closes this screen whenever a local stop_operation broadcast is sent.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudBackupActivity.this.finish();
        }
    };

    /**
     * Dismisses and forgets alertDialog only if it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    public final void dismissDialog() {
        AlertDialog alertDialog2 = this.alertDialog;
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; Layout1,
     * Layout2 and Layout3 are the selection, progress and completion panels that setViewState
     * toggles.
     */
    public final void findViews() {
        startButton = (Button) findViewById(R.id.startBackupbtn);
        selectionLayout = (LinearLayout) findViewById(R.id.Layout1);
        progressLayout = (LinearLayout) findViewById(R.id.Layout2);
        completeLayout = (LinearLayout) findViewById(R.id.Layout3);
        itemsListView = (ListView) findViewById(R.id.caplstView);
        statusText = (TextView) findViewById(R.id.backup_in_progress);
        progressListView = (ListView) findViewById(R.id.backuplstView);
        actionButton = (Button) findViewById(R.id.cancelBackupbtn);
    }

    /**
     * Replaces any open dialog with one whose Retry button resumes the backup through
     * service.signal(true). If the service exists but is no longer running, a toast reports the
     * failure and the same dialog is shown again with the same title and message; if the service
     * is null, Retry only closes the dialog.
     */
    public final void showRetryDialog(final String str, final String str2) {
        dismissDialog();
        AlertDialog.Builder createDialogBuilder = DialogUtils.createDialogBuilder(this, str, str2);
        createDialogBuilder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CloudBackupActivity.dismissDialogOf(CloudBackupActivity.this);
                BackupRestoreService backupRestoreService = CloudBackupActivity.this.service;
                if (backupRestoreService != null) {
                    if (!backupRestoreService.isRunning()) {
                        App.getInstance();
                        App.showToastMessage(CloudBackupActivity.this.getString(R.string.resume_failed));
                        CloudBackupActivity.showRetryDialogOf(CloudBackupActivity.this, str, str2);
                        return;
                    }
                    CloudBackupActivity.this.service.signal(true);
                }
            }
        });
        AlertDialog create = createDialogBuilder.create();
        this.alertDialog = create;
        create.show();
    }

    @Override
    public void onFeedbackResult() {
        dismissDialog();
    }

    @Override
    public void onComplete() {
        statusText.setText(getString(R.string.backup_complete));
    }

    @Override
    public void onError(String text) {
        actionButton.setText(text);
    }

    @Override
    public void onCancel2() {
        showRetryDialog("", getString(R.string.cloud_internet_connectivity_lost));
    }

    /**
     * Rebuilds the category list from scratch. Contacts, calendars, pictures, audio, video, call
     * logs and applications are always listed, while SMS, MMS, bookmarks and the two chat backup
     * entries appear only when their device check passes. Each row is a map holding the category
     * name and a selected flag written as the string "false", so every category starts unchecked.
     */
    public void populateItems() {
        this.listAdapter.clearItems();
        ArrayList arrayList = new ArrayList();
        arrayList.add(DataCategories.contactsCategory);
        arrayList.add(DataCategories.calendarsCategory);
        arrayList.add(DataCategories.picturesCategory);
        arrayList.add(DataCategories.audioCategory);
        arrayList.add(DataCategories.videosCategory);
        if (DeviceChecks.isSmsAvailable()) {
            arrayList.add(DataCategories.smsCategory);
        }
        if (MmsHelper.isMmsEnabled()) {
            arrayList.add(DataCategories.mmsCategory);
        }
        if (FeatureFlags.isBookmarkSupported()) {
            arrayList.add(DataCategories.bookmarksCategory);
        }
        arrayList.add(DataCategories.callLogsCategory);
        arrayList.add(DataCategories.applicationsCategory);
        if (BackupFileScanner.hasMessageDatabase()) {
            arrayList.add(DataCategories.whatsAppBackupCategory);
        }
        if (BackupFolder.hasChatBackup()) {
            arrayList.add(DataCategories.lineBackupCategory);
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            HashMap hashMap = new HashMap(4);
            hashMap.put(CheckableListAdapter.NAME_KEY, str);
            hashMap.put(CheckableListAdapter.SELECTED_KEY, String.valueOf(false));
            this.listAdapter.addItem(hashMap);
        }
        // Notified once, after all rows are added.
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Disables the button at once so repeated taps do nothing, detaches the CloudBackup listener,
     * cancels the service's backup and unbinds before finishing. bound is cleared before
     * unbindService so onDestroy does not unbind a second time.
     */
    public void onCancelBackupClick(View view) {
        view.setEnabled(false);
        CloudBackup.getInstance().listener = null;
        BackupRestoreService backupRestoreService = service;
        if (backupRestoreService != null) {
            backupRestoreService.cancelBackup();
        }
        if (bound) {
            bound = false;
            unbindService(serviceConnection);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cloud_backup);
        // Registered before anything else so a stop broadcast closes the screen even while setup
        // is still running.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stop_operation"));
        findViews();
        setTitle2(getString(R.string.cloud_title_cloud_backup));
        setupDefaultMenu();
        setupBackButton();
        // The push receiver is registered before GCMIntentService.register so a registration id
        // broadcast is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver, new IntentFilter("kIntentRegisterGCM"));
        GCMIntentService.register();
        if (DevicePrefs.hasPurchase()) {
            restorePurchases();
        }
        // Both the checkbox listener and the row listener toggle the same selected flag, so
        // tapping either the box or the row flips that row.
        CheckableListAdapter adapter = listAdapter = new CheckableListAdapter();
        itemsListView.setAdapter(adapter);
        listAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox tag is parsed as the row position, e.g. tag "3" toggles getItem(3).
                int position = Integer.valueOf((String) ((CheckBox) view).getTag());
                HashMap<String, Object> item = CloudBackupActivity.getListAdapter(CloudBackupActivity.this).getItem(position);
                Boolean selected = AppUtils.toBoolean(item.get(CheckableListAdapter.SELECTED_KEY));
                // The flag is read through AppUtils.toBoolean and written back negated as a
                // string.
                item.put(CheckableListAdapter.SELECTED_KEY, String.valueOf(!selected.booleanValue()));
                CloudBackupActivity.getListAdapter(CloudBackupActivity.this).notifyDataSetChanged();
            }
        };
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = CloudBackupActivity.getListAdapter(CloudBackupActivity.this).getItem(position);
                Boolean selected = AppUtils.toBoolean(item.get(CheckableListAdapter.SELECTED_KEY));
                item.put(CheckableListAdapter.SELECTED_KEY, String.valueOf(!selected.booleanValue()));
                CloudBackupActivity.getListAdapter(CloudBackupActivity.this).notifyDataSetChanged();
            }
        });
        populateItems();
        // One receiver serves both actions, and its onReceive tells them apart by action name.
        IntentFilter filter = new IntentFilter("finish_backup_activity");
        filter.addAction("backup_display_error_message");
        LocalBroadcastManager.getInstance(this).registerReceiver(backupReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backupReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        CloudBackup.getInstance().listener = null;
        if (bound) {
            bound = false;
            if (service != null) {
                service.callback = null;
            }
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key.
        if (keyCode == 4 && backDisabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getInstance().connected) {
            if (!bound) {
                // Flag 1 is BIND_AUTO_CREATE, which creates the service if it is not running.
                bindService(new Intent(this, BackupRestoreService.class), serviceConnection, 1);
            }
            CloudBackup.getInstance().listener = this;
            progressListView.setAdapter(App.getInstance().connectionManager);
            if (CloudBackup.getInstance().finished) {
                onError(getString(R.string.close));
                onComplete();
            }
            setViewState(2);
            if (App.getInstance().connectionManager != null) {
                App.getInstance().connectionManager.notifyDataSetChanged();
            }
        } else if (!initialStateShown) {
            initialStateShown = true;
            setViewState(1);
        }
    }

    /**
     * Gates the backup on the purchase mode. In Option2, a disabled network blocks it and test
     * mode asks for confirmation first; in Option1 it is blocked unless logging is on; in any
     * other mode, or Option2 with the network on and no test mode, startBackup runs directly.
     */
    public void onStartBackupClick(final View view) {
        String mode = PurchaseMode.getMode();
        Options networkStatus = DeviceInfo.getNetworkStatus(this);
        if (mode.equals("Option2")) {
            if (!networkStatus.enabled) {
                DialogUtils.showMessageDialog(this, "", getString(R.string.network_unavailable));
                return;
            }
            if (networkStatus.testMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.test_mode));
                builder.setMessage(getString(R.string.test_mode_message));
                builder.setPositiveButton(getString(R.string.continue_restore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        CloudBackupActivity.this.startBackup(view);
                    }
                });
                // Cancel only closes the dialog, so no backup starts.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
                return;
            }
        } else if (mode.equals("Option1") && !networkStatus.logging) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.test_mode_unavailable));
            return;
        }
        startBackup(view);
    }

    /**
     * Collects the checked rows, marking each as waiting and not done, and stops with a
     * nothing-selected message if none is checked. The same row maps are added to the shared
     * connectionManager list, so the progress list shows them; e.g. with contacts and SMS checked,
     * selectedItems becomes those two names in list order.
     */
    public void startBackup(View view) {
        List arrayList2 = new ArrayList();
        for (int i = 0; i < this.listAdapter.getCount(); i++) {
            HashMap item = this.listAdapter.getItem(i);
            if (AppUtils.toBoolean(item.get(ExpandableCheckAdapter.SELECTED_KEY))) {
                item.put(ExpandableCheckAdapter.WAITING_KEY, String.valueOf(true));
                item.put(ExpandableCheckAdapter.DONE_KEY, String.valueOf(false));
                arrayList2.add(item);
            }
        }
        if (arrayList2.size() == 0) {
            DialogUtils.showMessageDialog(this, getString(R.string.exception_error), getString(R.string.nothing_selected));
            return;
        }
        // Disabled so a second tap cannot start another run while this one is set up.
        this.startButton.setEnabled(false);
        ArrayList arrayList3 = new ArrayList();
        App.getInstance().connectionManager.reset();
        for (Object item : arrayList2) {
            arrayList3.add(((HashMap) item).get(ExpandableCheckAdapter.NAME_KEY));
            App.getInstance().connectionManager.items.add((HashMap) item);
        }
        App.getInstance().connectionManager.getListener();
        progressListView.setAdapter(App.getInstance().connectionManager);
        setViewState(2);
        selectedItems = arrayList3;
        // If the service is bound the backup starts now; otherwise backupPending defers it to
        // onServiceConnected, which reads selectedItems.
        if (bound) {
            App.getInstance().connected = true;
            service.startBackup(selectedItems);
        } else {
            backupPending = true;
            bindService(new Intent(this, BackupRestoreService.class), serviceConnection, 1);
        }
    }

    /**
     * State 1 shows selection, 2 progress and 3 completion; each shows one panel and sets the
     * other two to GONE (8), while any other value leaves the panels unchanged.
     */
    public final void setViewState(int state) {
        if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    progressLayout.setVisibility(8);
                    selectionLayout.setVisibility(8);
                    completeLayout.setVisibility(0);
                }
            } else {
                selectionLayout.setVisibility(8);
                completeLayout.setVisibility(8);
                progressLayout.setVisibility(0);
            }
        } else {
            progressLayout.setVisibility(8);
            completeLayout.setVisibility(8);
            selectionLayout.setVisibility(0);
        }
    }

    /**
     * Static accessors below let the anonymous classes above reach this activity's members.
     */
    public static void showRetryDialogOf(CloudBackupActivity cloudBackupActivity, String str, String str2) {
        cloudBackupActivity.showRetryDialog(str, str2);
    }

    /**
     * Lets code with no reference to this activity report an error: backupReceiver in a live
     * instance cancels the backup and shows the message.
     */
    public static void broadcastErrorMessage(String str) {
        Intent intent = new Intent("backup_display_error_message");
        intent.putExtra("message", str);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public static CheckableListAdapter getListAdapter(CloudBackupActivity cloudBackupActivity) {
        return cloudBackupActivity.listAdapter;
    }

    public static void dismissDialogOf(CloudBackupActivity cloudBackupActivity) {
        cloudBackupActivity.dismissDialog();
    }

    public static Button getStartButton(CloudBackupActivity cloudBackupActivity) {
        return cloudBackupActivity.startButton;
    }

    public static boolean setBound(CloudBackupActivity cloudBackupActivity, boolean z) {
        cloudBackupActivity.bound = z;
        return z;
    }

    public static boolean isBackupPending(CloudBackupActivity cloudBackupActivity) {
        return cloudBackupActivity.backupPending;
    }

    public static boolean setBackupPending(CloudBackupActivity cloudBackupActivity, boolean z) {
        cloudBackupActivity.backupPending = z;
        return z;
    }

    @Override
    public String getSourceName() {
        return "CloudBackupActivity";
    }
}
