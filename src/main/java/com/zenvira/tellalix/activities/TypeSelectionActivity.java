/*
 * Runs the screen where the user picks the receive role (server button) or the send role (client
 * button), and shows ads, a tap-target tutorial, permission prompts and an exit prompt around that
 * choice. A click goes through onServerClicked or onClientClicked, which check permissions,
 * location, SIM, mobile data or network, then through proceedToConnection and finally
 * routeToNextScreen, which starts the next activity. A login that is needed goes through
 * LoginActivity with request code 212, and onActivityResult sends the user back into
 * routeToNextScreen. The App singleton flags (isServiceMode, transferActive, syncing, paused,
 * connectionMode) are shared with the rest of the app and read on every step. The currentDialog
 * slot is handed back to AppUtils.createDialog each time a new prompt is built.
 */
package com.zenvira.tellalix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.dialog.MessageDialog;
import app.dialog.NativeAdDialog;
import app.logging.AdAnalytics;
import lib.core.main.model.ConnectionMode;
import app.transfer.DataCategories;
import app.ui.DrawerActivity;
import app.util.AdContainerHelper;
import app.util.ApiRequest;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.BuildFlags;
import app.util.FontUtils;
import app.util.InternetCheckTask;
import app.util.JsonUtils;
import app.util.LoginSession;
import app.util.LoginSession2;
import app.util.PermissionUtils;
import app.util.Prefs;
import app.util.ResultListener;
import app.util.SnackbarUtils;
import app.util.WifiHelper;
import ads.mediation.AdManager;
import ads.mediation.AdRequestCallback;
import ads.mediation.InitStatusBroadcaster;
import ads.mediation.NativeAdCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives every callback itself: API request completion (onRequestFinished), the
 * internet check result (onResult), view clicks, tutorial sequence events, native ad results and
 * ad request loads.
 */
public class TypeSelectionActivity extends DrawerActivity implements ApiRequest.ApiCallback, ResultListener, View.OnClickListener, TapTargetSequence.Listener, NativeAdCallback, AdRequestCallback {

    /**
     * The three featurePanel views are visible until Continue is pressed. After that the two
     * returningPanel views replace them; see updateFirstRunLayout.
     */
    public LinearLayout featurePanelOne;
    public LinearLayout returningPanelTwo;
    public LinearLayout adContainer;
    /**
     * Non-null only while waiting for the ad SDK init broadcast. loadAdOverlay and onDestroy clear
     * it after unregistering initReceiver.
     */
    public InitStatusBroadcaster broadcastRegistration;
    /**
     * Records which button led to the location permission request (true means client), so the 1122
     * result can replay that same click.
     */
    public boolean pendingClientSelected;
    public NativeAdDialog infoDialog;
    public AppCompatTextView privacyTextView;
    public TapTargetSequence tapTargetSequence;
    /**
     * tutorialRunning is true while the tap-target sequence is on screen. tutorialReady is set
     * only in the returning-user layout, and startTutorial refuses to start without it.
     */
    public boolean tutorialRunning;
    public boolean tutorialReady;
    public Handler handler;
    public AppCompatButton serverButton;
    public AppCompatButton clientButton;
    public AppCompatButton continueButton;
    /**
     * Single dialog slot reused by every prompt on this screen. Each builder passes the previous
     * value into AppUtils.createDialog.
     */
    public MessageDialog currentDialog;
    public CheckBox optionCheckBox;
    public CheckBox rememberCheckBox;
    public LinearLayout featurePanelTwo;
    public LinearLayout featurePanelThree;
    public LinearLayout returningPanelOne;

    /**
     * Set to false again in initViews, so the pending-actions prompt in checkInstalledApps runs at
     * most once per created activity.
     */
    public boolean installedCheckDone = false;
    /**
     * Set before this screen starts another activity, so repeated taps do not launch twice.
     * Cleared in onResume and onActivityResult.
     */
    public boolean navigatingAway = false;
    /**
     * Set when a back press shows an interstitial. onResume then shows the exit dialog and clears
     * it. onStayClicked also clears it, so a later back press can show another interstitial.
     */
    public boolean exitAdShown = false;

    /**
     * Listens for the ad SDK init result. A true "initialize-status" loads the banner. A false
     * status calls initialize again, and the receiver stays registered to hear the next attempt.
     */
    public BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast whose action InitStatusBroadcaster does not recognise as an
            // init action.
            if (intent != null && InitStatusBroadcaster.isInitAction(intent.getAction())) {
                boolean ready = intent.getBooleanExtra("initialize-status", false);
                if (ready) {
                    onAdsInitialized(TypeSelectionActivity.this);
                } else {
                    AdManager.getInstance().initialize(TypeSelectionActivity.this);
                }
            }
        }
    };


    private void onNoSimDismissed(View view) {
        dismissDialog();
    }

    /**
     * Opens this app's system settings page, used when location permission can no longer be
     * requested from inside the app.
     */
    private void openAppSettingsClicked(View view) {
        AppUtils.openAppSettings(this, getPackageName());
        AppUtils.dismissDialog(currentDialog);
    }

    /**
     * Positive answer of the exit dialog: closes the dialog and finishes the activity.
     */
    private void onExitConfirmed(View view) {
        AppUtils.dismissDialog(currentDialog);
        finish();
    }

    private void onStayClicked(View view) {
        exitAdShown = false;
        AppUtils.dismissDialog(currentDialog);
    }

    private void onRetryClicked(View view) {
        dismissDialog();
        AppUtils.openLocationSettings(this);
    }

    /**
     * Sends the user to AskPendingCTActivity to handle the items counted by checkInstalledApps.
     */
    private void onPendingClicked(View view) {
        dismissDialog();
        startActivity(new Intent(App.getContext(), AskPendingCTActivity.class));
    }

    /**
     * Stores permissionAlertShown, so showPermissionAlert returns early from then on.
     */
    private void onPermissionAlertDismissed(AlertDialog dialog, View view) {
        dialog.dismiss();
        AppPrefs.getInstance().put("permissionAlertShown", Boolean.TRUE);
    }

    private void onOkClicked(View view) {
        dismissDialog();
    }

    private void onMobileDataDismissed(View view) {
        dismissDialog();
    }


    /**
     * Picks the next screen from App state. A paused app goes to NetworkSelectionActivity. Service
     * mode goes to TargetActivity or LoginActivity. Any other case goes to SourceActivity. parent
     * may be null; when it is set, its navigatingAway flag is raised before leaving. i_context
     * must be an Activity on the login path, because it is cast to start an activity for a result.
     */
    public static void routeToNextScreen(Context i_context, boolean hasActiveTransfer,
                                         String iapKey, String promoCode,
                                         TypeSelectionActivity parent) {

        // The paused state overrides every other flag and ignores the login and promo arguments.
        if (App.getInstance().paused) {
            if (parent != null) parent.navigatingAway = true;
            i_context.startActivity(new Intent(i_context, NetworkSelectionActivity.class));
            return;
        }

        // Receiver mode - service mode active
        if (App.getInstance().isServiceMode) {

            // Entered for an active transfer or an app-store user. Inside it, transferActive
            // decides whether the user must first agree to use local Wi-Fi.
            if (hasActiveTransfer || Prefs.isAppStoreUser()) {
                if (App.getInstance().transferActive) {
                    MessageDialog warningDialog = new MessageDialog(i_context);
                    warningDialog.applyTextColor(true);
                    warningDialog.setTitle(R.string.error);
                    warningDialog.setMessage(R.string.internet_not_available_for_appstore_users);
                    // Accepting clears transferActive and re-enters with hasActiveTransfer true.
                    // The second pass therefore skips this dialog and reaches the login-type
                    // check. Example: transferActive true, not logged in, so the dialog appears;
                    // tapping the button re-enters with transferActive false and lands on
                    // LoginActivity.
                    warningDialog.setPositiveButton(R.string.use_local_wifi, view -> {
                        AppUtils.dismissDialog(warningDialog);
                        App.getInstance().transferActive = false;
                        routeToNextScreen(i_context, true, iapKey, promoCode, parent);
                    });
                    warningDialog.setNegativeButton(R.string.cancel, null);
                    warningDialog.show();

                } else if (Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue())) {
                    // Already logged in as transfer type
                    if (parent != null) parent.navigatingAway = true;

                    // Syncing, or any mode other than hotspot, forces LOCAL_WIFI. With hotspot
                    // mode and no syncing, the hotspot must already be on, or the method returns
                    // without starting anything.
                    if (App.getInstance().syncing || App.getInstance().connectionMode != ConnectionMode.WIFI_HOTSPOT)
                        App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
                    else if (!WifiHelper.isHotspotOn(i_context)) return;

                    i_context.startActivity(new Intent(i_context, TargetActivity.class));

                } else {
                    if (parent != null) parent.navigatingAway = true;
                    // Login result comes back to onActivityResult with code 212, which calls this
                    // method again.
                    Intent loginIntent = new Intent(i_context, LoginActivity.class);
                    ((Activity) i_context).startActivityForResult(loginIntent, 212);
                }

            } else {
                if (parent != null) parent.navigatingAway = true;

                // Same rule as above, written the other way round: hotspot mode without syncing
                // needs the hotspot on; everything else becomes LOCAL_WIFI.
                if (!App.getInstance().syncing && App.getInstance().connectionMode == ConnectionMode.WIFI_HOTSPOT) {
                    if (!WifiHelper.isHotspotOn(i_context)) return;
                } else {
                    App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
                }

                // Logs Wifi or Hotspot depending on syncing or transferActive, then always logs
                // the receive press as well.
                if (App.getInstance().syncing || App.getInstance().transferActive)
                    AdAnalytics.logEvent("Wifi_Button_Press");
                else
                    AdAnalytics.logEvent("Hotspot_Button_Press");

                AdAnalytics.logEvent("Receive_Button_Press");
                i_context.startActivity(new Intent(i_context, TargetActivity.class));
            }

        } else {
            // Send mode
            if (parent != null) parent.navigatingAway = true;
            AdAnalytics.logEvent("Send_Button_Press");
            i_context.startActivity(new Intent(i_context, SourceActivity.class));
        }
    }


    /**
     * Result of the InternetCheckTask started by executeNetworkTask. On success, transferActive
     * chooses login (code 212) or starting the hotspot; on failure, a no-internet error is shown.
     */
    @Override
    public void onResult(boolean success) {
        dismissProgress();
        if (success) {
            if (App.getInstance().transferActive) {
                navigatingAway = true;
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, 212);
            } else {
                startHotspotFlow();
            }
        } else {
            currentDialog = newDialog();
            currentDialog.setTitle(R.string.error);
            currentDialog.setMessage(R.string.internet_not_available);
            currentDialog.applyTextColor(true);
            currentDialog.setPositiveButton(R.string.ok, null);
            currentDialog.show();
        }
    }

    /**
     * Handles the auto-login response (requestType 11). Only a parseable JSON body with success
     * "1" (case-insensitive) counts as a login. Request errors, other request types, missing keys
     * or bad JSON all leave loginSuccess false and end in the error dialog.
     */
    @Override
    public void onRequestFinished(ApiRequest request) {
        dismissProgress();
        boolean loginSuccess = false;

        if (request.hasError) {
            if (request.error != null) AppLog.logDebug(request.error.getMessage());
        } else {
            Log.v("autoLogin", "mRequest.response = " + request.response);
            if (request.requestType == 11) {
                try {
                    Log.v("auto_login", "data = " + request.response);
                    JSONObject response = new JSONObject(request.response);

                    if (response.getString("success").equalsIgnoreCase("1")) {
                        String loginId = response.getString("user_login_id");
                        boolean internetUse = response.getBoolean("internet_use");
                        boolean showWarning = response.getBoolean("show_warning");
                        boolean isLimited = response.getBoolean("is_limited");
                        boolean dontCalculateSpace = response.getBoolean("dont_calculate_space");

                        // noinspection unchecked
                        ArrayList<String> capList = (ArrayList<String>) JsonUtils.toList(response.getJSONArray("cap_list"));
                        // Keeps only the server's categories that also appear locally, in server
                        // order, with duplicates kept. Example: server ["a","b","b"] and local
                        // ["b","c"] give ["b","b"]. A null list gives an empty one.
                        ArrayList<String> filteredCaps = DataCategories.getAvailableNames();
                        ArrayList<String> capabilities = new ArrayList<>();
                        for (int i = 0; capList != null && i < capList.size(); i++) {
                            if (filteredCaps.contains(capList.get(i))) {
                                capabilities.add(capList.get(i));
                            }
                        }

                        // A missing or empty user_type falls back to the transfer type.
                        String userType = JsonUtils.getStringOrEmpty(response, "user_type");
                        userType = AppUtils.nullToEmpty(userType).length() == 0 ? Prefs.UserType.TRANSFER.getValue() : userType;

                        String token = JsonUtils.getStringOrEmpty(response, "token");
                        if (token == null) token = "";

                        // in_app_user is optional; when it is absent, the flag is false instead of
                        // throwing.
                        boolean allowInAppCommf = response.has("in_app_user") && response.getBoolean("in_app_user");
                        Prefs.saveLogin("auto", loginId, capabilities, allowInAppCommf, isLimited, internetUse, showWarning, dontCalculateSpace, userType, token);
                        loginSuccess = true;
                    }
                } catch (JSONException ignored) {
                }
            }
        }

        // serverButton was disabled in onServerClicked, so it is enabled again 1000 ms after the
        // error is shown.
        if (!loginSuccess) {
            currentDialog = AppUtils.createDialog(this, currentDialog);
            currentDialog.applyTextColor(true);
            currentDialog.setTitle(R.string.error);
            currentDialog.setMessageText(getString(R.string.an_error_occurred_try_again));
            currentDialog.setPositiveButton(R.string.ok, null);
            currentDialog.show();

            serverButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serverButton.setEnabled(true);
                }
            }, 1000);
        } else {
            // Syncing goes straight to the connection step; otherwise mobile data must be on
            // before the hotspot flow starts.
            if (App.getInstance().syncing)
                proceedToConnection();
            else
                checkMobileDataThenProceed();
        }
    }

    /**
     * Handles two requests: 123, the write-settings screen, and 212, LoginActivity. navigatingAway
     * is cleared first so the buttons respond again after returning.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        navigatingAway = false;
        // On Android M and later, leaving write-settings without the grant finishes this screen.
        // With the grant, the runtime permission prompt follows.
        if (reqCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    finish();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestAskPermissions();
                    }
                }
            }
        }

        boolean isServiceMode = App.getInstance().isServiceMode;
        // A successful login result carries BOOLSkipped, IAP_ID and PromoCode, which are passed on
        // to routeToNextScreen.
        if (resultCode == RESULT_OK && reqCode == 212) {
            boolean userSkipped = data.getBooleanExtra("BOOLSkipped", false);
            String iapKey = data.getStringExtra("IAP_ID");
            String promoCode = data.getStringExtra("PromoCode");

            // In the paused state, the user moves on only if LoginSession reports a login;
            // otherwise nothing happens.
            if (App.getInstance().paused) {
                if (LoginSession.isLoggedIn())
                    routeToNextScreen(this, userSkipped, iapKey, promoCode, this);

            } else if (userSkipped || !App.getInstance().isServiceMode || Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue())) {
                // Moves on when login was skipped, in send mode, or when the stored login is
                // transfer-type.
                routeToNextScreen(this, userSkipped, iapKey, promoCode, this);

            } else {
                // A service-mode login of another type is refused with a not-authorized message.
                currentDialog = newDialog();
                currentDialog.setTitle(R.string.app_name);
                currentDialog.setMessage(R.string.not_authorized_for_tranfer);
                currentDialog.applyTextColor(true);
                currentDialog.setPositiveButton(R.string.ok, null);
                currentDialog.show();
            }
        }
    }

    /**
     * While the tutorial is showing, back cancels the tap-target sequence instead of leaving. The
     * flag is cleared first, so cancelTutorial, reached from onSequenceCanceled, does not rebuild
     * the sequence.
     */
    @Override
    public void onBackPressed() {
        if (tutorialRunning) {
            tutorialRunning = false;
            TapTargetSequence sequence = tapTargetSequence;
            if (sequence != null) {
                sequence.cancel();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Dispatches by view identity. helpIcon is inherited from DrawerActivity and starts the
     * tutorial.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v == helpIcon) {
                startTutorial();

            } else if (v == continueButton) {
                onContinueClicked(continueButton);

            } else if (v == serverButton) {
                onServerClicked(serverButton);

            } else if (v == clientButton) {
                onClientClicked(clientButton);
            }
        }
    }

    /**
     * Storing false under startAPPFirstTime switches updateFirstRunLayout to the returning-user
     * branch: help icon, returning panels and a tutorial that can start.
     */
    public void onContinueClicked(View v) {
        AppPrefs.getInstance().put("startAPPFirstTime", Boolean.FALSE);
        updateFirstRunLayout();
    }

    /**
     * Send role. The button is disabled during the call and enabled again at its end. Unless
     * syncing, the hotspot is switched off both through reflection and through WifiHelper before
     * routing.
     */
    public void onClientClicked(View v) {
        if (navigatingAway) {
            return;
        }

        // In test builds this stores a fixed LoginSession2 login before any checks.
        logSessionStart(false);
        App.getInstance().isServiceMode = false;

        if (!App.getInstance().isConnected()) {
            App.getInstance().resetTransfer();
        }

        // In test builds the remember checkbox decides transferActive.
        if (BuildFlags.isTestMode()) {
            if (rememberCheckBox != null) {
                App.getInstance().transferActive = rememberCheckBox.isChecked();
            }

        }
        AppUtils.setViewEnabled(v, false);
        if (!App.getInstance().syncing) {
            setHotspotEnabled(false);
            WifiHelper.turnOffHotspot(this);
        }

        // A paused app goes to InsureActivity instead of the normal routing.
        if (App.getInstance().paused) {
            navigatingAway = true;
            startActivity(new Intent(App.getContext(), InsureActivity.class));

        } else if (!App.getInstance().transferActive || LoginSession2.isLoggedIn() || Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue())) {
            // This branch also covers a transfer-type Prefs login without a LoginSession2 login.
            // That login is copied into LoginSession2 so both sessions agree before routing.
            if (App.getInstance().transferActive && !LoginSession2.isLoggedIn() && Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()))
                LoginSession2.saveLogin(Prefs.getUsername(), Prefs.getLoginId(), Prefs.isInternetUsed(), Prefs.shouldShowInternetWarning(), Prefs.isLimited());

            routeToNextScreen(this, false, "", "", this);

        } else if (LoginSession2.isLoggedIn() || !App.getInstance().transferActive) {
            routeToNextScreen(this, false, "", "", this);

        } else {
            // Reached with transferActive set and no login in either session: LoginActivity opens
            // without a skip option, and the result returns as code 212.
            navigatingAway = true;

            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("BOOLCanSkip", false);
            startActivityForResult(loginIntent, 212);
        }
        AppUtils.setViewEnabled(v, true);
    }

    /**
     * setContentView must come before initViews, because initViews looks up every view. The option
     * checkbox is hidden before showTutorialSequence, which adds a target for it only when it is
     * visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type_selection);
        initViews();

        if (!App.getInstance().transferActive) {
            optionCheckBox.setVisibility(View.GONE);
        }

        setupAdContainer();
        showTutorialSequence();
        AdAnalytics.logEvent("Dashboard_Screen_View");

    }

    /**
     * Unregisters the ad init receiver if init was still pending, so no broadcast reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        tapTargetSequence = null;

        if (broadcastRegistration != null) {
            broadcastRegistration.unregister(initReceiver);
            broadcastRegistration = null;
        }

        if (handler != null) {
            handler.removeCallbacks(null);
        }

        super.onDestroy();
    }

    /**
     * Back closes an open drawer first. Otherwise the first back press shows a ready interstitial
     * and onResume follows with the exit dialog; with no ad ready, the exit dialog shows at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
                getDrawerLayout().closeDrawer(GravityCompat.START);
                return false;
            }
            if (!exitAdShown && AdManager.getInstance().isInterstitialReady(this)) {
                exitAdShown = true;
                AdManager.getInstance().showInterstitial(this, getScreenName());
                return false;
            } else {
                showExitDialog();
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Dismisses the native ad dialog whenever the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (infoDialog != null && infoDialog.isShowing()) infoDialog.dismiss();
    }

    /**
     * Code 1122 comes from requestLocationPermission; code 12 comes from requestAskedPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> deniedList = new ArrayList<>();

        if (requestCode == 1122) {
            // With coarse location granted, the click recorded in pendingClientSelected is run
            // again.
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (pendingClientSelected) {
                    onClientClicked(clientButton);
                } else {
                    onServerClicked(serverButton);
                }
            }

        } else if (requestCode == 12) {
            // permissions and grantResults are parallel arrays, so index pairs each name with its
            // result.
            if (grantResults.length > 0) {
                int index = 0;

                for (String permission : permissions) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        deniedList.add(permission);
                    }
                    index++;
                }
            }

            if (deniedList.size() > 0) {
                // Removes denied permissions that may no longer show a rationale. i is stepped
                // back after each removal so the next entry is not skipped. Example: [A,B] with A
                // removed gives i = -1, then 0, so B is checked.
                for (int i = 0; i < deniedList.size(); i++) {
                    String permission = deniedList.get(i);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedList.remove(i);
                        i--;
                    }
                }

                // askPermission stays true while some denied permission can still be asked, and
                // becomes false once all denied ones are blocked. When nothing was denied, the
                // value is left unchanged.
                if (deniedList.size() > 0) {
                    AppPrefs.getInstance().put("askPermission", Boolean.TRUE);
                } else {
                    AppPrefs.getInstance().put("askPermission", Boolean.FALSE);
                }
            }

            // Clears the pending-request flag whatever the result, and loads contacts only when
            // READ_CONTACTS was granted.
            App.getInstance().settingsManager.setPermissionRequestPending(false);
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_CONTACTS)) {
                App.getInstance().loadContacts();
            }
        }
    }

    /**
     * Re-enables serverButton and clears navigatingAway. If an exit interstitial was just closed,
     * the exit dialog follows. Then the one-time pending check runs, and any ad queued through App
     * flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        navigatingAway = false;
        serverButton.setEnabled(true);
        if (exitAdShown) {
            showExitDialog();
            exitAdShown = false;
        }

        checkInstalledApps();
        resumePendingAction();
    }

    /**
     * Receive role. In order: test-mode overrides, service mode on, then a direct jump to
     * ChooseNetworkActivity when transferActive is false. That jump happens before the
     * navigatingAway guard. Otherwise, on Android O and later, fine location permission and
     * location services are required first.
     */
    public void onServerClicked(View v) {
        if (BuildFlags.isTestMode()) {
            if (rememberCheckBox != null) {
                App.getInstance().transferActive = rememberCheckBox.isChecked();
            }

        }

        logSessionStart(true);
        App.getInstance().isServiceMode = true;
        if (!App.getInstance().transferActive) {
            AdAnalytics.logEvent("Receive_Button_Press");
            startActivity(new Intent(this, ChooseNetworkActivity.class));
            return;

        } else {
            // The option checkbox decides whether an existing network is used (syncing) instead of
            // a hotspot.
            App.getInstance().syncing = optionCheckBox.isChecked();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestLocationPermission(false);
                    return;
                } else if (!AppUtils.isLocationEnabled(this)) {
                    showPermissionDeniedDialog();
                    return;
                }
            }
        }

        if (navigatingAway) {
            return;
        }

        // Disabled to stop double taps. A postDelayed of 1000 ms, or onResume, enables it again.
        serverButton.setEnabled(false);
        App.getInstance().isServiceMode = true;
        // Transfer state is reset only when not connected and not in the paused state.
        if (!App.getInstance().isConnected() && App.getInstance().state != App.AppState.ST_PAUSED) {
            App.getInstance().resetTransfer();
        }

        // When neither syncing nor transferActive is set, this path needs a SIM and mobile data,
        // then runs an internet check whose outcome arrives in onResult.
        if (!(App.getInstance().syncing || App.getInstance().transferActive)) {
            if (hasSimCard(this)) {
                if (isMobileDataEnabled()) {
                    showProgress(getString(R.string.test_internet_availability_with_host));
                    executeNetworkTask(this);
                } else {
                    currentDialog = newDialog();
                    currentDialog.applyTextColor(true);
                    currentDialog.setTitle(R.string.error);
                    currentDialog.setMessage(R.string.mobile_data_disable);
                    currentDialog.setPositiveButton(R.string.ok, view -> onMobileDataDismissed(view));
                    currentDialog.show();
                }
            } else {
                currentDialog = newDialog();
                currentDialog.applyTextColor(true);
                currentDialog.setTitle(R.string.error);
                currentDialog.setMessage(R.string.sim_not_supporting);
                currentDialog.setPositiveButton(R.string.ok, view -> onNoSimDismissed(view));
                currentDialog.show();
            }
        } else if (!app.util.DeviceInfo.isNetworkConnected()) {
            // No network: shows the warning, enables the button again after 1000 ms, and returns,
            // so the trailing re-enable is not posted as well.
            currentDialog = AppUtils.createDialog(this, currentDialog);
            currentDialog.setTitleText("");
            currentDialog.setMessageText("" + getString(R.string.wifi_not_connected));
            currentDialog.setPositiveButton(R.string.ok, null);
            currentDialog.show();

            serverButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serverButton.setEnabled(true);
                }
            }, 1000);
            return;
        } else {
            proceedToConnection();
        }

        serverButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                serverButton.setEnabled(true);
            }
        }, 1000);
    }


    @Override
    public void onSequenceStep(TapTarget step, boolean targetClicked) {
        Log.v("TapTargetView", "Clicked on " + step.id());
    }

    /**
     * An ad load requested in resumePendingAction failed; only the progress indicator is removed.
     */
    @Override
    public void onFailed(int requestCode) {
        dismissProgress();
    }

    /**
     * appCode chooses what to show after a load: 1 interstitial, 2 video, 3 rewarded, 4 the native
     * ad dialog.
     */
    @Override
    public void onLoaded(int appCode) {
        dismissProgress();
        if (appCode == 1) {
            AdManager.getInstance().showInterstitial(this, getScreenName());

        } else if (appCode == 2) {
            AdManager.getInstance().showVideo(this, getScreenName());

        } else if (appCode == 3) {
            AdManager.getInstance().showRewarded(this, getScreenName());

        } else if (appCode == 4) {
            showInfoDialog();
        }
    }

    /**
     * A finished sequence is replaced by a fresh, unstarted one, so a later help-icon tap can run
     * the tutorial again.
     */
    @Override
    public void onSequenceFinish() {
        Log.v("TapTargetView", "onSequenceFinish ");
        tutorialRunning = false;
        showTutorialSequence();
    }


    /**
     * Only UnifiedNativeAd objects are rendered; null and other types are ignored.
     */
    @Override
    public void onNativeLoaded(Object nativeObject) {
        if (nativeObject == null) {
            return;
        }

        if (nativeObject instanceof UnifiedNativeAd) {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) nativeObject;
            populateNativeAd(nativeAd);
        }
    }

    @Override
    public void onSequenceCanceled(TapTarget step) {
        Log.v("TapTargetView", "onSequenceCanceled on " + step.id());
        cancelTutorial();
    }

    /**
     * Empties and hides the ad container when the native ad cannot be shown.
     */
    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        LinearLayout layout = adContainer;
        if (layout != null) {
            layout.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing when ads are unavailable. A ready SDK loads the banner now. A loading SDK is
     * waited for through the init broadcast. Otherwise init starts and the broadcast is awaited.
     */
    public final void setupAdContainer() {
        if (AdManager.getInstance().isAvailable()) {
            AdContainerHelper.clearContainer(adContainer);

            if (AdManager.getInstance().isReady()) {
                loadAdOverlay();

            } else if (AdManager.getInstance().isLoading()) {
                broadcastRegistration = new InitStatusBroadcaster(initReceiver);

            } else {
                AdManager.getInstance().initialize(this);
                broadcastRegistration = new InitStatusBroadcaster(initReceiver);
            }
        }
    }

    /**
     * Unregisters the init receiver first, so a later init broadcast does not load a second
     * banner. Only a non-null view from loadNativeBanner is attached.
     */
    public final void loadAdOverlay() {
        if (broadcastRegistration != null) {
            broadcastRegistration.unregister(initReceiver);
            broadcastRegistration = null;
        }
        ViewGroup adView = AdManager.getInstance().loadNativeBanner(this, getScreenName(), this);
        if (adView != null)
            showAdGroup(adView);
    }

    /**
     * Fixed label passed to every AdManager call and to the container helper.
     */
    public final String getScreenName() {
        return "Device Type Selection Screen";
    }

    /**
     * When the native ad fails with an error, a plain banner view is shown instead, if AdManager
     * returns one.
     */
    @Override
    public void onNativeError(String errorMessage, int errorCode) {
        ViewGroup bannerView = AdManager.getInstance().getBannerView(this, getScreenName());
        if (bannerView != null)
            showAdGroup(bannerView);
    }

    public static void onAdsInitialized(TypeSelectionActivity instance) {
        instance.loadAdOverlay();
    }

    /**
     * Final gate before routing. The paused state requires a LoginSession login. A transfer-type
     * Prefs login routes directly. transferActive asks for login. Otherwise the connection mode is
     * set and routing starts with hasActiveTransfer true. Example in service mode with
     * transferActive false and no transfer login: routeToNextScreen takes its login branch and
     * opens LoginActivity with code 212.
     */
    public final void proceedToConnection() {
        if (App.getInstance().paused) {
            if (!LoginSession.isLoggedIn()) {
                navigatingAway = true;
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("BOOLCanSkip", false);
                startActivityForResult(loginIntent, 212);

            } else {
                routeToNextScreen(this, false, "", "", this);
            }
        } else if (Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue())) {
            routeToNextScreen(this, false, "", "", this);
        } else if (App.getInstance().transferActive) {
            navigatingAway = true;
            startActivityForResult(new Intent(this, LoginActivity.class), 212);

        } else {
            if (!App.getInstance().syncing) {
                App.getInstance().connectionMode = ConnectionMode.WIFI_HOTSPOT;
            } else {
                App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
            }
            routeToNextScreen(this, true, "", "", this);
        }
    }

    /**
     * Without mobile data, an error is shown and serverButton is enabled again after 1000 ms,
     * since the hotspot flow will not run.
     */
    public final void checkMobileDataThenProceed() {
        if (isMobileDataEnabled()) {
            startHotspotFlow();
        } else {
            currentDialog = newDialog();
            currentDialog.setTitle(R.string.error);
            currentDialog.setMessage(R.string.mobile_data_disable);
            currentDialog.applyTextColor(true);
            currentDialog.setPositiveButton(R.string.ok, view -> onOkClicked(view));
            currentDialog.show();

            serverButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    serverButton.setEnabled(true);
                }
            }, 1000);
        }
    }

    /**
     * Sets hotspot mode first. If the access point is already on, the flow continues at once;
     * otherwise the hotspot is started under a progress message. Success or an existing connection
     * continue to proceedToConnection, and an unavailable result opens location settings.
     */
    public final void startHotspotFlow() {
        App.getInstance().connectionMode = ConnectionMode.WIFI_HOTSPOT;
        if (!WifiHelper.isApEnabled(this)) {
            showProgress(getString(R.string.turn_on_hotspot));
            WifiHelper.startHotspot(this, new WifiHelper.HotspotCallback() {
                @Override
                public void onAlreadyConnected() {
                    dismissProgress();
                    proceedFromCallback(TypeSelectionActivity.this);
                }

                @Override
                public void onSuccess() {
                    dismissProgress();
                    proceedFromCallback(TypeSelectionActivity.this);
                }

                @Override
                public void onUnavailable() {
                    dismissProgress();
                    AppUtils.openLocationSettings(TypeSelectionActivity.this);
                }

                @Override
                public void onError(Object errInfo) {
                    // Message by error type: null gives the use-existing-network text, an Integer
                    // gives the disable-hotspot text, and any other object gives an empty message.
                    String msg = (errInfo == null) ? getString(R.string.please_use_existing_network) : "";
                    if (errInfo instanceof Integer) {
                        msg = getString(R.string.disable_hotspot);
                    }

                    setCurrentDialog(TypeSelectionActivity.this, AppUtils.createDialog(TypeSelectionActivity.this, getCurrentDialog(TypeSelectionActivity.this)));
                    getCurrentDialog(TypeSelectionActivity.this).setMessageText("" + msg);
                    getCurrentDialog(TypeSelectionActivity.this).setPositiveButton(R.string.ok, null);
                    getCurrentDialog(TypeSelectionActivity.this).show();
                    dismissProgress();
                }

                @Override
                public void onConnectFailed(String warnMsg) {

                }
            });

        } else {
            proceedToConnection();
        }
    }

    /**
     * Returns false only for SIM_STATE_UNKNOWN and SIM_STATE_ABSENT, so states such as
     * PIN-required or READY count as having a SIM.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return !((manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) || manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
    }

    public static void proceedFromCallback(TypeSelectionActivity activity) {
        activity.proceedToConnection();
    }

    public static AppCompatButton getServerButton(TypeSelectionActivity activity) {
        return activity.serverButton;
    }

    /**
     * Returns the dialog it stores, so callers can use the result directly.
     */
    public static MessageDialog setCurrentDialog(TypeSelectionActivity activity, MessageDialog dialog) {
        activity.currentDialog = dialog;
        return dialog;
    }

    public static MessageDialog getCurrentDialog(TypeSelectionActivity activity) {
        return activity.currentDialog;
    }

    /**
     * Builds but does not start the sequence; startTutorial starts it. Targets are the server
     * button, the client button, and the option checkbox only when it is visible. continueOnCancel
     * lets the sequence move on when a target is dismissed, and considerOuterCircleCanceled counts
     * an outer-circle tap as such a dismissal.
     */
    public final void showTutorialSequence() {
        List<TapTarget> targets = new ArrayList<>();

        tapTargetSequence = new TapTargetSequence(this);

        targets.add(SnackbarUtils.showDefaultMessage(serverButton, "",
                getString(R.string.receive_info)));

        targets.add(SnackbarUtils.showDefaultMessage(findViewById(R.id.btnClient), "",
                getString(R.string.send_info)));
        if (optionCheckBox.getVisibility() == View.VISIBLE) {
            targets.add(SnackbarUtils.showDefaultMessage(optionCheckBox, "",
                    getString(R.string.existing_network_info)));
        }

        tapTargetSequence.targets(targets);
        tapTargetSequence.listener(this);
        tapTargetSequence.continueOnCancel(true);
        tapTargetSequence.considerOuterCircleCanceled(true);
    }

    /**
     * Acts only while running. It cancels the current sequence and builds a new one, so the help
     * icon can start it again.
     */
    public final void cancelTutorial() {
        if (tutorialRunning) {
            tutorialRunning = false;
            if (tapTargetSequence != null) {
                tapTargetSequence.cancel();
            }
            showTutorialSequence();
        }
    }

    /**
     * Starts only once, and only after the returning-user layout has set tutorialReady.
     */
    public final void startTutorial() {
        if (!tutorialRunning && tutorialReady && tapTargetSequence != null) {
            tutorialRunning = true;
            tapTargetSequence.start();
        }
    }

    /**
     * needsRefresh queues an interstitial and active queues a rewarded ad. The flag is cleared
     * before loading so another resume does not queue it twice. needsRefresh is kept when ads are
     * unavailable, and the active branch is then skipped. onLoaded or onFailed removes the
     * progress indicator.
     */
    public final void resumePendingAction() {
        if (App.getInstance().needsRefresh) {
            if (AdManager.getInstance().isAvailable()) {
                showProgress(getString(R.string.please_wait) + ", " + getString(R.string.processing));
                App.getInstance().needsRefresh = false;
                AdManager.getInstance().loadInterstitial(this, getScreenName(), this);
            }

        } else if (App.getInstance().active) {
            showProgress(getString(R.string.please_wait) + ", " + getString(R.string.processing));
            App.getInstance().active = false;
            AdManager.getInstance().loadRewarded(this, getScreenName(), this);
        }
    }


    public final void showAdGroup(ViewGroup adView) {
        AdContainerHelper.attachAdView(adContainer, adView, getScreenName());
    }

    /**
     * Binds the headline, body and icon views before setNativeAd. A missing body becomes INVISIBLE
     * and keeps its space; a missing icon becomes GONE.
     */
    public final void populateNativeAd(UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_banner, null);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        showAdGroup(adView);
    }

    /**
     * Asks the database session for a count of installed items, and prompts when it is above zero.
     * The flag is set either way, so the check runs once per created activity.
     */
    public final void checkInstalledApps() {
        if (!installedCheckDone) {
            if (GRApplication.getInstalledCount(App.getInstance().daoSession) > 0L) {
                currentDialog = newDialog();
                currentDialog.applyTextColor(false);
                currentDialog.setMessage(R.string.actions_pending);
                currentDialog.setPositiveButton(R.string.ok, view -> onPendingClicked(view));
                currentDialog.setNegativeButton(R.string.cancel, null);
                currentDialog.show();
            }
            installedCheckDone = true;
        }
    }

    /**
     * The preference key named after the fine-location permission only marks that it was asked
     * before; its value is never read. The first request stores the marker and asks. Later, the
     * request repeats while a rationale may be shown; otherwise a dialog offers app settings,
     * which sits on the negative button.
     */
    public final void requestLocationPermission(boolean clientFlow) {
        if (AppPrefs.getInstance().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionUtils.shouldShowPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                pendingClientSelected = clientFlow;
                PermissionUtils.requestPermissions(this, PermissionUtils.getLocationPermissions(), 1122);
                return;
            }

            currentDialog = AppUtils.createDialog(this, currentDialog);
            currentDialog.setMessage(R.string.permission_message_of_location);
            currentDialog.setPositiveButton(R.string.cancel, null);
            currentDialog.setNegativeButton(R.string.settings, view -> openAppSettingsClicked(view));
            currentDialog.show();

        } else {
            pendingClientSelected = clientFlow;
            AppPrefs.getInstance().put(Manifest.permission.ACCESS_FINE_LOCATION, "");
            PermissionUtils.requestPermissions(this, PermissionUtils.getLocationPermissions(), 1122);
        }
    }

    public final void checkPendingUpdate() {
        if (AppUtils.isAndroid10OrLater()) {
        }
    }

    /**
     * Not cancelable, so the user must answer Yes (finish) or No (stay).
     */
    public final void showExitDialog() {
        currentDialog = AppUtils.createDialog(this, currentDialog);
        currentDialog.setCancelable(false);
        currentDialog.setMessage(R.string.are_you_sure_you_want_to_exit);
        currentDialog.setPositiveButton(R.string.yes, view -> onExitConfirmed(view));
        currentDialog.setNegativeButton(R.string.no, view -> onStayClicked(view));
        currentDialog.show();
    }

    /**
     * Shown when location permission is held but location services are off; OK opens the location
     * settings.
     */
    public final void showPermissionDeniedDialog() {
        currentDialog = AppUtils.createDialog(this, currentDialog);
        currentDialog.applyTextColor(false);
        currentDialog.setTitle(R.string.action_required);
        currentDialog.setMessage(R.string.turn_on_your_location_services_to_proceed_further);
        currentDialog.setPositiveButton(R.string.ok, view -> onRetryClicked(view));
        currentDialog.show();
    }

    /**
     * Runs after write-settings is granted. It returns when askPermission is false (default true)
     * or every default permission is already granted. Otherwise a non-cancelable dialog names the
     * app, and OK requests only the ungranted ones with code 12.
     */
    public final void requestAskPermissions() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.addAll(Arrays.asList(AppUtils.getDefaultPermissions()));
        ArrayList ungrantedPerms = PermissionUtils.getUngrantedPermissions(this, permissionList);

        if (!AppPrefs.getInstance().get("askPermission", Boolean.TRUE).booleanValue() || ungrantedPerms.size() <= 0) {
            return;
        }
        String template = getResources().getString(R.string.capibilities_permission_required);
        String appName = getResources().getString(R.string.app_name);
        String message = String.format(template, appName);

        currentDialog = AppUtils.createDialog(this, currentDialog);
        currentDialog.setMessageText("" + message);
        currentDialog.setCancelable(false);
        currentDialog.setPositiveButton(getString(R.string.ok), view -> requestAskedPermissions(ungrantedPerms, view));
        currentDialog.show();
    }

    private void requestAskedPermissions(ArrayList<String> permissions, View view) {
        AppUtils.dismissDialog(currentDialog);
        // The request result arrives in onRequestPermissionsResult under code 12.
        ActivityCompat.requestPermissions(this, (String[]) permissions.toArray(new String[permissions.size()]), 12);
    }

    /**
     * Does nothing without a cached native ad. Otherwise it clears App.active, closes and drops
     * any earlier dialog, and shows a fresh one.
     */
    public final void showInfoDialog() {
        boolean adAvailable = AdManager.getInstance().getNativeAd() != null;
        if (adAvailable) {
            App.getInstance().active = false;

            if (infoDialog != null) {
                if (infoDialog.isShowing()) {
                    infoDialog.dismiss();
                }
                infoDialog = null;
            }
            infoDialog = new NativeAdDialog(this, getScreenName());
            infoDialog.showAd(AdManager.getInstance().getNativeAd());
            infoDialog.show();
        }
    }

    /**
     * Every panel, the help icon and privacyTextView are assigned before updateFirstRunLayout,
     * which uses them. A paused app state is reset. checkPendingUpdate is posted to the UI handler
     * so it runs after this setup.
     */
    public final void initViews() {
        setTitle3("" + getString(R.string.choose_device_type));
        setMessage(App.currentLabel);
        showHelpIcon();

        AppCompatTextView headerText = (AppCompatTextView) findViewById(R.id.tv_head);
        headerText.setText(String.format(getString(R.string.privacy_policy_app_purpose), getString(R.string.app_name_long)));
        helpIcon.setOnClickListener(this);

        installedCheckDone = false;
        featurePanelTwo = (LinearLayout) findViewById(R.id.ll_currency);
        featurePanelThree = (LinearLayout) findViewById(R.id.ll_currency2);

        returningPanelOne = (LinearLayout) findViewById(R.id.ll_pop);
        featurePanelOne = (LinearLayout) findViewById(R.id.ll_currency2_first);
        returningPanelTwo = (LinearLayout) findViewById(R.id.ll_extra);

        adContainer = (LinearLayout) findViewById(R.id.adView_layout);
        clientButton = (AppCompatButton) findViewById(R.id.btnClient);
        serverButton = (AppCompatButton) findViewById(R.id.btnServer);
        continueButton = (AppCompatButton) findViewById(R.id.continueButton);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBoxRemember);
        optionCheckBox = (CheckBox) findViewById(R.id.checkBoxQuick);
        FontUtils.applyFontToCheckBox(optionCheckBox, 6);

        privacyTextView = (AppCompatTextView) findViewById(R.id.cmn_text);
        updateFirstRunLayout();

        handler = new Handler();

        if (App.getInstance().paused) {
            App.getInstance().resetState();
        }

        App.getInstance().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                runPendingCheck(TypeSelectionActivity.this);
            }
        });

        continueButton.setOnClickListener(this);
        serverButton.setOnClickListener(this);
        clientButton.setOnClickListener(this);
    }

    /**
     * Passes the current slot to createDialog; the caller stores the result back in currentDialog.
     */
    public final MessageDialog newDialog() {
        return AppUtils.createDialog(this, currentDialog);
    }

    public static void runPendingCheck(TypeSelectionActivity activity) {
        activity.checkPendingUpdate();
    }

    /**
     * On Honeycomb and later, uses the thread-pool executor so the check does not wait behind
     * other AsyncTasks; the result reaches listener.onResult.
     */
    public void executeNetworkTask(ResultListener listener) {
        AsyncTask<Void, Void, Boolean> internetCheckTask = new InternetCheckTask(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            internetCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            internetCheckTask.execute();
        }
    }

    // Test builds sign in with a fixed account
    public final void logSessionStart(boolean serviceMode) {
        if (BuildFlags.isTestMode()) {
            ArrayList<String> caps = DataCategories.getAvailableNames();
            // The receive role stores a transfer-type Prefs login with every available category;
            // the send role stores a LoginSession2 login.
            if (serviceMode) {
                Prefs.saveLogin("demo_user", "LOGIN_ID_PLACEHOLDER", caps, false, false, true, false, false, "transfer", "");
            } else {
                LoginSession2.saveLogin("demo_user", "LOGIN_ID_PLACEHOLDER", true, false, false);
            }
        }
    }

    /**
     * Shown at most once, and only when the build flag enables it. The dialog is not cancelable,
     * so only OK closes it, and OK records it as shown.
     */
    public final void showPermissionAlert() {
        if (!BuildFlags.isPermissionAlertEnabled()) {
            return;
        }

        if (AppPrefs.getInstance().get("permissionAlertShown", Boolean.FALSE).booleanValue()) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        View dialogView = inflater.inflate(R.layout.dialog_permission_alert, null);
        alertBuilder.setView(dialogView);
        alertBuilder.setCancelable(false);

        TextView tv = (TextView) dialogView.findViewById(R.id.txt);
        CharSequence formattedText = AppUtils.formatWithAppName(getString(R.string.permissions_required_message));
        tv.setText(formattedText);

        Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
        btnOk.setText(R.string.ok);
        btnOk.setTextColor(getResources().getColor(R.color.ok_button_text));

        AlertDialog dlg = alertBuilder.create();
        btnOk.setOnClickListener(view -> onPermissionAlertDismissed(dlg, view));
        dlg.show();
    }

    /**
     * No startAPPFirstTime key shows the feature panels with the privacy text. Stored false, set
     * by Continue, shows the help icon, the permission alert, a tutorial that can start and the
     * returning panels. Stored true gives the same layout as no key.
     */
    public final void updateFirstRunLayout() {
        boolean firstTime = AppPrefs.getInstance().contains("startAPPFirstTime");

        if (!firstTime) {
            helpIcon.setVisibility(View.GONE);
            if (returningPanelOne.getVisibility() != View.GONE) {
                returningPanelOne.setVisibility(View.GONE);
            }

            if (returningPanelTwo.getVisibility() != View.GONE) {
                returningPanelTwo.setVisibility(View.GONE);
            }
            featurePanelTwo.setVisibility(View.VISIBLE);
            featurePanelThree.setVisibility(View.VISIBLE);
            featurePanelOne.setVisibility(View.VISIBLE);
            showPrivacyText();

        } else if (!(Boolean) AppPrefs.getInstance().get("startAPPFirstTime")) {
            helpIcon.setVisibility(View.VISIBLE);
            showPermissionAlert();
            tutorialReady = true;
            if (featurePanelTwo.getVisibility() != View.GONE) {
                featurePanelTwo.setVisibility(View.GONE);
            }

            if (featurePanelThree.getVisibility() != View.GONE) {
                featurePanelThree.setVisibility(View.GONE);
            }

            if (featurePanelOne.getVisibility() != View.GONE) {
                featurePanelOne.setVisibility(View.GONE);
            }

            returningPanelOne.setVisibility(View.VISIBLE);
            returningPanelTwo.setVisibility(View.VISIBLE);

        } else {
            helpIcon.setVisibility(View.GONE);
            if (returningPanelOne.getVisibility() != View.GONE) {
                returningPanelOne.setVisibility(View.GONE);
            }
            if (returningPanelTwo.getVisibility() != View.GONE) {
                returningPanelTwo.setVisibility(View.GONE);
            }
            featurePanelTwo.setVisibility(View.VISIBLE);
            featurePanelThree.setVisibility(View.VISIBLE);
            featurePanelOne.setVisibility(View.VISIBLE);
            showPrivacyText();
        }
    }

    public final void dismissDialog() {
        AppUtils.dismissDialog(currentDialog);
    }

    /**
     * Looks for the first declared WifiManager method named setWifiApEnabled and calls it with a
     * null configuration. If the method is missing nothing happens, and any exception from the
     * call is swallowed.
     */
    public final void setHotspotEnabled(boolean i_status) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        Method[] methods = wifiManager.getClass().getDeclaredMethods();

        for (Method method : methods) {
            if (method.getName().equals("setWifiApEnabled")) {
                try {
                    method.invoke(wifiManager, null, i_status);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    /**
     * Reads the hidden getMobileDataEnabled through reflection and reports true when any step
     * fails.
     */
    public boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
        }

        return mobileDataEnabled;
    }

    /**
     * Each link phrase must occur in the formatted text, because its first indexOf position
     * becomes the span start and its length sets the end. LinkMovementMethod makes the spans
     * respond to taps.
     */
    public final void showPrivacyText() {
        String privacyText = String.format(getString(R.string.privacy_policy_permission_purpose), getString(R.string.privacy_policy_camelcased), getString(R.string.terms_and_conditions_camelcased));
        String privacyPolicy = getString(R.string.privacy_policy_camelcased);
        String termsConditions = getString(R.string.terms_and_conditions_camelcased);
        SpannableString spanText = new SpannableString(privacyText);

        spanText.setSpan(
                new PrivacyLinkSpan(privacyPolicy, "https://www.vendor.example/privacy-policy.html"),
                privacyText.indexOf(privacyPolicy),
                privacyText.indexOf(privacyPolicy) + privacyPolicy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanText.setSpan(
                new PrivacyLinkSpan(termsConditions, "https://www.vendor.example/terms-conditions.html"),
                privacyText.indexOf(termsConditions),
                privacyText.indexOf(termsConditions) + termsConditions.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Inner class, so onClick can start WebViewActivity from the enclosing activity, passing the
     * title and url extras.
     */
    public class PrivacyLinkSpan extends ClickableSpan {
        public String url;
        public String title;

        public PrivacyLinkSpan(String titleStr, String url) {
            this.url = url;
            title = titleStr;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TypeSelectionActivity.this, WebViewActivity.class);
            intent.putExtra("title", "" + title);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(getResources().getColor(R.color.link_color));
            super.updateDrawState(paint);
        }
    }
}
