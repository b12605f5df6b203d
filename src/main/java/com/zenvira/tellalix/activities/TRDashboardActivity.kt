/*
 * Runs the receiver's dashboard during a device-to-device transfer, mirroring a
 * TransferDashboardViewModel's LiveData and events into the list, labels and the waiting,
 * transfer, paused and complete layouts chosen by App state. Observer callbacks open dialogs for
 * the default SMS role, runtime permissions, disconnection and pending restores, and drive ad
 * loading and showing through AdManager, whose results return here and are forwarded to the view
 * model. While no transfer or sync is running, a hotspot TimeoutManager re-arms itself through
 * onIndexChanged for as long as the hotspot stays on. The disconnect button, the back key and
 * several dialogs all end in exitFlow, which stops the transfer and finishes unless a
 * disconnection ad is still loading. One MessageDialog field is reused by every dialog helper, and
 * isResumed decides between a dialog and a toast when the connection drops.
 */
package com.zenvira.tellalix.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Telephony
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.SimpleItemAnimator

import com.zenvira.tellalix.App
import com.zenvira.tellalix.R
import com.zenvira.tellalix.greenrobot.GRApplication
import com.zenvira.tellalix.widget.AutoResizeTextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import app.config.AppUtils
import app.config.TransferConfig
import app.filetypes.TransferAdapter
import app.logging.AdAnalytics
import app.dialog.MessageDialog
import app.dialog.NativeAdDialog
import app.listeners.IndexListener
import app.transfer.DataCategories
import app.transfer.ReportLogger
import app.ui.BaseMenuActivity
import app.util.AdContainerHelper
import app.util.AdType
import app.util.AppPrefs
import app.util.BackupFileScanner
import app.util.BackupFolder
import app.util.BuildFlags
import app.util.MemoStorage
import app.util.PermissionUtils
import app.util.Prefs
import app.util.SkuLabel
import app.util.SmsRoleHelper
import app.util.TimeoutManager
import app.util.TimeoutTask
import app.util.SnackbarUtils
import app.util.WifiApState
import app.util.WifiHelper
import ads.mediation.AdDismissListener
import ads.mediation.AdManager
import ads.mediation.AdRequestCallback
import ads.mediation.NativeAdCallback
import app.transfer.viewmodel.TransferDashboardViewModel
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import app.ui.layout.ToolbarIncludeBinding

import java.util.concurrent.TimeUnit

/**
 * Serves as the IndexListener for its own TimeoutManager and as the listener passed to AdManager
 * load calls, so timer firings and ad results re-enter through the overrides below.
 */
class TRDashboardActivity : BaseMenuActivity(), NativeAdCallback, IndexListener, AdDismissListener, AdRequestCallback {
    private lateinit var dashboardBinding: ToolbarIncludeBinding
    private lateinit var viewModel: TransferDashboardViewModel
    private lateinit var progressAdapter: TransferAdapter
    /**
     * Rebuilt by showTutorial and by showTransferTutorial; onTutorialRequested starts whichever
     * sequence was built last.
     */
    private var tapTargetSequence: TapTargetSequence? = null
    /**
     * True between onResume and onPause; disconnectEvent uses it to choose a modal dialog while in
     * the foreground and a toast otherwise.
     */
    private var isResumed: Boolean = false
    /**
     * Set on the first hotspot error and never cleared, so the hotspot-required dialog appears at
     * most once per activity instance.
     */
    private var isErrorDialogShowing: Boolean = false
    private var isTransferActive: Boolean = false
    /**
     * Guards against starting a second tap-target sequence while one is already on screen.
     */
    private var isTutorialShown = false
    /**
     * The single MessageDialog shared by every dialog helper; AppUtils.createDialog receives the
     * previous instance, and dismissDialog closes whichever one is current.
     */
    private var dialog: MessageDialog? = null
    /**
     * Looked up in initViews; the model LiveData writes into it only once it is non-null.
     */
    private var titleView4: AutoResizeTextView? = null
    /**
     * The three tags label TimeoutManager instances, and onIndexChanged compares against them to
     * tell which timer fired.
     */
    private val tagDialog = 1166
    private val tagAdPolling = 1155
    private val tagHotspot = 1221
    /**
     * Matched in onRequestPermissionsResult to pick out the dashboard's own permission request.
     */
    private val permissionRequestCode = 1234
    /**
     * Passed to SmsRoleHelper.requestSmsRole and checked at the end of onActivityResult on Android
     * 10 and later.
     */
    private val smsRequestCode = 789
    /**
     * Passed to formatBytesWithDecimals for both the live amount and the final total, so both
     * labels use the same unit formatting.
     */
    private val unitType = 2
    private var adLoader: TimeoutTask? = null
    private var infoDialog: NativeAdDialog? = null
    private var countdownTimer: TimeoutManager? = null
    private var retryTimer: TimeoutManager? = null
    /**
     * Created in onCreate only when no transfer or sync is active; released and set to null in
     * onDestroy.
     */
    private var hotspotTimer: TimeoutManager? = null
    private val smsRoleRequestCode = 101
    /**
     * Used in stopEvent to open InstallApplicationsActivity for a result and matched in
     * onActivityResult.
     */
    private val installRequestCode = 102

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; it
     * posts the deferred ad setup and the delayed paused-state save.
     */
    private val handler = Handler()

    private val activity: TRDashboardActivity = this@TRDashboardActivity

    /**
     * The three screen names are the placement keys given to AdManager through resolveScreenName;
     * onDestroy releases the ads for all of them.
     */
    private val waitingScreenName = "Receiver Waiting Screen"
    private val transferScreenName = "Receiver Transfer Screen"
    private val transferCompleteScreenName = "Receiver Transfer Complete Screen"

    /**
     * setupRecyclerView must run before observeViewModel, initViews and the click wiring below,
     * because all of them touch the lateinit progressAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dashboardBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_trdashboard)

        // Keeps the display awake for as long as this activity's window is shown, so the screen
        // does not time out mid-transfer.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProvider(this).get(TransferDashboardViewModel::class.java)
        setupRecyclerView()
        observeViewModel()

        // The same condition in releaseResources decides whether the hotspot is turned off, so
        // monitoring and teardown apply to the same sessions.
        if (!App.getInstance().transferActive && !App.getInstance().syncing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a stop listener reacts at once when the hotspot goes
                // down; the timer below polls the state as well.
                WifiHelper.setStopListener(object : WifiHelper.StopListener {
                    override fun onStop() {
                        viewModel.logMessage("On HotSpot turn off")
                        showHotspotRequiredDialog()
                    }
                })
            }
            // When the timeout elapses onIndexChanged receives tagHotspot, checks the hotspot and
            // restarts this timer if it is still on, which turns a single timeout into a repeating
            // poll.
            hotspotTimer =
                TimeoutManager(tagHotspot, 10000, this@TRDashboardActivity)
            hotspotTimer!!.start()
        }
        initViews()

        // The info icon opens the tutorial for the current state.
        infoIcon.setOnClickListener {
            onTutorialRequested()
        }
        // Handles the secondary button of each row. The button is disabled first to block repeated
        // taps and re-enabled by a ReenableViewRunnable posted with a 1000 delay.
        progressAdapter.onSecondaryClickListener = View.OnClickListener { view ->
            view.isEnabled = false
            // The row position travels as a String in the view tag; parseInt throws if the tag is
            // not numeric.
            val position = Integer.parseInt(view.tag as String)
            val item = progressAdapter.items[position] as HashMap<*, *>
            val categoryName = item[TransferAdapter.NAME] as String?
            if (categoryName == DataCategories.applicationsCategory) {
                // With zero installed entries there is nothing to install; the view must be
                // re-enabled here because the return skips the shared postDelayed at the end.
                val appCount = GRApplication.getInstalledCount(App.getInstance().daoSession)
                if (appCount <= 0L) {
                    App.getInstance().uiHandler.postDelayed(ReenableViewRunnable(view), 1000)
                    return@OnClickListener
                }
                startActivity(Intent(activity, InstallApplicationsActivity::class.java))
            } else if (categoryName == DataCategories.whatsAppBackupCategory) {
                showWhatsappRestore()
            } else if (categoryName == DataCategories.lineBackupCategory) {
                showLineRestore()
            } else if (categoryName == DataCategories.memosCategory) {
                // The memos row only shows a warning about the sender device.
                showDeviceWarning()
            }
            // Every path that does not return early, including categories matching none of the
            // branches, reaches this re-enable.
            App.getInstance().uiHandler.postDelayed(ReenableViewRunnable(view), 1000)
        }
    }

    /**
     * Picks the text by whether the key saved by MemoStorage matches viewModel.serverHost. Note
     * the argument order: the chosen text goes into showDialog's title slot and the
     * app-name-formatted string becomes the message.
     */
    private fun showDeviceWarning() {
        val string = AppUtils.formatWithAppName(getString(R.string.msg_sender_device))
        val msg = if (MemoStorage.matchesStoredKey(activity, viewModel.serverHost))
            getString(R.string.msg_right_sender)
        else getString(R.string.not_memos_device)
        showDialog(msg, string, getString(R.string.ok), null)
    }

    /**
     * Holds only the view to re-enable, so the delayed post keeps no reference to the activity
     * itself.
     */
    private class ReenableViewRunnable(private val view: View) : Runnable {
        override fun run() {
            view.isEnabled = true
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, so updates arrive only while it is at
     * least started and the observers are removed on destroy.
     */
    private fun observeViewModel() {
        viewModel.adVisibleLiveData.observe(this, Observer { visible ->
            if (visible!!) {
                showProgress(
                    getString(R.string.please_wait) + ", " + getString(
                        R.string.msg_please_take_moment
                    )
                )
            } else {
                dismissProgress()
            }
        })
        // The emitted value is ignored; updateStateUi reads App.getInstance().state directly.
        viewModel.stateLiveData.observe(this, Observer { updateStateUi("onTransferStateChange") })
        viewModel.messageLiveData.observe(this, Observer { message -> dashboardBinding.dashboardInclude.lblSource.text = AppUtils.getPartAfterDash(message) })
        viewModel.modelLiveData.observe(this, Observer { s ->
            if (titleView4 != null) {
                titleView4!!.text = s
            }
        })
        // Decides whether this app holds the default SMS role: on Android 10 and later through
        // SmsRoleHelper, and earlier by comparing the default SMS package, ignoring case, with the
        // package-name literal below. If the role is held, the server transfer flag is set at
        // once; otherwise a dialog asks the user to change the default.
        viewModel.readyEvent.observe(this, Observer {
            viewModel.logMessage("AMServerGetSMSPermissions")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(applicationContext)
                viewModel.logMessage("defaultSmsApp => $defaultSmsApp")

                var isDefaultApp: Boolean
                if (AppUtils.isAndroid10OrLater()) {
                    isDefaultApp = SmsRoleHelper.isSmsRoleHeld(applicationContext)
                } else {
                    isDefaultApp = defaultSmsApp != null && defaultSmsApp.equals("com.tellalix", true)
                }
                if (isDefaultApp) {
                    viewModel.setServerTransferFlag(true)
                } else {
                    // show popup
                    var extraInformation = getString(R.string.message_restore_description)
                    // The resource string is treated as a format pattern with the app name as its
                    // one argument.
                    extraInformation = String.format(extraInformation, getString(R.string.app_name))
                    viewModel.logMessage("Show popup to make app as default SMS handler")
                    showDialog(
                        getString(R.string.title_request_sms),
                        extraInformation,
                        getString(R.string.ok),
                        View.OnClickListener {
                            viewModel.logMessage("on Click Ok ")
                            // Before leaving for the system screen, records that an SMS-app
                            // restore is needed together with the package that was default until
                            // now; onActivityResult clears both entries when the role request
                            // returns RESULT_OK.
                            val editor = App.getInstance().preferences.edit()
                            editor.putBoolean(TransferConfig.smsAppRestoreNeededKey, true)
                            editor.putString(TransferConfig.smsDefaultAppPackageKey, defaultSmsApp)
                            editor.apply()
                            try {
                                if (AppUtils.isAndroid10OrLater()) {
                                    SmsRoleHelper.requestSmsRole(this@TRDashboardActivity, smsRequestCode)
                                } else {
                                    // Makes onResume re-check the default SMS package when the
                                    // user returns from the system change-default screen and
                                    // report the outcome through setServerTransferFlag.
                                    viewModel.connectionLost = true
                                    val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName)
                                    startActivity(intent)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                viewModel.logMessage("failed to start Activity for SMS Handler, Causes => " + e.message)
                            }

                            dismissDialog()
                        })
                }
            }
        })
        viewModel.adCompleteEvent.observe(this, Observer {
            val container = dashboardBinding.layoutAdView
            // Setting the minimum height to zero lets the ad container shrink to its content once
            // the ad flow has completed.
            container.minimumHeight = 0
        })
        viewModel.transferringLiveData.observe(this, Observer { transferring ->
            if (transferring) {
                showWaitingAnimation()
            } else {
                stopWaitingAnimation()
            }
        })
        // Copies the list into a fresh ArrayList before handing it to the adapter. An index inside
        // the list refreshes one row, and anything else refreshes all rows. For example, with 5
        // items an index of 2 calls notifyItemChanged(2), while -1 or 5 calls
        // notifyDataSetChanged.
        viewModel.pageStateLiveData.observe(this, Observer { adapterList ->
            val index = adapterList.index
            val list = adapterList.list
            val newList = ArrayList<HashMap<String, Any>>()
            newList.addAll(list)
            progressAdapter.updateItems(newList)
            val listSize = list.size
            if (index < 0 || listSize <= index) {
                progressAdapter.notifyDataSetChanged()
            } else {
                progressAdapter.notifyItemChanged(index)
            }
            dashboardBinding.dashboardInclude.numberOfCapability.text = list.size.toString()
        })
        // The value is cast to Number and formatted as seconds; a non-numeric value throws.
        viewModel.progressLiveData.observe(this, Observer { timeLeft -> dashboardBinding.dashboardInclude.estimatedTime.text = AppUtils.formatSeconds((timeLeft as Number).toDouble()) })
        // Marks the start of receiving: the button turns into Disconnect, the raw total estimate
        // is shown, every row is redrawn and the "receiving_data" event is logged.
        viewModel.startEvent.observe(this, Observer {
            dashboardBinding.dashboardInclude.btnDisconnect.text =
                getString(R.string.disconnect)
            dashboardBinding.dashboardInclude.estimatedTime.text =
                viewModel.totalEstimatedTime.toString()
            progressAdapter.notifyDataSetChanged()
            AdAnalytics.logEvent("receiving_data")
        })
        viewModel.resumeEvent.observe(this, Observer { })
        // Transfer cancelled. serverConnected comes from the EXTRA_AS_TRIAL_BOOL intent extra read
        // in initViews: when true the trial is marked used and the buy-full-version dialog is
        // shown, otherwise app-store users get the rating dialog. Then, if ads are available and
        // apps can be installed, the install screen opens for a result.
        viewModel.stopEvent.observe(this, Observer {
            onStateIdle()
            progressAdapter.notifyDataSetChanged()
            ReportLogger.getInstance().reportStatus("2")
            App.showToastMessage(getString(R.string.transfer_canceled))
            if (viewModel.serverConnected) {
                AppUtils.markTrialUsed()
                showDialog(
                    getString(R.string.app_name),
                    getString(R.string.buy_full_version),
                    getString(R.string.ok),
                    null
                )
            } else if (Prefs.isAppStoreUser()) {
                AppUtils.showRatingDialog(activity, resolveScreenName())
            }
            val adManager = AdManager.getInstance()
            if (adManager.isAvailable && hasInstallableApps()) {
                val intent = Intent(this@TRDashboardActivity, InstallApplicationsActivity::class.java)
                intent.putExtra("canShowNextButton", true)
                activity.startActivityForResult(intent, installRequestCode)
            }
        })
        // Codes 1 to 4 start loading an interstitial, video, rewarded or native ad for the current
        // screen, with this activity passed as the listener. Any other code goes straight back to
        // viewModel.onAdResultReceived.
        viewModel.adResultEvent.observe(this, Observer { type ->
            val intValue = (type as Number).toInt()
            when (intValue) {
                1 -> AdManager.getInstance().loadInterstitial(activity, resolveScreenName(), activity)
                2 -> AdManager.getInstance().loadVideo(activity, resolveScreenName(), activity)
                3 -> AdManager.getInstance().loadRewarded(activity, resolveScreenName(), activity)
                4 -> AdManager.getInstance().preloadNative(activity, resolveScreenName())
                else -> viewModel.onAdResultReceived(intValue)
            }
        })
        // The disconnection-ad path ends in finishWithAd, the same finish that exitFlow skips
        // while an ad is loading.
        viewModel.disconnectionAdEvent.observe(this, Observer { finishWithAd() })
        // Codes 1 to 3 show an ad of the matching type that has already been loaded, code 4 shows
        // the native ad in a dialog, and anything else is reported as onViewStopped.
        viewModel.adDismissEvent.observe(this, Observer { type ->
            when (type) {
                3 -> AdManager.getInstance().showRewarded(activity, resolveScreenName())
                1 -> AdManager.getInstance().showInterstitial(activity, resolveScreenName())
                2 -> AdManager.getInstance().showVideo(activity, resolveScreenName())
                4 -> showInterstitialAd()
                else -> viewModel.onViewStopped()
            }
        })
        // Despite its name, this LiveData carries the byte amount received, shown with the shared
        // unitType.
        viewModel.timeLiveData.observe(this, Observer { amount ->
            dashboardBinding.dashboardInclude.amountDataTransfer.text =
                AppUtils.formatBytesWithDecimals(
                    amount.toDouble(), unitType
                )
        })
        // waitingForAd works as a one-shot latch: the first disconnect sets it and later events
        // return immediately. If the transfer was already stopped, no message is shown.
        viewModel.disconnectEvent.observe(this, Observer {
            if (viewModel.waitingForAd) {
                return@Observer
            }
            viewModel.waitingForAd = true
            viewModel.logMessage("Connection Disconnected.")
            if (!viewModel.transferStopped) {
                // The message switches to the paused variant only when a transfer is pending in
                // prefs, the server name is non-empty, the paused flag is set and the server name
                // equals the stored device id.
                var message = getString(R.string.disconnection_occurred)
                val savedSize = viewModel.isTransferPendingInPrefs
                val serverName = viewModel.serverName
                if (savedSize && serverName != null && serverName.isNotEmpty()) {
                    val isPaused = viewModel.isPausedInPrefs
                    val deviceId = viewModel.storedDeviceId
                    if (isPaused && serverName == deviceId) {
                        message = getString(R.string.disconnection_occurred_and_paused)
                    }
                }

                // In the foreground a non-cancellable dialog waits for OK before stopping the
                // transfer; in the background the transfer stops at once and a toast is shown.
                // Both then finish directly unless tryShowDisconnectAd has started loading an ad.
                if (isResumed) {
                    try {
                        viewModel.logMessage("Disconnection isVisible.")
                        dialog = AppUtils.createDialog(activity, dialog)
                        dialog!!.setCancelable(false)
                        dialog!!.setTitle(R.string.disconnected)
                        dialog!!.setMessageText(message)
                        dialog!!.setPositiveButton(R.string.ok, View.OnClickListener {
                            AppUtils.dismissDialog(dialog)
                            viewModel.stopTransfer()
                            if (!tryShowDisconnectAd()) {
                                finishWithAd()
                            }
                        })
                        // The dialog is shown only if the activity is not already finishing.
                        if (!activity.isFinishing()) {
                            dialog!!.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    viewModel.logMessage("Disconnection !isVisible.")
                    viewModel.stopTransfer()
                    App.showToastMessage(message)
                    if (!tryShowDisconnectAd()) {
                        finishWithAd()
                    }
                }
            }
            if (!AppUtils.isAndroid10OrLater()) {
                onStateIdle()
            }
        })
        // Collects the runtime permissions still missing for the categories in
        // viewModel.permissions, which must be non-null because of the !!. Settings and
        // applications are skipped. Contacts adds READ_CONTACTS on top of its mapped permission,
        // and the contains check keeps a permission from being added twice when two categories map
        // to the same one.
        viewModel.permissionEvent.observe(this, Observer {
            val title = StringBuilder()
            val permissions = ArrayList<String>()
            for (category in viewModel.permissions!!) {
                if (category == DataCategories.settingsCategory || category == DataCategories.applicationsCategory) {
                    continue
                }
                if (category == DataCategories.contactsCategory && !PermissionUtils.isPermissionGranted(
                        activity,
                        Manifest.permission.READ_CONTACTS
                    )
                ) {
                    permissions.add(Manifest.permission.READ_CONTACTS)
                }
                val perm = AppUtils.getPermissionName(category, true)

                if (!PermissionUtils.isPermissionGranted(activity, perm)) {
                    // A category's label goes into the dialog text only when its mapped permission
                    // is missing.
                    title.append(
                        SkuLabel.getLabel(
                            category
                        )
                    ).append("\n")
                    if (!permissions.contains(perm)) {
                        permissions.add(perm)
                    }
                }
            }
            // When nothing is missing, or on releases before Marshmallow where permissions are
            // granted at install, the view model only re-checks its permission state.
            if (permissions.size > 0) {
                if (AppUtils.isMarshmallowOrLater()) {
                    // trimIndent removes the common leading indent, leaving the details line
                    // followed by one label per line.
                    val message = """
                    ${getString(R.string.permissions_details)}
                    $title
                    """.trimIndent()
                    showDialog(null, message, getString(R.string.ok), View.OnClickListener {
                        dismissDialog()
                        // Works on a copy so that removing entries does not disturb the loop over
                        // the original list.
                        val requestPermissions = ArrayList(permissions)
                        for (i in permissions.indices) {
                            // The "receiver_" key holds the rationale flag saved by
                            // onRequestPermissionsResult after a denial; a stored false is read as
                            // "never ask again" and the permission is dropped. If every permission
                            // is dropped, the user is sent to the settings prompt instead.
                            val key = "receiver_" + permissions[i]
                            if (AppPrefs.getInstance().contains(key) && !AppPrefs.getInstance()
                                    .get(key, false)
                            ) {
                                // this permission not requesting again since user
                                // already has denied with never ask again
                                requestPermissions.remove(permissions[i])
                            }
                        }
                        if (requestPermissions.size > 0) {
                            PermissionUtils.doRequestPermissions(
                                activity,
                                requestPermissions.toTypedArray(),
                                permissionRequestCode
                            )
                        } else {
                            showSettingsPrompt()
                        }
                    })
                } else {
                    viewModel.refreshPermissionState()
                }
            } else {
                viewModel.refreshPermissionState()
            }
        })
    }

    /**
     * A null result is ignored, and only a UnifiedNativeAd is inflated; any other type is dropped
     * silently.
     */
    override fun onNativeLoaded(nativeObject: Any?) {
        if (nativeObject == null) {
            return
        }
        if (nativeObject is UnifiedNativeAd) {
            inflateNativeAd(nativeObject)
        }
    }

    /**
     * When the native request errors, falls back to a banner for the current screen, if AdManager
     * returns one.
     */
    override fun onNativeError(key: String, errorCode: Int) {
        val adView = AdManager.getInstance().getBannerView(this, resolveScreenName())
        if (adView != null) {
            attachAdView(adView)
        }
    }

    /**
     * Empties and hides the ad container so no blank space stays behind.
     */
    override fun onNativeFailed() {
        dashboardBinding.layoutAdView.removeAllViews()
        dashboardBinding.layoutAdView.visibility = View.GONE
    }

    /**
     * Registers the headline, body and icon views with the UnifiedNativeAdView before setNativeAd
     * is called. A missing body is INVISIBLE and keeps its space, while a missing icon is GONE and
     * collapses.
     */
    private fun inflateNativeAd(unifiedNativeAd: UnifiedNativeAd) {
        val adView = layoutInflater.inflate(
            R.layout.ad_unified_large,
            null
        ) as UnifiedNativeAdView

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        (adView.headlineView as TextView).text = unifiedNativeAd.headline

        if (unifiedNativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = unifiedNativeAd.body
        }

        if (unifiedNativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                unifiedNativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        adView.setNativeAd(unifiedNativeAd)
        attachAdView(adView)
    }

    /**
     * Always stops the transfer with stopTransfer(true). The activity finishes here only when no
     * ad is being loaded; otherwise finishing is left to the ad flow.
     */
    private fun exitFlow(adDisplayed: Boolean) {
        viewModel.stopTransfer(true)
        if (!adDisplayed) {
            finishWithAd()
        }
    }

    /**
     * Launches a cross-promotion screen only after the transfer has stopped and a promo ad is
     * available. startPromo2 is used when serverPort passes isSameOperatingSystem and the promo
     * build flag is on, startPromo3 otherwise. The activity then finishes in either case.
     */
    private fun finishWithAd() {
        if (viewModel.transferStopped && CrossPromotionAdActivity.isAdAvailable()) {
            val productCode = viewModel.serverPort
            if (AppUtils.isSameOperatingSystem(productCode) &&
                BuildFlags.isPromoEnabled()
            ) {
                CrossPromotionAdActivity.startPromo2(this)
            } else {
                CrossPromotionAdActivity.startPromo3(this)
            }
        }
        if (!activity.isFinishing()) {
            activity.finish()
        } else {
            finish()
        }
    }

    /**
     * For each denied permission, stores whether a rationale should be shown under a "receiver_"
     * key; permissionEvent reads these on the next request. A granted READ_CONTACTS loads contacts
     * at once. The loop stops at the shorter of the two arrays, and the state is refreshed
     * afterwards.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            var index = 0
            while (index < permissions.size && index < grantResults.size) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    // Entries with an empty permission name are not recorded.
                    if (permissions[index].length > 0) {
                        val shouldShowWhyRequest = PermissionUtils.shouldShowPermissionRationale(
                            activity, permissions[index]
                        )
                        AppPrefs.getInstance().put(
                            "receiver_" + permissions[index],
                            shouldShowWhyRequest
                        )
                    }
                } else if (Manifest.permission.READ_CONTACTS == permissions[index]) {
                    viewModel.loadContactsIfPermitted()
                }
                index++
            }
            viewModel.refreshPermissionState()
        }
    }

    /**
     * The OK button opens this app's system settings page, but refreshPermissionState runs right
     * away rather than after the user comes back.
     */
    private fun showSettingsPrompt() {
        val message = getString(R.string.request_permission_from_settings)
        showDialog(null, message, getString(R.string.ok), View.OnClickListener {
            dismissDialog()
            AppUtils.openAppSettings(activity, packageName)
        })
        viewModel.refreshPermissionState()
    }

    /**
     * connectionLost is set just before the change-default intent is sent. On return it is cleared
     * and the default SMS package is compared with this app's package. A match sets the transfer
     * flag to true; a mismatch, or a release before KitKat, sets it to false. The layout is
     * refreshed on every resume.
     */
    public override fun onResume() {
        super.onResume()
        var isNotDefaultApp = true
        isResumed = true
        if (viewModel.connectionLost) {
            viewModel.connectionLost = false
            viewModel.logMessage("sendSMSPermissionsResponseOnResume => " + viewModel.connectionLost)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(applicationContext)
                viewModel.logMessage("defaultSmsApp => $defaultSmsApp")
                if (defaultSmsApp != null && defaultSmsApp.equals(
                        App.getInstance().packageName,
                        true
                    )
                ) {
                    viewModel.setServerTransferFlag(true)
                    isNotDefaultApp = false
                }
            }
            if (isNotDefaultApp) {
                viewModel.setServerTransferFlag(false)
            }
        }
        updateStateUi("OnResume")
    }

    public override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * The hotspot timer is released first so that it cannot fire during teardown. The AdManager
     * dismiss listener set in initAds is cleared, and the ads for all three screen names are
     * released whichever ones were actually used.
     */
    override fun onDestroy() {
        hotspotTimer?.let {
            it.release()
            hotspotTimer = null
        }
        AdManager.getInstance().setDismissListener(null)
        releaseResources()
        AdManager.getInstance().releaseAd(waitingScreenName)
        AdManager.getInstance().releaseAd(transferScreenName)
        AdManager.getInstance().releaseAd(transferCompleteScreenName)
        super.onDestroy()
    }
    private fun dismissDialog() {
        AppUtils.dismissDialog(dialog)
    }

    //for WhatsApp backup and Line handling
    private fun isWhatsappPending(): Boolean {
        if (!viewModel.transferActive) {
            val count = progressAdapter.count
            for (i in 0 until count) {
                val dataRow = progressAdapter.getItem(i)
                val name = dataRow[TransferAdapter.NAME] as String?
                if (name != null) {
                    if (name == DataCategories.whatsAppBackupCategory) {
                        return AppUtils.toBoolean(dataRow[TransferAdapter.CAN_INSTALL])
                    }
                }
            }
        }
        return false
    }

    //for WhatsApp backup and Line handling
    private fun needsLineRestore(): Boolean {
        if (!viewModel.shouldStop) {
            val count = progressAdapter.count
            for (i in 0 until count) {
                val dataRow = progressAdapter.getItem(i)
                val name = dataRow[TransferAdapter.NAME] as String?
                if (name != null) {
                    if (name == DataCategories.lineBackupCategory) {
                        return AppUtils.toBoolean(dataRow[TransferAdapter.CAN_INSTALL])
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns false before scanning when no installed entries exist. Otherwise it returns the
     * applications row's CAN_INSTALL value through AppUtils.toBoolean; onActivityResult sets that
     * value to "false" after the install screen returns RESULT_OK.
     */
    private fun needsInstallApps(): Boolean {
        val appCount = GRApplication.getInstalledCount(App.getInstance().daoSession)
        if (appCount <= 0L) {
            return false
        }
        val count = progressAdapter.count
        for (i in 0 until count) {
            val dataRow = progressAdapter.getItem(i)
            val name = dataRow[TransferAdapter.NAME] as String?
            if (name != null) {
                if (name == DataCategories.applicationsCategory) {
                    return AppUtils.toBoolean(dataRow[TransferAdapter.CAN_INSTALL])
                }
            }
        }
        return false
    }

    /**
     * "Install now" opens the install screen without expecting a result. "Postpone" exits, trying
     * a disconnection ad only while the transfer is still running.
     */
    private fun showInstallPrompt() {
        val rationale = getString(R.string.apps_pending)
        //show popup
        showDialogWithTwoButtons(
            null,
            rationale,
            getString(R.string.install_now),
            View.OnClickListener {
                dismissDialog()
                startActivity(
                    Intent(
                        activity,
                        InstallApplicationsActivity::class.java
                    )
                )
            },
            getString(R.string.postpone),
            View.OnClickListener {
                dismissDialog()
                if (!viewModel.transferStopped) {
                    exitFlow(tryShowDisconnectAd())
                } else {
                    exitFlow(false)
                }
            }
        )
    }

    /**
     * Reuses the shared dialog, which cannot be cancelled. isPayment is passed on to
     * applyTextColor. A null listener is handed to MessageDialog unchanged.
     */
    private fun showDialog(
        title: String?, message: String,
        positive: String, positiveListener: View.OnClickListener?,
        isPayment: Boolean = false
    ) {
        dialog = AppUtils.createDialog(activity, dialog)
        dialog!!.applyTextColor(isPayment)
        dialog!!.setCancelable(false)
        dialog!!.setTitleText(title)
        dialog!!.setMessageText(message)
        dialog!!.setPositiveButton(positive, positiveListener)
        dialog!!.show()
    }


    /**
     * Unlike showDialog, the title is set only when it is non-null.
     */
    private fun showDialogWithTwoButtons(
        title: String?, message: String,
        positive: String, positiveListener: View.OnClickListener?,
        negative: String, negativeListener: View.OnClickListener?
    ) {
        dialog = AppUtils.createDialog(activity, dialog)
        dialog!!.applyTextColor(false)
        dialog!!.setCancelable(false)
        if (title != null) {
            dialog!!.setTitleText(title)
        }
        dialog!!.setMessageText(message)
        dialog!!.setPositiveButton(positive, positiveListener)
        dialog!!.setNegativeButton(negative, negativeListener)
        dialog!!.show()
    }

    /**
     * isErrorDialogShowing makes this a one-time dialog. OK calls exitFlow(false), which finishes
     * without trying an ad. If the activity is already finishing, the exit happens straight away
     * without the dialog.
     */
    private fun showHotspotRequiredDialog() {
        if (isErrorDialogShowing) return
        isErrorDialogShowing = true
        dialog = AppUtils.createDialog(activity, dialog)
        dialog!!.applyTextColor(true)
        dialog!!.setCancelable(false)
        dialog!!.setMessage(R.string.error_hotspot_required)
        dialog!!.setPositiveButton(R.string.ok, View.OnClickListener { exitFlow(false) })
        if (!isFinishing) {
            dialog!!.show()
        } else {
            exitFlow(false)
        }
    }

    /**
     * Builds but does not start a one-target sequence for the current state, anchored on the
     * disconnect button. It runs on every updateStateUi call, so the sequence follows state
     * changes unless a tutorial is on screen. Finishing clears the flag and rebuilds it, and
     * cancelling goes through resumeTutorial.
     */
    private fun showTutorial() {
        if (isTutorialShown) return
        val sequence = ArrayList<TapTarget>()
        tapTargetSequence = TapTargetSequence(activity)
        val appState = App.getInstance().state
        if (appState != null) {
            when (appState) {
                App.AppState.ST_INIT -> {
                    val info = getString(R.string.disconnect_info)
                    val target = createTapTarget(info)
                    sequence.add(target)
                }
                App.AppState.ST_TRANSFER -> {
                    val info = getString(R.string.close_info)
                    val target = createTapTarget(info)
                    sequence.add(target)
                }
                App.AppState.ST_CLOSE -> {
                    val disconnect = getString(R.string.disconnect)
                    val target = createTapTarget(disconnect)
                    sequence.add(target)
                }
                else -> {
                }
            }
        }
        tapTargetSequence!!.targets(sequence)

        tapTargetSequence!!.listener(object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
                isTutorialShown = false
                showTutorial()
            }

            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {

            }

            override fun onSequenceCanceled(lastTarget: TapTarget) {
                resumeTutorial()
            }
        })
    }


    /**
     * Taps are ignored while a tutorial is showing. In the transfer state a separate sequence is
     * built and started; otherwise the prebuilt sequence starts, if one exists.
     */
    private fun onTutorialRequested() {
        if (isTutorialShown) {
            return
        }
        if (App.getInstance().state == App.AppState.ST_TRANSFER) {
            showTransferTutorial()
            return
        }
        isTutorialShown = true
        tapTargetSequence?.start()
    }

    /**
     * The flag must be cleared before showTutorial runs, because showTutorial returns early while
     * it is true.
     */
    private fun resumeTutorial() {
        if (isTutorialShown) {
            isTutorialShown = false // make it false so that next call can work
            tapTargetSequence?.cancel()
            showTutorial()
        }
    }

    /**
     * Builds and starts a single disconnect-info target at once; both finishing and cancelling
     * clear isTutorialShown so that the next tap works.
     */
    private fun showTransferTutorial() {
        val sequence = ArrayList<TapTarget>()
        tapTargetSequence = TapTargetSequence(activity)
        val info = getString(R.string.disconnect_info)
        val target = createTapTarget(
            "" + info
        )
        sequence.add(target)

        tapTargetSequence!!.targets(sequence)

        tapTargetSequence!!.listener(object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
                isTutorialShown = false
            }

            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {

            }

            override fun onSequenceCanceled(lastTarget: TapTarget) {
                isTutorialShown = false
                tapTargetSequence?.cancel()
            }
        })

        isTutorialShown = true
        tapTargetSequence!!.start()
    }

    /**
     * Every tutorial target is anchored on the disconnect button with an empty title.
     */
    private fun createTapTarget(message: String): TapTarget {
        return SnackbarUtils.showMessage(dashboardBinding.dashboardInclude.btnDisconnect, "", message, 80)
    }

    /**
     * Tells the view model first, then runs the same exit checks as handleDisconnect.
     */
    fun onDisconnectClicked(view: View) {
        viewModel.onDisconnectClicked()
        handleDisconnect()
    }

    /**
     * Order of priority: pending app installs, then the WhatsApp and Line restores, then exit. A
     * restore dialog does not exit; because it flips its own gate, the next tap skips it. For
     * example, the first tap with a WhatsApp backup pending shows its dialog, and a second tap
     * goes on to exitFlow.
     */
    private fun handleDisconnect() {
        if (needsInstallApps()) {
            showInstallPrompt()
        } else if (isWhatsappPending() || needsLineRestore()) {
            if (isWhatsappPending()) {
                restoreWhatsapp()
            }
            if (needsLineRestore()) {
                restoreLine()
            }
        } else {
            exitFlow(tryShowDisconnectAd())
        }
    }

    /**
     * Returns true only when it showed the wait dialog, tagged the ad as DISCONNECTION_AD and
     * started loading an interstitial. It returns false when the transfer is stopped, when ads are
     * unavailable, or when a ready interstitial was shown right away, so the caller then finishes
     * immediately.
     */
    private fun tryShowDisconnectAd(): Boolean {
        if (viewModel.transferStopped) {
            return false
        }
        val adManager = AdManager.getInstance()
        if (!adManager.isAvailable) {
            return false
        }

        if (AdManager.getInstance().isInterstitialReady(activity)) {
            AdManager.getInstance().showInterstitial(activity, resolveScreenName())
        } else {
            showWaitDialogWithMessage()
            viewModel.setAdType(AdType.DISCONNECTION_AD)
            AdManager.getInstance().loadInterstitial(this, resolveScreenName(), activity)
            return true
        }
        return false
    }



    /**
     * Runs when a TimeoutManager with a matching tag fires; UI work is wrapped in runOnUiThread.
     * tagDialog closes the native ad dialog and releases its ad, and tagAdPolling attaches a
     * banner or requests a native banner. tagHotspot checks the hotspot and re-arms the timer only
     * while it is on.
     */
    override fun onIndexChanged(tag: Int) {
        Log.v(getSourceName(), "tag => $tag")
        if (tag == tagDialog) {
            retryTimer?.cancelTasks()

            runOnUiThread {
                if (infoDialog != null && infoDialog!!.isShowing) {
                    AdManager.getInstance().releaseAd(resolveScreenName())
                    infoDialog!!.dismiss()
                    infoDialog = null
                }
            }
        } else if (tag == tagAdPolling) {
            countdownTimer?.cancelTasks()
            runOnUiThread {
                if (isTransferActive) {
                    val adView = AdManager.getInstance().getBannerView(activity, resolveScreenName())
                    if (adView != null) {
                        attachAdView(adView)
                    }
                } else {
                    AdManager.getInstance().loadNativeBanner(activity, resolveScreenName(), activity)
                }
            }
        } else if (tag == tagHotspot) {
            val isHotspotOn: Boolean
            // Android 11 and later use WifiHelper.isHotspotOn. Earlier releases count both the
            // ENABLED and the ENABLING access-point states as on, so a hotspot that is still
            // starting does not trigger the error.
            if (AppUtils.isAndroid11OrLater()) {
                isHotspotOn = WifiHelper.isHotspotOn(applicationContext)
                if (!isHotspotOn) {
                    runOnUiThread { showHotspotRequiredDialog() }
                } else {
                    hotspotTimer?.start()
                }
            } else {
                val wifiState = WifiHelper.getWifiApState(applicationContext)
                isHotspotOn =
                    WifiApState.WIFI_AP_STATE_ENABLED == wifiState || wifiState == WifiApState.WIFI_AP_STATE_ENABLING
                if (!isHotspotOn) {
                    viewModel.logMessage("hotspot is not on, detecting after thread")
                    runOnUiThread { showHotspotRequiredDialog() }
                } else {
                    hotspotTimer?.start()
                }
            }
        }
    }

    /**
     * Clears viewModel.receiving and logs the waiting-screen event. The hourglass then turns from
     * 0 to 180 degrees about its own centre every 800 ms, repeating forever at a constant rate
     * until stopWaitingAnimation clears it.
     */
    private fun showWaitingAnimation() {
        viewModel.receiving = false
        AdAnalytics.logEvent("receiver_waiting_screen")
        val fromRotation = 0.0f
        val toRotation = 180.0f
        val pivotXType = Animation.RELATIVE_TO_SELF
        val pivotXValue = 0.5f
        val pivotYType = Animation.RELATIVE_TO_SELF
        val pivotYValue = 0.5f
        val r = RotateAnimation(
            fromRotation,
            toRotation,
            pivotXType,
            pivotXValue,
            pivotYType,
            pivotYValue
        )
        r.duration = 800
        r.repeatCount = Animation.INFINITE
        r.interpolator = LinearInterpolator()
        dashboardBinding.dashboardInclude.hourGlass.startAnimation(r)
    }

    private fun stopWaitingAnimation() {
        dashboardBinding.dashboardInclude.hourGlass.clearAnimation()
    }

    /**
     * Turning off change animations stops rows from cross-fading on every notifyItemChanged sent
     * during progress updates.
     */
    private fun setupRecyclerView() {
        progressAdapter = TransferAdapter()
        dashboardBinding.dashboardInclude.progressRecycleView.adapter = progressAdapter
        val anim = dashboardBinding.dashboardInclude.progressRecycleView.itemAnimator
        if (anim is SimpleItemAnimator) {
            anim.supportsChangeAnimations = false
        }
    }

    /**
     * ST_INIT shows the waiting layout and ST_TRANSFER the transfer layout. ST_CLOSE fills in the
     * completion summary and sets adSkipped, which turns later ST_PAUSED updates into no-ops.
     * ST_PAUSED shows the pause layout and saves to prefs after a 1000 ms delay.
     */
    private fun updateStateUi(message: String) {
        showTutorial()
        viewModel.logMessage("App.STATE" + App.getInstance().state)
        if (App.getInstance().state == App.AppState.ST_INIT) {
            dashboardBinding.dashboardInclude.waitingStateLayout.visibility = View.VISIBLE
            dashboardBinding.dashboardInclude.transferStateLayout.visibility = View.GONE
        } else if (App.getInstance().state == App.AppState.ST_TRANSFER) {
            dashboardBinding.dashboardInclude.waitingStateLayout.visibility = View.GONE
            stopWaitingAnimation()
            dashboardBinding.dashboardInclude.transferStateLayout.visibility = View.VISIBLE
            updateStateLayouts(false)
        } else if (App.getInstance().state == App.AppState.ST_CLOSE) {
            viewModel.adSkipped = true

            dashboardBinding.dashboardInclude.txtEstimatedTime.text = getString(R.string.time_taken)
            if (dashboardBinding.dashboardInclude.valTimeTaken.visibility != View.VISIBLE) {
                dashboardBinding.dashboardInclude.valTimeTaken.visibility = View.VISIBLE
            }
            if (dashboardBinding.dashboardInclude.estimatedTime.visibility != View.GONE) {
                dashboardBinding.dashboardInclude.estimatedTime.visibility = View.GONE
            }
            dashboardBinding.dashboardInclude.valTimeTaken.text =
                AppUtils.formatTimeDefault(TimeUnit.MILLISECONDS.toSeconds(viewModel.getTimeTaken()))
            dashboardBinding.dashboardInclude.amountDataTransfer.text =
                AppUtils.formatBytesWithDecimals(viewModel.serverProgress, unitType)
            setTitle2("" + getString(R.string.transfer_complete))
            dashboardBinding.dashboardInclude.btnDisconnect.text =
                getString(R.string.close)
            dashboardBinding.dashboardInclude.lblStatus.text =
                getString(R.string.btnComplete)
            dashboardBinding.dashboardInclude.completionIcon.visibility = View.VISIBLE
            dashboardBinding.dashboardInclude.numberOfCapability.visibility = View.GONE
        } else if (App.getInstance().state == App.AppState.ST_PAUSED) {
            if (!viewModel.adSkipped) {
                updateStateLayouts(true)
                handler.postDelayed({ viewModel.saveDataToPrefs("", false) }, 1000)
            }
        }
    }

    /**
     * Leaves the waiting layout the first time it is still visible, then shows or hides the pause
     * layout; the visibility checks skip redundant assignments.
     */
    private fun updateStateLayouts(showPausedState: Boolean) {
        if (dashboardBinding.dashboardInclude.waitingStateLayout.visibility == View.VISIBLE) {
            stopWaitingAnimation()
            dashboardBinding.dashboardInclude.waitingStateLayout.visibility = View.GONE
            dashboardBinding.dashboardInclude.transferStateLayout.visibility = View.VISIBLE
        }
        if (showPausedState) {
            if (dashboardBinding.dashboardInclude.pauseStateLayout.visibility != View.VISIBLE) {
                dashboardBinding.dashboardInclude.pauseStateLayout.visibility = View.VISIBLE
            }
        } else {
            if (dashboardBinding.dashboardInclude.pauseStateLayout.visibility == View.VISIBLE) {
                dashboardBinding.dashboardInclude.pauseStateLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Turns the hotspot off only under the same no-transfer, no-sync condition under which
     * monitoring was started. It also detaches the adapter and its click listener from the list
     * and ends any pending ad loader and timers.
     */
    private fun releaseResources() {
        WifiHelper.setStopListener(null)
        if (!App.getInstance().transferActive && !App.getInstance().syncing) {
            WifiHelper.turnOffHotspot(applicationContext)
        }
        progressAdapter.onSecondaryClickListener = null
        val recyclerView = dashboardBinding.dashboardInclude.progressRecycleView
        recyclerView.adapter = null
        adLoader?.onTimeout()
        countdownTimer?.release()
        retryTimer?.release()
    }

    /**
     * Unlike needsInstallApps, ignores the CAN_INSTALL flag: it is true when an applications row
     * exists and the installed count is above zero.
     */
    private fun hasInstallableApps(): Boolean {
        val nItems = progressAdapter.itemCount
        for (i in 0 until nItems) {
            val entryMap = progressAdapter.getItem(i)
            val dataKey = entryMap[TransferAdapter.NAME] as String?
            if (DataCategories.applicationsCategory == dataKey) {
                val appCount = GRApplication.getInstalledCount(App.getInstance().daoSession)
                return appCount > 0L
            }
        }
        return false
    }

    /**
     * Acts only when no native ad dialog is open and AdManager holds a native ad. It replaces any
     * message dialog and starts retryTimer, whose tagDialog firing later dismisses the ad dialog.
     */
    private fun showInterstitialAd() {
        if (infoDialog == null) {
            if (AdManager.getInstance().nativeAd != null) {
                dismissDialog()
                infoDialog = NativeAdDialog(activity, resolveScreenName())
                infoDialog!!.showAd(AdManager.getInstance().nativeAd, true)
                infoDialog!!.show()
                retryTimer?.start()
            }
        }
    }

    private fun restoreWhatsapp() {
        showWhatsappRestore()
    }

    /**
     * Sets transferActive first so that isWhatsappPending returns false from then on. If the app
     * is installed, "Not now" shows a follow-up note and "Uninstall" shows instructions before
     * opening the store listing. If it is not installed, "Install" opens the store listing, with
     * the payment text color.
     */
    private fun showWhatsappRestore() {
        viewModel.transferActive = true
        if (BackupFileScanner.isWhatsAppInstalled(applicationContext)) {
            val message = getString(R.string.whatsapp_backup)
            val suggestion = getString(R.string.uninstall_whatsapp_then_restore)
            val prompt = getString(R.string.not_now)
            showDialogWithTwoButtons(message, suggestion,
                prompt,
                View.OnClickListener {
                    dismissDialog()
                    val title = getString(R.string.whatsapp_restore)
                    val suggestionView = getString(R.string.you_want_to_restore_unsintall_whatsapp)
                    val okPrompt = getString(R.string.ok)
                    showDialog(title, suggestionView, okPrompt, null)
                },
                getString(R.string.uninstall),
                View.OnClickListener {
                    val title = getString(R.string.whatsapp_restore)
                    val suggestionView = getString(R.string.to_restore_whatsapp)
                    val okPrompt = getString(R.string.ok)
                    showDialog(title, suggestionView, okPrompt,
                        View.OnClickListener {
                            dismissDialog()
                            AppUtils.openStoreListing(activity, "com.whatsapp")
                        })
                })
        } else {
            val message = getString(R.string.whatsapp_restore)
            val suggestionView = getString(R.string.for_whatsapp_restore)
            val prompt = getString(R.string.install)
            showDialog(message, suggestionView, prompt,
                View.OnClickListener {
                    dismissDialog()
                    AppUtils.openStoreListing(activity, "com.whatsapp")
                }, isPayment = true)
        }
    }

    private fun restoreLine() {
        showLineRestore()
    }

    /**
     * Sets shouldStop so that needsLineRestore returns false from then on. If the app is installed
     * only a notice is shown; otherwise "Install" opens its store listing.
     */
    private fun showLineRestore() {
        viewModel.shouldStop = true
        if (BackupFolder.isLineInstalled(applicationContext)) {
            val title = getString(R.string.title_close_before_restore)
            val message = getString(R.string.for_line_restore_install)
            val prompt = getString(R.string.ok)
            showDialog(title, message, prompt, null)
        } else {
            val title = getString(R.string.title_restore_line)
            val message = getString(R.string.for_line_restore_uninstall)
            val prompt = getString(R.string.install)
            showDialog(title, message, prompt,
                View.OnClickListener {
                    AppUtils.openStoreListing(activity, "jp.naver.line.android")
                    dismissDialog()
                }, true)
        }
    }

    /**
     * The three ad callbacks only forward to the view model: a load passes the unit to
     * onAdDismissed, a failure passes the error code to onAdResultReceived, and a dismissal calls
     * onViewStopped.
     */
    override fun onLoaded(adUnit: Int) {
        viewModel.onAdDismissed(adUnit)
    }

    override fun onFailed(error: Int) {
        viewModel.onAdResultReceived(error)
    }

    override fun onDismissed() {
        viewModel.onViewStopped()
    }

    /**
     * Maps the app state to an ad placement key. Paused and any other states fall back to
     * getSourceName; for example, ST_PAUSED yields "TRDashboardActivity".
     */
    private fun resolveScreenName(): String {
        return when (App.getInstance().state) {
            App.AppState.ST_INIT -> waitingScreenName
            App.AppState.ST_TRANSFER -> transferScreenName
            App.AppState.ST_CLOSE -> transferCompleteScreenName
            else -> getSourceName()
        }
    }

    /**
     * A successful role request clears the saved SMS-restore entries and connectionLost. A
     * successful install marks the applications row's CAN_INSTALL as "false" and redraws the list,
     * so the install prompt stops appearing. Request code 11 only refreshes the permission state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == smsRoleRequestCode) {
            viewModel.resetState(false)
            if (resultCode == Activity.RESULT_OK) {
                val editor = App.getInstance().preferences.edit()
                editor.putBoolean(TransferConfig.smsAppRestoreNeededKey, false)
                editor.putString(TransferConfig.smsDefaultAppPackageKey, "")
                editor.apply()
                viewModel.connectionLost = false
            }
        } else if (requestCode == installRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppUtils.containsName(
                        progressAdapter.items,
                        DataCategories.applicationsCategory
                    )
                ) {
                    val index = progressAdapter.indexOfName(DataCategories.applicationsCategory)
                    if (index != -1) {
                        val currentItem = progressAdapter.getItem(index)
                        if (currentItem != null) {
                            currentItem[TransferAdapter.CAN_INSTALL] = "false"
                            progressAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else if (requestCode == 11) {
            viewModel.refreshPermissionState()
        }

        // On Android 10 and later the role is read again on return, whatever the result code, and
        // passed to the view model.
        if (requestCode == smsRequestCode && AppUtils.isAndroid10OrLater()) {
            viewModel.setServerTransferFlag(SmsRoleHelper.isSmsRoleHeld(applicationContext))
        }
    }

    /**
     * Reads the EXTRA_AS_TRIAL_BOOL extra into serverConnected, which stopEvent uses later. Row
     * action buttons and the time-taken label start hidden; the completion state reveals the
     * latter.
     */
    private fun initViews() {
        setTitle2(getString(R.string.toolbar_swipe))
        setSubtitle(App.currentLabel)
        if (BuildFlags.shouldHideBanner()) {
            hideBanner()
        }
        showInfoIcon()

        dashboardBinding.dashboardInclude.transferDeviceStatus.text =
            getString(R.string.device_not_detected)
        titleView4 = findViewById(R.id.pickerBtn4)

        dashboardBinding.dashboardInclude.valTimeTaken.visibility = View.GONE
        val extras = intent.extras
        if (extras != null) {
            viewModel.serverConnected = extras.getBoolean("EXTRA_AS_TRIAL_BOOL")
        }
        progressAdapter.showActionButton = false
        progressAdapter.notifyDataSetChanged()
        initAds()
    }

    private fun initAds() {
        if (AdManager.getInstance().isAvailable) {
            AdContainerHelper.clearContainer(dashboardBinding.layoutAdView)
            // The ad setup is posted to run on a later pass of the main looper rather than inside
            // onCreate. loadNativeBanner may return a view at once, which is attached directly;
            // otherwise the result arrives through the native callbacks.
            handler.post {
                AdManager.getInstance().setDismissListener(activity)
                val adView = AdManager.getInstance().loadNativeBanner(activity, resolveScreenName(), activity)
                if (adView != null) {
                    attachAdView(adView)
                }
            }
        }
    }

    /**
     * Every ad view goes into the same container under the current screen's placement name.
     */
    private fun attachAdView(adView: ViewGroup) {
        AdContainerHelper.attachAdView(dashboardBinding.layoutAdView, adView, resolveScreenName())
    }

    private fun onStateIdle() {}

    override fun getSourceName(): String {
        return "TRDashboardActivity"
    }

    /**
     * Back opens a three-button dialog. Exit goes straight to exitFlow with an ad attempt. Back
     * runs the same pending checks as disconnect, but only the first one that matches. Cancel does
     * nothing. Returning true consumes the key, so the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = AlertDialog.Builder(activity).setMessage(getString(R.string.msg_exit_or_back))
                .setPositiveButton(getString(R.string.exit)
                ) { dialog, which ->
                    viewModel.logMessage("App Minimized")
                    exitFlow(tryShowDisconnectAd())
                }
                .setNeutralButton(
                    getString(R.string.back)
                ) { dialog, which ->
                    if (needsInstallApps()) {
                        showInstallPrompt()
                    } else if (isWhatsappPending()) {
                        restoreWhatsapp()
                    } else if (needsLineRestore()) {
                        restoreLine()
                    } else {
                        viewModel.logMessage("Exiting, back button pressed")
                        exitFlow(tryShowDisconnectAd())
                    }
                }
            builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }.show()
            // Say that we've consumed the event
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
