/*
 * Signs the user in to the cloud service and routes to the next screen based on whether this phone
 * already has a subscription. onLoginClicked checks the fields and posts an auth request tagged
 * requestType 1, with this activity as callback. onRequestFinished parses the reply and stores the
 * user type, the endpoint base URLs, the subscription list and the login, then uses
 * saveCurrentDevice to find this phone's subscription. It then broadcasts "finish_activity" so
 * listening screens close, opens either the protect-device or the backup/restore screen, and
 * finishes.
 */
package com.zenvira.tellalix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.Endpoints;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.CloudSession;
import app.util.DeviceInfo;
import app.util.DevicePrefs;
import app.util.JsonUtils;
import app.util.SubscriptionStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudLoginActivity extends BaseMenuActivity implements ApiRequest.ApiCallback {
    public EditText usernameEt, passwordEt;

    public TextView statusText;

    public ApiRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);
        setTitle2(getString(R.string.login));
        setupBackButton();

        usernameEt = (EditText) findViewById(R.id.emailEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        statusText = (TextView) findViewById(R.id.status_text);
    }

    /**
     * Compares each subscription's phone_info imei with DeviceInfo.getImei(). The first match
     * stores that subscription's token, plan id, protected storage, active state, expiry and the
     * whole object, and marks the device protected. Entries that fail to parse are skipped. With
     * no match nothing is written, so the protected flag keeps whatever value it had before.
     */
    public final void saveCurrentDevice(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject object = array.getJSONObject(i);

                String phoneInfo = JsonUtils.getStringOrEmpty(object, "phone_info");
                JSONObject info = new JSONObject(phoneInfo);

                String subscriptionIMEI = JsonUtils.getStringOrDefault(info, "imei", "NA");
                String currentIMEI = DeviceInfo.getImei();

                if (subscriptionIMEI.equals(currentIMEI)) {
                    JsonUtils.getLong(object, "id");
                    long planId = JsonUtils.getLong(object, "user_plan_id");
                    String deviceToken = JsonUtils.getStringOrDefault(object, "instance_token", "");

                    DevicePrefs.setDeviceToken(deviceToken);

                    DevicePrefs.setProtected(true);
                    DevicePrefs.setPlanSubId(planId);

                    long protectedStorage = JsonUtils.getLongOrDefault(object, "protected_storage", 0L);
                    DevicePrefs.setUserProtectedStorage(protectedStorage);

                    int active = JsonUtils.getInt(object, "active");
                    String expiration = JsonUtils.getStringOrEmpty(object, "expiration_date");
                    DevicePrefs.setActiveState(active);
                    DevicePrefs.setExpiry(expiration);

                    DevicePrefs.setSubscription(object);
                    // Stops at the first match, so later subscriptions with the same imei are
                    // ignored.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getSourceName() {
        return "CloudLoginActivity";
    }

    @Override
    public void onRequestFinished(ApiRequest r) {
        dismissProgress();
        if (request != null) {
            request.callback = null;
            request = null;
        }
        // Only responses tagged as auth requests are handled; any other tag is ignored once the
        // progress dialog closes.
        if (r.requestType == 1) {
            if (r.hasError) {
                if (r.error != null) {
                    String error = getString(R.string.error_response_failed);
                    statusText.setText(error);
                }
            } else {
                try {
                    JSONObject jobject = new JSONObject(r.response);

                    String success = jobject.getString("success");
                    // Any "success" other than "1" is a rejected login; the server's description
                    // is shown when present.
                    if (success.equalsIgnoreCase("1")) {
                        // AUTH OK
                        String userToken = JsonUtils.getStringOrEmpty(jobject, "user_token");
                        String email = JsonUtils.getStringOrEmpty(jobject, "email");
                        String loginId = JsonUtils.getStringOrEmpty(jobject, "login_id");
                        String userType = JsonUtils.getStringOrEmpty(jobject, "user_type");
                        DevicePrefs.setUserType(userType);

                        String baseUrl = JsonUtils.getStringOrEmpty(jobject, "base_url");
                        Endpoints.setBaseUrl(baseUrl);

                        String baseBackendUrl = JsonUtils.getStringOrEmpty(jobject, "base_url_backend");
                        Endpoints.setBaseBackendUrl(baseBackendUrl);

                        JSONArray subscriptions = JsonUtils.getJsonArray(jobject, "user_subscriptions");

                        // Subscriptions are stored before saveCurrentDevice, and the protected
                        // flag is read only after it, so the next screen is chosen from the
                        // just-updated value.
                        SubscriptionStore.saveSubscriptions(subscriptions);

                        saveCurrentDevice(subscriptions);

                        boolean isDeviceSubscribed = DevicePrefs.isProtected();
                        CloudSession.saveLogin(email, loginId, userToken);

                        // tell screens listening for "finish_activity" to close
                        Intent i = new Intent("finish_activity");
                        // CloudLoginSignupActivity registers for this action and finishes when it
                        // arrives.
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);

                        if (!isDeviceSubscribed) {
                            Intent intent = new Intent(getApplicationContext(), CloudProtectDeviceActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), CloudBackupRestoreActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        if (jobject.has("description")) {
                            String description = jobject.getString("description");
                            statusText.setText(description);
                        } else {
                            statusText.setText(R.string.invalid_email);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    statusText.setText("There is an error, try again");
                }
            }
        }
    }

    /**
     * Both fields must be non-empty after trimming; otherwise a message is shown and no request is
     * sent. The trimmed password is sent through AppUtils.md5Hex rather than as typed, and
     * phone_info carries DeviceInfo.toJson() for this phone.
     */
    public void onLoginClicked(View view) {
        hideKeyboard();

        if (usernameEt.getText().toString().trim().length() == 0 ||
                passwordEt.getText().toString().trim().length() == 0) {
            statusText.setText(R.string.invalid_email_password);
            return;
        }

        view.setEnabled(false);
        statusText.setText("");

        showProgress(getString(R.string.please_wait));

        if (request != null) {
            request.callback = null;
            request = null;
        }
        request = new ApiRequest(Endpoints.getAuthUrl());
        request.addParam("username", usernameEt.getText().toString().trim());
        request.addParam("password", AppUtils.md5Hex(passwordEt.getText().toString().trim()));
        request.addParam("phone_info", DeviceInfo.toJson());
        request.requestType = 1;
        request.callback = this;
        request.execute();

        // The button is re-enabled as soon as execute returns, so it stays disabled only while the
        // request is being set up.
        view.setEnabled(true);
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
    }
}
