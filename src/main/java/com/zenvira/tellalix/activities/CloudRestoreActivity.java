package com.zenvira.tellalix.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import com.zenvira.tellalix.R;

import androidx.appcompat.widget.PopupMenu;

import app.ui.BaseMenuActivity;
import app.filetypes.CheckableListAdapter;
import app.filetypes.ExpandableCheckAdapter;
import app.backup.TaskObserver;
import app.backup.DownloadErrorListener;
import app.backup.CloudRestorer;
import app.cloud.net.CloudApi;
import app.cloud.net.SuccessCallback;
import app.config.TransferConfig;
import app.config.AppUtils;
import app.model.Options;
import app.transfer.DataCategories;
import app.util.DeviceInfo;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.PurchaseMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen that lists the cloud backup categories for this device and restores the ticked ones
 * through BackupRestoreService. It also receives download errors from CloudRestorer and task
 * events from the service.
 */
public class CloudRestoreActivity extends BaseMenuActivity implements DownloadErrorListener, TaskObserver
{
    public LinearLayout listLayout,progressLayout,emptyLayout;
    public TextView statusText,messageView2;
    public Button actionButton,restoreButton;
    public ListView listView,activeListView;
    public CheckableListAdapter listAdapter;
    public boolean fetchStarted,blockBackKey,bound,restorePending;
    public int selectedPosition=-1;
    public AlertDialog alertDialog;
    public BackupRestoreService service = null;
    public ArrayList<String> pendingFiles;

    /**
     * Static accessors let the anonymous listeners below reach this activity's fields and methods
     * through an explicit reference. The setters return the value they store.
     */
    public static void setLayoutStateFor(CloudRestoreActivity activity, int layoutState) {
        activity.showLayoutState(layoutState);
    }

    public static TextView getMessageView(CloudRestoreActivity activity) {
        return activity.messageView2;
    }

    public static Button getRestoreButton(CloudRestoreActivity activity) {
        return activity.restoreButton;
    }

    public static boolean setBound(CloudRestoreActivity activity, boolean value) {
        activity.bound = value;
        return(value);
    }

    /**
     * Compares this package with the system default SMS package. A null default from the system
     * gives false. Only valid on API 19 and later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isDefaultSmsApp(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }
    /**
     * Notify with error message
     * @param errorMsg The error message
     */
    public static void sendErrorMessage(String errorMsg){
        //Say error.
        Intent restoreError = new Intent("restore_display_error_message");
        // The action must match one registered on restoreReceiver in onCreate. Otherwise the
        // message is never shown on this screen.
        restoreError.putExtra("message",errorMsg);
        // Goes through the application context, so it can be called without an activity reference.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(restoreError);
    }
    public static CheckableListAdapter getListAdapter(CloudRestoreActivity activity) {
        return(activity.listAdapter);
    }
    public static boolean isRestorePending(CloudRestoreActivity activity) {
        return(activity.restorePending);
    }
    public static boolean setRestorePending(CloudRestoreActivity activity, boolean value) {
        activity.restorePending = value;
        return(value);
    }
    public static int setSelectedPosition(CloudRestoreActivity activity, int value) {
        activity.selectedPosition = value;
        return(value);
    }
    public static void showRetryDialogFor(CloudRestoreActivity activity, String title,String message) {
        activity.showRetryDialog(title,message);
    }
    public static void dismissDialogFor(CloudRestoreActivity activity) {
        activity.dismissDialog();
    }

    /**
     * Handles the two actions added to the filter in onCreate. "finish_restore_activity" closes
     * the screen. "restore_display_error_message" cancels any restore and shows the message.
     */
    public BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals("finish_restore_activity")) {
                finish();
            } else if (intent.getAction().equals("restore_display_error_message")){
                final String message = intent.getStringExtra("message");
                // Posted to the UI handler because it dismisses and shows dialogs. The restore is
                // cancelled before the message appears.
                App.getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (service != null){
                            service.cancelRestore();
                        }
                        dismissDialogFor(CloudRestoreActivity.this);
                        DialogUtils.showMessageDialog(CloudRestoreActivity.this,"",message);
                    }
                });
            }
        }
    };

    /**
     * Returns true when a message category may be ticked right away: below API 19, or when this
     * app is already the default SMS app. Otherwise it asks the user to switch and returns false.
     * The caller must then defer the tick until onActivityResult gets request code 101.
     */
    public boolean requestDefaultSmsApp() {
        if (Build.VERSION.SDK_INT >= 19) {
            final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            // A null default (no SMS app set) counts as "not us" and also triggers the prompt.
            if (defaultSmsPackage == null || !defaultSmsPackage.equalsIgnoreCase(App.getInstance().getPackageName())) {
                DialogUtils.showOkDialog(this, getString(R.string.message), getString(R.string.default_sms_msg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final SharedPreferences.Editor editor = App.getInstance().preferences.edit();
                        // Records that the SMS default must be handed back later and which package
                        // held it; that package may be null. commit() writes synchronously, before
                        // the system dialog takes over.
                        editor.putBoolean(TransferConfig.smsAppRestoreNeededKey, true);
                        editor.putString(TransferConfig.smsDefaultAppPackageKey, defaultSmsPackage);
                        editor.commit();

                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                        startActivityForResult(intent, 101);
                    }
                });
                return false;
            }
        }
        return true;
    }
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder rawBinder) {
            BackupRestoreService.LocalBinder binder = (BackupRestoreService.LocalBinder)rawBinder;
            service = binder.getService();
            // From here on the service reports task events to this activity.
            service.callback = CloudRestoreActivity.this;
            // Restoring is only possible once the service is bound.
            getRestoreButton(CloudRestoreActivity.this).setEnabled(true);
            setBound(CloudRestoreActivity.this, true);
            // register listener for restore
            CloudRestorer.getInstance().listener = CloudRestoreActivity.this;
            // check if restore pending
            if (isRestorePending(CloudRestoreActivity.this)) {
                setRestorePending(CloudRestoreActivity.this, false);
                // start restore of selected files
                App.getInstance().loading = true;
                service.startRestore(pendingFiles);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setBound(CloudRestoreActivity.this, false);
            service.callback = null;
            service = null;
        }
    };

    /**
     * Any "stop_operation" broadcast closes this screen.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            finish();
        }
    };

    /**
     * The reference is cleared only when the dialog was showing.
     */
    public final void dismissDialog() {
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Bind views
     */
    public void bindViews() {
        listLayout = (LinearLayout)findViewById(R.id.reportListLayout);
        progressLayout = (LinearLayout)findViewById(R.id.reportLoadingLayout);
        emptyLayout = (LinearLayout)findViewById(R.id.reportEmptyLayout);
        statusText = (TextView)findViewById(R.id.statusText);
        messageView2 = (TextView)findViewById(R.id.messageView);
        actionButton = (Button)findViewById(R.id.actionButton);
        restoreButton = (Button)findViewById(R.id.restoreButton);
        listView = (ListView)findViewById(R.id.connectionListing);
        activeListView = (ListView)findViewById(R.id.activeConnectionListing);
    }

    /**
     * Fetch restore list
     */
    public void fetchRestoreList() {
        // fetchStarted keeps onResume from starting a second fetch. It is reset only on failure,
        // so the next resume retries.
        messageView2.setText(getString(R.string.preparing_report_list_msg));
        showProgress(getString(R.string.please_wait));
        fetchStarted = true;
        CloudApi.reportDevice(new SuccessCallback() {
            @Override
            public void onSuccess(String successValue) {
                // Progress is dismissed before parsing so it goes away on every outcome, including
                // exceptions.
                CloudRestoreActivity.this.dismissProgress();
                boolean error = true;
                try {
                    CloudRestorer.getInstance().getLogger().log("restore fetch list");
                    CloudRestorer.getInstance().getLogger().log(successValue);
                    JSONObject json = new JSONObject(successValue);
                    // Only status 1 counts as success. Any other value keeps error true and shows
                    // the failure dialog.
                    int status = JsonUtils.getInt(json, "success");
                    if (status == 1) {
                        error = false;
                        List<String> fileList = JsonUtils.toList(json.getJSONArray("data"));
                        // An empty "data" array is not an error: it shows the empty layout with
                        // the no-backups text.
                        if (fileList.size() > 0) {
                            getListAdapter(CloudRestoreActivity.this).clearItems();
                            // add display items
                            for (String item: fileList) {
                                // add all possible supported platform types
                                if (DataCategories.isAlwaysAllowed(item)) {
                                    HashMap<String,Object> fileNode = new HashMap<String, Object>(4);
                                    fileNode.put(CheckableListAdapter.NAME_KEY,item);
                                    // Node values are stored as strings, so SELECTED_KEY starts as
                                    // "false" and is read back through AppUtils.toBoolean.
                                    fileNode.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(false));
                                    getListAdapter(CloudRestoreActivity.this).addItem(fileNode);
                                }
                            }
                            if (getListAdapter(CloudRestoreActivity.this).getCount() > 0) {
                                setLayoutStateFor(CloudRestoreActivity.this, 1);
                            }
                            getListAdapter(CloudRestoreActivity.this).notifyDataSetChanged();
                        } else {
                            // no backups
                            getMessageView(CloudRestoreActivity.this).setText(getString(R.string.no_backups_found_message));
                            setLayoutStateFor(CloudRestoreActivity.this, 3);
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON, a missing "data" array or a missing field all end here, on the
                    // same path as a non-1 status.
                    error = true;
                }
                if (error) {
                    fetchStarted = false;
                    getMessageView(CloudRestoreActivity.this).setText(getString(R.string.no_backups_found_message));
                    DialogUtils.showMessageDialog(CloudRestoreActivity.this,"",getString(R.string.report_list_failed_msg));
                }
            }
        });
    }

    /**
     * Show layout by state
     * @param state The layout state
     */
    public final void showLayoutState(int state) {
        switch (state) {
            case 1: {
                // listing
                progressLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                // waiting
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                // empty
                progressLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
    /**
     * Create error dialog with retry button
     * @param title The dialog title
     * @param message The dialog message
     */
    public final void showRetryDialog(final String title,String message) {
        // Only one retry dialog is tracked in alertDialog, so the previous one is closed first.
        dismissDialog();
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this,title,message);
        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dismissDialogFor(CloudRestoreActivity.this);
                // With a running task, OK signals the service with false. With no running task, it
                // shows a toast and reopens the same dialog. With no bound service, it only closes
                // the dialog.
                if (service != null) {
                    if (service.isRunning()) {
                        service.signal(false);
                    } else {
                        App.getInstance().showToastMessage(getString(R.string.no_running_task_msg));
                        showRetryDialogFor(CloudRestoreActivity.this,title,message);
                    }
                }
            }
        });
        alertDialog =  builder.create();
        alertDialog.show();
    }


    @Override
    public void onFeedbackResult() {
        dismissDialog();
    }

    @Override
    public void onComplete() {
        statusText.setText(R.string.all_done_msg);
        blockBackKey = false;
    }

    @Override
    public void onError(String errorMessage) {
        actionButton.setText(errorMessage);
        blockBackKey = false;
    }

    @Override
    public void onCancel2() {
        blockBackKey = false;
        showRetryDialog("",getString(R.string.operation_cancelled));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // On KitKat the outcome is read from the current default SMS package. On Lollipop
                // and later it is taken from RESULT_OK.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && CloudRestoreActivity.isDefaultSmsApp(this)
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == Activity.RESULT_OK) {
                    // -1 means no message category is waiting for the SMS switch. Otherwise the
                    // deferred row is toggled now.
                    if (selectedPosition != -1) {
                        HashMap<String,Object> node = listAdapter.getItem(selectedPosition);
                        Boolean selected =  AppUtils.toBoolean(node.get(CheckableListAdapter.SELECTED_KEY));
                        node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Abort report task
     * @param view
     */
    public void onCancelRestoreClick(View view) {
        // Disabled at once so repeated taps do not cancel or unbind twice.
        view.setEnabled(false);
        // The listener is detached before cancelling, so restorer callbacks no longer reach this
        // finishing activity.
        CloudRestorer.getInstance().listener = null;
        if (service != null) {
            service.cancelRestore();
        }
        // unbindService is called only while bound, and the flag is cleared first.
        if (bound) {
            bound = false;
            unbindService(serviceConnection);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_reports_interactive);
        // Receivers registered here must be unregistered in onDestroy.
        LocalBroadcastManager.getInstance(CloudRestoreActivity.this).registerReceiver(stopReceiver, new IntentFilter("stop_operation"));
        IntentFilter filter = new IntentFilter("finish_restore_activity");
        filter.addAction("restore_display_error_message");
        LocalBroadcastManager.getInstance(this).registerReceiver(restoreReceiver, filter);
        bindViews();
        if (DevicePrefs.isCloudLinked()) {
            showSettingsItem = true;
        }
        menuItemListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuSettings: {
                        Intent launch = new Intent(CloudRestoreActivity.this,CloudSettingsActivity.class);
                        startActivity(launch);
                    }
                    break;
                    case R.id.menuFeedback: {
                        Intent launch = new Intent(App.getContext(),FeedbackActivity.class);
                        launch.putExtra("source",getSourceName());
                        startActivity(launch);
                    }
                    break;
                    case R.id.menuDevices: {
                        Intent launch = new Intent(CloudRestoreActivity.this,CloudDeviceActivity.class);
                        startActivity(launch);
                    }
                    break;
                    default:{}
                }
                return true;
            }
        };
        setTitle2(getString(R.string.restore_text));
        setupBackButton();
        listView.setScrollingCacheEnabled(false);
        listAdapter = new CheckableListAdapter();
        listView.setAdapter(listAdapter);
        listAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position comes from the checkbox tag, which must hold the position as a
                // String. Any other value throws here.
                int position = Integer.valueOf((String) ((CheckBox)v).getTag());
                HashMap<String,Object> node = getListAdapter(CloudRestoreActivity.this).getItem(position);
                Boolean selected =  AppUtils.toBoolean(node.get(CheckableListAdapter.SELECTED_KEY));
                // Ticking a message category needs this app to be the default SMS app. If it is
                // not yet, the tick is deferred through selectedPosition. Unticking never asks.
                if (!selected) {
                    // check if message type selected
                    String name = AppUtils.toNonNullString(node.get(CheckableListAdapter.NAME_KEY));
                    if (DataCategories.isMessageType(name)) {
                        if (requestDefaultSmsApp()) {
                            node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                        } else {
                            setSelectedPosition(CloudRestoreActivity.this, position);
                        }
                    } else {
                        node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                    }
                } else {
                    node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                }
                getListAdapter(CloudRestoreActivity.this).notifyDataSetChanged();
            }
        };
        // register item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Same selection rules as the checkbox handler above, for a tap on the whole row.
                HashMap<String,Object> node = getListAdapter(CloudRestoreActivity.this).getItem(position);
                Boolean selected =  AppUtils.toBoolean(node.get(CheckableListAdapter.SELECTED_KEY));
                if (!selected) {
                    // check if message type selected
                    String name = AppUtils.toNonNullString(node.get(CheckableListAdapter.NAME_KEY));
                    if (DataCategories.isMessageType(name)) {
                        if (requestDefaultSmsApp()) {
                            node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                        } else {
                            setSelectedPosition(CloudRestoreActivity.this, position);
                        }
                    } else {
                        node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                    }
                } else {
                    node.put(CheckableListAdapter.SELECTED_KEY,String.valueOf(!selected));
                }
                getListAdapter(CloudRestoreActivity.this).notifyDataSetChanged();
            }
        });
        // Starts on the empty panel until fetchRestoreList or onResume picks another.
        showLayoutState(3);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(restoreReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        // Clears the restorer's reference so it does not call back into a destroyed activity.
        CloudRestorer.getInstance().listener = null;
        if (bound) {
            bound = false;
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // block back key if task running
        if (keyCode == KeyEvent.KEYCODE_BACK && blockBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Start restore of selected files
     * @param button The restore button
     */
    public void onRestoreClick(View button) {
        // check if connection available
        boolean connected = false;
        // Connectivity is checked by mode. "Option2" needs info.enabled and "Option1" needs
        // info.logging. Any other mode skips the check.
        String selectedMode = PurchaseMode.getMode();
        Options info = DeviceInfo.getNetworkStatus(this);
        if (selectedMode.equals("Option2")) {
            connected = info.enabled;
            if (!connected) {
                DialogUtils.showMessageDialog(CloudRestoreActivity.this,"",getString(R.string.no_connectivity_message2));
                return;
            }
        } else if (selectedMode.equals("Option1")) {
            connected = info.logging;
            if (!connected) {
                DialogUtils.showMessageDialog(CloudRestoreActivity.this,"",getString(R.string.no_connectivity_message));
                return;
            }
        }
        restoreButton.setEnabled(false);
        List<HashMap<String,Object>> fileList = new ArrayList<HashMap<String,Object>>();
        // get selected files
        for (int i=0;i < listAdapter.getCount(); i++) {
            HashMap<String,Object> node = listAdapter.getItem(i);
            boolean selected = AppUtils.toBoolean(node.get(ExpandableCheckAdapter.SELECTED_KEY));
            if (selected) {
                // setup progress
                node.put(ExpandableCheckAdapter.WAITING_KEY,String.valueOf(true));
                node.put(ExpandableCheckAdapter.DONE_KEY,String.valueOf(false));
                fileList.add(node);
            }
        }
        if (fileList.size() != 0) {
            ArrayList<String> names = new ArrayList<String>();
            App.getInstance().connectionManager.getListener();
            App.getInstance().connectionManager.reset();
            for (HashMap<String,Object> node : fileList) {
                names.add((String) node.get(ExpandableCheckAdapter.NAME_KEY));
                App.getInstance().connectionManager.items.add(node);
            }
            activeListView.setAdapter(App.getInstance().connectionManager);
            blockBackKey = true;
            showLayoutState(2);
            pendingFiles = names;
            if (bound) {
                App.getInstance().loading = true;
                service.startRestore(names);
            } else {
                restorePending = true;
                bindService(new Intent(this, BackupRestoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // Nothing ticked shows a warning instead of starting a restore.
            restoreButton.setEnabled(true);
            DialogUtils.showMessageDialog(CloudRestoreActivity.this,getString(R.string.restore_empty_message),getString(R.string.warning));
        }
   }

    @Override
    public String getSourceName() {
        return("CloudRestoreActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // App.loading means a restore is already running. The screen rebinds if needed, reattaches
        // as listener and shows the active connection list. Otherwise it fetches the backup list
        // once.
        if (App.getInstance().loading) {
            if (!bound) {
                // bind to service
                Intent intent = new Intent(this, BackupRestoreService.class);
                bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
            }
            // connect to listener
            CloudRestorer.getInstance().listener = this;
            activeListView.setAdapter(App.getInstance().connectionManager);
            App.getInstance().connectionManager.notifyDataSetChanged();
            // When the restorer has already finished, its finishing message is shown through
            // onError.
            if (CloudRestorer.getInstance().finished) {
                onError(getString(R.string.report_finishing_msg));
            }
            // show connections
            showLayoutState(2);
        } else {
            if (!fetchStarted) {
                fetchRestoreList();
            }
        }
    }
}
