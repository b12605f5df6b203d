/*
 * Runs the receiving screen. It works out how this device can be reached, either over local Wi-Fi
 * or through its own hotspot, and starts the ConnectionManager listening. It then sends a JSON
 * description of the device as the qr_code parameter of an ApiRequest and shows the returned code
 * along with the network details. onResume calls refreshConnectionState, which picks a branch from
 * storage, App.transferActive, network state and App.connectionMode. Peers arrive through the
 * listener callbacks, chiefly onItemAdded, and accepting one opens the transfer dashboard and
 * closes this screen. onDestroy releases the timers, receiver, ads and billing, and turns the
 * hotspot off on a new thread when no transfer is ready to send.
 */
package com.zenvira.tellalix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.greenrobot.GRApplication;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import app.config.AppUtils;
import app.config.TransferConfig;
import app.logging.AdAnalytics;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.listeners.IndexListener;
import app.listeners.StateListener;
import lib.core.main.model.ConnectionMode;
import app.transfer.ConnectionManager;
import app.transfer.DataCategories;
import app.transfer.ReportLogger;
import app.transfer.TransferListener;
import app.ui.BaseMenuActivity;
import app.util.DialogUtils;
import app.util.ApiRequest;
import app.util.AppPrefs;
import app.util.AsyncTasks;
import app.util.BillingStatus;
import app.util.BillingManager;
import app.util.BuildFlags;
import app.util.DashboardIntents;
import app.util.DeviceInfo;
import app.util.JsonUtils;
import app.util.LogWriter;
import app.util.AdContainerHelper;
import app.util.TimeoutManager;
import app.util.ViewUtils;
import app.util.WifiApState;
import app.util.WifiHelper;
import ads.mediation.AdManager;
import ads.mediation.NativeAdCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the listener callbacks implemented here have empty bodies. The ones that act deal with
 * incoming connection requests, disconnection, the peer's device name, API and web responses,
 * timeout ticks, purchase state and native ad results.
 */
public class TargetActivity extends BaseMenuActivity
        implements TransferListener, StateListener, NativeAdCallback, ApiRequest.ApiCallback, IndexListener {
    private RelativeLayout statusPanel;
    private AppCompatTextView hintText;
    private AppCompatTextView ssidText;
    private AppCompatTextView passwordText;
    private AppCompatTextView securityText;
    private LinearLayout passwordRow;
    private LinearLayout securityRow;
    private TextView instructionText;
    private AppCompatTextView codeText;
    private ConstraintLayout infoPanel;
    private ConstraintLayout qrPanel;
    private RelativeLayout wifiPanel;
    private LinearLayout adContainer;
    private BaseDialog baseDialog;
    private MessageDialog messageDialog;
    /**
     * Counts failed activation requests for the lifetime of this instance. The first two failures
     * each schedule a retry one second later; the third brings up the error dialog, so at most
     * three requests go out for one run of failures.
     */
    private int retryCount = 0;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog = null;
    private ApiRequest apiRequest;
    private TextView networkNameText;
    private TextView syncHintText;
    private TextView backHintText;
    /**
     * Posted on a new Thread from onDestroy so that turning off the hotspot does not run on the UI
     * thread.
     */
    private final Runnable cleanupTask = () -> cleanupConnection();
    /**
     * Posted on handler after a failed activation request, and removed in onDestroy so that it
     * cannot fire against a destroyed screen.
     */
    private final Runnable retryTask = () -> retryConnectionCheck();
    /**
     * Set from the EXTRA_AS_TRIAL_BOOL extra in initViews. When true, ConnectionManager is put
     * into local mode after connecting, and the flag is passed on to the dashboard intent.
     */
    private boolean trialMode;
    private WifiStateReceiver wifiReceiver;
    private BillingManager billingManager;
    /**
     * Latch that keeps the timeout dialog from appearing more than once per activity instance,
     * even though both the stop listener and onIndexChanged can trigger it.
     */
    private boolean timeoutShown;
    private TimeoutManager timeoutManager;
    private Handler handler;
    /**
     * Points to this instance from onCreate on. closeActivity clears it after finishing, so any
     * later call falls back to this.finish().
     */
    private TargetActivity hostActivity;
    private TapTargetSequence tourSequence;
    /**
     * Together with lastSsid, holds the values behind the last activation request, so that
     * updateQrCode can skip a request when neither has changed.
     */
    private String lastIpAddress;
    private String lastSsid;
    private LogWriter logger;
    /**
     * True while the tour sequence is running. The back key uses it to cancel the tour instead of
     * closing the screen.
     */
    private boolean tourActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_target);
        // The screen stays awake while waiting for a peer, so the device does not sleep in the
        // middle of pairing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.v("relaunchAfterCrash", getSourceName() + ", onCreate");
        hostActivity = this;
        logger = App.getInstance().permissionStore;
        logger.write("TargetActivity");
        // The hotspot timeout is armed only when no transfer is active and no existing sync
        // network is being reused.
        if (!App.getInstance().transferActive) {
            if (!App.getInstance().syncing) {
                // On API 26 and later, WifiHelper reports the hotspot being stopped through this
                // listener, which raises the timeout dialog.
                if (Build.VERSION.SDK_INT >= 26) {
                    WifiHelper.setStopListener(() -> showTimeoutDialog());
                }
                // 10 * 1000 gives a period of 10000 ms. Passing this as the listener makes
                // onIndexChanged receive each tick.
                timeoutManager = new TimeoutManager(10 * 1000, this);
                timeoutManager.start();
            } else {
                logger.write("-> Using Existing network");
            }
        }
        // initViews must run first, because showAdIfAvailable needs adContainer and onResume needs
        // networkNameText, wifiReceiver and handler.
        initViews();
        showAdIfAvailable();
        setupTour();
        AdAnalytics.logEvent("QR_Code_Reader_View");
    }

    @Override
    public void onDestroy() {
        tourSequence = null;
        cancelApiRequest();
        if (handler != null) {
            handler.removeCallbacks(retryTask);
        }
        if (wifiReceiver != null) {
            wifiReceiver.unregister();
            wifiReceiver = null;
        }
        if (timeoutManager != null) {
            timeoutManager.release();
            timeoutManager = null;
        }
        dismissMessageDialog();
        // The hotspot is turned off and ConnectionManager detached only when no transfer is ready
        // to send, so an accepted connection keeps its network after this screen closes.
        if (!ConnectionManager.getInstance().isReadyToSend()) {
            new Thread(cleanupTask).start();
        }
        AdManager.getInstance().releaseAd(getScreenName());
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }
        super.onDestroy();
    }

    private void showTimeoutDialog() {
        // Reached from the WifiHelper stop listener and, through runOnUiThread, from
        // onIndexChanged; the latch turns the second and later calls into no-ops.
        if (timeoutShown) return;
        timeoutShown = true;
        // Any pending activation request and its progress dialog are cleared first, so that
        // nothing changes the screen behind the dialog.
        cancelApiRequest();
        dismissProgress();
        messageDialog = AppUtils.createDialog(this, messageDialog);
        messageDialog.applyTextColor(true);
        messageDialog.setCancelable(false);
        messageDialog.setMessage(R.string.timeout_message);
        messageDialog.setPositiveButton(R.string.ok, view -> onFinishClick(view));
        // If the activity is already finishing, the dialog is not shown and the screen is closed
        // directly.
        if (!isFinishing()) {
            messageDialog.show();
        } else {
            closeActivity();
        }
    }

    /**
     * Builds a non-cancelable message whose single OK button closes the screen.
     */
    private void showOkMessage(String title, String message) {
        messageDialog = AppUtils.createDialog(this, messageDialog);
        messageDialog.applyTextColor(true);
        messageDialog.setCancelable(false);
        messageDialog.setTitleText(title);
        messageDialog.setMessageText(message);
        messageDialog.setPositiveButton(R.string.ok, view -> onOkClose(view));
        messageDialog.show();
    }

    private void dismissMessageDialog() {
        AppUtils.dismissDialog(messageDialog);
    }

    /**
     * Calls the AsyncTask cancel(true) only while the request is RUNNING, swallowing
     * RuntimeException, then calls the request's own cancel(), detaches this activity as its
     * callback and drops the reference. The null check makes repeated calls harmless.
     */
    private void cancelApiRequest() {
        if (apiRequest != null) {
            if (apiRequest.getStatus() == AsyncTask.Status.RUNNING) {
                try {
                    apiRequest.cancel(true);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
            apiRequest.cancel();
            apiRequest.callback = null;
            apiRequest = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tour runs and a sequence exists, back only cancels the tour and returns false,
        // leaving the event unconsumed. In every other case back closes the screen and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tourActive) {
                tourActive = false;
                final TapTargetSequence seq = tourSequence;
                if (seq != null) {
                    seq.cancel();
                    return false;
                }
            }
            logger.write("Back Clicked");
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().isServiceMode = true;
        // On Android 8 and later with location turned off, the connection state is not refreshed.
        // The dialog's button opens location settings, and coming back re-runs onResume.
        if (isOreoOrLater() && !AppUtils.isLocationEnabled(this)) {
            logger.write("Required Location and location is not turn on");
            showLocationRequiredDialog();
            return;
        }
        refreshConnectionState();
    }

    private void showLocationRequiredDialog() {
        messageDialog = AppUtils.createDialog(this, messageDialog);
        messageDialog.applyTextColor(false);
        messageDialog.setTitle(R.string.location);
        messageDialog.setMessage(R.string.fine_location);
        messageDialog.setCancelable(false);
        messageDialog.setPositiveButton(R.string.ok, view -> onLocationSettingsClick(view));
        messageDialog.show();
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The branches are tested in order: no external storage (reports -3), an active transfer with
     * a connected network, an idle local Wi-Fi connection, hotspot mode, and otherwise no network
     * (reports -1). An invalid IP in the local Wi-Fi branch reports -2, and the success paths
     * report 0. Because of this order, an active transfer in hotspot mode takes the second branch
     * and never reaches the hotspot branch.
     */
    private void refreshConnectionState() {
        String hostName = app.transfer.DeviceInfo.getDeviceName(this, !App.getInstance().transferActive);
        networkNameText.setText(hostName);
        if (!AppUtils.isExternalStorageMounted()) {
            logger.write("external Storage Not Available");
            if (alertDialog != null) {
                alertDialog.cancel();
                alertDialog = null;
            }
            messageDialog = AppUtils.createDialog(this, messageDialog);
            messageDialog.applyTextColor(true);
            messageDialog.setTitle(R.string.error);
            messageDialog.setMessage(R.string.no_storage_error);
            messageDialog.setPositiveButton(R.string.ok, this::onStorageErrorClick);
            messageDialog.show();
            // Shows the press-back state, then replaces its text with the storage error.
            resetStatusText();
            ReportLogger.getInstance().reportTargetStatus("NA", "-3");
        } else if (App.getInstance().transferActive && DeviceInfo.isNetworkConnected()) {
            if (alertDialog != null) {
                alertDialog.cancel();
                alertDialog = null;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Shown as non-cancelable with no indeterminate flag. It stays up until onWebResponse
            // or another dialog path dismisses it.
            progressDialog = ProgressDialog.show(TargetActivity.this, "",
                    getString(R.string.please_wait), false, false);
            ConnectionManager.getInstance().cancelResumeTimer();
            ConnectionManager.getInstance().initSession();
            // Setting statsHolder routes the ConnectionManager callbacks to this activity.
            ConnectionManager.getInstance().statsHolder = this;
            ConnectionManager.getInstance().toggleTcpListener(true);
            updateStatusVisibility(true);
            networkNameText.setText(hostName);
            ReportLogger.getInstance().reportTargetStatus("NA", "0");
        } else if (!App.getInstance().transferActive && DeviceInfo.isWifiConnected()
                && App.getInstance().connectionMode == ConnectionMode.LOCAL_WIFI) {
            String deviceIp = app.transfer.DeviceInfo.getIpAddress(this);
            // A null or empty IP cannot go into the activation payload, so the user is told and
            // the screen closes when the dialog button is pressed.
            if (deviceIp == null || deviceIp.length() == 0) {
                showMessageWithListener(getString(R.string.error), getString(R.string.wifi_invalid_ip),
                        this::onInvalidIpClose);
                ConnectionManager.getInstance().cancelResumeTimer();
                updateStatusVisibility(false);
                logger.write("invalid IP: " + deviceIp);
                ReportLogger.getInstance().reportTargetStatus("NA", "-2");
            } else {
                // Connecting and listening happen only when ConnectionManager is not already
                // connected, so repeated onResume calls do not reconnect.
                if (!ConnectionManager.getInstance().isConnectedNow()) {
                    ConnectionManager.getInstance().cancelResumeTimer();
                    ConnectionManager.getInstance().statsHolder = this;
                    ConnectionManager.getInstance().connect();
                    ConnectionManager.getInstance().toggleTcpListener(true);
                    ConnectionManager.getInstance().startListening();
                    if (trialMode)
                        ConnectionManager.getInstance().initLocalMode();
                }
                updateStatusVisibility(true);
                networkNameText.setText(hostName + " (" + deviceIp + ")");
                ReportLogger.getInstance().reportTargetStatus(deviceIp, "0");
                // forceRetry is false, so an unchanged IP and SSID pair sends no new request.
                updateQrCode(deviceIp, App.getInstance().connectionMode, hostName, false);
                // The receiver is registered only in local Wi-Fi mode. register() ignores repeat
                // calls, so resuming several times is harmless.
                wifiReceiver.register();
            }
        } else if (App.getInstance().connectionMode == ConnectionMode.WIFI_HOTSPOT) {
            String deviceIp = app.transfer.DeviceInfo.getIpAddress(this);
            // TextUtils.isEmpty treats both null and the empty string as no IP, which leaves the
            // screen in the press-back state.
            if (TextUtils.isEmpty(deviceIp)) {
                updateStatusVisibility(false);
                logger.write("wifi not Connected.");
                ReportLogger.getInstance().reportTargetStatus("NA", "-1");
            } else {
                if (!ConnectionManager.getInstance().isConnectedNow()) {
                    ConnectionManager.getInstance().cancelResumeTimer();
                    ConnectionManager.getInstance().statsHolder = this;
                    ConnectionManager.getInstance().connect();
                    ConnectionManager.getInstance().toggleTcpListener(true);
                    ConnectionManager.getInstance().startListening();
                    if (trialMode)
                        ConnectionManager.getInstance().initLocalMode();
                }
                updateStatusVisibility(true);
                networkNameText.setText(hostName + " (" + deviceIp + ")");
                ReportLogger.getInstance().reportTargetStatus(deviceIp, "0");
                updateQrCode(deviceIp, App.getInstance().connectionMode, hostName, false);
            }
        } else {
            ConnectionManager.getInstance().cancelResumeTimer();
            updateStatusVisibility(false);
            logger.write("wifi not Connected.");
            ReportLogger.getInstance().reportTargetStatus("NA", "-1");
        }
    }

    private void dismissBaseDialog() {
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
    }

    private void closeActivity() {
        // The first call finishes through hostActivity and clears it. Later calls, or any call
        // after the activity is already finishing, call finish() on this instance instead.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finish();
            hostActivity = null;
        } else {
            this.finish();
        }
    }

    // Runs on a background thread when the screen is destroyed without an established transfer.
    private void cleanupConnection() {
        // The hotspot is left on while syncing, because in that case an existing network was
        // reused. Clearing statsHolder stops ConnectionManager callbacks from reaching this
        // destroyed screen.
        if (!App.getInstance().syncing) {
            WifiHelper.turnOffHotspot(getApplicationContext());
        }
        ConnectionManager.getInstance().statsHolder = null;
        ConnectionManager.getInstance().cancelResumeTimer();
    }

    /**
     * Called on each TimeoutManager tick. While the hotspot is still up the timer is restarted, so
     * the check repeats every period; otherwise the timeout dialog is shown on the UI thread.
     * Android 11 and later ask isHotspotOn, while older versions read the AP state and count
     * ENABLING as on.
     */
    @Override
    public void onIndexChanged(int index) {
        if (AppUtils.isAndroid11OrLater()) {
            if (WifiHelper.isHotspotOn(getApplicationContext())) {
                timeoutManager.start();
            } else {
                runOnUiThread(() -> showTimeoutDialog());
            }
        } else {
            WifiApState state = WifiHelper.getWifiApState(getApplicationContext());
            if (WifiApState.WIFI_AP_STATE_ENABLED == state || state == WifiApState.WIFI_AP_STATE_ENABLING) {
                timeoutManager.start();
            } else {
                runOnUiThread(() -> showTimeoutDialog());
            }
        }
    }

    @Override
    public void onTransferStarted() {

    }

    @Override
    public void onCodeChanged(int status) {

    }

    @Override
    public void onAdStatus(boolean receiverMode, int receiverIndex) {

    }

    @Override
    public void onConnectionChanged(String id, boolean flag, String name, boolean incoming) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPercentChanged(int progress) {
    }

    @Override
    public void onBytesSent(long totalBytes) {
    }

    @Override
    public void onCountUpdated(int totalCount) {

    }

    @Override
    public void onTitleChanged(String text) {

    }

    @Override
    public void onMessageShown(String message) {

    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSizeLabel(String sizeText, long totalSize) {

    }

    @Override
    public void onSpeedUpdated(String speedText, double progress) {

    }

    @Override
    public void onNotice(String message) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onListUpdated(String[] fileNames) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onTransferComplete() {

    }

    @Override
    public void onShowDialog() {

    }

    @Override
    public void onStepChanged(int phase) {

    }

    @Override
    public void onIndexChanged3(int currentIndex) {

    }

    /**
     * Called once a rejection has been handled, which ends the progress shown by onRejectClick by
     * closing the screen.
     */
    @Override
    public void onResumed() {
        logger.write("Connection Rejection Request Processed");
        closeActivity();
    }

    @Override
    public void onWarning(String warning) {

    }

    /**
     * Treats the text as a disconnection. It drops dialogs and the statsHolder link, then re-runs
     * refreshConnectionState, which re-attaches statsHolder and reconnects when the current
     * network state allows it.
     */
    @Override
    public void onErrorText(String name) {
        logger.write("Disconnected Called in TargetActivity? why?");
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        ConnectionManager.getInstance().statsHolder = null;
        if (baseDialog != null && baseDialog.isShowing()) {
            dismissBaseDialog();
        }
        refreshConnectionState();
    }

    @Override
    public void onRank(int rank) {
    }

    @Override
    public void onAppReady(GRApplication application) {

    }

    @Override
    public void onDeviceNameChanged(final String name) {
        // The peer name is stored before anything else. Matching it case-insensitively against
        // this device's OS name detects a device talking to itself; with a valid cached response,
        // only the app message is sent.
        App.getInstance().deviceName = name;
        final String self = DeviceInfo.getOsName(false);
        final boolean sameDevice = name.equalsIgnoreCase(self);
        if (sameDevice && App.getInstance().mValidResponse) {
            ConnectionManager.getInstance().sendAppMessage();
            return;
        }
        // For a peer "Alpha" and self "Beta", the key is "alpha_to_beta". A cached entry supplies
        // detailJson, and loading estimations from it sets mValidResponse.
        final String key = name.toLowerCase() + "_to_" + self.toLowerCase();
        if (AppPrefs.getInstance().contains(key)) {
            App.getInstance().detailJson = AppPrefs.getInstance().get(key, "");
            App.getInstance().mValidResponse = JsonUtils.loadEstimations(App.getInstance().detailJson);
            ConnectionManager.getInstance().sendAppMessage();
        } else {
            // Without a cached entry, the app message is sent only when the remote config is
            // non-empty. The capability request is sent either way, and here its same-device flag
            // uses a case-sensitive comparison.
            String config = AppUtils.loadRemoteConfig();
            if (config != null && !TextUtils.isEmpty(config)) {
                ConnectionManager.getInstance().sendAppMessage();
            }
            App.getInstance().sendCapabilityRequest(name, DataCategories.getCategoriesJson(self.equals(name)));
        }
    }

    @Override
    public void onItemAdded(final String key, final String name, final int version) {
        logger.write("Got New Connection Request: " + key + " :: " + name + " :: supported version => " + version);
        dismissMessageDialog();
        // This device advertises supported_version 1 in buildQrContent. A peer with version 2 or
        // higher gets the mismatch dialog, whose button declines the peer through
        // requestPause(key); version 1 or lower gets the yes/no prompt.
        if (1 < version) {
            showMessageWithListener(getString(R.string.version_mismatch),
                    AppUtils.formatWithAppName(getString(R.string.version_mismatch_short)), view -> onVersionMismatchClick(key, view));
        } else {
            messageDialog = new MessageDialog(this);
            messageDialog.setTitleText(getString(R.string.connection_rejected));
            messageDialog.setMessageText(getString(R.string.incoming_connection) + "\n" + name + "?");
            messageDialog.applyTextColor(false);
            messageDialog.setCancelable(false);
            messageDialog.setPositiveButton(R.string.yes, this::onAcceptClick);
            messageDialog.setNegativeButton(R.string.no, v -> onRejectClick(key, v));
            // The cancel path repeats the reject steps of onRejectClick: it shows blocking
            // progress and sends requestPause for this key.
            messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissMessageDialog();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.please_wait), false, false);
                    logger.write("Connection Rejected");
                    ConnectionManager.getInstance().requestPause(key);
                }
            });
            messageDialog.show();
        }
    }

    @Override
    public void onItemRemoved(String id) {

    }

    @Override
    public void onCapabilitiesBatchReceived(String diskPath, boolean selected, ArrayList<String> files, boolean isSelfProtocol, boolean update) {

    }

    @Override
    public void onSyncPath(String path) {

    }

    /**
     * When the native ad fails, a banner for the same screen name is attached instead, if
     * AdManager returns one.
     */
    @Override
    public void onNativeError(String message, int errorCode) {
        ViewGroup adView = AdManager.getInstance().getBannerView(this, getScreenName());
        if (adView != null) {
            attachAdView(adView);
        }
    }

    @Override
    public void onFileProgress(String filePath, long growingSize) {

    }

    @Override
    public void onFileSizeKnown(String filePath, long totalSize) {

    }

    @Override
    public void onProgressPercent(int percentage) {

    }

    @Override
    public void onRetryCount(int retries) {

    }

    @Override
    public void onRequestFinished(ApiRequest request) {
        // The finished request is detached and cleared first, so the retry or any new request
        // starts from a null apiRequest.
        cancelApiRequest();
        if (request.hasError) {
            // After the third consecutive failure (retryCount 3), a dialog replaces the retries.
            // Before that, retryTask runs after 1000 ms, re-reads the IP and forces a new request.
            retryCount += 1;
            if (retryCount >= 3) {
                dismissProgress();
                messageDialog = AppUtils.createDialog(this, messageDialog);
                messageDialog.applyTextColor(true);
                messageDialog.setTitle(R.string.app_name);
                messageDialog.setMessage(R.string.unexpected_error);
                messageDialog.setPositiveButton(R.string.settings, view -> onWifiSettingsClick(view));
                messageDialog.setPositiveButton(R.string.ok, view -> onConfirmClose(view));
                messageDialog.show();
            } else {
                handler.postDelayed(retryTask, 1000);
            }
        } else {
            dismissProgress();
            boolean hasError = true;
            try {
                // Only a body that parses and has success equal to 1 with a code string counts as
                // valid. Any other success value, a missing key or unparsable text leaves hasError
                // true and brings up the invalid-code dialog, which closes the screen.
                JSONObject response = new JSONObject(request.response);
                if (response.getInt("success") == 1) {
                    String code = response.getString("code");
                    codeText.setText(code);
                    infoPanel.setVisibility(View.VISIBLE);
                    statusPanel.setVisibility(View.VISIBLE);
                    updateHotspotInfo();
                    hasError = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (hasError) {
                messageDialog = AppUtils.createDialog(this, messageDialog);
                messageDialog.applyTextColor(true);
                messageDialog.setTitle(R.string.error);
                messageDialog.setMessageText(getString(R.string.invalid_code));
                messageDialog.setPositiveButton(R.string.ok, view -> onErrorClose(view));
                messageDialog.show();
            }
        }
    }

    @Override
    public void onWebResponse(int requestCode, String response, Boolean success, Error error) {
        // Responses are ignored unless ConnectionManager has an active session. Otherwise the
        // progress from the active-transfer branch is dismissed first.
        if (ConnectionManager.getInstance().activeSession) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!success) {
                logger.write("Web Error" + error.getMessage());
                logger.timestamped = true;
                DialogUtils.showErrorDialog(this, error, true);
            } else if (requestCode == TransferConfig.deviceNameRequestCode) {
                try {
                    String deviceName = new JSONObject(response).getString("name");
                    if (deviceName != null && deviceName.length() > 0) {
                        networkNameText.setText(deviceName);
                    }
                    ConnectionManager.getInstance().startListening();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResetDone() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public String getSourceName() {
        return TargetActivity.class.getSimpleName();
    }

    @Override
    public void onEvent(final BillingStatus error) {
    }

    /**
     * The same key is used to load, attach and release ads in AdManager and AdContainerHelper, so
     * all of those calls must pass this exact string.
     */
    public final String getScreenName() {
        return "QR Code Screen";
    }

    @Override
    public void onNativeLoaded(Object ad) {
        if (ad == null) return;
        // Ads of any other type are ignored and leave the container as it was.
        if (ad instanceof UnifiedNativeAd) {
            UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) ad;
            showNativeAd(unifiedNativeAd);
        }
    }

    private void showAdIfAvailable() {
        // The container is cleared before loading. A view returned at once is attached now, and
        // later results arrive through onNativeLoaded or onNativeError.
        if (AdManager.getInstance().isAvailable()) {
            AdContainerHelper.clearContainer(adContainer);
            ViewGroup adView = AdManager.getInstance().loadNativeBanner(this, getScreenName(), this);
            if (adView != null) {
                attachAdView(adView);
            }
            App.getInstance().needsRefresh = true;
        }
    }

    private void showNativeAd(UnifiedNativeAd nativeAd) {
        // The asset views are registered on the ad view before setNativeAd. A missing body is made
        // INVISIBLE so the layout keeps its space, while a missing icon is made GONE.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.layout_ad_content, null);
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
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        attachAdView(adView);
    }

    private void attachAdView(ViewGroup adView) {
        AdContainerHelper.attachAdView(adContainer, adView, getScreenName());
    }

    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        // On failure the container is emptied and collapsed so no blank ad area remains.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    private void onOkClose(View v) {
        dismissMessageDialog();
        closeActivity();
    }

    private void onLocationSettingsClick(View v) {
        dismissMessageDialog();
        AppUtils.openLocationSettings(this);
    }

    private void onStorageErrorClick(View v) {
        dismissMessageDialog();
    }

    private void onWifiSettingsClick(View v) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void onFinishClick(View v) {
        closeActivity();
    }

    private void onConfirmClose(View v) {
        dismissMessageDialog();
        closeActivity();
    }

    private void onErrorClose(View v) {
        dismissMessageDialog();
        closeActivity();
    }

    private void onInvalidIpClose(View v) {
        dismissMessageDialog();
        closeActivity();
    }

    private void onWifiErrorClose(View v) {
        dismissMessageDialog();
        closeActivity();
    }

    private void onVersionMismatchClick(String key, View v) {
        dismissMessageDialog();
        ConnectionManager.getInstance().requestPause(key);
    }

    private void onAcceptClick(View v) {
        dismissMessageDialog();
        // The acceptance reaches ConnectionManager 100 ms later, after openTransferScreen has
        // already started the dashboard and finished this screen.
        handler.postDelayed(new Runnable() {
            public void run() {
                ConnectionManager.getInstance().onConnectionAccepted();
            }
        }, 100);
        logger.write("Connection Accepted");
        openTransferScreen();
    }

    private void onRejectClick(String key, View v) {
        dismissMessageDialog();
        AdAnalytics.logEvent("Connection_Request_No");
        // Any earlier progress is dismissed before a new blocking one is shown, so only one is
        // ever on screen. The new one stays up until the screen closes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.please_wait), false, false);
        logger.write("Connection Rejected");
        ConnectionManager.getInstance().requestPause(key);
    }

    private void onInfoClick(View v) {
        startTour();
    }

    @Override
    public void onStateChanged(boolean subscribed) {
        dismissBaseDialog();
        AdManager.getInstance().markPurchased(true);
        openTransferScreen();
        ConnectionManager.getInstance().sendInAppStatus(false, 1);
    }

    private void openTransferScreen() {
        // The trial flag travels to the dashboard, and this screen closes right after the
        // dashboard starts.
        Intent i = DashboardIntents.createTrDashboardIntent(hostActivity);
        i.putExtra("EXTRA_AS_TRIAL_BOOL", trialMode);
        startActivity(i);
        AdAnalytics.logEvent("Connection_Request_Yes");
        closeActivity();
    }

    private void resetStatusText() {
        // The order matters here, because updateStatusVisibility(false) sets the press_back text,
        // which the next line then replaces.
        updateStatusVisibility(false);
        backHintText.setText(R.string.no_storage_error);
    }

    private void updateStatusVisibility(boolean showSync) {
        // The sync hint is changed only while syncing; otherwise it keeps whatever visibility the
        // layout gives it.
        boolean sync = App.getInstance().syncing;
        if (showSync) {
            backHintText.setVisibility(View.INVISIBLE);
            if (sync) syncHintText.setVisibility(View.VISIBLE);
        } else {
            backHintText.setText(R.string.press_back);
            backHintText.setVisibility(View.VISIBLE);
            if (sync) syncHintText.setVisibility(View.INVISIBLE);
        }
        Log.v("TargetActivity_", "back from setUI");
    }

    /**
     * Screen width minus 20 dp on each side. For example, with a width of 1080 px and dpToPx(20)
     * returning 60, the result is 1080 - 120 = 960.
     */
    private int calculateQrSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float padding = AppUtils.dpToPx(20, this) * 2;
        return (int) (metrics.widthPixels - padding);
    }

    /**
     * Runs from retryTask after a failed request. forceRetry is true here because lastIpAddress
     * already holds this IP, so without it the unchanged check would block the retry.
     */
    private void retryConnectionCheck() {
        Log.v("checkRequest", "mRequest.hasError");
        String hostName = app.transfer.DeviceInfo.getDeviceName(this, !App.getInstance().transferActive);
        String deviceIp = app.transfer.DeviceInfo.getIpAddress(this);
        if (deviceIp != null && deviceIp.length() != 0) {
            updateQrCode(deviceIp, App.getInstance().connectionMode, hostName, true);
        } else {
            Log.v("checkRequest", "mRequest.hasError");
            showMessageWithListener(getString(R.string.error), getString(R.string.wifi_invalid_ip),
                    view -> onWifiErrorClose(view));
        }
    }

    private void showMessageWithListener(String title, String message, View.OnClickListener listener) {
        messageDialog = AppUtils.createDialog(this, messageDialog);
        messageDialog.setCancelable(false);
        messageDialog.applyTextColor(true);
        messageDialog.setTitleText(title);
        messageDialog.setMessageText(message);
        messageDialog.setPositiveButton(R.string.ok, listener);
        messageDialog.show();
    }

    /**
     * Central step of the activation request. It checks the IP, skips the request if the IP and
     * SSID match the last ones and no retry is forced, then records them, hides the status panel,
     * shows progress, replaces any pending request and sends the JSON payload asynchronously. The
     * result comes back in onRequestFinished.
     */
    private void updateQrCode(String deviceIp, ConnectionMode protocol, String hostName, boolean forceRetry) {
        logger.write("updateQR, ip => " + deviceIp + ", protocol => " + protocol + ", updateCompulsory" +
                " => " + forceRetry);
        if (deviceIp == null || TextUtils.isEmpty(deviceIp)) {
            showOkMessage(getString(R.string.error), getString(R.string.wifi_invalid_ip));
        } else {
            // get latest network ssid
            String latestSsid = AppUtils.getWifiSsid(getApplicationContext());
            logger.write("lastIPAddress => " + lastIpAddress + ", lastNetworkSSID => " + lastSsid
                    + ", current => " + latestSsid);
            // check if only ip/network_name not changed then return(do nothing).
            if (deviceIp.equals(lastIpAddress) && latestSsid.equals(lastSsid) && !forceRetry) {
                return;
            }
            // The values are recorded before the request goes out. After a failure on the same
            // network, only a forced retry will send it again.
            lastIpAddress = deviceIp;
            lastSsid = latestSsid;
            logger.write("try to update data");
            statusPanel.setVisibility(View.GONE);
            showProgress(getString(R.string.please_wait));
            cancelApiRequest();
            // Any request still pending is cancelled just before this, so only one activation
            // request is ever in flight and its result reaches this screen once.
            apiRequest = new ApiRequest(TransferConfig.connectionActivationCodeUrl);
            String contentString = buildQrContent(deviceIp, protocol, hostName);
            logger.write("qr_code => " + contentString);
            apiRequest.addParam("qr_code", contentString);
            apiRequest.requestType = 3214;
            apiRequest.callback = this;
            AsyncTasks.execute(apiRequest);
        }
    }

    private String buildQrContent(String deviceIp, ConnectionMode protocol, String hostName) {
        // In local Wi-Fi mode, the payload holds ip_address, device_type "android", protocol,
        // appidentifier, supported_version 1, device_name and ssid. Hotspot mode sends
        // hotspot_info in place of ssid, and any other mode sends only the first five fields.
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "ip_address", deviceIp);
        JsonUtils.putString(json, "device_type", "android");
        JsonUtils.putString(json, "protocol", protocol.toString());
        JsonUtils.putString(json, "appidentifier", "" + getString(R.string.app_name));
        JsonUtils.putInt(json, "supported_version", 1);
        if (protocol == ConnectionMode.LOCAL_WIFI) {
            JsonUtils.putString(json, "device_name", hostName);
            JsonUtils.putString(json, "ssid", AppUtils.getWifiSsid(getApplicationContext()));
        } else if (protocol == ConnectionMode.WIFI_HOTSPOT) {
            JsonUtils.putString(json, "device_name", hostName);
            JsonUtils.putString(json, "hotspot_info", WifiHelper
                    .getHotspotInfo(getApplicationContext()).toString());
        } else if (protocol == ConnectionMode.WIFI_DIRECT) {

        }
        Log.v("QRCodeContent", "Content of QR Code = " + json.toString());
        return json.toString();
    }


    private void updateHotspotInfo() {
        // In hotspot mode the info string is parsed for ssid, password and security, in that
        // order. A missing key throws before the later fields are set, and an empty string leaves
        // all three untouched.
        if (App.getInstance().connectionMode == ConnectionMode.WIFI_HOTSPOT) {
            String hotspotInfo = WifiHelper.getHotspotInfoString(getApplicationContext());
            if (!TextUtils.isEmpty(hotspotInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(hotspotInfo);
                    ssidText.setText(jsonObject.getString("ssid"));
                    passwordText.setText(jsonObject.getString("password"));
                    securityText.setText(jsonObject.getString("security"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // In Wi-Fi mode the quotes are stripped from the SSID, so "\"HomeNet\"" becomes
            // HomeNet. The password and security rows are hidden because only the network name
            // applies.
            String ssid = AppUtils.getWifiSsid(getApplicationContext()).replace("\"", "");
            ssidText.setText(ssid);
            passwordRow.setVisibility(View.GONE);
            securityRow.setVisibility(View.GONE);
        }
    }


    private void startTour() {
        // A second start while the tour is running is ignored. Nothing starts if setupTour has not
        // yet built a sequence.
        if (tourActive) return;
        Log.v("TapTargetView", "sequence is null = " + (tourSequence == null));
        final TapTargetSequence sq = tourSequence;
        if (sq != null) {
            tourActive = true;
            sq.start();
        }
    }

    /**
     * After a cancel the sequence is rebuilt, so the next startTour runs a fresh one.
     */
    private void cancelTour() {
        if (tourActive) {
            tourActive = false;
            if (tourSequence != null) {
                tourSequence.cancel();
                setupTour();
            }
        }
    }

    private void setupTour() {
        final ArrayList<TapTarget> list = new ArrayList<>();

        // A new sequence is created on every call. Finishing or cancelling calls setupTour again,
        // so the field always holds an unstarted sequence.
        tourSequence = new TapTargetSequence(this);
        tourSequence.targets(list);
        tourSequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                Log.v("TapTargetView", "onSequenceFinish ");
                tourActive = false;
                setupTour();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean clicked) {
                Log.v("TapTargetView", "Clicked on " + lastTarget.id());
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                Log.v("TapTargetView", "onSequenceCanceled on " + lastTarget.id());
                cancelTour();
            }
        });
        // With these settings, cancelling a target moves on to the next one, and a tap outside the
        // outer circle counts as a cancel.
        tourSequence.continueOnCancel(true);
        tourSequence.considerOuterCircleCanceled(true);
    }

    private void initViews() {
        networkNameText = findViewById(R.id.networkNameText);
        syncHintText = findViewById(R.id.syncHintText);
        backHintText = findViewById(R.id.backHintText);
        wifiPanel = findViewById(R.id.wifiPanel);
        adContainer = findViewById(R.id.adContainer);
        statusPanel = findViewById(R.id.statusPanel);
        AppCompatTextView stepOneText = findViewById(R.id.stepOneText);
        AppCompatTextView stepTwoText = findViewById(R.id.stepTwoText);
        AppCompatTextView stepThreeText = findViewById(R.id.stepThreeText);
        hintText = findViewById(R.id.hintText);
        ssidText = findViewById(R.id.ssidText);
        passwordText = findViewById(R.id.passwordText);
        securityText = findViewById(R.id.securityText);
        passwordRow = findViewById(R.id.passwordRow);
        securityRow = findViewById(R.id.securityRow);
        codeText = findViewById(R.id.codeText);
        infoPanel = findViewById(R.id.infoPanel);
        qrPanel = findViewById(R.id.qrPanel);
        // During an active transfer, only the Wi-Fi panel is shown. Otherwise the info panel with
        // the scan hint is shown, and the QR panel stays hidden in both cases.
        if (App.getInstance().transferActive) {
            wifiPanel.setVisibility(View.VISIBLE);
            qrPanel.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            setTitle2(getString(R.string.back_alert) + " (" + getString(R.string.title_suffix));
            ViewUtils.setViewBackgroundColor(getApplicationContext(), adContainer, R.color.colorPrimary);
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            wifiPanel.setVisibility(View.GONE);
            qrPanel.setVisibility(View.GONE);
            ViewUtils.setViewBackgroundColor(getApplicationContext(), adContainer, R.color.zxing_custom_viewfinder_mask);
            hintText.setText(AppUtils.formatWithAppName(getString(R.string.scan_code_description)));
            setTitle2(getString(R.string.target_layout_title));
        }
        setSubtitle(App.currentLabel);
        setupBackButton();
        // Sends this device's own capability request at start-up, with the same-device flag set to
        // true.
        App.getInstance().sendCapabilityRequest(DeviceInfo.getOsName(false),
                DataCategories.getCategoriesJson(true));
        int maxSize = calculateQrSize();
        ViewGroup qrCodeWrapper = findViewById(R.id.qrCodeWrapper);
        ViewGroup.MarginLayoutParams parentParams = (ConstraintLayout.LayoutParams)
                qrCodeWrapper.getLayoutParams();
        // The QR wrapper's height is set to the computed screen-width size.
        parentParams.height = maxSize;
        qrCodeWrapper.setLayoutParams(parentParams);
        instructionText = findViewById(R.id.instructionText);
        ImageView closeBtn = findViewById(R.id.sendActionCloseBtn);
        // The receiver and handler are created here. refreshConnectionState, the retry and accept
        // paths, and onDestroy all rely on them existing.
        wifiReceiver = new WifiStateReceiver();
        handler = new Handler();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            trialMode = b.getBoolean("EXTRA_AS_TRIAL_BOOL");
        }
        showInfoIcon();
        // The info icon is wired to start the tour but is hidden at once.
        infoIcon.setOnClickListener(this::onInfoClick);
        infoIcon.setVisibility(View.GONE);
        String instructionText;
        if (BuildFlags.isPremium()) {
            instructionText = getString(R.string.ins_text_premium);
        } else {
            instructionText = String.format(getString(R.string.instruction_text),
                    getString(R.string.app_title));
        }
        this.instructionText.setText(instructionText);
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        /**
         * Guards register and unregister, so that repeated calls neither register twice nor
         * unregister a receiver that was never registered.
         */
        private boolean registered;

        private WifiStateReceiver() {
        }

        public void register() {
            if (registered) return;
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(this, filter);
        }

        public void unregister() {
            if (registered) {
                registered = false;
                unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("WifiAction", "action = " + intent.getAction().toLowerCase());
            // Only a connected network with a readable SSID counts as valid. A null NetworkInfo, a
            // state other than connected, or a null SSID falls through to the error dialog at the
            // end.
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean validNetwork = false;
            String error = null;
            if (netInfo != null) {
                if (netInfo.isConnected()) {
                    String name = AppUtils.getWifiSsid(context);
                    if (name == null) {
                        error = getString(R.string.wifi_invalid_ip);
                    } else {
                        validNetwork = true;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (messageDialog != null && messageDialog.isShowing()) {
                        AppUtils.dismissDialog(messageDialog);
                    }
                    // The refresh is posted instead of run inline, so the IP and device name are
                    // read after the dialogs above have been dismissed. LOCAL_WIFI is passed
                    // because this receiver is registered only in that mode.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String deviceIp = app.transfer.DeviceInfo.getIpAddress(TargetActivity.this);
                            String hostName = app.transfer.DeviceInfo.getDeviceName(TargetActivity.this, !App.getInstance().transferActive);
                            updateQrCode(deviceIp, ConnectionMode.LOCAL_WIFI, hostName, false);
                        }
                    });
                }
            }
            if (!validNetwork) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The invalid-IP text is used when the SSID was unreadable, and the general
                // no-Wi-Fi text in every other invalid case.
                String msg = error == null ? getString(R.string.no_wifi_network_error) : error;
                showOkMessage(getString(R.string.error), msg);
            }
        }
    }
}
