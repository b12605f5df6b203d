/*
 * Lists the user's cloud devices from the stored subscription array and lets the user inspect,
 * clear, delete or pick one for restore. onCreate fills the adapter through loadDevices and then
 * sets the empty-state view. A long press stores the row in selectedDevice and swaps the list
 * panel for the detail panel, and the detail panel's actions (manage bucket, delete) all act on
 * that stored device. Only one ApiRequest is kept in request at a time, and each response handler
 * runs the same local cleanup when the server reports a device as gone. onSelectClicked saves the
 * single checked device as the restore target and ends the screen.
 */
package com.zenvira.tellalix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.Endpoints;
import app.filetypes.CheckItemAdapter;
import app.logging.CloudLogger;
import app.model.DeviceItem;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.SubscriptionStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDeviceActivity extends BaseMenuActivity {

    /**
     * Panel ids accepted by showPanel; any other value leaves both layouts as they are.
     */
    private static final int PAGE_MAIN = 1;
    private static final int PAGE_DETAIL = 3;

    public RelativeLayout mainLayout, detailLayout;
    public ListView listView;
    public TextView headerText, emptyText, deviceDetailText;

    public CheckItemAdapter adapter;
    /**
     * Set by a long press and read by every server action on the detail panel; it is not cleared
     * on returning to the list, so it keeps pointing at the last device opened.
     */
    public DeviceItem selectedDevice;
    public ApiRequest request;
    /**
     * True when the launching intent carries a "source" extra; onSelectClicked then skips the stop
     * broadcast and the restore screen and only finishes.
     */
    public boolean openedFromNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_devices);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        detailLayout = (RelativeLayout) findViewById(R.id.detailLayout);
        headerText = (TextView) findViewById(R.id.headerText);
        emptyText = (TextView) findViewById(R.id.emptyText);
        deviceDetailText = (TextView) findViewById(R.id.deviceDetailText);
        listView = (ListView) findViewById(R.id.listView);

        setTitle2(getString(R.string.devices));
        hideMenuButton();

        adapter = new CheckItemAdapter();
        listView.setAdapter(adapter);
        // A long press fills and opens the detail panel; returning false means the event is not
        // reported as consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedDevice = adapter.getItem(i);
                if (selectedDevice != null) {
                    showDetails(selectedDevice);
                    showPanel(PAGE_DETAIL);
                }
                return false;
            }
        });

        headerText.setText(getString(R.string.available_devices));

        showPanel(PAGE_MAIN);
        // updateEmptyState must run after loadDevices, since it decides visibility from the
        // adapter count.
        loadDevices();
        updateEmptyState();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("source")) {
            openedFromNotification = true;
        }
    }

    /**
     * Rebuilds the adapter from scratch out of SubscriptionStore, so calling it again leaves no
     * duplicates. Each array entry is read on its own: if any step throws, such as phone_info not
     * parsing as a JSON object, only that entry is skipped and the loop goes on. The os, model,
     * imei and timezone come from the nested phone_info JSON, each falling back to "NA", and the
     * raw phone_info string is also kept in the DeviceItem.
     */
    public final void loadDevices() {
        final JSONArray array = SubscriptionStore.getSubscriptions();

        adapter.clearItems();
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject object = array.getJSONObject(i);

                long id = JsonUtils.getLong(object, "id");
                String name = JsonUtils.getStringOrEmpty(object, "device_name");
                String deviceToken = JsonUtils.getStringOrEmpty(object, "instance_token");
                long userId = JsonUtils.getLong(object, "user_id");
                String phoneInfo = JsonUtils.getStringOrEmpty(object, "phone_info");
                long startTime = JsonUtils.getLong(object, "date_time");
                String subscriptionToken = JsonUtils.getStringOrEmpty(object, "subscription_token");
                long subscriptionId = JsonUtils.getLong(object, "user_plan_id");

                // phone_info holds a JSON object as a string, so it is parsed a second time here.
                JSONObject info = new JSONObject(phoneInfo);

                String os = JsonUtils.getStringOrDefault(info, "os", "NA");
                String model = JsonUtils.getStringOrDefault(info, "model", "NA");
                String imei = JsonUtils.getStringOrDefault(info, "imei", "NA");
                String timezone = JsonUtils.getStringOrDefault(info, "timezone", "NA");

                DeviceItem item = new DeviceItem(id, name, userId, deviceToken, subscriptionId, subscriptionToken, phoneInfo, os, model, imei, timezone, startTime);

                adapter.addItem(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One notify after the loop instead of one per added item.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the detail text as label, space, value pairs separated by blank lines; it only sets
     * text and does not switch panels, so callers pair it with showPanel(PAGE_DETAIL).
     */
    public final void showDetails(DeviceItem item) {
        String name = getString(R.string.device_name);
        String name_value = item.name;

        String os = getString(R.string.device_os);
        String os_value = item.os;

        String model = getString(R.string.device_model);
        String model_value = item.model;

        String imei = getString(R.string.device_imei);
        String imei_value = item.imei;

        String date = getString(R.string.active_since);
        // dateTime is in seconds, so it is scaled to milliseconds for Date; for example 90 becomes
        // 90000 ms. Formatting uses the default locale and time zone.
        String date_value = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(item.dateTime * 1000L));

        String text = name + " " + name_value + "\n\n" +
                os + " " + os_value + "\n\n" +
                model + " " + model_value + "\n\n" +
                imei + " " + imei_value + "\n\n" +
                date + " " + date_value;

        deviceDetailText.setText(text);
    }

    /**
     * With no items, hides the list and header and shows a centered "no devices" message;
     * otherwise shows the list and header again. Called after loading and after every removal.
     */
    public final void updateEmptyState() {
        if (adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_devices_found));

            // Adds the centering rule to the existing layout params; the non-empty branch never
            // removes it.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emptyText.setLayoutParams(params);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (detailLayout.getVisibility() == View.VISIBLE) {
                showPanel(PAGE_MAIN);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void showPanel(int panel) {
        switch (panel) {
            case PAGE_MAIN:
                detailLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                break;
            case PAGE_DETAIL:
                mainLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public String getSourceName() {
        return "CloudDeviceActivity";
    }

    /**
     * Asks which bucket operation to run: the first button sends operation "1" and the second
     * sends "2" through sendDeviceOperation. Both handlers check selectedDevice, and nothing is
     * sent when it is null.
     */
    public void onManageBucketClicked(View view) {
        DialogUtils.showMessageDialogTwoButtons(this, getString(R.string.manage_bucket),
                getString(R.string.manage_bucket_description),
                getString(R.string.full_access),
                getString(R.string.only_allows),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectedDevice != null) {
                            sendDeviceOperation("1");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectedDevice != null) {
                            sendDeviceOperation("2");
                        }
                    }
                });
    }

    /**
     * After the user confirms, posts a delete request for selectedDevice with the user token and
     * the device's token, subscription token and subscription id. The response handler treats a
     * "success" of "1" as deleted. A "-3" also drops the device locally after showing the server's
     * description, and any other code only shows that description.
     */
    public void onDeleteDeviceClicked(View view) {
        DialogUtils.showMessageDialogTwoButtons(this, getString(R.string.dialog_title_delete_device), getString(R.string.dialog_delete_device_message),
                getString(R.string.remove), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (selectedDevice != null) {
                            showProgress(getString(R.string.please_wait));

                            // Detaches the earlier request's callback and drops the reference, so
                            // only the newest request in this screen holds a handler.
                            if (request != null) {
                                request.callback = null;
                                request = null;
                            }
                            request = new ApiRequest(Endpoints.getDeleteBucketUrl(),
                                    new ApiRequest.ApiCallback() {
                                        @Override
                                        public void onRequestFinished(ApiRequest r) {
                                            dismissProgress();
                                            // Clears the field before handling the result, so a
                                            // new request can be started from inside this handler.
                                            if (request != null) {
                                                request.callback = null;
                                                request = null;
                                            }
                                            // An error whose error object is null shows nothing;
                                            // only the progress dialog is dismissed.
                                            if (r.hasError) {
                                                if (r.error != null) {
                                                    String message = r.error.getMessage();
                                                    CloudLogger.getInstance().log(message);
                                                    DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", message, getString(R.string.ok), null);
                                                }
                                            } else {
                                                try {
                                                    CloudLogger.getInstance().log(r.response);

                                                    JSONObject jobject = new JSONObject(r.response);
                                                    // getString throws when "success" is missing, which
                                                    // lands in the catch below and shows the generic
                                                    // failure message.
                                                    String success = jobject.getString("success");
                                                    if (success.equalsIgnoreCase("1")) {
                                                        // When the deleted device is this phone's own
                                                        // registered token, the local protection state is
                                                        // reset as well.
                                                        String deviceToken = selectedDevice.deviceToken;

                                                        if (DevicePrefs.getDeviceToken().equals(deviceToken)) {
                                                            DevicePrefs.setDeviceToken("");
                                                            DevicePrefs.setProtected(false);
                                                        }

                                                        // If the device was the chosen restore source, the
                                                        // restore selection is cleared so it no longer
                                                        // points at a removed device.
                                                        if (DevicePrefs.getRestoreDeviceId().equals(deviceToken)) {
                                                            DevicePrefs.setSelectedForRestore(false);
                                                            DevicePrefs.setRestoreDeviceId("");
                                                        }

                                                        // The row is removed from the list only when
                                                        // DevicePrefs still holds this token; otherwise the
                                                        // row stays until the list is reloaded.
                                                        if (DevicePrefs.containsInstanceToken(deviceToken)) {
                                                            DevicePrefs.removeSubscription(deviceToken);

                                                            adapter.removeItem(selectedDevice);
                                                            adapter.notifyDataSetChanged();

                                                            showPanel(PAGE_MAIN);
                                                            updateEmptyState();
                                                        }
                                                    } else {
                                                        String description = jobject.getString("description");
                                                        DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", description, getString(R.string.ok), null);

                                                        // "-3" triggers the same local cleanup as a
                                                        // successful delete, after the server's description
                                                        // has been shown.
                                                        if (success.equalsIgnoreCase("-3")) {
                                                            String deviceToken = selectedDevice.deviceToken;

                                                            if (DevicePrefs.getDeviceToken().equals(deviceToken)) {
                                                                DevicePrefs.setDeviceToken("");
                                                                DevicePrefs.setProtected(false);
                                                            }

                                                            if (DevicePrefs.getRestoreDeviceId().equals(deviceToken)) {
                                                                DevicePrefs.setSelectedForRestore(false);
                                                                DevicePrefs.setRestoreDeviceId("");
                                                            }

                                                            if (DevicePrefs.containsInstanceToken(deviceToken)) {
                                                                DevicePrefs.removeSubscription(deviceToken);

                                                                adapter.removeItem(selectedDevice);
                                                                adapter.notifyDataSetChanged();

                                                                showPanel(PAGE_MAIN);
                                                                updateEmptyState();
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    CloudLogger.getInstance().log(e.toString());
                                                    String error = getString(R.string.error_response_failed);
                                                    DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", error, getString(R.string.ok), null);
                                                }
                                            }
                                        }
                                    });

                            request.addParam("user_token", CloudSession.getUserToken());
                            request.addParam("device_token", selectedDevice.deviceToken);
                            request.addParam("subscription_token", String.valueOf(selectedDevice.subscriptionToken));
                            request.addParam("subscription_id", String.valueOf(selectedDevice.subscriptionId));
                            request.execute();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Requires exactly one checked row. With an empty adapter, no checked rows or more than one
     * checked row, it shows a message and returns; for example, three rows with two checked give
     * count 2 and the "can't select more than one" message. The single checked row's token becomes
     * the restore device before the screen finishes.
     */
    public void onSelectClicked(View view) {
        if (adapter.getCount() == 0) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.no_devices_to_select));
            return;
        }

        int count = 0;
        DeviceItem selectedItem = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            DeviceItem item = adapter.getItem(i);
            if (item.checked) {
                count += 1;
                selectedItem = item;
            }
        }

        if (count == 0) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.must_select_device));
            return;
        } else if (count > 1) {
            DialogUtils.showMessageDialog(this, "", getString(R.string.cant_select_more_than_one));
            return;
        }

        // These two prefs are what the delete and operation handlers clear later when the same
        // token is removed.
        DevicePrefs.setSelectedForRestore(true);
        DevicePrefs.setRestoreDeviceId(String.valueOf(selectedItem.deviceToken));

        // When opened from a notification the screen just finishes back to its caller; otherwise
        // any running operation is told to stop and the restore screen is opened.
        if (!openedFromNotification) {
            // stop previous operation
            Intent i = new Intent("stop_operation");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);

            // open the restore screen
            startActivity(new Intent(this, CloudRestoreActivity.class));
        }

        // Reached in both cases, including the notification one.
        finish();
    }

    /**
     * Posts the operation code with the user token and selectedDevice's token, replacing any
     * pending request; selectedDevice must be non-null, as both dialog buttons check. A "success"
     * of "1" returns to the list without removing the device, and "-3" removes it locally as a
     * delete does. Every non-"1" code shows the server's description, and for "-3" that happens
     * after the cleanup.
     */
    public final void sendDeviceOperation(String operation) {
        showProgress(getString(R.string.please_wait));

        if (request != null) {
            request.callback = null;
            request = null;
        }
        request = new ApiRequest(Endpoints.getEmptyBucketUrl(),
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onRequestFinished(ApiRequest r) {
                        dismissProgress();
                        if (request != null) {
                            request.callback = null;
                            request = null;
                        }
                        if (r.hasError) {
                            if (r.error != null) {
                                String message = r.error.getMessage();
                                CloudLogger.getInstance().log(message);
                                DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", message, "Ok", null);
                            }
                        } else {
                            try {
                                CloudLogger.getInstance().log(r.response);

                                JSONObject jobject = new JSONObject(r.response);
                                String success = jobject.getString("success");
                                // Success leaves the device in the list; only the panel and the
                                // empty state are refreshed.
                                if (success.equalsIgnoreCase("1")) {
                                    showPanel(PAGE_MAIN);
                                    updateEmptyState();
                                } else {
                                    String description = jobject.getString("description");

                                    // Same local cleanup as in the delete handler: reset
                                    // own-device state, clear the restore selection and drop the
                                    // row if DevicePrefs still holds the token.
                                    if (success.equalsIgnoreCase("-3")) {
                                        String deviceToken = selectedDevice.deviceToken;

                                        if (DevicePrefs.getDeviceToken().equals(deviceToken)) {
                                            DevicePrefs.setDeviceToken("");
                                            DevicePrefs.setProtected(false);
                                        }

                                        if (DevicePrefs.getRestoreDeviceId().equals(deviceToken)) {
                                            DevicePrefs.setSelectedForRestore(false);
                                            DevicePrefs.setRestoreDeviceId("");
                                        }

                                        if (DevicePrefs.containsInstanceToken(deviceToken)) {
                                            DevicePrefs.removeSubscription(deviceToken);

                                            adapter.removeItem(selectedDevice);
                                            adapter.notifyDataSetChanged();

                                            showPanel(PAGE_MAIN);
                                            updateEmptyState();
                                        }
                                    }

                                    DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", description, "Ok", null);
                                }
                            } catch (Exception e) {
                                CloudLogger.getInstance().log(e.toString());
                                String error = getString(R.string.error_response_failed);
                                DialogUtils.showMessageDialogButton(CloudDeviceActivity.this, "", error, "Ok", null);
                            }
                        }
                    }
                });

        request.addParam("user_token", CloudSession.getUserToken());
        request.addParam("device_token", selectedDevice.deviceToken);
        request.addParam("operation", operation);
        request.execute();
    }
}
