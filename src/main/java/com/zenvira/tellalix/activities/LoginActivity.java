/*
 * Signs the user in by one of three routes and then either returns a result to the caller or opens
 * TargetActivity. The routes are a username and password, a promo code typed into the password
 * field with the username left empty, or an in-app purchase. Every server call goes through the
 * single ApiRequest held in requestTask, and onRequestFinished branches on its requestType of 1, 2
 * or 3. BillingManager is created in onCreate and reports back through onReset when prices are
 * ready, onEvent on failure and onStateChanged after a purchase, which leads to registerPurchase.
 * The login is stored in Prefs, LoginSession or LoginSession2, chosen by the App flags paused,
 * isServiceMode and transferActive.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.android.billingclient.api.SkuDetails;
import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.dialog.MessageDialog;
import app.listeners.StateListener;
import app.transfer.DataCategories;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.BillingManager;
import app.util.BillingStatus;
import app.util.DeviceInfo;
import app.util.DialogUtils2;
import app.util.JsonUtils;
import app.util.LoginSession;
import app.util.LoginSession2;
import app.util.Prefs;
import app.util.PurchaseStore;
import app.util.ViewIconUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ApiRequest.ApiCallback for server replies and as the StateListener passed to
 * BillingManager.
 */
public class LoginActivity
            extends BaseMenuActivity
            implements ApiRequest.ApiCallback, StateListener {

    public EditText passwordField;
    public EditText usernameField;
    public TextView skipText;
    public TextView forgotPasswordText;
    public TextView errorText;
    public RelativeLayout rootLayout;
    public ApiRequest requestTask;
    /**
     * Self reference set in the constructor and used as the dialog context in onEvent.
     */
    public LoginActivity activity;
    /**
     * Product id read once at construction, before onCreate, and used to look up SkuDetails both
     * for the price label and for the purchase flow.
     */
    public String skuId;
    public Button buyButton;
    public BillingManager billingManager;
    /**
     * Sent by registerPurchase as the "code" parameter, or "NA" when it is null or empty.
     */
    public String promoCode = "";
    /**
     * True while the password is shown in clear text; set to false in onCreate and flipped by
     * onPasswordVisibilityChange.
     */
    public boolean passwordVisible;
    public AppCompatImageButton passwordToggleButton;
    /**
     * Holds the single-account warning MessageDialog built in onRequestFinished; the previous
     * instance is handed to AppUtils.createDialog when a new one is made.
     */
    public MessageDialog progressDialog;
    /**
     * First system locale, read in onCreate; its display name is sent as the "lang" parameter of
     * the login and promo requests.
     */
    public Locale locale;

    public LoginActivity()
    {
        activity = this;
        skuId = TransferConfig.getIapProductName();
        new Handler();
    }

    /**
     * Hides the soft keyboard using the window tokens of both input fields; called at the start of
     * onLoginClicked and handleEmptyLogin.
     */
    public final void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    /**
     * Called by BillingManager with a failure status. The wait dialog from initBilling or
     * onBuyClicked is closed first. FAILED_TO_INITIALIZE is only logged, so a billing setup
     * failure just closes the wait dialog; every other status also shows the purchase error.
     */
    @Override
    public void onEvent(BillingStatus e)
    {
	    dismissProgress();
        App.getInstance().permissionStore.log("onPurchasingError => " + e);
        if(e != BillingStatus.FAILED_TO_INITIALIZE)
        {
            DialogUtils2.showOkDialog(activity, "", getString(R.string.purchase_error), true);
        }
    }

    /**
     * Skipped on BlackBerry, which leaves billingManager null; onBuyClicked then reports purchase
     * as unavailable. The wait dialog opened here stays up until BillingManager calls onReset or
     * onEvent.
     */
    public final void initBilling()
    {
        if(!AppUtils.isBlackBerry())
        {
            showWaitDialog();
            billingManager = new BillingManager(this, true, this);
        }
    }

    /**
     * Handles both the skip link (empty code) and a password-only entry, where the password text
     * is treated as a promo code and may still be untrimmed. An empty code returns a skipped
     * result, and any other code is sent to the server by requestPromoLogin, which trims it. While
     * a transfer is active the user must first confirm a warning; confirming clears
     * transferActive, and Cancel changes nothing.
     */
    public final void handleEmptyLogin(String promoCode)
    {
        hideKeyboard();
        errorText.setText("");
        if(App.getInstance().transferActive)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.warning_caps);
            alertDialog.setMessage(getString(R.string.not_logged_in_message));
            alertDialog.setPositiveButton(R.string.continue_without_login, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    App.getInstance().transferActive = false;
                    if(promoCode.length() == 0)
                    {
                        returnResult(true, "", "");
                    } else
                    {
                        requestPromoLogin(promoCode);
                    }
                }

			});
            alertDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	//do nothing
                }
            });
            alertDialog.show();
        } else
        if(promoCode.length() == 0)
        {
            returnResult(true, "", "");
        } else
        {
            requestPromoLogin(promoCode);
        }
    }

    /**
     * Runs when BillingManager reports a completed purchase through onStateChanged. A user already
     * logged in as a TRANSFER-type app-store user goes straight to TargetActivity. Otherwise the
     * device is registered with the server as an in-app user, and the reply comes back as request
     * type 3, whose every branch ends in openTargetActivity(false).
     */
    public final void registerPurchase()
    {
        dismissProgress();
        PurchaseStore.recordPurchase(null);
        App.getInstance().permissionStore.log("In-App Added new purcahse ");
        if(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()) && Prefs.isAppStoreUser())
        {
            openTargetActivity(false);
        }else
        {
            // A purchased login is saved before the request, using the Android id as the name, "0"
            // as the login id and every available category. This way a login already exists if the
            // reply fails to parse, because type 3 then opens TargetActivity without saving. A
            // successful reply overwrites it with the server's login id and user type.
            Prefs.saveLogin(AppUtils.getAndroidId(), "0", DataCategories.getAvailableNames(), true, false, false, false, false, Prefs.UserType.TRANSFER.getValue(), "");
            showProgress(getString(R.string.please_wait));
            App.getInstance().permissionStore.log("In-App trying to register purchase ");
            // Clears the old request's callback so a late reply from it is ignored. The request is
            // only detached here, not cancelled.
            if(requestTask != null)
            {
                requestTask.callback = null;
                requestTask = null;
            }
            requestTask = new ApiRequest(TransferConfig.inappUsersUrl);
            // 3 = in-app user registration request
            requestTask.requestType = 3;
            requestTask.addParam("imei", DeviceInfo.getImei());
            requestTask.addParam("os", DeviceInfo.getOsName(false));
            requestTask.addParam("model", DeviceInfo.getDeviceModel());
            requestTask.addParam("code", AppUtils.nullToEmpty(promoCode).length() > 0 ? promoCode : "NA");
            requestTask.callback = this;
            requestTask.execute(new String[0]);
        }
    }

    /**
     * Used when a promo code comes back as already consumed. It records s as the purchase and
     * saves a purchased login with s as the login id, s1 as the user type and s2 as the token,
     * then opens TargetActivity with the trial flag false.
     */
    public final void registerPromoPurchase(String s, String s1, String s2)
    {
        PurchaseStore.recordPurchase(s);
        Prefs.saveLogin(AppUtils.getAndroidId(), s, DataCategories.getAvailableNames(), true, false, false, false, false, s1, s2);
        openTargetDirectly();
    }

    /**
     * Single callback for all three request kinds. The progress dialog is closed and requestTask
     * is detached before the branch on requestType. A JSONException is only printed for types 1
     * and 2, which leaves the screen as it was; for type 3 it still opens TargetActivity.
     */
    @Override
    public void onRequestFinished(ApiRequest request)
    {
        dismissProgress();
        if(requestTask != null)
        {
            requestTask.callback = null;
            requestTask = null;
        }
        // 1 = login, 2 = promo code, 3 = in-app user registration
        if(request.requestType == 1)
        {
            // Login request failed in transport; when an error object is present, a generic
            // service error is shown and the message is logged.
            if(request.hasError)
            {
                if(request.error != null)
                {
                    String s2 = request.error.getMessage();
                    errorText.setText(R.string.error_calling_service);
                    App.getInstance().permissionStore.log((new StringBuilder()).append("Error in response TAG_REQUEST_LOGIN ").append(s2).toString());
                }
            } else
            if(request.response.equalsIgnoreCase("false"))
            {
                // A body of exactly "false", in any case, means the credentials were rejected.
                errorText.setText(R.string.error_invalid_username_password);
                App.getInstance().permissionStore.log("Error in response TAG_REQUEST_LOGIN Invalid username/password");
            } else
            {
                try
                {
                    App.getInstance().permissionStore.log("TAG_REQUEST_LOGIN Response received");
                    // Any other body is parsed as JSON. A "success" value of "1" accepts the
                    // login; any other value shows the server's "description", or the generic
                    // invalid message when there is none.
                    JSONObject json = new JSONObject(request.response);
                    String responseValue = json.getString("success");
                    if(responseValue.equalsIgnoreCase("1"))
                    {
                        // Insurance accounts are accepted only while App.paused is set. In that
                        // case only the username and login id go to LoginSession, and the caller
                        // gets a non-skipped result; otherwise they are reported as invalid
                        // credentials.
                        if(JsonUtils.getStringOrEmpty(json, "user_type").equalsIgnoreCase("Insurance")){
                            if(App.getInstance().paused)
                            {
                                String userLoginIdValue = json.getString("user_login_id");
                                LoginSession.saveLogin(usernameField.getText().toString(), userLoginIdValue);
                                returnResult(false, "", "");
                            }else{
                                errorText.setText(R.string.error_invalid_username_password);
                            }
                        }else if(App.getInstance().paused)
                        {
                            // Any other user type while paused takes the same short path and never
                            // reads the permission flags below.
                            String userLoginIdValue = json.getString("user_login_id");
                            LoginSession.saveLogin(usernameField.getText().toString(), userLoginIdValue);
                            returnResult(false, "", "");
                        } else
                        {
                            String userLoginIdValue = json.getString("user_login_id");
                            // The JSON keys map to differently named locals: internet_use to
                            // single_app, show_warning to suppress_dialog and is_limited to
                            // calc_cat_space. getBoolean throws JSONException when a key is
                            // missing or not boolean, so the catch below is reached and nothing is
                            // saved.
                            boolean single_app = json.getBoolean("internet_use");
                            boolean suppress_dialog = json.getBoolean("show_warning");
                            boolean calc_cat_space = json.getBoolean("is_limited");
                            boolean dontCalculateSpace = json.getBoolean("dont_calculate_space");
                            // toList may yield null, hence the null check in the loop condition.
                            // Only names also present in DataCategories.getAvailableNames are
                            // kept; for example, a server list [a, b, x] against available [a, b,
                            // c] gives [a, b].
                            ArrayList cap_list = JsonUtils.toList(json.getJSONArray("cap_list"));
                            ArrayList<String> availableCategories = DataCategories.getAvailableNames();
                            ArrayList<String> filteredCapList = new ArrayList<>();
                            for(int i = 0; cap_list != null && i < cap_list.size(); i++)
                                if(availableCategories.contains(cap_list.get(i)))
                                    filteredCapList.add((String)cap_list.get(i));

                            // In service mode the full login goes to Prefs, is_limited also
                            // records a purchase under the login id, the user type defaults to
                            // TRANSFER when empty, and the token defaults to "". Outside service
                            // mode only the name, the id and three flags go to LoginSession2.
                            if(App.getInstance().isServiceMode)
                                {
                                if (calc_cat_space) {
                                    PurchaseStore.recordPurchase(userLoginIdValue);
                                }
                                String userType = JsonUtils.getStringOrEmpty(json, "user_type");
                                if(AppUtils.nullToEmpty(userType).length() == 0)
                                    userType = Prefs.UserType.TRANSFER.getValue();
                                String token = JsonUtils.getStringOrEmpty(json, "token");
                                if(token == null)
                                    token = "";
                                Prefs.saveLogin(usernameField.getText().toString(), userLoginIdValue, filteredCapList, false, calc_cat_space, single_app, suppress_dialog, dontCalculateSpace, userType, token);
                            } else
                            {
                                LoginSession2.saveLogin(usernameField.getText().toString(), userLoginIdValue, single_app, suppress_dialog, dontCalculateSpace);
                            }
                            // Without an active transfer the caller just gets a non-skipped
                            // result. During a transfer there are three cases. If internet_use and
                            // show_warning are both true, a yes/no warning appears: yes starts
                            // TargetActivity or SourceActivity by mode, and no only finishes. If
                            // only internet_use is true, the result is returned. If internet_use
                            // is false, a single-account warning appears whose OK undoes the login
                            // just saved.
                            if(App.getInstance().transferActive)
                            {
                                if(single_app)
                                {
                                    if(suppress_dialog)
                                    {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                                        alertDialog.setTitle(R.string.dongle_warning_title);
                                        alertDialog.setMessage(getString(R.string.dongle_warning));
                                        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) 
                                            {
                                            	startActivity(new Intent(App.getContext(), App.getInstance().isServiceMode ? TargetActivity.class : SourceActivity.class ));
                                				finish();
                                            }
                                        });
                                        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) 
                                            {
                                                finish();
                                            }
                                        });
                                    
                                        alertDialog.show();
                                    } else
                                    {
                                        returnResult(false, "", "");
                                    }
                                } else
                                {
                                    progressDialog = AppUtils.createDialog(this, progressDialog);
                                    progressDialog.applyTextColor(true);
                                    progressDialog.setTitle(R.string.warning_caps);
                                    progressDialog.setMessage(R.string.single_account_login_message);
                                    progressDialog.setPositiveButton(R.string.ok, new View.OnClickListener() 
                                    {
                                        @Override
                                        public void onClick(View v) 
                                        {
                                            progressDialog.dismiss();
                                            if(App.getInstance().isServiceMode)
                                            {
                                                Prefs.logout();
                                            } else
                                            {
                                                LoginSession2.logout();
                                            }
                                            // 0 is RESULT_CANCELED, so the caller sees the login
                                            // as not completed even though the server accepted it.
                                            setResult(0, null);
                                            finish();
                                        }
                                    });
                                    progressDialog.show();
                                }
                            } else
                            {
                                returnResult(false, "", "");
                            }
                        }
                    } else
                    if(json.has("description"))
                    {
                        // The server's own failure text is preferred over the generic message when
                        // it sends one.
                        errorText.setText(json.getString("description"));
                    } else
                    {
                        errorText.setText(R.string.error_invalid_username_password);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        if(request.requestType == 2)
        {
            // Promo-code reply. A transport error shows an error dialog, and a "false" body or a
            // success value other than "1" shows the invalid-code warning.
            if(request.hasError)
            {
                if(request.error != null)
                {
                    DialogUtils2.showErrorDialog(this, request.error, false);
                    App.getInstance().permissionStore.log((new StringBuilder()).append("Error in response TAG_REQUEST_GET_PROMO ").append(request.error).toString());
                }
            } else
            if(request.response.equalsIgnoreCase("false"))
            {
                DialogUtils2.showOkDialog(this, getString(R.string.warning_caps), getString(R.string.invalid_promocode_message), true);
                App.getInstance().permissionStore.log("Error in response TAG_REQUEST_GET_PROMO invalid promo code ");
            } else
            {
                try
                {
                    App.getInstance().permissionStore.log("TAG_REQUEST_GET_PROMO Response received");
                    JSONObject json = new JSONObject(request.response);
                    String responseValue = json.getString("success");
                    if(responseValue.equalsIgnoreCase("1"))
                    {
                        // iap_id is the product id tied to the code, and this local shadows the
                        // promoCode field. A "consumed" value of "true" passes the login id, the
                        // user type (TRANSFER when empty) and the token to registerPromoPurchase.
                        // Otherwise the caller gets a skipped result carrying iap_id and the code.
                        String promoCode = json.getString("iap_id");
                        String status = json.getString("consumed");
                        if(status != null && status.equalsIgnoreCase("true"))
                        {
                            String userLoginIdValue = json.getString("user_login_id");
                            String userType = JsonUtils.getStringOrEmpty(json, "user_type");
                            if(AppUtils.nullToEmpty(userType).length() == 0)
                                userType = Prefs.UserType.TRANSFER.getValue();
                            String token = JsonUtils.getStringOrEmpty(json, "token");
                            if(token == null)
                                token = "";
                            registerPromoPurchase(userLoginIdValue, userType, token);
                        } else
                        {
                            // The trimmed password-field text is passed as PromoCode because that
                            // is where the user typed the code when the username was empty.
                            returnResult(true, promoCode, passwordField.getText().toString().trim());
                        }
                    } else
                    {
                        DialogUtils2.showOkDialog(this, getString(R.string.warning_caps), getString(R.string.invalid_promocode_message), true);
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        } else
        if(request.requestType == 3)
            try
            {
                // In-app registration reply. Only a "success" value of "1" first replaces the
                // purchased login saved in registerPurchase with the server's login id and user
                // type, defaulting to TRANSFER. Every outcome, including a parse failure, then
                // opens TargetActivity without the trial flag.
                JSONObject json = new JSONObject(request.response);
                String responseValue = json.getString("success");
                if(responseValue.equalsIgnoreCase("1"))
                {
                    String s4 = json.getString("user_login_id");
                    String userType = JsonUtils.getStringOrEmpty(json, "user_type");
                    if(AppUtils.nullToEmpty(userType).length() == 0)
                        userType = Prefs.UserType.TRANSFER.getValue();
                    Prefs.saveLogin(AppUtils.getAndroidId(), s4, DataCategories.getAvailableNames(), true, false, false, false, false, userType, "");
                    openTargetActivity(false);
                } else
                {
                    openTargetActivity(false);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                openTargetActivity(false);
            }
        
    }

    /**
     * Called by BillingManager once billing is ready. It closes the wait dialog from initBilling
     * and, when details for skuId are known, sets the buy button to the buy_now text followed by
     * the price in parentheses.
     */
    @Override
    public void onReset()
    {
        App.getInstance().permissionStore.log("onBillingInitialized ");
	    dismissProgress();
        SkuDetails details = billingManager.getSkuDetails(skuId);
        if(details != null) {
            String price = details.getPrice();
            buyButton.setText(getString(R.string.buy_now) + " ("+price+")");
        }
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
    }

    /**
     * Without a billing manager, which happens on BlackBerry, an error dialog says purchase is
     * unavailable. Otherwise a wait dialog is shown and the purchase flow starts; the outcome
     * returns through onStateChanged or onEvent.
     */
    public void onBuyClicked(View v)
    {
        if(billingManager == null || AppUtils.isBlackBerry())
        {
            DialogUtils2.showErrorDialog(this, new Error(getString(R.string.purchase_not_available)), false);
            return;
        }
        showProgress(getString(R.string.please_wait));
        App.getInstance().permissionStore.log("Trying to purchase Google Play Store ...");
        SkuDetails details = billingManager.getSkuDetails(skuId);
        billingManager.launchPurchaseFlow(this, details);
    }

    /**
     * Shows a notice only while PurchaseStore.isPurchaseStale is false. The message is
     * free_account_message1, then the number 2, then free_account_message2, and both buttons only
     * close it.
     */
    public void onContinueClicked(View v) {
        if(!PurchaseStore.isPurchaseStale()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.dialog_captcha_title);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.free_account_message1)+" "+2+" "+getString(R.string.free_account_message2));
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            alertDialog.setNeutralButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });

            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_view);
        // Reads the system configuration rather than the app's resources, so the device's first
        // preferred locale is used.
        locale = androidx.core.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        skipText = (TextView)findViewById(R.id.skip_text);
        rootLayout = (RelativeLayout)findViewById(R.id.root_container);
        usernameField = (EditText)findViewById(R.id.username_field);
        passwordField = (EditText)findViewById(R.id.password_field);
        passwordVisible = false;
        forgotPasswordText = (TextView)findViewById(R.id.forgot_password_text);
        // OR-ing in the underline flag keeps any paint flags already set on the text.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        errorText = (TextView)findViewById(R.id.error_text);

        buyButton = (Button)findViewById(R.id.buy_button);

        passwordToggleButton = findViewById(R.id.password_toggle_icon);
        passwordToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordVisibilityChange(v);
            }
        });
        // Any editor action on the password field submits the login; returning false leaves the
        // event unconsumed.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onLoginClicked(null);
                return false;
            }
        });
        // A BOOLCanSkip extra of false hides the skip link; a missing extra defaults to true and
        // leaves it visible.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && !bundle.getBoolean("BOOLCanSkip", true) && skipText != null)
            skipText.setVisibility(View.INVISIBLE);

        ViewIconUtils.setDefaultBackground(rootLayout);
        // Started after buyButton is bound, because onReset writes the price into it.
        initBilling();
    }

    /**
     * Detaches any pending request so its reply cannot reach the views of a destroyed activity,
     * and disconnects billing before the base teardown.
     */
    @Override
    public void onDestroy()
    {	
	    dismissProgress();
        if(requestTask != null)
        {
            requestTask.callback = null;
            requestTask = null;
        }
        if(billingManager != null)
        {
            billingManager.disconnect();
            billingManager = null;
        }
        super.onDestroy();
    }

    /**
     * Decides by the trimmed input. An empty username with a non-empty password treats the
     * password as a promo code and passes it untrimmed. Any other empty field shows a validation
     * error. Both filled starts request type 1. Example: username "" and password " AB12 " reach
     * handleEmptyLogin as " AB12 ", and requestPromoLogin later sends "AB12".
     */
    public void onLoginClicked(View v) {
        hideKeyboard();
        if(usernameField.getText().toString().trim().length() == 0 && passwordField.getText().toString().trim().length() != 0) {
            handleEmptyLogin(passwordField.getText().toString());
            return;
        }
        if(usernameField.getText().toString().trim().length() == 0 || passwordField.getText().toString().trim().length() == 0) {
            errorText.setText(R.string.error_signup_no_name_email);
            return;
        }
        errorText.setText("");
        showProgress(getString(R.string.please_wait));
        String username=usernameField.getText().toString().trim();
        App.getInstance().permissionStore.log((new StringBuilder()).append("Trying to login... with user : ").append(username).toString());
        if(requestTask != null)
        {
            requestTask.callback = null;
            requestTask = null;
        }
        requestTask = new ApiRequest(TransferConfig.authPhpUrl);
        requestTask.addParam("username", usernameField.getText().toString().trim());
        // The password is sent as AppUtils.md5Hex of the trimmed text, not as typed.
        requestTask.addParam("password",  AppUtils.md5Hex(passwordField.getText().toString().trim()));
        requestTask.addParam("imei", DeviceInfo.getImei());
        requestTask.addParam("os", DeviceInfo.getOsName(false));
        requestTask.addParam("model", DeviceInfo.getDeviceModel());
        requestTask.addParam("version", "1");
        // "0" in service mode and "1" otherwise.
        requestTask.addParam("is_source", App.getInstance().isServiceMode ? "0" : "1");
        requestTask.addParam("lang", ""+locale.getDisplayName());
        // 1 = login request
        requestTask.requestType = 1;
        requestTask.callback = this;
        requestTask.execute(new String[0]);
    }

    /**
     * Switches between clear and masked display, swaps the eye icon to match, and puts the cursor
     * back at the end of the text.
     */
    public void onPasswordVisibilityChange(View v){
        passwordField.getInputType();
        if(!passwordVisible){
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleButton.setImageResource(R.drawable.ic_visibility_24dp);
            passwordVisible = true;
        }else{
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleButton.setImageResource(R.drawable.ic_visibility_off_24dp);
            passwordVisible = false;
        }
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Same as a login with no code: a skipped result, preceded by a warning when a transfer is
     * active.
     */
    public void onSkipLoginClicked(View v) {
        handleEmptyLogin("");
    }

    @Override
    public void showProgress(String msg) {
        super.showProgress(msg);
    }

    /**
     * Called by BillingManager after a purchase; proState is ignored and registration always runs.
     */
    @Override
	public void onStateChanged(boolean proState) {
        registerPurchase();
    }

    @Override
	public String getSourceName() {
		return "LoginActivity";
	}

    /**
     * Sends the trimmed code together with device details; "os" is "blackberry" or "android", and
     * the reply is handled as request type 2.
     */
    public final void requestPromoLogin(String promoCode)
    {
        showProgress(getString(R.string.please_wait));
        App.getInstance().permissionStore.log("Trying to login with Promo Code ... ");
        if(requestTask != null)
        {
            requestTask.callback = null;
            requestTask = null;
        }
        requestTask = new ApiRequest(TransferConfig.productIdUrl);
        requestTask.addParam("code", promoCode.trim());
        requestTask.addParam("os", AppUtils.isBlackBerry() ? "blackberry" : "android");
        requestTask.addParam("imei", DeviceInfo.getImei());
        requestTask.addParam("model", DeviceInfo.getDeviceModel());
        requestTask.addParam("lang", ""+locale.getDisplayName());
        // 2 = promo code request
        requestTask.requestType = 2;
        requestTask.callback = this;
        requestTask.execute(new String[0]);
    }

    /**
     * Opens TargetActivity with EXTRA_AS_TRIAL_BOOL set to canOpenSource and closes this screen;
     * every call here passes false.
     */
    public final void openTargetActivity(boolean canOpenSource)
    {
        Intent targetIntent = new Intent(this, TargetActivity.class);
        targetIntent.putExtra("EXTRA_AS_TRIAL_BOOL", canOpenSource);
        startActivity(targetIntent);
        finish();
    }

    /**
     * Finishes with RESULT_OK and three extras. A normal login passes (false, "", ""), skipping
     * passes (true, "", ""), and an unconsumed promo passes (true, iap_id, code).
     */
    public final void returnResult(boolean skipped, String promoCode, String promoPassword)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("BOOLSkipped", skipped);
        resultIntent.putExtra("IAP_ID", promoCode);
        resultIntent.putExtra("PromoCode", promoPassword);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Same outcome as openTargetActivity(false): TargetActivity opens with the trial flag false
     * and this screen finishes.
     */
    public final void openTargetDirectly()
    {
        Intent targetIntent = new Intent(this, TargetActivity.class);
        targetIntent.putExtra("EXTRA_AS_TRIAL_BOOL", false);
        startActivity(targetIntent);
        finish();
    }
}
