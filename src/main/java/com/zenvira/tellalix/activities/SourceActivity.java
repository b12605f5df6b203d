/*
 * Pairs this device, as the sender, with a receiver device. It reads a JSON connection payload,
 * checks the app identifier and the supported version, then connects in one of three ways: on the
 * current Wi-Fi, through the receiver's hotspot, or after joining a network with a typed password.
 * A six-box activation code is posted to a server, and a successful reply returns that same
 * payload, which must pass write-settings, location-permission and location-service checks before
 * handleQrCode runs. When transferActive is set, a discovery agent fills a searchable host list
 * instead, and tapping a row sends the request. Every path sets this activity as the
 * TransferClient delegate and then waits for acceptance (onChannelChanged), rejection (onSubmit)
 * or disconnection. The qrCode and scanState fields record which check interrupted the flow, so
 * onResume, onActivityResult and onRequestPermissionsResult can call handleQrCode again.
 */
package com.zenvira.tellalix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.util.broadcastReceiver.WiFiStatusReceiver;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.logging.AdAnalytics;
import app.dialog.MessageDialog;
import app.listeners.VisibilityListener;
import lib.core.main.model.ConnectionMode;
import app.transfer.AppCallbacks;
import app.transfer.DeviceInfo;
import app.transfer.DiscoveryAgent;
import app.transfer.DiscoveryListener;
import app.transfer.TransferClient;
import app.ui.BaseMenuActivity;
import app.util.AdContainerHelper;
import app.util.DialogUtils;
import app.util.ApiRequest;
import app.util.AppPrefs;
import app.util.AsyncTasks;
import app.util.BuildFlags;
import app.util.DashboardIntents;
import app.util.LogWriter;
import app.util.PermissionUtils;
import app.util.SetupStep;
import app.util.ViewUtils;
import app.util.WifiHelper;
import app.util.WifiStateReceiver;
import ads.mediation.AdManager;
import ads.mediation.NativeAdCallback;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import app.ui.layout.ScannerLayoutBinding;
import lib.wifi.connect.ConnectRequest;
import lib.wifi.connect.WifiConnect;
import lib.wifi.connect.result.WifiError;
import lib.wifi.connect.result.WifiJoinListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the TransferClient session, the ad mediation layer, the activation-code
 * request, the Wi-Fi join request, host discovery, and a visibility listener that switches the
 * SSID label in the code form.
 */
public class SourceActivity extends BaseMenuActivity implements AppCallbacks,
        NativeAdCallback, ApiRequest.ApiCallback, WifiJoinListener, DiscoveryListener, VisibilityListener {

    /**
     * Binding for qr_code_layout; the code form, the ad container and the alternate layouts are
     * all reached through it, so it must be set before initViews or showAdIfReady run.
     */
    public ScannerLayoutBinding binding;
    public DecoratedBarcodeView scannerView;
    public String nameKey = "name"; // key when looping over a host
    public String ipKey = "ipAddress"; // key when looping over a host
    /**
     * Map key for the server-side id of hosts that come from the internet listing; removeHost
     * matches on this key instead of the IP while transferActive is set.
     */
    public String idKey = "id";
    /**
     * Set to this in initViews and used as the TransferClient delegate, as the dialog context and
     * as the activity that closeScreen finishes.
     */
    public SourceActivity hostActivity;
    public WiFiStatusReceiver statusReceiver;
    public RelativeLayout scanPanel;
    public RelativeLayout connectedPanel;
    public ListView hostList;
    public EditText searchField;
    public TextView statusText;
    /**
     * One shared message dialog; each show method reassigns it, so the click handlers that dismiss
     * `dialog` always act on the one shown most recently.
     */
    public MessageDialog dialog;
    public HostListAdapter hostAdapter;
    public DiscoveryAgent discoveryAgent;
    /**
     * Spinner shown while a host-list request or a hotspot attempt is pending;
     * dismissProgressDialog nulls it, and the host-list click guard only opens a new one when it
     * is null or hidden.
     */
    public ProgressDialog progressDialog;
    public TapTargetSequence tutorialSequence;
    public boolean tutorialShowing;
    /**
     * True only between onChannelChanged and the next disconnect or rejection;
     * onConnectionDisconnected shows its toast only while this is true.
     */
    public boolean connected;
    /**
     * SSID passed to the last joinWifiNetwork call, kept so onJoinFailed can name it in the
     * generic error message.
     */
    public String joinSsid;
    /**
     * Receiver address and name taken from the payload in handleQrCode, reused later by
     * connectToReceiver and onJoinSucceededDelayed when they send the request.
     */
    public String receiverIp;
    public String receiverName;
    /**
     * Payload returned by the activation-code server; it is kept while a permission or settings
     * step is pending so the flow can be replayed, and handleQrCode clears it once it starts.
     */
    public String qrCode;
    /**
     * Set when the receiver rejects the request and cleared when that dialog is dismissed, so a
     * disconnect that arrives in between does not reset the code form under the dialog.
     */
    public boolean rejected;
    public LogWriter logger;
    public String logTag = "ConnectionIssue";
    public ApiRequest requestTask;
    public Handler handler;
    /**
     * Becomes true once a request has gone out over the receiver's hotspot; onSubmit only releases
     * the process network binding when this is set.
     */
    public boolean hotspotConnecting;
    /**
     * Watches Wi-Fi state for the target hotspot SSID; it must be unregistered on acceptance,
     * rejection, a failed login and destroy.
     */
    public WifiStateReceiver hotspotHelper;
    /**
     * Number of connectToHotspot attempts. It is reset in onCreate only when no sync is running,
     * and onError stops retrying once it reaches 5: starting from 0, the fifth call raises it to 5
     * and that call's failure shows the error.
     */
    public int retryCount;
    public boolean scannerStarted;
    /**
     * Which prerequisite step is pending (write settings, location permission, location service),
     * read by onResume to decide whether to replay handleQrCode or reset.
     */
    public SetupStep scanState;
    /**
     * True after the user picks the start-hotspot option for a payload that has no SSID; onSubmit
     * uses it to choose the rejection text.
     */
    public boolean skipHotspot;

    /* ********************************
     *  Initiation & Networking
     * ********************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base menu activity must initialise before the window mode, layout binding and
        // toolbar helpers used below.
        super.onCreate(savedInstanceState);

        // Resizes the layout for the soft keyboard so the code boxes stay visible, and keeps the
        // keyboard hidden until a box is focused.
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        binding = DataBindingUtil.setContentView(this, R.layout.qr_code_layout);

        // Must run before showAdIfReady, which clears and fills binding.layoutAdView.
        initViews();

        // Keeps the hotspot retry count across a recreated screen while a sync is running;
        // otherwise each new screen starts counting from zero.
        if (!App.getInstance().syncing) {
            retryCount = 0;
        }
        showAdIfReady();
        startTutorial();

        AdAnalytics.logEvent("Scan_QR_Code_View");

        // Releases any process-wide network binding left over from an earlier hotspot connection,
        // so new sockets use the system default network.
        resetNetworkBinding();
    }

    /**
     * Finds the views, picks which layout variant to show, builds the adapter and helpers, and
     * wires the buttons; handler and hotspotHelper are created here, so later callbacks depend on
     * this running first.
     */
    public final void initViews() {
        hostActivity = this;
        setSubtitle(App.currentLabel);
        setTitle2(getString(R.string.connect));
        statusReceiver = new WiFiStatusReceiver();
        setupBackButton();
        showInfoIcon();
        // The tutorial click handler is attached but the icon is hidden right away, so the
        // tutorial can only be reached by calling showTutorial.
        infoIcon.setOnClickListener(this::onTutorialClick);
        infoIcon.setVisibility(View.GONE);
        scannerView = findViewById(R.id.scanner_view);

        scannerStarted = false;

        // set control panel background based on device size
        if (BuildFlags.isLargeScreen()) {
            ViewUtils.setViewBackgroundDrawable(getApplicationContext(), binding.mainContentLayout, R.drawable.progressbox);
        } else {
            ViewUtils.setViewBackgroundColor(getApplicationContext(), binding.mainContentLayout, R.color.colorControlBackground);
        }

        scanPanel = findViewById(R.id.scan_panel);
        connectedPanel = findViewById(R.id.connected_panel);
        hostList = findViewById(R.id.host_list);
        searchField = findViewById(R.id.search_field);
        statusText = findViewById(R.id.status_text);
        // Connection log writer shared through App; handleQrCode and the connection callbacks
        // write every step of the pairing flow to it.
        logger = App.getInstance().permissionStore;

        // An internet-based transfer shows only the internet host layout; otherwise the footer
        // with the six-box code form is shown and both alternate layouts are hidden.
        if (App.getInstance().transferActive) {
            binding.internetLayoutView.setVisibility(View.VISIBLE);
            binding.qrCodeLayoutView.setVisibility(View.GONE);
            binding.footerLayout.setVisibility(View.GONE);

        } else {
            // QR_Code OR Activation Code
            binding.formInclude.verificationCodeInfo.setText(AppUtils.formatWithAppName(getString(R.string.qr_scaner_subtitle_message)));
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.internetLayoutView.setVisibility(View.GONE);
            binding.qrCodeLayoutView.setVisibility(View.GONE);
        }
        scanState = SetupStep.ST_NONE;

        // The decoder accepts only QR and CODE_39 symbols, and any other format is ignored by the
        // scanner view.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        // Specify the formats to scan and decode
        scannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Starts with empty code boxes and focus on the first box; this does nothing when
        // transferActive is set.
        resetInputsIfNotWeb(false);

        // Created on the main thread, so Runnables posted from Wi-Fi callbacks run on the UI
        // thread and can show dialogs.
        handler = new Handler();
        hotspotHelper = new WifiStateReceiver();
        hostAdapter = new HostListAdapter();

        // Assigned here so hostList and the discovery callbacks always have an adapter, even
        // though setupHostList only wires it up for internet transfers.
        hostList.setScrollingCacheEnabled(false);

        // Lite builds show a long fixed hint; other builds insert the short app name into the
        // scanner hint.
        String hintText = BuildFlags.isLiteBuild() ? getString(R.string.app_hint_text_long) : String.format(getString(R.string.scaner_hint_text), getString(R.string.app_name_short));
        binding.zxingStatusView.setText(hintText);
        hostList.setAdapter(hostAdapter);
        binding.formInclude.btnContinue.setOnClickListener(this::onContinueClicked);
        binding.formInclude.btnCancel.setOnClickListener(this::onCancelClick);
        // Only builds discovery and list handlers when transferActive is set; in the code-form
        // variant the host list stays empty.
        setupHostList();
    }

    /* ********************************
     *  QR code & Activation Code
     * ********************************
     */

    public final void handleQrCode(String result) {
        // Entry point for a connection payload. A null payload just clears the form; otherwise any
        // missing required key or malformed JSON lands in the catch block and shows the
        // invalid-code dialog.
        if (result == null) {
            resetInputsIfNotWeb(true);
            return;
        }
        // Cleared first so a rejection of this new request is not treated as a hotspot connection
        // unless the hotspot path sets it again.
        hotspotConnecting = false;

        this.qrCode = null; // reset QR code data
        scanState = SetupStep.ST_COMPLETE; // reset scan request state

        logger.write("QR Code Result --> " + result);
        // On API 26 and above, location services must be on before the Wi-Fi SSID comparison below
        // is attempted; otherwise the location dialog is shown and nothing is sent.
        if (isOreoOrAbove() && !AppUtils.isLocationEnabled(this)) {
            logger.write("Required Location and location is not turn on");
            showLocationDialog();
            return;
        }

        skipHotspot = false;

        // protocol, ip_address, device_name and device_type are required, so getString throws for
        // any of them if it is missing.
        try {
            JSONObject jsonData = new JSONObject(result);
            String protocol = jsonData.getString("protocol");
            receiverIp = jsonData.getString("ip_address");
            String deviceName = jsonData.getString("device_name");
            // The value is discarded; the call only enforces that device_type is present.
            jsonData.getString("device_type");
            receiverName = deviceName;

            // check if app identifier is supported
            if (jsonData.has("appidentifier") && !checkAppIdentifier(jsonData.getString("appidentifier"))) {
                return;
            }

            // check if QR code require higher app version
            if (!jsonData.has("supported_version")) {
                showErrorDialog(getString(R.string.install_latest_version_error),
                        AppUtils.formatWithAppName(getString(R.string.install_latest_version_error_message)),
                        this::onProtocolErrorOk);
                return;
            }
            int supportedVersion = jsonData.getInt("supported_version");

            if (!checkSupportedVersion(supportedVersion)) {
                return;
            }

            // Same-network path: the receiver's SSID must match the Wi-Fi this device is on now,
            // and then a request is sent straight to receiverIp.
            if (protocol.equals(ConnectionMode.LOCAL_WIFI.toString())) {
                App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;

                if (!jsonData.has("ssid")) {
                    // receiver data does not have SSID specified
                    showHotspotMissingDialog();
                    return;
                }
                String ssid = jsonData.getString("ssid");
                // Wraps the SSID in double quotes to match the format of AppUtils.getWifiSsid:
                // MyNet becomes "MyNet", a value that is already quoted is left unchanged, and a
                // half-quoted "MyNet gets only the closing quote.
                if (!ssid.startsWith("\"")) {
                    ssid = "\"" + ssid;
                }
                if (!ssid.endsWith("\"")) {
                    ssid += "\"";
                }

                logger.write("User connected SSID --> " + AppUtils.getWifiSsid(this));

                // When the SSIDs differ, Android 10 and later only get an instruction dialog,
                // because joinWifiNetwork does nothing there; older versions get a password prompt
                // for the unquoted SSID from the payload.
                if (!ssid.equals(AppUtils.getWifiSsid(this))) {
                    // User connected another SSID
                    logger.write("Not connected with same SSID");
                    if (AppUtils.isAndroid10OrLater()) {
                        showWrongWifiDialog();
                    }else {
                        showPasswordDialog(jsonData.getString("ssid"));
                    }
                    return;
                }

                showCancelableProgress("" + getString(R.string.initiating_transmission), true);
                // The delegate is set before the session is restarted and the request is sent, so
                // the accept, reject and disconnect callbacks reach this activity.
                TransferClient.getInstance().delegate = hostActivity;
                TransferClient.getInstance().setRemoteName(receiverName);
                TransferClient.getInstance().stopSession();
                TransferClient.getInstance().start();
                boolean result2 = TransferClient.getInstance().requestConnection(receiverIp);
                logger.write("Send connection request successfully = " + result2);

            } else if (protocol.equals(ConnectionMode.WIFI_HOTSPOT.toString())) {
                // hotspot_info is itself a JSON string nested inside the payload, so it is parsed
                // a second time.
                JSONObject hotspotInfo = new JSONObject(jsonData.getString("hotspot_info"));

                if (!hotspotInfo.has("ssid")) {
                    // receiver data does not have SSID specified
                    showHotspotMissingDialog();
                    return;
                }

                // A separate parse of the same string is passed to AppUtils.hasInvalidSsid; a
                // rejected SSID shows an unsupported-characters dialog before the connection mode
                // is changed.
                JSONObject json = new JSONObject(jsonData.getString("hotspot_info"));

                if (AppUtils.hasInvalidSsid(json)) {
                    showErrorDialog(getString(R.string.hotspot_unsupported_charaters_error_title),
                            getString(R.string.hotspot_unsupported_charaters_error_message),
                            this::onHotspotErrorOk);
                    return;
                }

                App.getInstance().connectionMode = ConnectionMode.WIFI_HOTSPOT;

                // Quoted here in every case, unlike the same-network path, because it is compared
                // with the current SSID or handed to WifiHelper and showPasswordDialog.
                String ssid = "\"" + hotspotInfo.getString("ssid") + "\"";
                // On Android 10 and later the device must already be on the hotspot, and protocol
                // 1 is then sent through connectToReceiver. On older versions a hotspot without
                // "pass" asks for a password, and one with "pass" is joined with connectToHotspot.
                if (AppUtils.isAndroid10OrLater()) {
                    String wifiSSID = AppUtils.getWifiSsid(getApplicationContext());
                    if (wifiSSID.equals(ssid)) {
                        connectToReceiver(1);
                    } else {
                        showWrongWifiDialog();
                    }
                }else if (!hotspotInfo.has("pass")) {
                    showPasswordDialog(ssid);
                } else {
                    connectToHotspot(ssid, receiverName, receiverIp, hotspotInfo.toString());
                }
            } else if (!protocol.equals(ConnectionMode.WIFI_DIRECT.toString())) {
                App.showToastMessage("Protocol not supported");
                closeScreen();
            }
        } catch (JSONException e) {
            showErrorDialog(
                getString(R.string.res_invalid_qr_code_int),
                getString(R.string.invalid_qr_message),
                this::onJsonErrorOk
            );
            e.printStackTrace();
        }
    }

    /**
     * Asks WifiHelper to join the receiver's hotspot and, once on it, sends the connection
     * request. Every call raises retryCount, and onError calls this method again through the
     * handler until the count reaches 5.
     */
    public final void connectToHotspot(final String ssid,
                                  final String deviceName,
                                  final String ipAddress,
                                  String hotspotInfo) {
        logger.write("Try to connect with receiver HotSpot");
        // No progress dialog is shown when the activity is finishing, because showing a dialog on
        // a finishing window would fail.
        if (!hostActivity.isFinishing()) {
            dismissProgressDialog();
            showProgressDialog("", getString(R.string.initiating_transmission), false, false, false, null);
        }

        Log.v(logTag, "retryCount = " + retryCount);
        retryCount++;
        WifiHelper.connectFromHotspotInfo(this, hotspotInfo, ipAddress, new WifiHelper.HotspotCallback() {
            // The network was added; the connection request waits until hotspotHelper reports that
            // the device has actually joined the target SSID.
            @Override
            public void onSuccess() {
                Log.v(logTag, "onSuccess");
                // add SSID in sender device and register with connectivity status
                logger.write("Success add TARGET SSID in sender device, SSID = " + ssid);
                hotspotHelper.register(getApplicationContext(), ssid, handler, new WifiStateReceiver.WifiStateListener() {
                    // Runs when the watcher sees the target SSID. It stops watching first, and if
                    // TransferClient is already connected it sends nothing, so repeated
                    // connectivity events do not start a second session.
                    @Override
                    public synchronized void onConnected(String ssid) {
                        logger.write("Successfully connect with TARGET SSID = " + ssid);
                        if (hotspotHelper.isRegistered) {
                            hotspotHelper.unregister(getApplicationContext());
                        }
                        if (TransferClient.getInstance().isConnected()) {
                            if (hotspotHelper.isRegistered) {
                                hotspotHelper.unregister(getApplicationContext());
                            }
                            return;
                        }

                        // Marks the hotspot path so that a rejection later releases the process
                        // network binding through onSubmit.
                        hotspotConnecting = true;
                        TransferClient.getInstance().delegate = hostActivity;
                        TransferClient.getInstance().setRemoteName(deviceName);
                        TransferClient.getInstance().stopSession();
                        TransferClient.getInstance().start();
                        boolean result = TransferClient.getInstance().requestConnection(ipAddress);
                        logger.write("Send connection request successfully = " + result);

                    }

                    @Override
                    public void onDisconnected() {
                        Log.v(logTag, "onDisConnected");
                    }

                    // Login to the hotspot failed: stop watching, ask WifiHelper to forget the
                    // SSID, then show a blocking error whose OK button closes the screen.
                    @Override
                    public void onFailure() {
                        logger.write("Auth Error");
                        Log.v(logTag, "onAuthError");
                        hotspotHelper.unregister(getApplicationContext());
                        WifiHelper.forgetNetwork(getApplicationContext(), ssid);

                        // Posted to the main-thread handler because this listener may be called
                        // off the UI thread, and the dialog must be built on it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                dialog = AppUtils.createDialog(SourceActivity.this, dialog);
                                dialog.applyTextColor(true);
                                dialog.setCancelable(false);
                                dialog.setMessageText("" + getString(R.string.error_int_hotspot));
                                dialog.setPositiveButton(getString(R.string.ok), SourceActivity.this::onAuthErrorCloseClick);
                                dialog.show();
                            }
                        });
                    }
                });
            }

            // The device is already on the hotspot, so the request goes out after a fixed delay,
            // without waiting for a connectivity event.
            @Override
            public void onAlreadyConnected() {
                Log.v(logTag, "WiFiHelper.WiFiListener ->  onAlreadyConnected");
                // proceed to TCP connection after a delay of 3 sec
                logger.write("Already connected with TARGET SSID");
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the delayed task runs, because the screen may
                            // have closed or a session may have connected during the wait.
                            if (!hostActivity.isFinishing()) {
                                if (TransferClient.getInstance().isConnected()) {
                                    if (hotspotHelper.isRegistered) {
                                        hotspotHelper.unregister(getApplicationContext());
                                    }
                                    return;
                                }

                                dismissProgressDialog();
                                showProgressDialog("", getString(R.string.initiating_transmission), false, false, false, null);

                                hotspotConnecting = true;
                                TransferClient.getInstance().stopSession();
                                TransferClient.getInstance().start();
                                TransferClient.getInstance().delegate = hostActivity;
                                TransferClient.getInstance().setRemoteName(deviceName);
                                boolean result = TransferClient.getInstance().requestConnection(ipAddress);
                                logger.write("Send connection request successfully = " + result);
                            }
                        }
                    }, 3000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // WifiHelper reports this case when location is off; the Wi-Fi dialog's OK button
            // opens location settings.
            @Override
            public void onUnavailable() {
                logger.write("Location Disabled");
                showWifiDialog();
            }

            // Retries until five attempts have failed. Example: the first call raises retryCount
            // to 1, and failures at counts 1 to 4 each post a new attempt, while a failure at
            // count 5 posts the retry-exhausted dialog instead.
            @Override
            public void onError(Object error) {
                String text = error != null ? String.valueOf(error) : "";
                logger.write("failed to connect due to " + text);
                logger.write("retry counter " + retryCount);

                Log.v(logTag, "WiFiHelper.WiFiListener ->  onFailure(" + text + ")");

                if (retryCount >= 5) {
                    handler.post(() -> showRetryError(ssid));
                } else {
                    if (!hostActivity.isFinishing()) {
                        handler.post(() -> retryConnect(ssid, deviceName, ipAddress, hotspotInfo));
                    }
                }
            }

            // Starts a fresh attempt, which shows a new progress dialog and raises retryCount once
            // more.
            private void retryConnect(String ssid, String deviceName, String ipAddress, String hotspotInfo) {
                connectToHotspot(ssid, deviceName, ipAddress, hotspotInfo);
            }

            // Shows the connection-error text with the SSID inserted; dismissing it clears the
            // code form.
            private void showRetryError(String ssid) {
                logger.write("unable to connect because number of retry are complete");
                String retryError = String.format(getString(R.string.connection_error_msg_v2), ssid);
                showDialogWithListener(retryError, this::onRetryDismiss);
            }

            private void onRetryDismiss(View view) {
                AppUtils.dismissDialog(dialog);
                resetInputsIfNotWeb(true);
            }

            // WifiHelper could not remove the saved credentials for this SSID, so the user is sent
            // to the system Wi-Fi settings to remove them by hand.
            @Override
            public void onConnectFailed(String ssid) {
                logger.write("unable to remove previous password of SSID = " + ssid);
                dismissProgressDialog();
                dialog = AppUtils.createDialog(SourceActivity.this, dialog);
                dialog.setCancelable(false);
                dialog.setTitleText("" + getString(R.string.switch_wifi_title2));
                dialog.setMessageText(getString(R.string.system_error_remove_wifi) + " " + ssid);
                dialog.setPositiveButton(getString(R.string.ok), SourceActivity.this::onWifiSettingsClick);
                dialog.show();
            }
        });
    }

    /**
     * Clears the form, opens the system Wi-Fi settings and closes this screen, so pairing starts
     * again from the beginning after the network is changed.
     */
    private void onWifiSettingsClick(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        closeScreen();
    }

    private void onAuthErrorCloseClick(View v) {
        closeScreen();
    }

    /**
     * Accepts payload versions up to 1. For example, 1 returns true, and 2 shows the
     * install-latest-version dialog and returns false.
     */
    public final boolean checkSupportedVersion(int supportedVersion) {
        if (1 < supportedVersion) {
            // show higher version error
            showErrorDialog(getString(R.string.install_latest_version_error),
                    AppUtils.formatWithAppName(getString(R.string.install_latest_version_error_message)),
                    this::onVersionErrorOk);
            return false;
        }
        return true;
    }

    /**
     * Compares with the app_identifier string resource; any other value, including an empty one,
     * shows the invalid-code dialog and returns false.
     */
    public final boolean checkAppIdentifier(String identifier) {
        if (!getString(R.string.app_identifier).equals(identifier)) {
            showErrorDialog(getString(R.string.res_invalid_qr_code_int),
                    getString(R.string.invalid_qr_message),
                    this::onInvalidAppOk);
            return false;
        }
        return true;
    }

    /**
     * Handles the reply to the activation-code post. It clears the pending request and hides the
     * spinner, then on a transport error offers Wi-Fi settings, and otherwise reads the numeric
     * success field.
     */
    @Override
    public void onRequestFinished(ApiRequest request) {
        cancelPendingRequest();
        dismissProgress();
        if (request.hasError) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(false);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.app_identifier);
            dialog.setMessage(R.string.no_internet_connection);
            dialog.setPositiveButton(R.string.ok, this::onNetworkSettingsClick);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
            return;
        }
        try {
            JSONObject response = new JSONObject(request.response);
            // success 1 carries the payload in qr_code, -2 shows the activation-code error, and
            // any other value means the code was not recognised.
            if (response.getInt("success") == 1) {
                qrCode = response.getString("qr_code");
                // The checks short-circuit in order: write settings, then location permission,
                // then location service. The first one that fails shows its own prompt and records
                // scanState, and the kept qrCode is replayed after the user returns.
                if (!showWriteSettingsPrompt() && checkLocationPermission(true) && checkLocationEnabled(true)) {
                    handleQrCode(qrCode);
                }
            } else if (response.getInt("success") == -2) {
                showMessageDialog("", getString(R.string.activation_code_error));
            } else {
                showMessageDialog(getString(R.string.invalid_code_title), getString(R.string.invalid_code_message));
            }
        } catch (JSONException e) {
            // A reply body that is not JSON, or that lacks the success field, is reported as a
            // server error, not as a wrong code.
            e.printStackTrace();
            showMessageDialog(getString(R.string.res_invalid_qr_code_int), getString(R.string.server_error_message));
        }
    }

    private void onNetworkSettingsClick(View v) {
        AppUtils.dismissDialog(dialog);
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Tears down the helpers that hold listeners. The discovery callback is cleared before
     * discovery stops so no late result reaches this activity, and the ad slot for this screen
     * name is released.
     */
    @Override
    public void onDestroy() {
        dismissProgressDialog();
        if (statusReceiver != null) {
            statusReceiver.unregister(getApplicationContext());
            statusReceiver = null;
        }
        if (discoveryAgent != null) {
            discoveryAgent.callback = null;
            discoveryAgent.stopDiscovery();
        }
        if (hotspotHelper != null) {
            if (hotspotHelper.isRegistered) {
                hotspotHelper.unregister(getApplicationContext());
            }
            hotspotHelper = null;
        }
        AdManager.getInstance().releaseAd(getScreenName());
        super.onDestroy();
    }

    private void onTutorialClick(View view) {
        showTutorial();
    }

    /**
     * Builds a new tap-target sequence from the targets list, which is empty here. Finishing the
     * sequence rebuilds it so the next showTutorial starts from the top, and cancelling goes
     * through restartTutorial.
     */
    public final void startTutorial() {
        // setup getting started targets
        List<TapTarget> targets = new ArrayList<>();
        tutorialSequence = new TapTargetSequence(this);
        tutorialSequence.targets(targets);
        tutorialSequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                Log.v("TapTargetView", "onSequenceFinish ");
                tutorialShowing = false;
                SourceActivity.this.startTutorial();
            }

            @Override
            public void onSequenceCanceled(TapTarget tapTargetView) {
                Log.v("TapTargetView", "onSequenceCanceled on " + tapTargetView.id());
                SourceActivity.this.restartTutorial();
            }

            @Override
            public void onSequenceStep(TapTarget tapTargetView, boolean lastTarget) {
                Log.v("TapTargetView", "Clicked on " + tapTargetView.id());

            }
        });
        // With these options a tap outside a target counts as a cancel, and the sequence carries
        // on to the next target instead of stopping.
        tutorialSequence.continueOnCancel(true);
        tutorialSequence.considerOuterCircleCanceled(true);
    }

    /**
     * Clears the code boxes only in the code-form variant; the showPrompt argument does not change
     * what happens.
     */
    public final void resetInputsIfNotWeb(boolean showPrompt) {
        if (App.getInstance().transferActive) {
            return;
        }
        clearInputFields();
    }

    /**
     * Empties all six boxes and puts focus back on the first one, ready for a new code.
     */
    public final void clearInputFields() {
        binding.formInclude.inputFirstCode.setText("");
        binding.formInclude.inputSecondCode.setText("");
        binding.formInclude.inputThirdCode.setText("");
        binding.formInclude.inputFourthCode.setText("");
        binding.formInclude.inputFifthCode.setText("");
        binding.formInclude.inputSixCode.setText("");
        binding.formInclude.inputFirstCode.requestFocus();
    }

    // listen for new devices
    @Override
    public void onPeerFound(String ipAddress, String label) {
        // Adds a discovered host once per IP, compared without regard to case. The current search
        // text is then re-applied because the list only shows filteredHosts, which changes only
        // when the filter publishes.
        logEvent("onNewHostFound");

        if (!hostAdapter.containsHost(ipAddress)) {
            logger.write("Adding: " + ipAddress + " Name: " + label);
            HashMap<String, String> host = new HashMap<String, String>(2);
            host.put(nameKey, label);
            host.put(ipKey, ipAddress);
            hostAdapter.addHost(host);
            hostAdapter.getFilter().filter(searchField.getText());
        }
    }

    @Override
    public void onPeerRemoved(String ipAddress, String label) {
        logEvent("onNewHostDown");
        if (hostAdapter.removeHost(ipAddress)) {
            logger.write("Removing: " + ipAddress + " Name: " + label);
            hostAdapter.getFilter().filter(searchField.getText());
        }
    }

    // done searching for devices
    @Override
    public void onDiscoveryFinished() {
        // Discovery is restarted as soon as it finishes, so it keeps looping until onDestroy or
        // onChannelChanged clears the callback and stops it.
        logEvent("onDiscoveryFinished");
        if (discoveryAgent != null) discoveryAgent.startDiscovery();
    }

    @Override
    public void onDiscoveryError(int code, String response, Boolean success, Error error) {
        logEvent("AMDiscoveryAgentOnWebResponse");
        if (discoveryAgent.useInternet) {
            if (!success) {
                logger.write("Web Error" + error.getMessage());
                DialogUtils.showErrorDialog(this, error, true);
            } else {
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("list");
                    // Cleared first so each listing replaces the previous one instead of adding to
                    // it.
                    hostAdapter.allHosts.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        HashMap<String, String> host = new HashMap<String, String>(2);
                        host.put(idKey, item.getString("id"));
                        host.put(nameKey, item.getString("name"));
                        hostAdapter.addHost(host);
                    }
                    hostAdapter.getFilter().filter(searchField.getText());
                    discoveryAgent.startDiscovery();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(int code, String response, Boolean success, Error error) {
        if (TransferClient.getInstance().webSession && !success) {
            dismissProgressDialog();
            logger.write("Web Error" + error.getMessage());
            DialogUtils.showErrorDialog(this, error, true);
        }
    }

    /**
     * List adapter & filter
     */
    public class HostListAdapter extends BaseAdapter implements Filterable {
        /**
         * Adapter for the discovered hosts. allHosts is the master list and filteredHosts is what
         * the ListView shows; the second list changes only when the filter publishes, so callers
         * refilter after every change.
         */
        public LayoutInflater inflater = null;
        public Filter filter = new Filter() {
            // Matches hosts whose name contains the query, ignoring case: "lap" matches "My
            // Laptop". An empty or null query publishes allHosts itself, not a copy, so later adds
            // and removes show up on the next notify.
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();

                if (constraint != null && constraint.length() != 0) {
                    String query = constraint.toString().toLowerCase();
                    ArrayList<HashMap<String, String>> results = new ArrayList<>();

                    for (HashMap<String, String> host : allHosts) {
                        if (host.get(nameKey).toLowerCase().contains(query)) {
                            results.add(host);
                        }
                    }

                    oReturn.values = results;
                    oReturn.count = results.size();
                } else {
                    oReturn.values = allHosts;
                    oReturn.count = allHosts.size();
                }

                return oReturn;
            }

            // Swaps in the list chosen by performFiltering and redraws the ListView from it.
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                filteredHosts = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
        public ArrayList<HashMap<String, String>> allHosts;
        public ArrayList<HashMap<String, String>> filteredHosts;

        /**
         * Both lists start empty, so the ListView shows nothing until the first host arrives and a
         * filter runs.
         */
        public HostListAdapter() {
            super();
            inflater = (LayoutInflater) App.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            allHosts = new ArrayList<HashMap<String, String>>();
            filteredHosts = new ArrayList<HashMap<String, String>>();
        }

        /**
         * Notifying alone does not show the new host, since getCount reads filteredHosts; callers
         * run the filter afterwards.
         */
        public void addHost(HashMap<String, String> host) {
            allHosts.add(host);
            notifyDataSetChanged();
        }

        /**
         * Compares the ipKey entry of each host; entries built from the internet listing carry
         * only id and name.
         */
        public boolean containsHost(String ipAddress) {
            for (HashMap<String, String> host : allHosts) {
                if (host.get(ipKey).equalsIgnoreCase(ipAddress)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * While transferActive is set the match is on the server id, otherwise on the IP, ignoring
         * case. It returns straight after removing, so iteration never continues over the modified
         * list, which a for-each loop would reject with a ConcurrentModificationException.
         */
        public boolean removeHost(String ipAddress) {
            for (HashMap<String, String> host : allHosts) {
                String hostIp = host.get(ipKey);
                if (App.getInstance().transferActive) {
                    hostIp = host.get(idKey);

                }
                if (hostIp != null && hostIp.equalsIgnoreCase(ipAddress)) {
                    allHosts.remove(host);
                    notifyDataSetChanged();
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            return filteredHosts.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return filteredHosts.get(position);
        }

        /**
         * The row position doubles as the id; the click handler reads the host back through
         * getItem(position).
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the ListView offers one and inflates host_row only for new rows,
         * then shows the host's name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (convertView == null) {
                row = inflater.inflate(R.layout.host_row, null);
            }
            TextView hostName = row.findViewById(R.id.host_name);
            HashMap<String, String> host = filteredHosts.get(position);
            hostName.setText(host.get(nameKey));
            return row;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    // disconnected
    @Override
    public void onConnectionDisconnected(String detail) {
        // Reports the drop only if a connection had been accepted, and the text depends on whether
        // the transfer is internet-based. The delegate is then cleared and the session stopped,
        // and the form is reset unless a sync is running or the rejection dialog is showing.
        logEvent("connectionDisconnected");

        dismissProgressDialog();
        if (connected) {
            if (App.getInstance().transferActive) {
                Toast.makeText(this, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, getString(R.string.configuration_disconnect) + " " + detail, Toast.LENGTH_SHORT).show();
            }
        }

        logger.write("Connection Disconnect: " + detail);

        connected = false;
        Log.v("delegate", "delegate null line 530");
        TransferClient.getInstance().delegate = null;
        TransferClient.getInstance().stopSession();
        if (!App.getInstance().syncing && !rejected) {
            resetInputsIfNotWeb(true);
        }
    }

    /**
     * Passing null removes any process-wide network binding. API 23 and later use
     * bindProcessToNetwork, API 21 and 22 use the older static call, and earlier versions need
     * nothing.
     */
    public final void resetNetworkBinding() {
        if (AppUtils.isMarshmallowOrLater()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.bindProcessToNetwork(null);
        } else if (AppUtils.isLollipopOrLater()) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Pairs with the register call in onStart, so the Wi-Fi status receiver only listens while the
     * screen is visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (statusReceiver != null) statusReceiver.unregister(getApplicationContext());
    }

    // done connecting
    @Override
    public void onChannelChanged(String url) {
        // The receiver accepted the request. Discovery is stopped, the dashboard is opened with
        // this screen's intent extras copied over, the hotspot watcher is released, and this
        // screen finishes.
        logger.write("Connection Accepted: " + url);
        Log.v("IAMClientPauseView", "connectionRequestAccepted");
        connected = true;
        if (null != discoveryAgent) {
            discoveryAgent.callback = null;
            discoveryAgent.stopDiscovery();
        }

        Intent intent = DashboardIntents.createSrDashboardIntent(hostActivity);
        intent.putExtras(getIntent());
        startActivity(intent);

        if (hotspotHelper != null) {
            if (hotspotHelper.isRegistered) {
                hotspotHelper.unregister(getApplicationContext());
            }
        }
        closeScreen();
    }

    // rejected
    @Override
    public void onSubmit(String name, boolean remote, boolean isMirror) {
        // The receiver rejected the request. The hotspot path gives up its network binding, the
        // spinner and watcher are cleared, and a dialog is shown whose OK runs onRejectedRetry.
        logEvent("rejection");
        logger.write("Connection Rejected: " + name);
        connected = false;
        if (hotspotConnecting) {
            resetNetworkBinding();
        }

        dismissProgressDialog();
        if (hotspotHelper != null) {
            if (hotspotHelper.isRegistered) {
                hotspotHelper.unregister(getApplicationContext());
            }
        }

        rejected = true;
        // A mirror request always gets the generic connection error; otherwise the start-hotspot
        // path gets the connect announcement text and every other path the generic error.
        String message = isMirror ? getString(R.string.connection_error_msg) :
                (skipHotspot ? getString(R.string.system_toast_annoucment_connect) : getString(R.string.connection_error_msg));
        showDialogWithListener(message, this::onRejectedRetry);
    }

    /**
     * Finishes hostActivity, which initViews sets to this; if it is not set yet, this activity
     * finishes itself.
     */
    public final void closeScreen() {
        dismissProgressDialog();
        Activity hostActivity = this.hostActivity;
        if (hostActivity != null) {
            hostActivity.finish();
        } else {
            finish();
        }
    }

    private void onLocationSettingsOk(View v) {
        AppUtils.dismissDialog(dialog);
        AppUtils.openLocationSettings(hostActivity);
    }

    /**
     * The cancel button only empties the code boxes; it does not cancel a request already sent.
     */
    public void onCancelClick(View v) {
        clearInputFields();
    }

    /**
     * Clears the rejected flag, then, unless a sync is running, detaches from TransferClient,
     * stops the session and resets the form for a new attempt.
     */
    private void onRejectedRetry(View v) {
        rejected = false;
        AppUtils.dismissDialog(dialog);
        if (!App.getInstance().syncing) {
            Log.v("delegate", "delegate null line 399");
            TransferClient.getInstance().delegate = null;
            TransferClient.getInstance().stopSession();
            resetInputsIfNotWeb(true);
        }
    }

    /**
     * Only used for internet-based transfers: creates the discovery agent, filters the list live
     * as the search text changes, and sends a connection request when a row is tapped.
     */
    public final void setupHostList() {
        if (App.getInstance().transferActive) {
            discoveryAgent = new DiscoveryAgent(this, this, logger);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    hostAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            hostList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Ignores taps while a spinner is showing, so a second tap cannot send a second
                // request. Cancelling the spinner stops the session and closes the screen.
                @Override
                public synchronized void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // make sure progressDialog is null or not showing before setting a new one
                    if (null == progressDialog || !progressDialog.isShowing()) {
                        view.setEnabled(false);
                        progressDialog = ProgressDialog.show(hostActivity, "", getString(R.string.please_wait), false, true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                TransferClient.getInstance().delegate = null;
                                TransferClient.getInstance().stopSession();
                                SourceActivity.this.closeScreen();
                            }
                        });
                        HashMap<String, String> selectedHost = hostAdapter.getItem(position);
                        logger.write("sending connection request: Web:" + App.getInstance().transferActive);

                        // The internet variant restarts the session with startSession and
                        // addresses the host by its server id; the Wi-Fi variant uses start and
                        // the host's IP.
                        if (App.getInstance().transferActive) {
                            TransferClient.getInstance().stopSession();
                            TransferClient.getInstance().startSession();
                            TransferClient.getInstance().delegate = hostActivity;
                            TransferClient.getInstance().setRemoteName(selectedHost.get(nameKey));
                            TransferClient.getInstance().requestConnection(selectedHost.get(idKey));
                            logger.write("Internet based");

                        } else {
                            TransferClient.getInstance().stopSession();
                            TransferClient.getInstance().start();
                            TransferClient.getInstance().delegate = hostActivity;
                            TransferClient.getInstance().requestConnection(selectedHost.get(ipKey));
                            logger.write("Wifi based");
                        }
                        // The row is enabled again as soon as the request is sent; the spinner
                        // stays up until a connection callback dismisses it.
                        view.setEnabled(true);
                    }
                }
            });
        }
    }

    // status messages
    @Override
    public void onDataArrayUpdated() {
        Log.v("AMClientKDTArrayUpdated", "AMClientKDTArrayUpdated SourceActivity");
    }

    @Override
    public void onSessionUpdated(String message) {
        AppPrefs.getInstance().put(AppUtils.getRemoteKey(), TransferClient.getInstance().getRemoteInfo());
        AppPrefs.getInstance().put(AppUtils.getLocalKey(), TransferClient.getInstance().getLocalInfo());
    }

    /**
     * Location-service check for API 26 and above; showPasswordDialog uses the same check with an
     * API 23 threshold.
     */
    public final boolean checkLocationEnabled(boolean showPrompt) {
        return checkLocationEnabledFor(showPrompt, Build.VERSION_CODES.O);
    }

    /**
     * Below apiLevel it always passes. Otherwise, with location off it records ST_LOCATION_ENABLE,
     * shows the location dialog if asked, and returns false. For example, an API 25 device passes
     * with apiLevel 26 even when location is off.
     */
    public final boolean checkLocationEnabledFor(boolean showPrompt, int apiLevel) {
        if (Build.VERSION.SDK_INT >= apiLevel && !AppUtils.isLocationEnabled(getApplicationContext())) {
            // show error location
            scanState = SetupStep.ST_LOCATION_ENABLE;
            if (showPrompt) {
                showLocationDialog();
            }
            return false;
        }
        return true;
    }

    public final boolean checkLocationPermission(boolean showPrompt) {
        return checkLocationPermissionFor(showPrompt, Build.VERSION_CODES.O);
    }

    /**
     * Same pattern for the location permissions: a missing one records ST_LOCATION_PERMISSION and,
     * if asked, starts requestLocationPermission.
     */
    public final boolean checkLocationPermissionFor(boolean showPrompt, int apiLevel) {
        if (Build.VERSION.SDK_INT >= apiLevel && !PermissionUtils.hasAllPermissions(this, PermissionUtils.getLocationPermissions())) {
            scanState = SetupStep.ST_LOCATION_PERMISSION;
            if (showPrompt) {
                requestLocationPermission();
            }
            return false;
        }
        return true;
    }

    /**
     * A stored preference under the fine-location key means the permission was denied before,
     * since onRequestPermissionsResult writes it. In that case the in-app prompt is shown again
     * only if the system still allows a rationale, and otherwise a dialog leads to app settings.
     * Returns true whenever a dialog was shown.
     */
    public final boolean requestLocationPermission() {
        String perm = Manifest.permission.ACCESS_FINE_LOCATION;
        if (!PermissionUtils.hasAllPermissions(getApplicationContext(), PermissionUtils.getLocationPermissions())) {
            if (AppPrefs.getInstance().contains(perm)) {
                if (PermissionUtils.shouldShowPermissionRationale(this, perm)) {
                    showLocationPermissionDialog();
                } else {
                    showLocationRationale();
                }
            } else {
                // show permission prompt
                showLocationPermissionDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Shown when the system will no longer ask; its OK opens this app's settings page so the
     * permission can be granted there.
     */
    public final void showLocationRationale() {
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(true);
            dialog.setCancelable(false);
            dialog.setMessageText(getString(R.string.permission_location_permission));
            dialog.setPositiveButton(getString(R.string.ok), this::onLocationSettingsClick);
            dialog.show();
        }
    }

    public final void showLocationPermissionDialog() {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.setMessageText(getString(R.string.permission_location_permission));
        dialog.setPositiveButton(getString(R.string.ok), this::onLocationPermissionOk);
        dialog.show();
    }

    /**
     * Request code 1156 is matched in onRequestPermissionsResult, which replays the kept payload
     * once location access is granted.
     */
    private void onLocationPermissionOk(View v) {
        AppUtils.dismissDialog(dialog);
        PermissionUtils.requestPermissions(hostActivity,
                PermissionUtils.getLocationPermissions(),
                1156);
    }

    private void onLocationSettingsClick(View v) {
        AppUtils.dismissDialog(dialog);
        AppUtils.openAppSettings(hostActivity, getPackageName());
    }

    /**
     * Error dialog asking for location to be turned on; OK opens the location settings.
     */
    public final void showLocationDialog() {
        showErrorDialog(getString(R.string.switch_wifi_title2),
                getString(R.string.system_settings_annoucment_location2),
                this::onLocationSettingsOk);
    }

    /**
     * Shown after a denied camera request. The positive button, labelled cancel, closes the
     * screen, and the negative one opens this app's details page.
     */
    public final void requestCameraPermission() {
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(true);
            dialog.setCancelable(false);
            dialog.setMessageText(getString(R.string.camera_permission_rationale));
            dialog.setPositiveButton(getString(R.string.cancel), this::onCameraCancelClick);
            dialog.setNegativeButton(getString(R.string.settings), this::onCameraSettingsClick);
            dialog.show();
        }
    }

    private void onErrorDismissClick(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onWriteSettingsOk(View v) {
        AppUtils.dismissDialog(dialog);
        requestWriteSettings();
    }

    /**
     * Opens the system page for this package's modify-settings permission with request code 1236,
     * handled in onActivityResult. If no activity handles that page, the app settings page is
     * opened instead.
     */
    public final void requestWriteSettings() {
        // permission to modify settings
        try {
            if (!Settings.System.canWrite(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())), 1236);
            }
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.openAppSettings(this, getPackageName());
        }
    }


    private void onProtocolErrorOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onVersionErrorOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onJsonErrorOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onHotspotErrorOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onJoinFailedOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    private void onInvalidAppOk(View v) {
        AppUtils.dismissDialog(dialog);
        resetInputsIfNotWeb(true);
    }

    /**
     * API 26 is Android O; used as the location-service gate at the start of handleQrCode.
     */
    public final boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Logs under a tag built from getSourceName, which here gives "SourceActivitylogs".
     */
    public final void logEvent(String event) {
        Log.v(this.getSourceName() + "logs", "" + event);
    }

    /**
     * Returns true and shows a prompt when API 23 or later lacks the modify-settings permission.
     * It also records ST_SETTING_PERMISSION, which onResume turns back into ST_NONE when the user
     * returns without using the prompt.
     */
    public final boolean showWriteSettingsPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            dialog = AppUtils.createDialog(this, dialog);
            dialog.applyTextColor(false);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.settings_grant_modify_system_settings);
            dialog.setPositiveButton(R.string.ok, this::onWriteSettingsOk);
            dialog.show();
            scanState = SetupStep.ST_SETTING_PERMISSION;
            return true;
        }
        return false;
    }

    /**
     * Uses the Wi-Fi title with the location message, and its OK opens the location settings.
     */
    public final void showWifiDialog() {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.applyTextColor(false);
        dialog.setTitle(R.string.switch_wifi_title2);
        dialog.setMessage(R.string.system_settings_annoucment_location2);
        dialog.setPositiveButton(R.string.ok, this::onWifiSettingsOk);
        dialog.show();
    }

    private void onWifiSettingsOk(View v) {
        AppUtils.dismissDialog(dialog);
        AppUtils.openLocationSettings(this);
    }

    /**
     * Restarts the session and sends receiverIp with the given protocol number: 1 from the hotspot
     * path on Android 10 and later, 0 from the start-hotspot choice. If the payload gave no name,
     * "unknown" is used.
     */
    public final void connectToReceiver(int protocol) {
        showCancelableProgress("" + getString(R.string.initiating_transmission), true);
        TransferClient.getInstance().delegate = hostActivity;
        if (receiverName == null) {
            TransferClient.getInstance().setRemoteName("unknown");
        }else {
            TransferClient.getInstance().setRemoteName("" + receiverName);
        }
        TransferClient.getInstance().stopSession();
        TransferClient.getInstance().start();
        TransferClient.getInstance().sendConnectionRequest(receiverIp, protocol);
    }

    /**
     * Used when the payload has no SSID: the user can start the hotspot connection anyway or
     * cancel and clear the form.
     */
    public final void showHotspotMissingDialog() {
        // receiver data does not have SSID specified
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.hotspot_ssid_not_available);
        dialog.setPositiveButton(R.string.start_hotspot, this::onStartHotspotClick);
        dialog.setNegativeButton(R.string.cancel, this::onDismissClick);
        dialog.show();
    }

    private void onDismissClick(View v) {
        dialog.dismiss();
        resetInputsIfNotWeb(true);
    }

    /**
     * Marks the start-hotspot path for onSubmit and connects with protocol 0 to the IP already
     * stored from the payload.
     */
    private void onStartHotspotClick(View v) {
        dialog.dismiss();
        skipHotspot = true;
        connectToReceiver(0);
    }

    /* ********************************
     *  Wi-Fi connection handling
     * ********************************
     */

    @Override
    public void onJoinSucceeded() {
        // The device joined the typed-in network; the request is sent one second later through
        // onJoinSucceededDelayed.
        logger.write("Successfully join user WiFi network");
        dismissProgress();
        showProgress("" + getString(R.string.initiating_transmission));
        handler.postDelayed(SourceActivity.this::onJoinSucceededDelayed, 1000L);
    }

    /**
     * Sends the connection request to the receiver IP and name stored by handleQrCode, with this
     * activity as delegate.
     */
    private void onJoinSucceededDelayed() {
        logger.write("Receiver device => " + receiverName + " , Receiver IP => " + receiverIp);
        TransferClient.getInstance().delegate = hostActivity;
        TransferClient.getInstance().setRemoteName(receiverName);
        TransferClient.getInstance().stopSession();
        TransferClient.getInstance().start();
        boolean result = TransferClient.getInstance().requestConnection(receiverIp);
        logger.write("Connection request status => " + result);
    }

    @Override
    public void onJoinFailed(WifiError error) {
        logger.write("failed join user WiFi network due to " + error);
        String errorMessage = error == WifiError.AUTHENTICATION_ERROR_OCCURRED ?
                getString(R.string.error_msg_password_incorrect) : String.format(getString(R.string.connection_error_msg_v2), joinSsid);
        dismissProgress();
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.applyTextColor(true);
        dialog.setMessageText(errorMessage);
        dialog.setPositiveButton(R.string.ok, this::onJoinFailedOk);
        dialog.show();
    }

    /**
     * Joins a network with the typed password on versions below Android 10; on 10 and later it
     * returns without doing anything. The request times out after 15000 ms and reports back
     * through onJoinSucceeded or onJoinFailed.
     */
    public final void joinWifiNetwork(String ssid, String password) {
        if (AppUtils.isAndroid10OrLater()) {
            return;
        }
        logger.write("Try to join user WiFi network");
        showProgress("" + getString(R.string.initiating_transmission));
        joinSsid = ssid;
        ConnectRequest.Builder builder = WifiConnect.get(getApplicationContext()).forNetwork(ssid, password);
        builder.setTimeout(15000L);
        ConnectRequest connectRequest = builder.build(this);
        connectRequest.start();
    }

    /**
     * Joins the six boxes in order; boxes holding 1, 2, 3, 4, 5 and 6 give "123456".
     */
    public final String getEnteredCode() {
        return binding.formInclude.inputFirstCode.getText().toString()
                + binding.formInclude.inputSecondCode.getText().toString()
                + binding.formInclude.inputThirdCode.getText().toString()
                + binding.formInclude.inputFourthCode.getText().toString()
                + binding.formInclude.inputFifthCode.getText().toString()
                + binding.formInclude.inputSixCode.getText().toString();
    }


    /* ********************************
     *  Advertisement & In-app Purchase
     * ********************************
     */

    public final void showAdIfReady() {
        // If the ad manager has an ad ready, the container is emptied and the native banner for
        // this screen is attached. The refresh flag is set whether or not a view came back.
        if (AdManager.getInstance().isAvailable()) {
            AdContainerHelper.clearContainer(binding.layoutAdView);
            ViewGroup adView = AdManager.getInstance().loadNativeBanner(this, getScreenName(), this);
            if (adView != null) {
                addAdView(adView);
            }
            App.getInstance().needsRefresh = true;
        }
    }

    /**
     * Screen key under which AdManager loads, releases and falls back to banners for this screen.
     */
    public final String getScreenName() {
        return "Scan QR Code Screen";
    }

    /**
     * Only UnifiedNativeAd objects are rendered; null or any other type is ignored.
     */
    @Override
    public void onNativeLoaded(Object nativeAd) {
        if (nativeAd == null) {
            return;
        }
        if (nativeAd instanceof UnifiedNativeAd) {
            populateNativeAd((UnifiedNativeAd) nativeAd);
        }
    }

    /**
     * Empties and hides the ad container so no blank slot stays on screen.
     */
    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        LinearLayout adContainer = binding.layoutAdView;
        if (adContainer != null) {
            adContainer.removeAllViews();
            binding.layoutAdView.setVisibility(View.GONE);
        }
    }

    public final void addAdView(ViewGroup adView) {
        AdContainerHelper.attachAdView(binding.layoutAdView, adView, getScreenName());
    }

    /**
     * Inflates the native ad layout, registers its headline, body and icon views, fills in the
     * assets the ad has, then attaches the ad object and adds the view.
     */
    public final void populateNativeAd(UnifiedNativeAd nativeAd) {
        // Inflate a layout and add it to the parent ViewGroup.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        // Locate the view that will hold the headline, set its text, and call the
        // UnifiedNativeAdView's setHeadlineView method to register it.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // A missing body becomes INVISIBLE, keeping its space in the layout, while a missing
            // icon below becomes GONE and gives its space up.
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

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
        addAdView(adView);
    }

    /* ********************************
     *  Other Views & Helpers
     * ********************************
     */

    public final void restartTutorial() {
        // Only acts while the tutorial is showing: it cancels the running sequence and builds a
        // new one for the next showTutorial.
        if (tutorialShowing) {
            tutorialShowing = false;
            if (tutorialSequence != null) {
                tutorialSequence.cancel();
                startTutorial();
            }
        }
    }

    /**
     * Starts the sequence unless it is already showing; the flag is cleared again by finish,
     * cancel or back.
     */
    public final void showTutorial() {
        Log.v("TapTargetView", "showTutorial, isTutorialShowing = " + tutorialShowing);
        if (tutorialShowing) {
            return;
        }
        Log.v("TapTargetView", "sequence is null = " + (tutorialSequence == null));
        if (tutorialSequence != null) {
            tutorialShowing = true;
            tutorialSequence.start();
        }
    }

    /**
     * title must not be null; an empty string shows the message with no title.
     */
    public final void showMessageDialog(String title, String message) {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.applyTextColor(true);
        if (!title.isEmpty()) {
            dialog.setTitleText(title);
        }
        dialog.setMessageText(message);
        dialog.setPositiveButton(R.string.ok);
        dialog.show();
    }

    /**
     * Hides the base class progress view as well as the spinner, and nulls the field so the
     * host-list tap guard accepts a new tap.
     */
    public final void dismissProgressDialog() {
        dismissProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A null cancel listener is replaced with one that does nothing, so the dialog always has a
     * listener set.
     */
    public final void showProgressDialog(String title, String message, boolean indeterminate, boolean cancelable,
                                    boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener) {
        progressDialog = ProgressDialog.show(hostActivity, title, message, indeterminate, cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (onCancelListener == null) {
            onCancelListener = (dialog) -> {
            };
        }
        progressDialog.setOnCancelListener(onCancelListener);
    }

    public final void showErrorDialog(String title, String message, View.OnClickListener listener) {
        showErrorDialogWithButton(title, message, getString(R.string.ok), listener);
    }

    /**
     * On API 23 and later, location permission and location service must be in place first; if
     * not, it returns with scanState recording the missing step. The quotes are removed from the
     * SSID before it is shown and used to join.
     */
    public final void showPasswordDialog(final String ssid) {
        if (AppUtils.isMarshmallowOrLater()) {
            if (!checkLocationPermissionFor(true, Build.VERSION_CODES.M) ||
                    !checkLocationEnabledFor(true, Build.VERSION_CODES.M)) {
                return;
            }
        }
        String name = AppUtils.stripQuotes(ssid);
        // A separate AlertDialog built from password_dialog, not the shared dialog field, so it
        // does not replace any message dialog on screen.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View alertBox = inflater.inflate(R.layout.password_dialog, null);
        dialog.setView(alertBox);
        dialog.setCancelable(false);
        final EditText passwordField = alertBox.findViewById(R.id.password_text);
        passwordField.setHint(R.string.passcode_hint);
        passwordField.requestFocus();
        AppCompatTextView hotspotMessage = alertBox.findViewById(R.id.hotspot_message);
        String message = String.format(getString(R.string.enter_password_for_wifi_message2), name);
        hotspotMessage.setText(message);
        AppCompatButton cancelButton = alertBox.findViewById(R.id.cancel_button);
        AppCompatButton confirmButton = alertBox.findViewById(R.id.confirm_button);
        final AlertDialog alertDialog = dialog.create();
        confirmButton.setOnClickListener((v) -> onPasswordSubmit(passwordField, alertDialog, name, v));
        cancelButton.setOnClickListener((v) -> onPasswordCancel(alertDialog, v));
        alertDialog.show();
    }

    /**
     * An empty password is ignored and the dialog stays open; otherwise the dialog closes, the
     * keyboard hides and the join starts.
     */
    private void onPasswordSubmit(EditText passwordField, AlertDialog alertDialog,
                                  String ssid, View v) {
        String password = passwordField.getText().toString();
        if (password.isEmpty()) {
            return;
        }
        alertDialog.dismiss();
        AppUtils.hideKeyboardForField(passwordField);
        joinWifiNetwork(ssid, password);
    }

    private void onPasswordCancel(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        resetInputsIfNotWeb(true);
    }

    public final void showErrorDialogWithButton(String title, String message,
                                           String buttonLabel, View.OnClickListener listener) {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.applyTextColor(true);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setPositiveButton(buttonLabel, listener);
        dialog.show();
    }

    /**
     * Nothing is shown when the activity is finishing, since a dialog on a finishing window would
     * fail.
     */
    public final void showDialogWithListener(String message, View.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        dialog = AppUtils.createDialog(hostActivity, dialog);
        dialog.setCancelable(false);
        dialog.setMessageText(message);
        dialog.setPositiveButton(R.string.ok, listener);
        dialog.show();
    }

    /**
     * Tells the user to switch to the receiver's network; OK clears the form.
     */
    public final void showWrongWifiDialog() {
        dialog = AppUtils.createDialog(this, dialog);
        dialog.setCancelable(false);
        dialog.applyTextColor(true);
        dialog.setMessage(R.string.system_toast_annoucment_connect);
        dialog.setPositiveButton(R.string.ok, this::onErrorDismissClick);
        dialog.show();
    }

    /**
     * Shows either the connected panel or the scan panel, and clears the status text when going
     * back to the scan panel.
     */
    public final void showConnectedView(boolean connected) {
        if (connected) {
            scanPanel.setVisibility(View.INVISIBLE);
            connectedPanel.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("");
            scanPanel.setVisibility(View.VISIBLE);
            connectedPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves focus to the next box as soon as the current one holds exactly one character; the last
     * box passes null and just loses focus.
     */
    public final void linkAutoAdvance(final EditText current, final EditText next) {
        current.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Editable text = current.getText();
                if (text.toString().length() == 1) {
                    current.clearFocus();

                    if (next != null) {
                        next.requestFocus();
                        next.setCursorVisible(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * True only when all six boxes hold text; onContinueClicked sends nothing otherwise.
     */
    public final boolean isFormFilled() {
        if (binding.formInclude.inputFirstCode.getText().toString().isEmpty()) {
            return false;
        }

        if (binding.formInclude.inputSecondCode.getText().toString().isEmpty()) {
            return false;
        }

        if (binding.formInclude.inputThirdCode.getText().toString().isEmpty()) {
            return false;
        }

        if (binding.formInclude.inputFourthCode.getText().toString().isEmpty()) {
            return false;
        }

        if (binding.formInclude.inputFifthCode.getText().toString().isEmpty()) {
            return false;
        }

        return !binding.formInclude.inputSixCode.getText().toString().isEmpty();

    }

    /* ********************************
     *  Activity life cycle listeners
     * ********************************
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1236 is the modify-settings request from requestWriteSettings. If the permission is
        // still missing it returns at once; otherwise the location checks run before the kept
        // payload is replayed.
        if (requestCode == 1236 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return;
            }
            if (checkLocationPermission(true) && checkLocationEnabled(true)) {
                handleQrCode(qrCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean transferActive = App.getInstance().transferActive;

        this.linkAutoAdvance(binding.formInclude.inputFirstCode, binding.formInclude.inputSecondCode);
        this.linkAutoAdvance(binding.formInclude.inputSecondCode, binding.formInclude.inputThirdCode);
        this.linkAutoAdvance(binding.formInclude.inputThirdCode, binding.formInclude.inputFourthCode);
        this.linkAutoAdvance(binding.formInclude.inputFourthCode, binding.formInclude.inputFifthCode);
        this.linkAutoAdvance(binding.formInclude.inputFifthCode, binding.formInclude.inputSixCode);
        this.linkAutoAdvance(binding.formInclude.inputSixCode, null);

        binding.formInclude.networkSSIDMessage.setText("");
        statusReceiver.register(getApplicationContext(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("barcodeScannerView", "onPause");
        boolean transferActive = App.getInstance().transferActive;
    }

    // status messages
    @Override
    public void onPauseView() {
        // Pause and batch notices from the transfer client are only logged on this screen.
        Log.v("IAMClientPauseView", "IAMClientPauseView SourceActivity");
    }

    @Override
    public void onBatchFinished() {
        Log.v("AMClientTransferPaused", "AMClientTransferPaused SourceActivity");
    }

    /**
     * The first back press only dismisses a showing tutorial; otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (tutorialShowing) {
            tutorialShowing = false;
            if (tutorialSequence != null) {
                tutorialSequence.cancel();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Back first cancels a showing tutorial. After that it stops the transfer session unless a
     * sync is running, closes the screen and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tutorialShowing) {
                tutorialShowing = false;
                if (tutorialSequence != null) {
                    tutorialSequence.cancel();
                    return false;
                }
            }
            if (!App.getInstance().syncing) {
                Log.v("delegate", "delegate null line 275");
                TransferClient.getInstance().delegate = null;
                TransferClient.getInstance().stopSession();
            }
            closeScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1166 is the camera request: a denial stores whether a rationale may be shown and opens the
     * camera dialog, while a grant clears the form. 1156 is location: a denial stores the key
     * requestLocationPermission checks and resets scanState, while a grant replays the payload
     * once location is on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1166) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String permission = Manifest.permission.CAMERA;
                boolean enabled = PermissionUtils.shouldShowPermissionRationale(this, permission);
                AppPrefs.getInstance().put(permission, enabled);
                requestCameraPermission();
            } else {
                resetInputsIfNotWeb(true);
            }
        } else if (requestCode == 1156) {
            if (!PermissionUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppPrefs.getInstance().put(Manifest.permission.ACCESS_FINE_LOCATION, "");
                resetScanState();
            } else if (checkLocationEnabled(true)) {
                handleQrCode(qrCode);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing until all six boxes are filled. It then shows a spinner, drops any request
     * still running, and posts the joined code as activation_code; the reply arrives in
     * onRequestFinished.
     */
    public void onContinueClicked(View v) {
        if (!isFormFilled()) {
            return;
        }
        String code = getEnteredCode();

        // show progress dialog
        showProgress(getString(R.string.please_wait));
        this.cancelPendingRequest();

        AppUtils.hideKeyboard(getApplicationContext(), binding.getRoot());

        requestTask = new ApiRequest(TransferConfig.connectionActivationCodeUrl);
        requestTask.addParam("activation_code", code);
        requestTask.callback = this;
        AsyncTasks.execute(requestTask);
    }

    /**
     * Acts only on a task still RUNNING: it interrupts the AsyncTask, calls ApiRequest's own
     * cancel, detaches the callback and forgets the task. A finished task stays referenced until
     * the next request replaces it.
     */
    public final void cancelPendingRequest() {
        AsyncTask task = requestTask;
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            try {
                requestTask.cancel(true);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            requestTask.cancel();
            requestTask.callback = null;
            requestTask = null;
        }
    }

    /**
     * Declining camera access closes the screen.
     */
    private void onCameraCancelClick(View v) {
        AppUtils.dismissDialog(dialog);
        closeScreen();
    }

    /**
     * Opens this app's system details page so the camera permission can be granted there.
     */
    private void onCameraSettingsClick(View view) {
        AppUtils.dismissDialog(dialog);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * When the native ad reports an error, a banner view for this screen is attached in its place
     * if one is available.
     */
    @Override
    public void onNativeError(String stringNameKey, final int screenIndex) {
        final ViewGroup adView = AdManager.getInstance().getBannerView(this, getScreenName());
        if (adView != null) {
            addAdView(adView);
        }
    }

    /**
     * Shows the scan-result label in place of the connected-network text.
     */
    @Override
    public void onShow() {
        binding.formInclude.networkSSIDMessage.setText(R.string.scan_result_title_label);
    }

    /**
     * Shows the name of the current Wi-Fi. On API 26 and later it falls back to the onShow label
     * unless the location permissions are granted and location is on.
     */
    @Override
    public void onHide() {
        String wifiSSID;
        String title;
        if (AppUtils.isAndroidOreoOrLater()) {
            // ssid will be unknown unless location permission is granted
            if (!PermissionUtils.hasAllPermissions(this, PermissionUtils.getLocationPermissions()) ||
                    !AppUtils.isLocationEnabled(getApplicationContext())) {
                onShow();
                return;
            }
        }
        wifiSSID = AppUtils.stripQuotes(AppUtils.getWifiSsid(getApplicationContext()));
        title = String.format(getString(R.string.wifi_connected), wifiSSID);
        binding.formInclude.networkSSIDMessage.setText(title);
    }

    @Override
    public void onInAppPurchaseWait(boolean stringNameKey, final int screenIndex) {

        Log.v("InAppPurchase", "AMClientWaitForInAppPurchase, " + this.getSourceName());
    }

    /**
     * Internet transfers restart discovery and show the connected panel with this device's name
     * when a network is up, or stop discovery and show the scan panel when it is not. In the
     * code-form variant it replays a payload whose pending location step is now satisfied, and
     * resets the state otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (App.getInstance().transferActive) {
            if (app.util.DeviceInfo.isNetworkConnected()) {
                if (null != discoveryAgent) {
                    // search for devices
                    discoveryAgent.stopDiscovery();
                    discoveryAgent.startDiscovery();
                }
                showConnectedView(true);
                statusText.setText(DeviceInfo.getDeviceName(this, !App.getInstance().transferActive));
            } else {
                if (null != discoveryAgent) {
                    discoveryAgent.stopDiscovery();
                }
                showConnectedView(false);
                logger.write("Invalid IP Address");
            }
        } else {
            // Coming back from the modify-settings prompt through onResume only resets the state;
            // onActivityResult handles the replay for request 1236.
            if (scanState == SetupStep.ST_SETTING_PERMISSION) {
                resetScanState();
            } else {
                // The location-permission step is replayed only when a payload is kept and the
                // permission has since been granted; otherwise the pending state is dropped.
                if (qrCode != null && !qrCode.isEmpty() && scanState == SetupStep.ST_LOCATION_PERMISSION) {
                    if (checkLocationPermission(false)) {
                        if (checkLocationPermission(true)) {
                            handleQrCode(qrCode);
                        }
                    } else {
                        resetScanState();
                    }
                } else if (qrCode != null && !qrCode.isEmpty() && scanState == SetupStep.ST_LOCATION_ENABLE) {
                    if (checkLocationPermission(false) && checkLocationEnabled(false)) {
                        handleQrCode(qrCode);
                    } else {
                        resetScanState();
                    }
                } else if (scannerView != null && !scannerStarted) {
                    resetScanState();
                }
            }
        }
    }

    /**
     * Returns to ST_NONE so onResume no longer treats any step as pending.
     */
    public final void resetScanState() {
        boolean transferActive = App.getInstance().transferActive;
        scanState = SetupStep.ST_NONE;
    }

    /**
     * Prefix for the log tags built by logEvent and the in-app purchase log.
     */
    @Override
    public String getSourceName() {
        return "SourceActivity";
    }
}
