/*
 * Lets the user pick a hotspot or Wi-Fi connection for a transfer, checks what each path needs,
 * then forwards to the next screen. A tap goes through the write-settings check and
 * handleNetworkClick. Wi-Fi then needs storage readiness. Hotspot needs a SIM, mobile data, a
 * background internet check and a running access point. navigateToNextScreen and
 * openTransferScreen then choose login, purchase, limited-licence, target or source screens from
 * flags on the App singleton and the saved login. In parallel, a native ad is loaded, waiting on
 * an initialization broadcast when the ad manager is not ready yet. The dialog field,
 * lastClickedView, hotSpotSelected and launchingActivity are shared by all these paths.
 */
package com.zenvira.tellalix.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.config.AppUtils;
import app.logging.AdAnalytics;
import app.dialog.MessageDialog;
import lib.core.main.model.ConnectionMode;
import app.transfer.DataCategories;
import app.ui.BaseMenuActivity;
import app.util.AdContainerHelper;
import app.util.ApiRequest;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.DeviceChecks;
import app.util.InternetCheckTask;
import app.util.JsonUtils;
import app.util.LoginSession;
import app.util.PermissionUtils;
import app.util.Prefs;
import app.util.ResultListener;
import app.util.SnackbarUtils;
import app.util.WifiHelper;
import ads.mediation.AdManager;
import ads.mediation.InitStatusBroadcaster;
import ads.mediation.NativeAdCallback;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for clicks, API requests, the internet check, the tap-target tour, hotspot
 * start-up and native ads, so every asynchronous result comes back into the same fields of this
 * activity.
 */
public class ChooseNetworkActivity extends BaseMenuActivity implements View.OnClickListener, ApiRequest.ApiCallback, ResultListener, TapTargetSequence.Listener,
    WifiHelper.HotspotCallback, NativeAdCallback {

    /**
     * Holds whichever ad view loads; onNativeFailed empties and hides it.
     */
    public LinearLayout adContainer;
    /**
     * One dialog object is reused: each display passes the current one to AppUtils.createDialog
     * and keeps the returned instance.
     */
    public MessageDialog dialog;
    /**
     * The button that started the current attempt; failure paths re-enable it one second later.
     */
    public View lastClickedView;

    /**
     * Set only when the ad manager was not ready in initStatusReceiver; attachAdGroup uses it to
     * unregister statusReceiver.
     */
    public InitStatusBroadcaster broadcastRegistration;
    /**
     * Remembers which button started the flow, so returning from the write-settings page or the
     * permission prompt can replay the same click.
     */
    public boolean hotSpotSelected;
    public TapTargetSequence tapSequence;
    public ApiRequest loginRequest;
    /**
     * Set before another screen is started; handleNetworkClick ignores taps while it is true, and
     * onResume clears it.
     */
    public boolean launchingActivity;
    /**
     * Guards against starting the tour twice; cleared on finish and on cancel.
     */
    public boolean sequenceRunning;
    /**
     * Assigned in onCreate and cleared in onDestroy; it is the callback handed to
     * WifiHelper.startHotspot.
     */
    public WifiHelper.HotspotCallback hotSpotCallback;
    public AppCompatButton hotSpotButton, wiFiButton;
    /**
     * Reacts to the ad manager's init broadcast. A false status, or a missing extra (which
     * defaults to false), starts initialization again. A true status attaches the ad.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logAdRequest("onReceive");
            if (intent != null && InitStatusBroadcaster.isInitAction(intent.getAction())) {
                boolean result = intent.getBooleanExtra("initialize-status", false);
                logAdRequest("loading status  = " + result);
                if (!result)
                    AdManager.getInstance().initialize(ChooseNetworkActivity.this);
                else attachAdGroup();

            }
        }
    };

    /**
     * After unregistering, asks the ad manager for a native banner, with this activity as the
     * NativeAdCallback, so a later result arrives through onNativeLoaded or onNativeError. A view
     * returned right away is added at once.
     */
    public final void attachAdGroup() {
        // Our broadcast receiver is no more needed now since
        // AdManager is already initialized. So, let's unregister it.
        if (broadcastRegistration != null)
            broadcastRegistration.unregister(statusReceiver);

        ViewGroup rootView = AdManager.getInstance().loadNativeBanner(this,
                getScreenTitle(), this);
        if (rootView != null)
            addAdView(rootView);

        // Set on every attach attempt, whether or not a view came back.
        App.getInstance().needsRefresh = true;
    }

    /**
     * Used by the Cancel button of the permission-settings dialog, so refusing to grant location
     * closes this screen.
     */
    private void dismissAndFinish(View v) {
        AppUtils.dismissDialog(dialog);
        this.finish();
    }

    private View getLastClickedView() {
        return lastClickedView;
    }

    /**
     * The same key is used to load, fall back to, attach and release the ad, so changing it in one
     * place only would leave the ad unreleased in onDestroy.
     */
    public final String getScreenTitle() {
        return "Network Selection Screen";
    }

    /**
     * Settings button of the permission-settings dialog.
     */
    private void openAppSettings(View v) {
        AppUtils.dismissDialog(dialog);
        AppUtils.openAppSettings(this, getPackageName());
    }

    /**
     * OK button of the write-settings dialog.
     */
    private void openWriteSettings(View v) {
        AppUtils.dismissDialog(dialog);
        openWriteSettingsPage();
    }

    /**
     * Yes button of the continue dialog. Clearing transferActive first means the re-entry into
     * openTransferScreen with promoShown true skips that dialog and reaches the target or login
     * branch.
     */
    private void confirmAndStart(String iapId, String promoCode, View view) {
        AppUtils.dismissDialog(dialog);
        App.getInstance().transferActive = false;
        openTransferScreen(true, iapId, promoCode);
    }

    public final void logAdRequest(String msg) {
        Log.v("adRequestTag", "" + msg);
    }

    /**
     * OK button of the location-off dialog.
     */
    private void openNetworkSettings(View view) {
        AppUtils.dismissDialog(dialog);
        AppUtils.openLocationSettings(this);
    }

    /**
     * Uses request code 1122, which onRequestPermissionsResult matches to replay the click.
     */
    private void requestLocationPermission(View view) {
        AppUtils.dismissDialog(dialog);
        PermissionUtils.requestPermissions(this,
            PermissionUtils.getLocationPermissions(),
                1122);
    }

    @Override
    public String getSourceName() {
        return ChooseNetworkActivity.class.getSimpleName();
    }

    /**
     * Receives the background internet check started from handleNetworkClick. If reachable and
     * transferActive is set, login is opened for result code 41; if reachable otherwise, the
     * hotspot is started. If unreachable, a no-internet dialog is shown.
     */
    @Override
    public void onResult(boolean result) {
        dismissProgress();
        if (result) {
            if (App.getInstance().transferActive) {
                launchingActivity = true;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 41);
            } else ensureHotSpotAndNavigate();
        } else {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.setTitle(R.string.no_internet);
            dialog.setMessage(R.string.mobile_data_warning);
            dialog.applyTextColor(true);
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Reached after a successful auto-login on the hotspot path. With mobile data off it shows a
     * dialog and re-enables the tapped button after one second instead of starting the hotspot.
     */
    public final void checkConnectivityAndStart() {
        if (AppUtils.isMobileDataEnabled(this)) ensureHotSpotAndNavigate();
        else {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.setTitle(R.string.no_internet);
            dialog.setMessage(R.string.mobile_data_not_enabled);
            dialog.applyTextColor(true);
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
            lastClickedView.postDelayed(() -> getLastClickedView().setEnabled(true), 1000L);
        }
    }

    /**
     * Rebuilds the sequence after it ends, so the info icon can replay the tour from the first
     * target.
     */
    @Override
    public void onSequenceFinish() {
        Log.v("TapTargetView", "onSequenceFinish ");
        sequenceRunning = false;
        showTapSequence();
    }

    /**
     * Checks the location permission first, then the location service. A false result means a
     * prompt or dialog is already showing and the caller must stop. It is called only on Android O
     * and later.
     */
    public final boolean checkPrerequisites() {
        if (!PermissionUtils.hasAllPermissions(this
                , PermissionUtils.getLocationPermissions())) {
            requestLocationAccess();
            return false;
        }
        if (!AppUtils.isLocationEnabled(this)) {
            showSettingsDialog();
            return false;
        }
        return true;
    }

    /**
     * All three clickable views send their clicks to onClick, which tells them apart by identity.
     */
    public final void bindViews() {
        hotSpotButton = findViewById(R.id.hotSpotButton);
        wiFiButton = findViewById(R.id.wiFiButton);
        showInfoIcon();
        adContainer = findViewById(R.id.adContainer);
        infoIcon.setOnClickListener(this);
        hotSpotButton.setOnClickListener(this);
        wiFiButton.setOnClickListener(this);
    }

    /**
     * The hotspot is already up, so navigation goes on without waiting.
     */
    @Override
    public void onAlreadyConnected() {
        dismissProgress();
        navigateToNextScreen();
    }

    /**
     * On API 11 and later, AsyncTask.execute runs tasks one at a time, so the thread-pool executor
     * keeps this check from queuing behind other tasks. The result reaches listener.onResult.
     */
    public void runAsyncTask(ResultListener listener) {
        AsyncTask<Void, Void, Boolean> asyncTask = new InternetCheckTask(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else asyncTask.execute();
    }

    /**
     * Only UnifiedNativeAd objects are shown; null and any other type are dropped without a
     * fallback.
     */
    @Override
    public void onNativeLoaded(Object adObject) {
        if (adObject == null) return;
        if (adObject instanceof UnifiedNativeAd) {
            showNativeAd((UnifiedNativeAd) adObject);
        }
    }

    /**
     * Inflates the ad layout, registers its headline, body and icon views, and fills them. A
     * missing body becomes INVISIBLE and keeps its space; a missing icon becomes GONE and
     * collapses. setNativeAd must follow the population, as the existing comment says.
     */
    public final void showNativeAd(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.main_ad_container, null);

        adView.setHeadlineView(adView.findViewById(R.id.adHeadline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        if (unifiedNativeAd.getBody() == null) adView.getBodyView().setVisibility(View.INVISIBLE);
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getIcon() == null) adView.getIconView().setVisibility(View.GONE);
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);
        addAdView(adView);
    }

    /**
     * When the native load fails, tries a banner for the same screen key and adds it if one is
     * available.
     */
    @Override
    public void onNativeError(String errorMsg, int errorCode) {
        ViewGroup bannerView = AdManager.getInstance().getBannerView(this,
                getScreenTitle());
        if (bannerView != null) addAdView(bannerView);
    }

    /**
     * Builds the tour but does not start it. The tour has two targets, hotspot then Wi-Fi. With
     * both options set, a tap outside the circle counts as a cancel and the tour moves to the next
     * target.
     */
    public final void showTapSequence() {
        TapTargetSequence sequence = new TapTargetSequence(this);
        sequence.targets(
                SnackbarUtils.showDefaultMessage(hotSpotButton,
                        "", getString(R.string.hot_spot_step_hint)),
                SnackbarUtils.showDefaultMessage(wiFiButton,
                        "", getString(R.string.wifi_step_hint)));
        tapSequence = sequence;
        sequence.listener(this);
        tapSequence.continueOnCancel(true);
        tapSequence.considerOuterCircleCanceled(true);
    }

    /**
     * Resets the running flag and rebuilds the tour through cancelTapSequence.
     */
    @Override
    public void onSequenceCanceled(TapTarget tapTarget) {
        Log.v("TapTargetView", "onSequenceCanceled on " + tapTarget.id());
        cancelTapSequence();
    }

    @Override
    public void onSequenceStep(TapTarget tapTarget, boolean targetClicked) {
        Log.v("TapTargetView", "Clicked on " + tapTarget.id());
    }

    /**
     * Clears and hides the container so no empty ad space remains.
     */
    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Not cancelable, so the user must press the button; a null listener gives a plain OK that
     * only closes it.
     */
    public final void showConfirmDialog(String message,
                                     String btText,
                                    View.OnClickListener clickListener) {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.setMessageText(message);
        dialog.setPositiveButton(btText, clickListener);
        dialog.show();
    }

    /**
     * Shown when location services are off; OK goes to the location settings.
     */
    public final void showSettingsDialog() {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.applyTextColor(false);
        dialog.setTitle(R.string.turn_on_network);
        dialog.setMessage(R.string.network_not_enabled);
        dialog.setPositiveButton(R.string.ok, this::openNetworkSettings);
        dialog.show();
    }

    /**
     * Does nothing while a tour runs or before showTapSequence has built one.
     */
    public final void startTapSequence() {
        if (sequenceRunning) return;
        if (tapSequence != null) {
            sequenceRunning = true;
            tapSequence.start();
        }
    }

    /**
     * Not cancelable; OK requests the location permissions.
     */
    public final void showLocationRationale() {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.setMessageText(getString(R.string.location_permission_desc));
        dialog.setPositiveButton(getString(R.string.ok),
                this::requestLocationPermission);
        dialog.show();
    }

    /**
     * Returns at once if writing system settings is already allowed. Otherwise it opens the
     * per-package write-settings page with request code 1236. If no activity handles that intent,
     * it falls back to the app's settings page.
     */
    public final void openWriteSettingsPage() {
        try {
            if (Settings.System.canWrite(this)) return;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(intent, 1236);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            AppUtils.openAppSettings(this, getPackageName());
        }
    }

    /**
     * Sets the connection mode to hotspot before anything else. If the access point is off, it
     * shows progress and starts it; the outcome arrives through the HotspotCallback methods
     * implemented here. If the access point is on, it navigates immediately.
     */
    public final void ensureHotSpotAndNavigate() {
        App.getInstance().connectionMode = ConnectionMode.WIFI_HOTSPOT;
        if (!WifiHelper.isApEnabled(this)) {
            showProgress(getString(R.string.preparing_hotspot));
            WifiHelper.startHotspot(this, hotSpotCallback);
        } else navigateToNextScreen();
    }

    /**
     * Code 1236 replays the remembered click only if writing settings is now allowed. Code 41 with
     * RESULT_OK sends a skipped login in service mode to the purchase screen and any other result
     * to openTransferScreen; both close this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    if (hotSpotSelected) onHotSpotClicked(hotSpotButton);
                    else onWiFiClicked(wiFiButton);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 41 && data.getBooleanExtra("BOOLSkipped", false) && App.getInstance().isServiceMode) {
            // A receiver that skipped the login buys, or goes on as a trial, in the purchase screen.
            startActivity(new Intent(this, InAppActivity.class).putExtra("EXTRA_IAP_ID", data.getStringExtra("IAP_ID"))
                    .putExtra("EXTRA_PROMO_CODE", data.getStringExtra("PromoCode")));
            // Closes this screen so Back from the purchase screen does not return here.
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 41) {
            openTransferScreen(data.getBooleanExtra("BOOLSkipped", false),
                    data.getStringExtra("IAP_ID"), data.getStringExtra("PromoCode"));
            finish();
        }
    }

    /**
     * Attaches through the helper with the same screen key used for loading and release.
     */
    public final void addAdView(ViewGroup adView) {
        AdContainerHelper.attachAdView(adContainer, adView, getScreenTitle());
    }

    /**
     * The info icon starts the tour; the two buttons go through their own click checks.
     */
    @Override
    public void onClick(View view) {
        if (view == infoIcon) startTapSequence();
        else if (view == wiFiButton) onWiFiClicked(view);
        else if (view == hotSpotButton) onHotSpotClicked(view);
    }

    /**
     * bindViews runs before showTapSequence because the tour targets the buttons. isServiceMode is
     * set here, so openTransferScreen takes its service-mode branch unless the flag is changed
     * elsewhere.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        setTitleRes( R.string.main);
        setSubtitle(App.currentLabel);
        setupBackButton();
        bindViews();
        App.getInstance().isServiceMode = true;
        showTapSequence();
        hotSpotCallback = this;
        initStatusReceiver();
    }

    /**
     * Only acts while a tour runs: stops it and builds a fresh one for the next tap.
     */
    public final void cancelTapSequence() {
        if (sequenceRunning) {
            sequenceRunning = false;
            if (tapSequence != null) tapSequence.cancel();
            showTapSequence();
        }
    }

    /**
     * Decides the flow from the view. The hotspot button sets syncing to false and goes through
     * the SIM, mobile-data and internet checks, with the result in onResult. Any other view sets
     * syncing to true, passes a storage-readiness check and navigates.
     */
    public final void handleNetworkClick(View view) {
        if (view == null) return;
        lastClickedView = view;
        App.getInstance().syncing = view.getId() != R.id.hotSpotButton;
        // The location permission and service are required only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !checkPrerequisites()) return;
        // Checked after the prerequisites, so a permission or settings prompt can still appear
        // while another screen is being started.
        if (launchingActivity) return;
        // Disabled against double taps; every path after this point re-enables it after 1000 ms.
        view.setEnabled(false);
        // Transfer state is reset only when the app is not connected and not paused, so a paused
        // transfer keeps its progress.
        if (!App.getInstance().isConnected()
                && App.getInstance().state != App.AppState.ST_PAUSED)
            App.getInstance().resetTransfer();
        if (!App.getInstance().syncing) {
            if (AppUtils.hasSimCard(this)) {
                if (AppUtils.isMobileDataEnabled(this)) {
                    showProgress(getString(R.string.checking_connectivity));
                    runAsyncTask(this);
                } else {
                    dialog = AppUtils.createDialog(this, dialog);
                    dialog.applyTextColor(true);
                    dialog.setTitle(R.string.no_internet);
                    dialog.setMessage(R.string.mobile_data_not_enabled);
                    dialog.setPositiveButton(R.string.ok, null);
                    dialog.show();
                }
            } else {
                dialog = AppUtils.createDialog(this, dialog);
                dialog.applyTextColor(true);
                dialog.setTitle(R.string.no_internet);
                dialog.setMessage(R.string.no_sim_card_found);
                dialog.setPositiveButton(R.string.ok, null);
                dialog.show();
            }
        } else {
            // Wi-Fi needs device storage ready; otherwise an error dialog is shown and the button
            // is re-enabled on its own path before returning.
            if (!DeviceChecks.isReady(getApplicationContext())) {
                dialog = AppUtils.createDialog(this, dialog);
                dialog.setTitleText("");
                dialog.setMessageText("" + getString(R.string.storage_error));
                dialog.setPositiveButton(R.string.ok, null);
                dialog.show();
                view.postDelayed(() -> view.setEnabled(true), 1000L);
                return;
            }
            navigateToNextScreen();
        }
        view.postDelayed(() -> view.setEnabled(true), 1000L);
    }

    /**
     * Cancels a pending login request and detaches this activity from its callback. It also clears
     * the hotspot callback and releases the ad under the same screen key.
     */
    @Override
    public void onDestroy() {
        tapSequence = null;
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest.callback = null;
        }
        hotSpotCallback = null;
        AdManager.getInstance().releaseAd(getScreenTitle());
        super.onDestroy();
    }

    @Override
    public void onConnectFailed(String err) {

    }

    /**
     * When a hotspot check is required and a hotspot is already on, only a warning is shown and
     * nothing is recorded. Otherwise the tap is remembered, the write-settings check may stop it,
     * and then it goes to handleNetworkClick.
     */
    public void onHotSpotClicked(View view) {
        if (AppUtils.isHotspotCheckRequired()
            && WifiHelper.isHotspotOn(getApplicationContext())) {
            showConfirmDialog(getString(R.string.active_hotspot_warning)
                    , getString(R.string.ok), null);
            return;
        }

        lastClickedView = view;
        hotSpotSelected = true;

        if (checkWriteSettings()) return;

        handleNetworkClick(view);
    }

    /**
     * For code 1122, a fine-location grant replays the remembered click. A denial stores the
     * permission name as a key, which requestLocationPermissions later uses to tell the first
     * request from later ones.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1122) {
            if (PermissionUtils.isPermissionGranted(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (hotSpotSelected) onHotSpotClicked(hotSpotButton);
                else onWiFiClicked(wiFiButton);
            } else {
                AppPrefs.getInstance().put(Manifest.permission.ACCESS_FINE_LOCATION,
                        "");
            }
        }
    }

    /**
     * Clears the launch guard once this screen is visible again, so taps work after returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        launchingActivity = false;
    }

    /**
     * The hotspot started, so dismiss the progress and move on.
     */
    @Override
    public void onSuccess() {
        dismissProgress();
        navigateToNextScreen();
    }

    /**
     * Returns true when the dialog was shown and the caller must stop. Below Android M it always
     * returns false.
     */
    public final boolean checkWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(this)) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(false);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.write_settings_not_allowed);
            dialog.setPositiveButton(R.string.ok, this::openWriteSettings);
            dialog.show();
            return true;
        } else return false;
    }

    /**
     * Remembers the Wi-Fi choice so a return from settings or the permission prompt replays this
     * path.
     */
    public void onWiFiClicked(View view) {
        lastClickedView = view;
        hotSpotSelected = false;

        if (checkWriteSettings()) return;

        handleNetworkClick(view);
    }

    /**
     * Does nothing if the ad manager is unavailable. If it is ready, the ad is attached now.
     * Otherwise initialization is started if not already loading, and the receiver is registered
     * in both cases.
     */
    public final void initStatusReceiver() {
        if (AdManager.getInstance().isAvailable()) {
            AdContainerHelper.clearContainer(adContainer);
            // Check if AdManager has been initialized within
            // this current app session
            if (AdManager.getInstance().isReady())
                attachAdGroup();
            else {
                // Since AdManager has not been initialized we must ensure
                // we listen in for status updates.
                if (!AdManager.getInstance().isLoading()) {
                    // AdManager is currently NOT loading, so start the initialization.
                    AdManager.getInstance().initialize(this);
                }
                // Listen for the status in either case, in case
                // AdManager is loading.
                broadcastRegistration = new InitStatusBroadcaster(statusReceiver);
            }
        }
    }

    /**
     * Dismisses progress and sends the user to the location settings.
     */
    @Override
    public void onUnavailable() {
        dismissProgress();
        AppUtils.openLocationSettings(this);
    }

    /**
     * Ignored while finishing. An Integer reason shows the active-hotspot warning, and a null
     * reason shows the start-failed text.
     */
    @Override
    public void onError(Object reason) {
        if (isFinishing()) return;
        String message = reason == null ? getString(R.string.hotspot_start_failed) : "";
        String text = reason instanceof Integer ? getString(R.string.active_hotspot_warning) : message;
        dismissProgress();
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setMessageText("" + text);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    /**
     * Handles the auto-login reply. Only request type 11 with success "1" saves the login and sets
     * result. A request error, another type, or any JSONException leaves result false and shows
     * the no-internet dialog. The fields read with getString or getBoolean must be present, while
     * in_app_user is optional.
     */
    @Override
    public void onRequestFinished(ApiRequest mRequest) {
        if(isFinishing()) return;
        loginRequest = null;
        boolean result = false;
        dismissProgress();
        if(mRequest.hasError) {
            Error error = mRequest.error;
            if(error != null) AppLog.logDebug(error.getMessage());
        } else {
            Log.v("autoLogin", "mRequest.response = " + mRequest.response);
            App.getInstance().permissionStore.log("Auto Login res => " + mRequest.response);
            if(mRequest.requestType == 11) {
                try {
                    Log.v("auto_login", "data = " +mRequest.response);
                    JSONObject jsonObject = new JSONObject(mRequest.response);
                    if(jsonObject.getString("success").equalsIgnoreCase("1")) {
                        String userLoginId = jsonObject.getString("user_login_id");
                        boolean internetUse = jsonObject.getBoolean("internet_use");
                        boolean showWarning = jsonObject.getBoolean("show_warning");
                        boolean limited = jsonObject.getBoolean("is_limited");
                        boolean multiUser = jsonObject.getBoolean("dont_calculate_space");

                        // Keeps only capped categories known locally; for example, a cap list
                        // ["a","b"] with available names ["a","c"] gives ["a"].
                        ArrayList<String> cappedTypes= JsonUtils.toList(jsonObject.getJSONArray("cap_list"));
                        ArrayList<String> dataCat = DataCategories.getAvailableNames();
                        ArrayList<String> cappedCats = new ArrayList<>();

                        for(int i = 0; cappedTypes != null && i < cappedTypes.size(); i++) {
                            if(dataCat.contains(cappedTypes.get(i)))
                                cappedCats.add(cappedTypes.get(i));
                        }

                        // An absent or empty user_type falls back to the transfer user type.
                        String userType = JsonUtils.getStringOrEmpty(jsonObject, "user_type");

                        if(AppUtils.nullToEmpty(userType).length() == 0)
                            userType = Prefs.UserType.TRANSFER.getValue();

                        String accessToken = JsonUtils.getStringOrEmpty(jsonObject, "token");

                        // Guarantees a non-null token for saveLogin.
                        if (accessToken == null)
                            accessToken = "";


                        // Saved with the "auto" login kind.
                        Prefs.saveLogin("auto", userLoginId, cappedCats,
                                jsonObject.has("in_app_user") && jsonObject.getBoolean("in_app_user"),
                                limited, internetUse, showWarning, multiUser, userType, accessToken);

                        result = true;
                    }
                } catch (JSONException ignored) {  }
            }
        }

        // After a saved login, Wi-Fi navigates directly, while the hotspot path still requires
        // mobile data before the hotspot starts.
        if(result) {
            if(App.getInstance().syncing) navigateToNextScreen();
            else checkConnectivityAndStart();
        }
         else  {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(true);
            dialog.setTitle(R.string.no_internet);
            dialog.setMessageText(getString(R.string.app_name_is_no_internet));
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
            // Re-enables the tapped button after one second so the user can try again.
            lastClickedView.postDelayed(() -> getLastClickedView().setEnabled(true), 1000L);
        }
    }

    /**
     * A paused transfer needs a login, which cannot be skipped, before the transfer screen opens.
     * Without a transfer-type login, transferActive sends the user to login; otherwise the
     * connection mode is set from syncing and the transfer screen opens with promoShown true. A
     * transfer-type login opens the transfer screen directly.
     */
    public final void navigateToNextScreen() {
        if (App.getInstance().paused) {
            if (!LoginSession.isLoggedIn()) {
                launchingActivity = true;
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("BOOLCanSkip", false);
                startActivityForResult(intent, 41);
            } else openTransferScreen(false, "", "");
        } else if (!(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()))) {
            if (App.getInstance().transferActive) {
                launchingActivity = true;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 41);
            } else {
                if (!App.getInstance().syncing)
                    App.getInstance().connectionMode = ConnectionMode.WIFI_HOTSPOT;
                else App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
                openTransferScreen(true, "", "");
            }
        } else openTransferScreen(false, "", "");
    }

    /**
     * Paused goes to NetworkSelectionActivity. Outside service mode, the source screen opens. In
     * service mode, promoShown or prior internet use leads to the continue dialog
     * (transferActive), the target screen (transfer login) or login. Otherwise the target screen
     * opens directly. Hotspot mode returns silently if no hotspot is on.
     */
    public final void openTransferScreen(boolean promoShown, String iapId, String promoCode) {
        Intent intent;
        if(App.getInstance().paused) {
            launchingActivity = true;
            intent = new Intent(this, NetworkSelectionActivity.class);
            startActivity(intent);
        } else if(App.getInstance().isServiceMode) {
            if(promoShown || Prefs.isInternetUsed()) {
                if(App.getInstance().transferActive) {
                    dialog = AppUtils.createDialog(this, dialog);
                    dialog.applyTextColor(true);
                    dialog.setTitle(R.string.no_internet);
                    dialog.setMessage(R.string.do_you_want_to_continue);
                    dialog.setPositiveButton(R.string.yes ,
                            view -> confirmAndStart(iapId, promoCode, view));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                } else if(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue())) {
                    launchingActivity = true;
                    if(App.getInstance().syncing ||
                            App.getInstance().connectionMode != ConnectionMode.WIFI_HOTSPOT) {
                        App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
                    } else {
                        // In hotspot mode, so let's check if hotspot is available
                        if(!WifiHelper.isHotspotOn(this)) return;
                    }
                    // A limited licence shows what each level allows before the transfer.
                    intent = new Intent(this, Prefs.isLimited() ? LimitedLicenseActivity.class : TargetActivity.class);
                    // Also setting launchingActivity before the hotspot check means an early
                    // return still blocks taps until onResume.
                    startActivity(intent);
                } else {
                    launchingActivity = true;
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 41);
                }

            } else {
                launchingActivity = true;
                if(App.getInstance().syncing ||
                        App.getInstance().connectionMode != ConnectionMode.WIFI_HOTSPOT) {
                    App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
                } else {
                    // In hotspot mode, so let's check if hotspot is available
                    if(!WifiHelper.isHotspotOn(this)) return;
                }

                // Logs Wi-Fi for syncing or an active transfer, and hotspot otherwise.
                if(App.getInstance().syncing || App.getInstance().transferActive)
                    AdAnalytics.logEvent("Wifi_Button_Press");
                else AdAnalytics.logEvent("Hotspot_Button_Press");
                intent = new Intent(this, Prefs.isLimited() ? LimitedLicenseActivity.class : TargetActivity.class);
                startActivity(intent);
            }
        } else {
            launchingActivity = true;
            AdAnalytics.logEvent("Send_Button_Press");
            intent = new Intent(this, SourceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called from checkPrerequisites when a location permission is missing.
     */
    public final void requestLocationAccess() {
        requestLocationPermissions();
    }

    /**
     * Acts only if fine or coarse location is missing. On the first request (no stored key) it
     * shows the rationale. Later, it shows the rationale if the wrapper says to, and otherwise
     * offers only the app settings page.
     */
    public final void requestLocationPermissions() {
        List<String> required = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPermissions = PermissionUtils.hasAllPermissions(this, required);

        if(!hasPermissions) {
            if(AppPrefs.getInstance().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if(PermissionUtils.shouldShowPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showLocationRationale();
                } else showPermissionSettingsDialog();
            } else showLocationRationale();
        }
    }

    /**
     * Cancel is the positive button and closes this screen; Settings is the negative button and
     * opens the app settings.
     */
    public final void showPermissionSettingsDialog() {
        boolean result = PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(!result) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(true);
            dialog.setCancelable(false);
            dialog.setMessageText(getString(R.string.location_permission_desc));
            dialog.setPositiveButton(getString(R.string.cancel), this::dismissAndFinish);
            dialog.setNegativeButton(getString(R.string.action_settings), this::openAppSettings);
            dialog.show();
        }
    }

}
