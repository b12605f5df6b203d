package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.Endpoints;
import app.model.Options;
import app.util.ApiRequest;
import app.util.DeviceInfo;
import app.util.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Create activity to register account
 */
public class CloudSignupActivity extends Activity
{
    public EditText emailField,usernameField,passwordField;
    public TextView errorText;
    public boolean usernameAutoFilled;
    public ProgressDialog progressDialog;

    public static TextView getErrorText(CloudSignupActivity activity) {
        return activity.errorText;
    }

    /**
     * Check if email valid
     * @param email The email to check
     * @return True if email valid,False otherwise
     */
    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^([\\w\\.\\-]+)@([\\w\\-]+)((\\.(\\w){2,3})+)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    /**
     * Dismiss progress dialog
     */
    public void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Check the text against the allowed characters and length
     * @param p The text to test
     */
    public boolean isValidPassword(String p) {
        // Accepts 6 to 14 characters of lowercase letters, digits, '_' or '.'. "abc_12" matches;
        // "Abc123" (uppercase) and "abc12" (too short) fail.
        Pattern pattern = Pattern.compile("^[a-z0-9_.]{6,14}$");
        Matcher matcher = pattern.matcher(p);
        return matcher.matches();
    }

    /**
     * Show progress dialog
     * @param message The progress message
     */
    public void showProgress(String message) {
        // Any earlier dialog is closed first. The new one is indeterminate and cannot be cancelled
        // by the user.
        dismissProgress();
        progressDialog = ProgressDialog.show(this, "",message, false,false);
    }


    /**
     * Create new account
     * @param view The view clicked
     */
    public void onClick(View view) {
        // Checks run in order and the first failure sets errorText and stops. The password is only
        // checked for being non-empty.
        switch (view.getId()) {
            case R.id.createAccButton: {
                errorText.setText("");
                final String email = emailField.getText().toString();
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                if (TextUtils.isEmpty(email)){
                    errorText.setText(getString(R.string.email_error));
                } else if (!isValidEmail(email)) {
                    errorText.setText(getString(R.string.email_invalid_error));
                } else if (TextUtils.isEmpty(username)) {
                    errorText.setText(getString(R.string.username_required_error));
                } else if (!isValidPassword(username))    {
                    errorText.setText(getString(R.string.username_length_error));
                } else if (TextUtils.isEmpty(password)) {
                    errorText.setText(getString(R.string.password_required_error));
                } else {
                    view.setEnabled(false);
                    showProgress(getString(R.string.please_wait));
                    // create new request
                    ApiRequest request = new ApiRequest(Endpoints.getCreateAccountUrl(), new ApiRequest.ApiCallback() {
                        @Override
                        public void onRequestFinished(ApiRequest response) {
                            dismissProgress();
                            // On a failed request, the message depends on whether the network is
                            // reported enabled.
                            if (response.hasError) {
                                // check network state
                                Options options = DeviceInfo.getNetworkStatus(App.getContext());
                                String errorMessage = null;
                                if (options.enabled) {
                                    errorMessage = getString(R.string.connection_failed_msg);
                                    getErrorText(CloudSignupActivity.this).setText(errorMessage);
                                } else {
                                    errorMessage = getString(R.string.cloud_an_error_occured);
                                    getErrorText(CloudSignupActivity.this).setText(errorMessage);
                                }
                            } else {
                                try {
                                    JSONObject json = new JSONObject(response.response);
                                    String status = json.getString("success");
                                    // "success" is compared as a string. "1" confirms and moves on
                                    // to login; "-3" shows the description in a dialog and keeps
                                    // the form. Any other value shows the description inline.
                                    if (status.equalsIgnoreCase("1")) {
                                        DialogUtils.showOkDialog(CloudSignupActivity.this,"",json.getString("description"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // "finish_activity" is broadcast before the login
                                                // screen is opened and this one finished.
                                                Intent finishActivities = new Intent("finish_activity");
                                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(finishActivities);
                                                startActivity(new Intent(CloudSignupActivity.this,CloudLoginActivity.class));
                                                finish();
                                            }
                                        });
                                    } else if (status.equalsIgnoreCase("-3")) {
                                        DialogUtils.showOkDialog(CloudSignupActivity.this,"",json.getString("description"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    } else {
                                        getErrorText(CloudSignupActivity.this).setText(json.getString("description"));
                                    }
                                } catch (Exception e) {
                                    // malformed response is ignored
                                }
                            }
                        }
                    });
                    request.addParam("email",email);
                    request.addParam("username",username);
                    request.addParam("password",password);
                    // create new account
                    request.requestType = 1;
                    request.execute();
                    view.setEnabled(true);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sigup);
        emailField = (EditText)findViewById(R.id.emailEditText);
        usernameField = (EditText)findViewById(R.id.usernameEditText);
        passwordField = (EditText)findViewById(R.id.passwordEditText);
        errorText = (TextView)findViewById(R.id.errorText);
        // check username completion
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // check if filled already
                    if (!usernameAutoFilled) {
                        final String email = emailField.getText().toString();
                        final String username = usernameField.getText().toString();
                        if (TextUtils.isEmpty(email)) {
                            return;
                        }
                        if (!TextUtils.isEmpty(username)) {
                            return;
                        }
                        if (isValidEmail(email)) {
                            // A valid email holds exactly one "@", so emailParts[0] is the whole
                            // local part.
                            String[] emailParts = email.split("@");
                            // fill username
                            usernameField.setText(emailParts[0]);
                            // flag as set
                            usernameAutoFilled = true;
                        }
                    }
                }
            }
        });
    }
}
