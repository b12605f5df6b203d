/*
 * Shows the signed-in user's cloud subscriptions and handles account deletion and logout.
 * `loadAccounts` turns the JSON array from `SubscriptionStore` into `DeviceSubscription` rows held
 * by `AccountAdapter`. A long press on a row fills the details text and swaps the list panel for
 * the detail panel; the back key and `backListener` both return from details to the list.
 * `onClick` picks an action by view id: deletion posts the session token and, on success, runs
 * `logoutFromDevice`. The logout button does similar teardown in an `AsyncTask`. Background work
 * reaches the UI through the `handler` built in `onCreate` or through `onPostExecute`, and closes
 * the single `progressDialog`.
 */
package com.zenvira.tellalix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.backuprestore.ScheduleBackupReceiver;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.Endpoints;
import app.model.DeviceSubscription;
import app.cloud.net.CloudApi;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.AsyncTasks;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.SubscriptionStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudAccountUpdate extends BaseMenuActivity {
    public LayoutInflater inflater;
    public TextView userNameView;
    public AccountAdapter accountAdapter;
    /**
     * Set by a long press to the subscription whose details are being shown.
     */
    public DeviceSubscription selectedAccount;
    public TextView detailsView;
    /**
     * Built in `onCreate` on the main thread, so runnables posted to it from worker threads run on
     * the UI thread.
     */
    public Handler handler;
    /**
     * Exactly one of these is visible after any `showPanel` call; back handling checks the detail
     * panel's visibility to decide where to go.
     */
    public RelativeLayout accountDetailPanel, accountListPanel;
    /**
     * `primaryButton` is bound to the `cancel` id and `secondaryButton` to `change_plan`;
     * `showAccountInfo` switches their visibility per subscription status.
     */
    public Button primaryButton, secondaryButton;

    /**
     * At most one dialog is referenced here, because `showProgress` dismisses the old one before
     * replacing it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_account_info);
        // Used by `AccountAdapter.getView` to inflate rows, so it must be set before the list
        // first draws.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler();
        primaryButton = (Button) findViewById(R.id.cancel);
        secondaryButton = (Button) findViewById(R.id.change_plan);
        accountListPanel = (RelativeLayout) findViewById(R.id.accountListLayout);
        accountDetailPanel = (RelativeLayout) findViewById(R.id.accountDetailsList);
        userNameView = (TextView) findViewById(R.id.userNameView);
        userNameView = (TextView) findViewById(R.id.userNameView);
        userNameView = (TextView) findViewById(R.id.userNameView);

        detailsView = (TextView) findViewById(R.id.accountDetails);
        TextView headerView = (TextView) findViewById(R.id.headerView);
        // The header shows the user name stored in the cloud session.
        userNameView.setText(CloudSession.getUserName());
        setTitle2(getString(R.string.my_account));
        hideMenuButton();
        setupBackButton();


        ListView listView = (ListView) findViewById(R.id.accountList);
        // The adapter has to exist before `loadAccounts` runs at the end of `onCreate`, because
        // that method fills it.
        listView.setAdapter(accountAdapter = new AccountAdapter());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAccount = accountAdapter.getItem(i);
                if (selectedAccount != null) {
                    showAccountInfo(selectedAccount);
                    showPanel(accountDetailPanel);
                }
                // Returning false leaves the long press unconsumed, so other listeners on the list
                // may still react to it.
                return false;
            }
        });

        // Same rule as `onKeyDown`: from the detail panel, back returns to the list; from the list
        // it finishes the activity.
        backListener = new BackListener() {
            @Override
            public void onBack() {

                if (accountDetailPanel.getVisibility() == View.VISIBLE) {
                    showPanel(accountListPanel);
                } else finish();
            }
        };
        loadAccounts();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is intercepted only while details are shown; otherwise the
        // superclass handles it normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (accountDetailPanel.getVisibility() == View.VISIBLE) {
                showPanel(accountListPanel);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the list from scratch on each call. An entry that fails to parse is logged and
     * skipped while the rest still load; for example, three stored entries with a bad second one
     * give a two-row list. An empty array gives an empty list.
     */
    public final void loadAccounts() {
        JSONArray array = SubscriptionStore.getSubscriptions();
        accountAdapter.clearAccounts();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                accountAdapter.addAccount(DeviceSubscription.fromJson(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notifies once after all rows are added, so the list redraws a single time.
        accountAdapter.notifyDataSetChanged();
    }

    public class AccountAdapter extends BaseAdapter {
        /**
         * Backing list for the rows, in the order the stored JSON array lists them.
         */
        public List<DeviceSubscription> accounts = new ArrayList<DeviceSubscription>();

        public void addAccount(DeviceSubscription info) {
            accounts.add(info);
        }

        public void clearAccounts() {
            accounts.clear();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public DeviceSubscription getItem(int i) {
            return accounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the list has no stable ids to track rows by.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row view when the list passes one in; a new row is inflated only
            // when `view` is null.
            if (view == null) {
                view = CloudAccountUpdate.this.inflater.inflate(R.layout.account_list_item, null);
            }
            TextView name = (TextView) view.findViewById(R.id.accountName);
            TextView date = (TextView) view.findViewById(R.id.subscriptionDate);
            TextView count = (TextView) view.findViewById(R.id.subscriptionStatus);
            DeviceSubscription account = getItem(i);
            // Status 0 marks a pending plan. Its name gets the lowercased pending label in
            // parentheses, so plan id `basic` shows as `basic ( ` plus that label and `)`.
            name.setText(account.planId + (account.status == 0 ? " ( " + getString(R.string.plan_status_pending).toLowerCase() + ")" : ""));
            date.setText(account.getDateText());
            count.setText(account.getStatusText());
            // Pending rows are also shown in red.
            if (account.status == 0) {
                name.setTextColor(Color.RED);
                date.setTextColor(Color.RED);
            }
            return view;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public String getSourceName() {
        return "CloudAccountUpdate";
    }

    /**
     * Any panel other than `accountListPanel` brings up the detail panel. The title changes along
     * with the visible panel.
     */
    public final void showPanel(RelativeLayout panel) {
        if (panel == accountListPanel) {
            accountDetailPanel.setVisibility(View.GONE);
            accountListPanel.setVisibility(View.VISIBLE);
            setTitle2(getString(R.string.my_account));
        } else {
            accountListPanel.setVisibility(View.GONE);
            accountDetailPanel.setVisibility(View.VISIBLE);
            setTitle2(getString(R.string.account_details));
        }
    }

    /**
     * Builds one text block of label-value pairs separated by blank lines. A pending subscription
     * (status 0) gets an extra leading line and shows only the secondary button; any other status
     * hides both buttons.
     */
    public final void showAccountInfo(DeviceSubscription account) {
        StringBuilder details = new StringBuilder();

        if (account.status == 0) {
            // The day count comes from `AppUtils.daysSince` on the creation date and sits between
            // the two localized strings.
            details.append(getString(R.string.account_deleting) + " " + AppUtils.daysSince(account.createdAt)
                    + " " + getString(R.string.subscription_days));

            details.append("\n\n");
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            secondaryButton.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
        }

        // The status line uses the same status-0 test as the list rows, so the pending and active
        // labels agree across both views.
        details.append(getString(R.string.plan_status)).append(" ").append(
                getString((account.status == 0 ?
                        R.string.plan_status_pending : R.string.plan_status_active)))
                .append("\n\n");
        details.append(getString(R.string.plan_id)).append(" ").append(account.planId);
        details.append("\n\n");
        details.append(getString(R.string.plan_num_devices)).append(" ").append(account.numDevices);
        details.append("\n\n");
        details.append(getString(R.string.plan_storage_balance)).append(" ").append(account.storageBalance);
        details.append("\n\n");
        details.append(getString(R.string.plan_storage_purchased)).append(" ").append(account.storagePurchased);
        details.append("\n\n");
        // The currency sign goes right after the label, then a space, then the cost, so a cost of
        // 9.99 reads as the label followed by `$ 9.99`.
        details.append(getString(R.string.plan_cost)).append("$").append(" ").append(account.cost);
        details.append("\n\n");
        details.append(getString(R.string.plan_status_details)).append(" ").append(account.statusDetails);
        details.append("\n\n");
        details.append(getString(R.string.plan_last_payment)).append(" ").append(account.getLastPayment());
        details.append("\n\n");
        // Both dates pass through `AppUtils.reformatDate` rather than showing the raw stored
        // value.
        details.append(getString(R.string.plan_account_created)).append(" ").append(AppUtils.reformatDate(account.createdAt));
        details.append("\n\n");
        details.append(getString(R.string.plan_account_last_update)).append(" ").append(AppUtils.reformatDate(account.lastUpdate));

        detailsView.setText(details.toString());
    }

    @Override
    public void showProgress(String title) {
        // Dismissing first keeps a second call from leaving an earlier dialog on screen with no
        // reference to close it.
        dismissProgress();
        // The final false makes the dialog non-cancelable, so the user cannot dismiss it while
        // work is pending.
        progressDialog = ProgressDialog.show(this, "", title,
                false, false);
    }

    @Override
    public void dismissProgress() {
        // The null check covers calls made before any dialog has been shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    public void showWaitDialog() {
        showProgress(getString(R.string.please_wait));
    }

    /**
     * Logout after a successful account deletion, run on a plain thread. It logs the event and
     * broadcasts a stop request. If auto backup is on, it turns it off and cancels its
     * notifications. After a 5-second wait it clears the login and subscriptions, but not
     * `DevicePrefs`, unlike the logout button. Finally it closes the dialog and the activity on
     * the UI thread.
     */
    public final void logoutFromDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().permissionStore.log(
                        CloudSession.getUserName() + " logout from device");
                // A local broadcast, so only receivers registered in this process with
                // `LocalBroadcastManager` get the stop request.
                Intent intent = new Intent("stop_operation");
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                // Backup teardown runs only when auto backup is currently enabled.
                if (ScheduleBackupReceiver.isAutoBackupEnabled()) {
                    ScheduleBackupReceiver.setAutoBackupEnabled(false);
                    ScheduleBackupReceiver.cancelSchedule();
                    ScheduleBackupReceiver.cancelRestoreNotification(App.getInstance());
                    ScheduleBackupReceiver.cancelBackupNotification(App.getInstance());
                    // The schedule request runs on its own thread and swallows any exception, so a
                    // slow or failing call does not hold up the logout sequence.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CloudApi.getSchedule(ScheduleBackupReceiver.getScheduledId());
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }

                try {
                    // Clearing the login waits 5 seconds, so the broadcast and the schedule
                    // request above start while the session data still exists.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CloudSession.clearLogin();
                SubscriptionStore.clearSubscriptions();
                // `finish` and the dialog must be touched on the UI thread, hence the post through
                // `handler`.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        CloudAccountUpdate.this.finish();
                    }
                });

            }
        }).start();
    }

    /**
     * Chooses the action by the clicked view's id; the `cancel` id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                break;

            case R.id.delete_account:
                // The first listener confirms deletion; the second only closes the dialog.
                DialogUtils.showMessageDialogTwoButtons(this, "", getString(R.string.alert_logout),
                        getString(R.string.account_content_delete),
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // The progress dialog stays up until the response arrives. Each
                                // failure path dismisses it, while on success `logoutFromDevice`
                                // dismisses it when teardown ends.
                                showProgress(getString(R.string.please_wait));
                                ApiRequest request = new ApiRequest(
                                        Endpoints.getDeleteAccountUrl(), new ApiRequest.ApiCallback() {
                                    @Override
                                    public void onRequestFinished(ApiRequest result) {
                                        if (result.hasError) {
                                            dismissProgress();
                                            App.getInstance().showToastMessage(result.error.getMessage());
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result.response);
                                                // Success means the `success` field equals `1`,
                                                // ignoring case. A missing field or non-JSON body
                                                // throws and falls into the generic error toast
                                                // below.
                                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                                    App.getInstance().showToastMessage(jsonObject.getString("description"));
                                                    logoutFromDevice();

                                                } else {
                                                    dismissProgress();
                                                    App.getInstance().showToastMessage(jsonObject.getString("description"));
                                                }
                                            } catch (Exception e) {
                                                dismissProgress();
                                                e.printStackTrace();
                                                App.getInstance().showToast(R.string.error_response);
                                            }
                                        }
                                    }
                                });
                                // The session token is the only parameter sent with the delete
                                // request.
                                request.addParam("token", CloudSession.getUserToken());
                                request.execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                            }
                        });


                break;

            case R.id.logoutButton:
                // The button is disabled while the logout task is being set up.
                view.setEnabled(false);
                showProgress(getString(R.string.please_wait));
                final String deviceToken = DevicePrefs.getDeviceToken();
                // Reads the device token here, before the background task wipes `DevicePrefs` with
                // `clearAll`.
                CloudApi.reportOperation(deviceToken, 4, "");

                AsyncTasks.execute(new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... voids) {
                        App.getInstance().permissionStore.log(
                                CloudSession.getUserName() + " Logout from device");

                        Intent intent = new Intent("stop_operation");
                        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                        if (ScheduleBackupReceiver.isAutoBackupEnabled()) {
                            ScheduleBackupReceiver.setAutoBackupEnabled(false);
                            ScheduleBackupReceiver.cancelSchedule();
                            ScheduleBackupReceiver.cancelRestoreNotification(App.getInstance());
                            ScheduleBackupReceiver.cancelBackupNotification(App.getInstance());
                            // The nested task is started from the main thread through `handler`,
                            // since an `AsyncTask` is meant to be started from the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AsyncTasks.execute(new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        public Void doInBackground(Void... params) {
                                            try {
                                                CloudApi.getSchedule(ScheduleBackupReceiver.getScheduledId());
                                            } catch (Exception e) {
                                            }
                                            return null;
                                        }
                                    });
                                }
                            });
                        }

                        try {
                            // This path waits 2 seconds before clearing state, compared with 5 in
                            // `logoutFromDevice`.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CloudSession.clearLogin();
                        // Unlike the post-deletion logout, this one also wipes all device
                        // preferences.
                        DevicePrefs.clearAll();
                        SubscriptionStore.clearSubscriptions();
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        dismissProgress();
                        CloudAccountUpdate.this.finish();
                    }
                });

                // Re-enables the button once the task has been handed to `AsyncTasks.execute`.
                view.setEnabled(true);
                break;
        }
    }
}
