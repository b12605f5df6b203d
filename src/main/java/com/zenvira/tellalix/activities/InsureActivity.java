/*
 * Lets the user enter a voucher and register the device for it with a server, then shows either
 * the input form or a result panel. Submit saves the voucher and, when no push registration id is
 * stored, calls GCMIntentService.register and waits for the local "kIntentRegisterGCM" broadcast
 * carrying the id. Otherwise it posts the request at once. A server "success" of "1" sets the
 * registered flag, and a separate "kIntentDeviceVerified" broadcast re-renders the verification
 * text. The voucher, registered and verified flags and the registration id live in shared
 * preferences, and updateVoucherState picks the visible panel from them, so the screen survives
 * restarts.
 */
package com.zenvira.tellalix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.gcm.GCMIntentService;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.DeviceInfo;
import app.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureActivity extends BaseMenuActivity implements View.OnClickListener, ApiRequest.ApiCallback {


    /**
     * Loaded from preferences in onCreate and replaced by the registration broadcast; an empty
     * string means no id yet.
     */
    public String registrationId;

    public Button submitButton, resetButton;
    public EditText voucherInput;
    public RelativeLayout inputLayout, resultLayout;
    public TextView voucherText, verificationText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insure);

        Context context = getApplicationContext();
        submitButton = (Button) findViewById(R.id.btn_submit);
        resetButton = (Button) findViewById(R.id.btn_reset);

        voucherInput = (EditText) findViewById(R.id.edt_voucher);
        voucherText = (TextView) findViewById(R.id.txt_voucher);
        verificationText = (TextView) findViewById(R.id.txt_verification);

        inputLayout = (RelativeLayout) findViewById(R.id.layout_input);
        resultLayout = (RelativeLayout) findViewById(R.id.layout_result);

        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        //setup defaults

        hideMenuButton();
        setupBackButton();

        setTitle2( getString(R.string.insure_device));


        // Local broadcasts only, unregistered in onDestroy alongside the pending request.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("kIntentRegisterGCM"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceVerifiedReceiver, new IntentFilter("kIntentDeviceVerified"));

        registrationId = loadRegistrationId();

        updateVoucherState();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceVerifiedReceiver);
        dismissProgress();

        // Clearing the callback and the reference drops this activity as the listener of a request
        // that may still be running.
        if (registerTask != null) {
            registerTask.callback = null;
            registerTask = null;
        }
    }

    public static boolean isRegistered() {
        return App.getInstance().preferences.getBoolean("IA_registered", false);
    }

    /**
     * The key must match the one written by setVerified exactly, or the two would read different
     * entries.
     */
    public static boolean isVerified() {
        return App.getInstance().preferences.getBoolean("IA_verfied", false);
    }


    /**
     * The result panel needs all three: a non-empty registration id, the registered flag and a
     * non-empty voucher. For example, after Reset the voucher is "" and registered is false, so
     * the input panel shows even though the id is kept.
     */
    public final void updateVoucherState() {
        String voucher = getVoucher();
        if (TextUtils.isEmpty(registrationId) || !InsureActivity.isRegistered() || TextUtils.isEmpty(voucher)) {
            inputLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            voucherText.setText(getString(R.string.voucher_number) + " " + voucher);
            inputLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            if (InsureActivity.isVerified()) {
                verificationText.setText(R.string.message_insured);

            } else {
                verificationText.setText(R.string.message_insure_waiting);
            }
        }

    }

    public static void setVerified(boolean value) {
        SharedPreferences.Editor preferencesEditor = App.getInstance().preferences.edit();

        preferencesEditor.putBoolean("IA_verfied", value);

        // commit writes synchronously, so the updateVoucherState calls that follow these setters
        // read the new value.
        preferencesEditor.commit();
    }

    public static void setRegistered(boolean value) {
        SharedPreferences.Editor preferencesEditor = App.getInstance().preferences.edit();

        preferencesEditor.putBoolean("IA_registered", value);

        preferencesEditor.commit();

        // Unregistering also clears verification, so a later registration starts out as waiting.
        if (!value) {
            setVerified(false);
        }
    }

    public static void saveVoucher(String voucher) {
        SharedPreferences.Editor preferencesEditor = App.getInstance().preferences.edit();

        preferencesEditor.putString("IA_voucher", voucher);

        preferencesEditor.commit();
    }

    /**
     * broadcasts
     */
    public BroadcastReceiver deviceVerifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVoucherState();
        }
    };

    public BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra becomes "", so the stored id and the length check below both treat
            // it as no registration.
            registrationId = intent.getStringExtra("kExtraRegistrationID");

            if (registrationId == null) {
                registrationId = "";
            }


            saveRegistrationIdAndVersion(registrationId);

            if (registrationId != null && registrationId.length() > 0) {
                submitVoucher();
            } else {

                // Closes the wait dialog opened by Submit, since no request will follow to dismiss
                // it.
                dismissProgress();
                DialogUtils.showMessageDialog(InsureActivity.this, getString(R.string.alert_title_error), getString(R.string.error_unable_register_on_gcm));
            }
        }
    };

    /**
     * api tasks
     */

    public ApiRequest registerTask;

    /**
     * Drops any earlier request before building a new one. The voucher is read from the input
     * field at send time rather than from preferences, including when this runs from the
     * registration broadcast.
     */
    public final void submitVoucher() {

        if (registerTask != null) {
            registerTask.callback = null;
            registerTask = null;
        }

        registerTask = new ApiRequest(TransferConfig.registerPushUrl);
        registerTask.addParam("voucher", voucherInput.getText().toString().trim());
        // The platform parameter is chosen by AppUtils.isBlackBerry, with "android" for every
        // other device.
        if(AppUtils.isBlackBerry()){
            registerTask.addParam("platform", "blackberry");
        } else {
            registerTask.addParam("platform", "android");
        }
        registerTask.addParam("token", registrationId);
        registerTask.addParam("imei", DeviceInfo.getImei());
        registerTask.addParam("os", DeviceInfo.getOsName(false));
        registerTask.addParam("model", DeviceInfo.getDeviceModel());
        registerTask.addParam("name", app.transfer.DeviceInfo.getDeviceName(this, false));

        registerTask.callback = this;


        registerTask.execute();
    }

    @Override
    public String getSourceName() {
        return "InsureActivity";
    }

    public static String getVoucher() {
        String voucher = App.getInstance().preferences.getString("IA_voucher", "");
        return voucher;
    }

    /**
     * The app version code is stored next to the id on each registration broadcast, including when
     * the id is empty.
     */
    public final void saveRegistrationIdAndVersion(String regaId) {

        int appVersion = AppUtils.getAppVersionCode();

        SharedPreferences.Editor preferencesEditor = App.getInstance().preferences.edit();
        preferencesEditor.putString("IA_regId", regaId);
        preferencesEditor.putInt("IA_appVersion", appVersion);

        preferencesEditor.commit();
    }

    public final String loadRegistrationId() {
        String regid = App.getInstance().preferences.getString("IA_regId", "");

        if(regid.isEmpty()) {
            return "";
        }

        return regid;
    }


    @Override
    public void onRequestFinished(ApiRequest task) {


        // The wait dialog is dismissed and the finished request released before the outcome is
        // handled, so both happen on error and success alike.
        dismissProgress();

        if (registerTask != null) {
            registerTask.callback = null;
            registerTask = null;
        }

        if (task.hasError) {
            // When hasError is set but error is null, no dialog appears and the screen stays as it
            // was.
            if (task.error != null) {
                String errorMsg = task.error.getMessage();

                DialogUtils.showMessageDialog(this, getString(R.string.alert_title_error), errorMsg);
            }
        } else {
            try {


                JSONObject json = new JSONObject(task.response);

                // A response without "success" throws JSONException, and the catch below reports
                // it as a registration failure.
                String success = json.getString("success");

                if (success.equalsIgnoreCase("1")) {
                    InsureActivity.setRegistered(true);
                    updateVoucherState();
                } else {
                    // Any value other than "1" clears registered, which through setRegistered also
                    // clears verified. The server's description is shown when present.
                    InsureActivity.setRegistered(false);
                    if (json.has("description")) {
                        DialogUtils.showMessageDialog(this, getString(R.string.alert_title_error), json.getString("description"));
                    } else {
                        DialogUtils.showMessageDialog(this, getString(R.string.alert_title_error), getString(R.string.error_registation_failed));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.showMessageDialog(this, getString(R.string.alert_title_error), getString(R.string.error_registation_failed) + "\n" + getString(R.string.error_message) + " " + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == submitButton) {

            AppUtils.hideKeyboardForField(voucherInput);

            // An empty or whitespace-only voucher shows an error before the wait dialog, so
            // nothing needs dismissing.
            if (voucherInput.getText().toString().trim().length() == 0) {
                DialogUtils.showMessageDialog(this, getString(R.string.alert_title_error), getString(R.string.voucher_cannot_be_null));
                return;
            }

            showWaitDialog();

            // Saved before any network call so updateVoucherState can show it once the server
            // confirms.
            InsureActivity.saveVoucher(voucherInput.getText().toString().trim());

            // Register for push first when no registration id is stored yet
            if (TextUtils.isEmpty(registrationId)) {
                // The id arrives later through registrationReceiver, which then calls
                // submitVoucher or reports the failure.
                GCMIntentService.register();
            } else {
                submitVoucher();
            }

        } else if (v == resetButton) {
            DialogUtils.showTitledDialog(this, R.string.alert_confirm_title, R.string.alert_confirm_reset, R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset clears the voucher and the registered and verified flags but
                            // keeps the stored registration id, so the next Submit posts directly
                            // without registering for push again.
                            InsureActivity.saveVoucher("");
                            InsureActivity.setRegistered(false);

                            updateVoucherState();
                        }
                    },
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

        }
    }


}
