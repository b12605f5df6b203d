/*
 * Tracks a transfer in which this device receives categories of data from a remote device, and
 * turns ConnectionManager callbacks into screen state. The remote's category list becomes
 * dataList, with one mutable map per category keyed by TransferAdapter constants. Progress
 * callbacks find a row by NAME, update its counters and time left, adjust totalEstimatedTime, send
 * estimates back through ConnectionManager and post a copy of the list. The list and the total are
 * kept in SharedPreferences, so a paused transfer can be rebuilt by onStatusText or
 * restoreDataFromPrefs. Finishing the last row sends the end packet and closes the screen,
 * possibly after a transfer ad.
 */
package app.transfer.viewmodel

import android.Manifest
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenvira.tellalix.App
import com.zenvira.tellalix.greenrobot.GRApplication

import app.config.AppUtils
import app.config.TransferConfig as Constants
import app.config.SingleEventLiveData
import app.filetypes.TransferAdapter
import app.logging.AdAnalytics
import app.model.AdapterList
import app.transfer.ConnectionManager
import app.transfer.DataCategories
import app.transfer.ReportLogger
import app.transfer.TransferListener
import app.util.AdType
import app.util.AppPrefs
import app.util.DeviceInfo
import app.util.BackupFileScanner
import app.util.JsonUtils
import app.util.LoadState
import app.util.LogWriter
import app.util.PermissionUtils
import app.util.PurchaseStore
import app.util.BackupFolder
import ads.mediation.AdManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.util.Locale

/**
 * Registered as ConnectionManager's statsHolder in init and unregistered in onCleared. Nearly
 * every callback scans dataList for the first row whose NAME equals the category it is given; when
 * no row matches, nothing changes.
 */
class TransferDashboardViewModel : ViewModel(), TransferListener {
    /**
     * Used as the log writer throughout, whatever the field name says; logMessage hands it back as
     * a LogWriter.
     */
    val logger = App.getInstance().permissionStore
    private val prefs = App.getInstance().preferences
    /**
     * Sum of every row's remaining-time estimate, in seconds; updateTimeLeft stores a row's share
     * in TIME_LEFT as milliseconds. It survives a pause as raw long bits, written by onCancelled
     * and read back by onStatusText.
     */
    var totalEstimatedTime: Double = 0.0
        private set
    /**
     * Source category and position from the last showTransferAd call. onAdResultReceived and
     * onViewStopped use them to send the onRequest that was held back while an ad was shown. Until
     * the first call they are an empty string and -1.
     */
    private var lastAdSource = ""
    private var lastAdPosition = -1
    var connectionLost: Boolean = false
    /**
     * One map per category, in the order the remote sent them. Booleans and most numbers are
     * stored as text, ARR_SENT holds a list of identifiers, and some keys hold Long or Double
     * values. The last row decides when the whole transfer ends.
     */
    private val dataList: ArrayList<HashMap<String, Any>> = ArrayList()
    var shouldStop = false
    private val _stateLiveData = MutableLiveData<App.AppState>()
    val stateLiveData: LiveData<App.AppState> get() = _stateLiveData
    /**
     * Receives an AdapterList of a changed row index, or -1 for the whole list, together with a
     * copy of dataList; onPercentChangedAt builds it.
     */
    private val _pageStateLiveData = MutableLiveData<AdapterList>()
    val pageStateLiveData: LiveData<AdapterList> get() = _pageStateLiveData
    private val _messageLiveData = MutableLiveData<String>()
    val messageLiveData: LiveData<String> get() = _messageLiveData
    private val _modelLiveData = MutableLiveData<String>()
    val modelLiveData: LiveData<String> get() = _modelLiveData
    private val _adVisibleLiveData = MutableLiveData<Boolean>()
    val adVisibleLiveData: LiveData<Boolean> get() = _adVisibleLiveData
    /**
     * True from init until onCapabilitiesReceived has built the list.
     */
    private val _transferringLiveData = MutableLiveData<Boolean>()
    val transferringLiveData: LiveData<Boolean> get() = _transferringLiveData
    /**
     * Elapsed time returned by AppUtils.stopTransferTimer when the last row finishes; it is also
     * sent to the remote and exposed through getTimeTaken.
     */
    private var timeTaken: Long = 0
    /**
     * Payload-free signals for the screen. stop follows onTransferStopped, start follows a fresh
     * capability list and resume a restored one. disconnect marks a lost link, ready comes from
     * onReady, adComplete from ad status 1, permission from a new permission list, and
     * disconnectionAd follows a disconnection ad.
     */
    val stopEvent = SingleEventLiveData<Boolean>()
    val startEvent = SingleEventLiveData<Boolean>()
    val resumeEvent = SingleEventLiveData<Boolean>()
    val disconnectEvent = SingleEventLiveData<Boolean>()
    val readyEvent = SingleEventLiveData<Boolean>()
    val adCompleteEvent = SingleEventLiveData<Boolean>()
    val permissionEvent = SingleEventLiveData<Boolean>()
    val disconnectionAdEvent = SingleEventLiveData<Boolean>()
    /**
     * Set once the last row has finished or the screen was closed. It makes disconnect handling a
     * no-op and tells the ad callbacks to close the screen.
     */
    var transferStopped = false
        private set
    /**
     * Kind of ad on screen. showTransferAd sets TRANSFER_AD, and other kinds come from setAdType;
     * onAdResultReceived and onAdDismissed branch on it by identity.
     */
    private var adType: AdType? = null
    /**
     * Carries plain numbers to the screen: 3 when a transfer ad should be shown, and 1 or 2 for ad
     * results 2 and 3.
     */
    val adResultEvent = SingleEventLiveData<Int>()
    val adDismissEvent = SingleEventLiveData<Int>()
    /**
     * Filled by onListUpdated with the permissions the remote reported, and sent back as is by
     * refreshPermissionState.
     */
    val permissions = ArrayList<String>()
    private val _timeLiveData = MutableLiveData<Long>()
    val timeLiveData: LiveData<Long> get() = _timeLiveData
    private val _progressLiveData = MutableLiveData<Double>()
    val progressLiveData: LiveData<Double> get() = _progressLiveData
    /**
     * Value from AppUtils.resumeTransferTimer, set only in onStatusText, so it stays 0 on a fresh
     * start. It is passed to every withEstimate and fillEstimateData call.
     */
    private var pausedTime: Long = 0
    var receiving: Boolean = false
    /**
     * Makes sure dataList goes out through sendNotifications at most once, whether the link drops
     * (onErrorText) or the user disconnects (onDisconnectClicked).
     */
    private var disconnectSent = false
    var stopRequested = false
    var reloadPending = false
    var leaveRequested = false
    var screenClosed = false
    var serverConnected = false
    var transferActive = false
    var waitingForAd = false
    var adSkipped = false

    /**
     * Starts the heartbeat and registers this instance as statsHolder before any request is sent.
     * It then reloads a paused list or resets the timers, and settles contact loading with the
     * remote.
     */
    init {
        ConnectionManager.getInstance().startHeartbeat()
        _transferringLiveData.value = true
        ConnectionManager.getInstance().statsHolder = this
        // With the "iServerPauseView" flag stored, the screen opens paused with the previously
        // saved list; otherwise the transfer timers are reset.
        if (prefs.getBoolean("iServerPauseView", false)) {
            onTransferComplete()
        } else {
            AppUtils.resetTransferTimers()
        }
        // If contacts are already loaded, the remote is told there is nothing to wait for.
        // Otherwise loadContactsIfPermitted sends its own wait messages, but only when
        // READ_CONTACTS is granted; without that permission neither message is sent here.
        if (App.getInstance().contactLoadState == LoadState.ST_COMPLETE) {
            ConnectionManager.getInstance().sendWaitRequest(false, "")
        } else {
            loadContactsIfPermitted()
        }
        // The remote OS string becomes the model text on screen.
        onTitleChanged("" + ConnectionManager.getInstance().remoteOs)
    }

    fun setAdType(adType: AdType) {
        this.adType = adType
    }

    /**
     * These read the pause state that onCancelled writes: whether a resume is pending, whether
     * this side paused as target, and the remote id it paused with.
     */
    val isTransferPendingInPrefs: Boolean get() = prefs.getBoolean(Constants.isPausedKey, false)
    val isPausedInPrefs: Boolean get() = prefs.getBoolean(Constants.pausedAsTargetKey, false)
    val storedDeviceId: String? get() = prefs.getString(Constants.pausedDeviceIdKey, "")

    /**
     * Chooses where the time estimations come from for this pair of OS names. With the same OS
     * (ignoring case) and a valid response already held, it replies at once. Otherwise the key
     * joins both lower-cased names with "_to_", so "abc" and "xyz" give "abc_to_xyz". A cached
     * entry under that key is loaded into detailJson and parsed before replying.
     */
    override fun onDeviceNameChanged(senderOS: String) {
        App.getInstance().deviceName = senderOS
        val receiverOS = DeviceInfo.getOsName(false)
        if (senderOS.equals(receiverOS, ignoreCase = true) && App.getInstance().mValidResponse) {
            ConnectionManager.getInstance().sendAppMessage()
            return
        }
        val KEY = senderOS.lowercase(Locale.getDefault()) + "_to_" + receiverOS.lowercase(Locale.getDefault())
        if (AppPrefs.getInstance().contains(KEY)) {
            App.getInstance().detailJson = AppPrefs.getInstance().get(KEY, "")
            App.getInstance().mValidResponse = JsonUtils.loadEstimations(App.getInstance().detailJson)
            ConnectionManager.getInstance().sendAppMessage()
        } else {
            // Without a cached entry, the remote config is fetched and a reply is sent only when
            // it is non-empty. A capability request follows in either case.
            val response = AppUtils.loadRemoteConfig()
            if (response != null && !TextUtils.isEmpty(response)) {
                ConnectionManager.getInstance().sendAppMessage()
            }
            // This same-OS flag compares exactly, so names that differ only in case count as
            // different here, although the first check ignored case.
            App.getInstance().sendCapabilityRequest(senderOS, DataCategories.getCategoriesJson(receiverOS == senderOS))
        }
    }

    fun prepareMap(map: HashMap<String, Any>) {
    }

    /**
     * Resume path. It rebuilds the rows from the saved list or from a fresh capability list,
     * without estimating, then restores the saved total and timer and resends the total. The last
     * asset name and path are first copied to the paused keys.
     */
    override fun onStatusText(aCapabilities: String) {
        receiving = true
        dataList.clear()
        val assetFileName = prefs.getString(Constants.lastAssetFileNameKey, "")!!
        val assetFilePath = prefs.getString(Constants.lastAssetFilePathKey, "")!!
        val editor = prefs.edit()
        editor.putString(Constants.pausedAssetFileNameKey, assetFileName)
        editor.putString(Constants.pausedAssetFilePathKey, assetFilePath)
        editor.apply()
        // SharedPreferences has no double type, so onCancelled stores the total as raw long bits
        // and they are turned back into a double here.
        totalEstimatedTime = java.lang.Double.longBitsToDouble(prefs.getLong("totalEstimatedTime", 0))
        pausedTime = AppUtils.resumeTransferTimer()

        // The pause flag is cleared with a synchronous commit because requestCapability and
        // onMessageShown return early while it is true. Without this, completions would be
        // ignored. The saved rows are then reloaded with their counters intact.
        if (prefs.getBoolean(Constants.isPausedKey, false)) {
            val ed = prefs.edit()
            ed.putBoolean(Constants.isPausedKey, false)
            ed.commit()
            restoreDataFromPrefs()
        } else {
            val list = ArrayList<String>()
            try {
                // On malformed JSON, the rows parsed before the error stay in dataList and the
                // method carries on with them.
                val array = JSONArray(aCapabilities)
                val n = array.length()
                for (a in 0 until n) {
                    val item = array.getJSONObject(a)
                    val dict = AppUtils.categoryFromJson(item)
                    val capability = dict[TransferAdapter.NAME].toString()
                    list.add(capability)
                    // New rows start not done and waiting, stored as the strings that
                    // AppUtils.toBoolean reads back.
                    dict[TransferAdapter.DONE] = false.toString()
                    dict[TransferAdapter.WAITING] = true.toString()
                    // Byte-measured categories get IS_IN_BYTES, so updateTimeLeft derives their
                    // total from UNIT_VAL and TOTAL_VAL instead of a plain count.
                    if (isSpecialCapability(capability)) {
                        dict[TransferAdapter.IS_IN_BYTES] = true.toString()
                    }
                    dataList.add(dict)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val capabilities = list.toTypedArray()
            logger.log("AMServerTransferResumed: " + capabilities.contentToString())
        }
        // Position -1 posts the whole list rather than one changed row.
        onPercentChangedAt(-1)
        App.getInstance().state = App.AppState.ST_TRANSFER
        _stateLiveData.postValue(App.AppState.ST_TRANSFER)
        resumeEvent.postValue(true)

        // SEND INITIAL ESTIMATION TO FRONT
        ConnectionManager.getInstance().sendRemainingTime(totalEstimatedTime)
        // Time of the last total sent. updateTimeLeft resends the total once ten seconds have
        // passed since then.
        AppPrefs.getInstance().put("lastTotalEstimatedTimeSentInMiliSec", System.currentTimeMillis())
        AppPrefs.getInstance().put("lastTotalEstimatedTimeSentInMiliSec", System.currentTimeMillis())
    }

    /**
     * Fresh start. Each category becomes a row, its estimate is added to totalEstimatedTime, the
     * timer starts and the total goes to the remote. For example, rows estimated at 30 and 45
     * seconds add 75 to the total. The pause flag is cleared first so that completions are not
     * blocked.
     */
    override fun onCapabilitiesReceived(capabilitiesJSon: String) {
        receiving = true
        val editor = prefs.edit()
        editor.putBoolean(Constants.isPausedKey, false)
        editor.apply()
        logger.log("AMServerTransferStarted: JSON Dictionary  $capabilitiesJSon")
        val builder = StringBuilder()
        val list = ArrayList<String>()
        try {
            val array = JSONArray(capabilitiesJSon)
            val n = array.length()
            for (a in 0 until n) {
                val dict = AppUtils.categoryFromJson(array.getJSONObject(a))
                val capability = dict[TransferAdapter.NAME].toString()
                list.add(capability)
                dict[TransferAdapter.DONE] = false.toString()
                dict[TransferAdapter.WAITING] = true.toString()
                builder.append("item = $capability")
                val time: Double
                // ITEM BASED CAPABILITIES ARE ESTIMATED BY COUNT, OTHERS BY SIZE IN BYTES
                if (!AppUtils.isMediaCategory(capability) && capability != DataCategories.filesCategory) {
                    builder.append(", count = " + dict["count"])
                    val count = dict["count"].toString()
                    // Count-based rows are estimated from 0 received items out of count.
                    time = AppUtils.estimateRemainingTime(capability, 0L, AppUtils.parseDouble(count), true)
                    dict[TransferAdapter.COUNT] = count
                    totalEstimatedTime += time
                } else {
                    val size = AppUtils.toNonNullString(dict["size_in_byte"])
                    dict[TransferAdapter.SIZE_IN_BYTE] = size
                    builder.append(", size_in_byte = $size")
                    // Media and files are estimated from size_in_byte instead, for example 0 of
                    // 5000000 bytes.
                    time = AppUtils.estimateRemainingTime(capability, 0L, AppUtils.parseDouble(size), true)
                    totalEstimatedTime += time
                }
                builder.append(", time = $time\n")
                if (isSpecialCapability(capability)) {
                    dict[TransferAdapter.IS_IN_BYTES] = true.toString()
                } else if (capability == DataCategories.contactsCategory) {
                    // When contacts are offered, the local contacts are loaded too.
                    App.getInstance().loadContacts()
                }
                dataList.add(dict)
            }
            logger.log("AMServerTransferStarted: Calculation detail  $builder")
        } catch (e: JSONException) {
            logger.log("AMServerTransferStarted: JSONException  " + e.message)
            e.printStackTrace()
        }
        logger.log("AMServerTransferStarted: Calculated total Estimated Time $totalEstimatedTime")
        // Started here and stopped in sendEndPacketIfReady, which turns the elapsed time into
        // timeTaken.
        AppUtils.startTransferTimer()
        val capabilities = list.toTypedArray()
        ReportLogger.getInstance().reportSourceInfo("1", capabilities)
        startEvent.postValue(true)
        onPercentChangedAt(-1)
        // The list is ready, so the waiting indicator set in init is turned off.
        _transferringLiveData.postValue(false)
        App.getInstance().state = App.AppState.ST_TRANSFER
        _stateLiveData.postValue(App.AppState.ST_TRANSFER)
        ConnectionManager.getInstance().sendRemainingTime(totalEstimatedTime)
        AppPrefs.getInstance().put("lastTotalEstimatedTimeSentInMiliSec", System.currentTimeMillis())
    }

    /**
     * Each of these argument-free callbacks finishes one fixed category through requestCapability.
     * onPaused finishes applications, onShowDialog MMS, onDismissed bookmarks, onWaiting call
     * logs, onResetDone calendars, onFinished settings, onRetry contacts and onTransferStarted
     * SMS.
     */
    override fun onPaused() {
        requestCapability(DataCategories.applicationsCategory)
    }

    override fun onShowDialog() {
        requestCapability(DataCategories.mmsCategory)
    }

    /**
     * Loads contacts off the main thread and keeps the remote waiting with "Loading Contacts"
     * while the load state is ST_LOADING, checking every 1.5 seconds. Afterwards it ends the wait.
     * The coroutine belongs to viewModelScope, so clearing the ViewModel cancels the polling
     * before the closing message is sent.
     */
    fun loadContactsIfPermitted() {
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            App.getInstance().loadContacts()

            ConnectionManager.getInstance().sendWaitRequest(true, "Loading Contacts")
            while (App.getInstance().contactLoadState == LoadState.ST_LOADING) {
                delay(1500)
            }

            ConnectionManager.getInstance().sendWaitRequest(false, "")
        }
    }

    /**
     * Replaces the stored list instead of merging, then asks the screen to handle it.
     */
    override fun onListUpdated(permission: Array<String>) {
        permissions.clear()
        permissions.addAll(permission)
        permissionEvent.postValue(true)
    }

    fun refreshPermissionState() {
        ConnectionManager.getInstance().sendPermissions(permissions)
    }

    override fun onDismissed() {
        requestCapability(DataCategories.bookmarksCategory)
    }

    override fun onWaiting() {
        requestCapability(DataCategories.callLogsCategory)
    }

    override fun onResetDone() {
        requestCapability(DataCategories.calendarsCategory)
    }

    override fun onFinished() {
        requestCapability(DataCategories.settingsCategory)
    }

    override fun onRetry() {
        requestCapability(DataCategories.contactsCategory)
    }

    override fun onReady() {
        readyEvent.postValue(true)
    }

    /**
     * Only status 1 is acted on, and isShown is ignored. setValue requires the main thread, unlike
     * the postValue calls elsewhere.
     */
    override fun onAdStatus(isShown: Boolean, status: Int) {
        if (status == 1) {
            AdManager.getInstance().setAdActive(false)
            adCompleteEvent.value = true
        }
    }

    /**
     * Pause with this device as target. The flags are committed before saveDataToPrefs so that its
     * check sees a target pause not caused by disconnection and sends the stored device key. The
     * total is saved as long bits for onStatusText. While the flag stays set, requestCapability
     * and onMessageShown ignore completions.
     */
    override fun onCancelled() {
        logger.log("AMServerTransferPaused")
        val ed = prefs.edit()
        ed.putBoolean(Constants.pausedAsTargetKey, true)
        ed.putBoolean(Constants.pausedViaDisconnectionKey, false)
        ed.putString(Constants.pausedDeviceIdKey, ConnectionManager.getInstance().remoteId)
        ed.putBoolean(Constants.isPausedKey, true)
        ed.putLong("totalEstimatedTime", java.lang.Double.doubleToRawLongBits(totalEstimatedTime))
        ed.commit()

        AppPrefs.getInstance().put("transferPauseStartTime", System.currentTimeMillis())
        saveDataToPrefs("line 1151, doPause method, viaDisconnection => false")

        App.getInstance().state = App.AppState.ST_PAUSED
        _stateLiveData.postValue(App.AppState.ST_PAUSED)

        // SEND ESTIMATION TO FRONT
        ConnectionManager.getInstance().sendRemainingTime(totalEstimatedTime)

        logger.log("doPause  App.STATE.ST_PAUSED")

        onPercentChangedAt(-1)
        ConnectionManager.getInstance().sendEmptyPacket()
    }

    /**
     * Despite its name, this enters ST_PAUSED and reloads the list last written by
     * saveDataToPrefs; init calls it when the pause-view flag is stored.
     */
    override fun onTransferComplete() {
        val state = App.AppState.ST_PAUSED
        logger.log("Client Pause $state")
        App.getInstance().state = state
        _stateLiveData.postValue(state)
        restoreDataFromPrefs()
    }

    override fun onTransferStarted() {
        requestCapability(DataCategories.smsCategory)
    }

    /**
     * A single received item takes the throttled path, so screen posts are limited to one per
     * second per row unless the row is done.
     */
    override fun onConnectionChanged(capability: String, success: Boolean, identifier: String, isDuplicate: Boolean) {
        processCapability(capability, success, identifier, isDuplicate, ignoreTimedUpdate = false)
    }

    /**
     * Records one received item of a capability and refreshes counters, estimation and UI.
     *
     * @param capability String
     * @param success    boolean
     * @param identifier String
     * @param isDuplicate
     * @param ignoreTimedUpdate update the UI even if the last update was less than a second ago
     */
    @Synchronized
    fun processCapability(capability: String, success: Boolean, identifier: String, isDuplicate: Boolean, ignoreTimedUpdate: Boolean) {
        // Runs under the instance lock that onCapabilitiesBatchReceived and stopTransfer also
        // take, so two item callbacks never change rows at the same time. Only the first row with
        // a matching NAME is changed; with no match nothing is saved or posted.
        logger.log("AMServerCapabilityReceived: $capability Saved: $success")
        logger.toString()
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == capability) {
                // The identifier list is created on first use, and every identifier is appended,
                // repeats included. For count-based rows its size is the received count.
                var arr = dict[TransferAdapter.ARR_SENT] as ArrayList<String>?
                if (arr == null) {
                    arr = ArrayList()
                    dict[TransferAdapter.ARR_SENT] = arr
                }
                arr.add(identifier)
                prepareMap(dict)
                // For count-based rows, CURRENT_VAL becomes the identifier count and the interval
                // count grows by one; a fifth SMS, for example, gives "5". updateTimeLeft then
                // refreshes the row's share of the total.
                if (dictName == DataCategories.contactsCategory
                    || dictName == DataCategories.smsCategory
                    || dictName == DataCategories.mmsCategory
                    || dictName == DataCategories.callLogsCategory
                    || dictName == DataCategories.bookmarksCategory
                    || dictName == DataCategories.calendarsCategory
                    || dictName == DataCategories.applicationsCategory
                    || dictName == DataCategories.settingsCategory
                ) {
                    val currentVal = arr.size.toString()
                    dict[TransferAdapter.CURRENT_VAL] = currentVal
                    logger.log("AMServerCapabilityReceived: $currentVal -------------------------------------------------------------------- ")
                    logger.toString()
                    val lastIntervalCount = AppUtils.toLong(dict[TransferAdapter.LAST_INTERVAL_COUNT]) + 1L
                    dict[TransferAdapter.LAST_INTERVAL_COUNT] = lastIntervalCount
                    updateTimeLeft(dictName, dict)
                }
                // Applications are left out of these counters. Success raises SENT_COUNT and
                // failure raises FAILED_COUNT, for example from "4" to "5". DUPLICATE_COUNT grows
                // only on successful duplicates.
                if (dictName != DataCategories.applicationsCategory) {
                    var type = TransferAdapter.SENT_COUNT
                    if (!success) {
                        type = TransferAdapter.FAILED_COUNT
                    }
                    var countVal =
                        if (AppUtils.toNonNullString(dict[type]) != null) AppUtils.toNonNullString(dict[type]) else "0"
                    var count = countVal.toInt()
                    count++
                    dict[type] = count.toString()
                    if (success && isDuplicate) {
                        countVal =
                            if (AppUtils.toNonNullString(dict[TransferAdapter.DUPLICATE_COUNT]) != null) AppUtils.toNonNullString(dict[TransferAdapter.DUPLICATE_COUNT]) else "0"
                        var duplicateCount = countVal.toInt()
                        duplicateCount++
                        dict[TransferAdapter.DUPLICATE_COUNT] = duplicateCount.toString()
                    }
                }
                // UPDATE UI AT MOST ONCE A SECOND
                val lastTime =
                    if (dict[TransferAdapter.LAST_UI_TIME] != null) dict[TransferAdapter.LAST_UI_TIME] as String? else "0"
                // LAST_UI_TIME holds seconds as text, "0" when unset. With "100" stored, an item
                // at second 100 posts nothing and one at second 101 posts. A forced update or a
                // done row skips the wait.
                val oldTime = lastTime!!.toLong()
                val now = AppUtils.currentTimeSeconds()
                val nowLong = now.toLong()
                if (nowLong - oldTime >= 1f || ignoreTimedUpdate || AppUtils.toBoolean(dict[TransferAdapter.DONE])) {
                    dict[TransferAdapter.LAST_UI_TIME] = "" + now
                    _timeLiveData.postValue(ConnectionManager.getInstance().totalBytes)
                    _progressLiveData.postValue(totalEstimatedTime)
                    onPercentChangedAt(a)
                }
                // Saved after every item, even when the screen update was skipped.
                saveDataToPrefs("line 1021, AMServer capability received, capability => $capability")
                break
            }
        }
    }

    /**
     * Batch form of processCapability, under the same lock. All identifiers are appended at once,
     * and the interval count and SENT_COUNT or FAILED_COUNT grow by the batch size. A duplicate
     * batch adds one to DUPLICATE_COUNT, not the batch size.
     */
    @Synchronized
    override fun onCapabilitiesBatchReceived(
        aCapability: String,
        success: Boolean,
        identifiers: ArrayList<String>,
        isDuplicate: Boolean,
        ignoreTimedUpdate: Boolean
    ) {
        // Copied into a var so that a completed contacts row can force the screen update below.
        var ignoreTimedUpdate = ignoreTimedUpdate
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == aCapability) {
                var arr = dict[TransferAdapter.ARR_SENT] as ArrayList<String>?
                if (arr == null) {
                    arr = ArrayList()
                    dict[TransferAdapter.ARR_SENT] = arr
                }
                arr.addAll(identifiers)
                prepareMap(dict)
                val total = AppUtils.parseLong(dict[TransferAdapter.TOTAL_VAL].toString())
                AppUtils.estimateRemainingTime(aCapability, arr.size.toLong(), total.toDouble(), true)
                if (dictName == DataCategories.contactsCategory
                    || dictName == DataCategories.smsCategory
                    || dictName == DataCategories.mmsCategory
                    || dictName == DataCategories.callLogsCategory
                    || dictName == DataCategories.bookmarksCategory
                    || dictName == DataCategories.calendarsCategory
                    || dictName == DataCategories.applicationsCategory
                    || dictName == DataCategories.settingsCategory
                ) {
                    val currentVal = arr.size.toString()
                    dict[TransferAdapter.CURRENT_VAL] = currentVal
                    if (dictName == DataCategories.contactsCategory) {
                        val totalVal =
                            if (AppUtils.toNonNullString(dict[TransferAdapter.TOTAL_VAL]) != null) AppUtils.toNonNullString(dict[TransferAdapter.TOTAL_VAL]) else "0"
                        // ALL CONTACTS RECEIVED, UPDATE UI IMMEDIATELY
                        if (totalVal.toInt().toString() == currentVal) {
                            // Contacts are complete when the received count equals TOTAL_VAL read
                            // as a whole number, for example "120" with 120 identifiers.
                            // Completion bypasses the one-second limit.
                            ignoreTimedUpdate = true
                        }
                    }
                    logger.log("AMServerCapabilityReceived: " + currentVal + "   " + identifiers.size + " -------------------------------------------------------------------- ")
                    logger.toString()
                    val lastIntervalCount = AppUtils.toLong(dict[TransferAdapter.LAST_INTERVAL_COUNT]) + identifiers.size
                    dict[TransferAdapter.LAST_INTERVAL_COUNT] = lastIntervalCount
                    updateTimeLeft(dictName, dict)
                }
                if (dictName != DataCategories.applicationsCategory) {
                    var type = TransferAdapter.SENT_COUNT
                    if (!success) {
                        type = TransferAdapter.FAILED_COUNT
                    }
                    var countVal =
                        if (AppUtils.toNonNullString(dict[type]) != null) AppUtils.toNonNullString(dict[type]) else "0"
                    val count = countVal.toInt() + identifiers.size
                    dict[type] = count.toString()
                    if (success && isDuplicate) {
                        countVal =
                            if (AppUtils.toNonNullString(dict[TransferAdapter.DUPLICATE_COUNT]) != null) AppUtils.toNonNullString(dict[TransferAdapter.DUPLICATE_COUNT]) else "0"
                        val duplicateCount = countVal.toInt() + 1
                        dict[TransferAdapter.DUPLICATE_COUNT] = duplicateCount.toString()
                    }
                }
                // UPDATE UI AT MOST ONCE A SECOND
                val lastTime =
                    if (dict[TransferAdapter.LAST_UI_TIME] != null) dict[TransferAdapter.LAST_UI_TIME] as String? else "0"
                val oldTime = lastTime!!.toLong()
                val now = AppUtils.currentTimeSeconds()
                val nowLong = now.toLong()
                if (nowLong - oldTime >= 1f || ignoreTimedUpdate || AppUtils.toBoolean(dict[TransferAdapter.DONE])) {
                    dict[TransferAdapter.LAST_UI_TIME] = "" + now
                    _timeLiveData.postValue(ConnectionManager.getInstance().totalBytes)
                    _progressLiveData.postValue(totalEstimatedTime)
                    onPercentChangedAt(a)
                }
                saveDataToPrefs("line 939, AMServer capability received, capability => $aCapability")
                break
            }
        }
    }

    override fun onBytesSent(bytes: Long) {
        TODO("Not yet implemented")
    }

    /**
     * Applications progress. AppUtils.withEstimate receives the row, step and pausedTime, then
     * TIME_LEFT is read back, sent to the remote and the row is reposted. shouldDelayUi is false,
     * so pauseBetweenUpdates does not sleep.
     */
    override fun onStepChanged(step: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val daoSession = App.getInstance().daoSession
            daoSession.getGRApplicationDao().deleteAll()
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.applicationsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Items"
                AppUtils.withEstimate(dict, step.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Same pattern for the call-log row, with unit "Items".
     */
    override fun onCallLogCount(count: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.callLogsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Items"
                AppUtils.withEstimate(dict, count.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Same pattern for the settings row, with code as the value given to withEstimate.
     */
    override fun onCodeChanged(code: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.settingsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Items"
                AppUtils.withEstimate(dict, code.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Same pattern for the bookmarks row.
     */
    override fun onIndexChanged3(index: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.bookmarksCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Items"
                AppUtils.withEstimate(dict, index.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Same pattern for the contacts row, with unit "Contacts".
     */
    override fun onPercentChanged(percentage: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.contactsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Contacts"
                AppUtils.withEstimate(dict, percentage.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * For the row named by identifier, AppUtils.fillEstimateData receives fileProgress, true and
     * pausedTime; the resulting TIME_LEFT is sent under that identifier.
     */
    override fun onFileProgress(identifier: String, fileProgress: Long) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == identifier) {
                AppUtils.fillEstimateData(dict, fileProgress, true, pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(identifier, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Stores the application record, then counts it as one successful, non-duplicate applications
     * item keyed by its package name.
     */
    override fun onAppReady(appModel: GRApplication) {
        val daoSession = App.getInstance().daoSession
        daoSession.getGRApplicationDao().insert(appModel)
        onConnectionChanged(DataCategories.applicationsCategory, true, appModel.pkgName, false)
    }

    /**
     * Rebuilds TOTAL_VAL: the stored total times the multiplier for UNIT_VAL, plus fileProgress,
     * formatted back into the row by TransferAdapter.formatSize. With multiplier m and total t,
     * that is m times t plus fileProgress. The screen updates on every call.
     */
    override fun onSpeedUpdated(capability: String, fileProgress: Double) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == capability) {
                val mul = AppUtils.parseLong(AppUtils.getUnitMultiplier(dict[TransferAdapter.UNIT_VAL].toString())).toDouble()
                val current = AppUtils.parseDouble(dict[TransferAdapter.TOTAL_VAL] as String?)
                val s = mul * current + fileProgress
                val currentVal = TransferAdapter.formatSize(s.toLong(), dict)
                dict[TransferAdapter.TOTAL_VAL] = currentVal
                onPercentChangedAt(a)
                _progressLiveData.postValue(totalEstimatedTime)
                _timeLiveData.postValue(ConnectionManager.getInstance().totalBytes)
                break
            }
        }
    }

    /**
     * Adds a file's size to the received amount and the interval count, for example "1000" plus
     * 500 gives "1500", then refreshes the estimate. Only contacts are limited to one update per
     * two seconds. Nothing is saved here.
     */
    override fun onFileSizeKnown(capability: String, fileSize: Long) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == capability) {
                var currentVal = AppUtils.parseLong(AppUtils.toNonNullString(dict[TransferAdapter.CURRENT_VAL]))
                currentVal = currentVal + fileSize
                prepareMap(dict)
                dict[TransferAdapter.CURRENT_VAL] = currentVal.toString()
                val lastIntervalCount = AppUtils.toLong(dict[TransferAdapter.LAST_INTERVAL_COUNT]) + fileSize
                dict[TransferAdapter.LAST_INTERVAL_COUNT] = lastIntervalCount
                updateTimeLeft(dictName, dict)
                val lastTime =
                    if (dict[TransferAdapter.LAST_UI_TIME] != null) dict[TransferAdapter.LAST_UI_TIME] as String? else "0"
                val oldTime = lastTime!!.toLong()
                val now = AppUtils.currentTimeSeconds()
                val nowLong = now.toLong()
                // CONTACTS UPDATE THE UI AT MOST EVERY 2 SECONDS, OTHER CAPABILITIES ALWAYS
                val diff = 2f
                if (nowLong - oldTime >= diff || capability != DataCategories.contactsCategory || AppUtils.toBoolean(dict[TransferAdapter.DONE])) {
                    dict[TransferAdapter.LAST_UI_TIME] = "" + now
                    onPercentChangedAt(a)
                    _progressLiveData.postValue(totalEstimatedTime)
                    _timeLiveData.postValue(ConnectionManager.getInstance().totalBytes)
                }
                break
            }
        }
    }

    /**
     * Lost connection. After the transfer has ended nothing more is sent. Otherwise the list goes
     * out through sendNotifications, at most once together with onDisconnectClicked. setValue
     * requires the main thread.
     */
    override fun onErrorText(aHost: String) {
        logger.log("Connection Disconnected.")
        disconnectEvent.value = true
        if (!transferStopped) {
            if (!disconnectSent) {
                disconnectSent = true
                ConnectionManager.getInstance().sendNotifications(dataList)
            }
        }
    }

    /**
     * Forwards a remote transfer report to ReportLogger. A missing key, or a non-number for
     * "isReceiver", throws JSONException and drops the whole report.
     */
    override fun onNotice(message: String) {
        try {
            val `object` = JSONObject(message)
            val category = `object`.getString("cap")
            val currentVal = `object`.getString("cVal")
            val totalVal = `object`.getString("tVal")
            val status = `object`.getString("status")
            val startTime = `object`.getString("startTime")
            val endTime = `object`.getString("endTime")
            val fileReceivingStatus = `object`.getInt("isReceiver")
            val log = `object`.getString("reportLog")
            ReportLogger.getInstance().logSenderTransfer(category, currentVal, totalVal, status, startTime, endTime, fileReceivingStatus, log)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Overwrites the received amount and reposts the row, without touching estimates or saving.
     */
    override fun onSizeLabel(capability: String, fileSize: Long) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == capability) {
                dict[TransferAdapter.CURRENT_VAL] = "" + fileSize
                onPercentChangedAt(a)
                break
            }
        }
    }

    override fun onWarning(message: String) {
        _messageLiveData.value = message
    }

    /**
     * Recalculates the time left of a capability and the total estimation and sends them when due.
     */
    fun updateTimeLeft(capability: String, dict: HashMap<String, Any>) {
        // Refreshes one row's share of totalEstimatedTime. Once ten seconds have passed since
        // LAST_TIME_LEFT_SENT, it records the interval speed and later sends the row's time left.
        val isInBytes = AppUtils.toBoolean(dict[TransferAdapter.IS_IN_BYTES])
        val lastIntervalTime = AppUtils.toLong(dict[TransferAdapter.LAST_TIME_LEFT_SENT])
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastIntervalTime
        val timeDiff = diff / 1000
        var shouldSend = false
        // SEND ESTIMATION TO FRONT AFTER 10 SECONDS
        if (timeDiff >= 10) {
            shouldSend = true
        }
        if (shouldSend) {
            recordIntervalSpeed(dict)
        }

        // This is the identifier count for item rows, or the byte sum for rows fed by
        // onFileSizeKnown.
        val received = AppUtils.toLong(dict[TransferAdapter.CURRENT_VAL])

        val totalSize: Double
        // Byte rows hold TOTAL_VAL in the unit of UNIT_VAL, so it is scaled by that unit's
        // multiplier; count rows read it as a whole number.
        if (isInBytes) {
            val multiplier = AppUtils.getUnitMultiplier(dict[TransferAdapter.UNIT_VAL].toString())
            val mul = AppUtils.parseLong(multiplier)
            val currentVal = AppUtils.parseDouble(dict[TransferAdapter.TOTAL_VAL] as String?)
            totalSize = mul.toDouble() * currentVal
        } else {
            totalSize = AppUtils.parseLong(dict[TransferAdapter.TOTAL_VAL].toString()).toDouble()
        }
        val time = AppUtils.estimateRemainingTime(capability, received, totalSize, true)

        // EXCLUDE THE PREVIOUS TIME LEFT OF THIS CAPABILITY FROM TOTAL ESTIMATION
        val timeLeft = AppUtils.convertMillisToSecondsD(AppUtils.parseDouble(dict[TransferAdapter.TIME_LEFT].toString()))
        // time is in seconds and TIME_LEFT keeps milliseconds, so 12.5 seconds is stored as
        // 12500.0.
        val timeLeftMillis = 1000.0 * time
        dict[TransferAdapter.TIME_LEFT] = timeLeftMillis
        val previousTotal = totalEstimatedTime
        // The row's old share is removed before the new one is added, with a clamp at zero in
        // between. For example, a total of 300 with an old share of 120 and a new estimate of 100
        // gives 280.
        totalEstimatedTime = previousTotal - timeLeft
        if (totalEstimatedTime < 0) {
            totalEstimatedTime = 0.0
        }
        totalEstimatedTime += time
        // SEND TOTAL ONLY IF IT CHANGED BY AT LEAST 10 SECONDS
        val totalTimeChanged = if (totalEstimatedTime > previousTotal) {
            // A change of 10 or more, such as 300 to 280, is sent. A smaller one, such as 300 to
            // 295, waits until isTimeoutElapsed reports ten seconds since the last send.
            totalEstimatedTime - previousTotal >= 10
        } else {
            previousTotal - totalEstimatedTime >= 10
        }
        if (shouldSend) {
            // Restarts the ten-second window for this row only.
            ConnectionManager.getInstance().sendTimeLeft(capability, timeLeftMillis)
            dict[TransferAdapter.LAST_TIME_LEFT_SENT] = System.currentTimeMillis()
        }
        if (totalTimeChanged || isTimeoutElapsed((AppPrefs.getInstance().get("lastTotalEstimatedTimeSentInMiliSec", System.currentTimeMillis()) as Number).toLong())) {
            ConnectionManager.getInstance().sendRemainingTime(totalEstimatedTime)
            AppPrefs.getInstance().put("lastTotalEstimatedTimeSentInMiliSec", System.currentTimeMillis())
        }
    }

    /**
     * Records the time per item of this capability since its start and resets the interval count.
     *
     * @param dict
     */
    fun recordIntervalSpeed(dict: HashMap<String, Any>) {
        // Speed is the milliseconds elapsed since START_TIME_FOR_ESTIMATION divided by the
        // received amount; 20000 ms for 400 items gives 50. The result goes to
        // AppUtils.updateEstimatedTime for this category. Without a positive start time nothing is
        // stored, but the interval count is reset either way.
        val startTime = AppUtils.parseLong(dict[TransferAdapter.START_TIME_FOR_ESTIMATION].toString())
        if (startTime > 0L) {
            val now = System.currentTimeMillis()
            val differTimeInMillis = now - startTime
            val countInInterval = AppUtils.toLong(dict[TransferAdapter.CURRENT_VAL])
            val msPerByte = differTimeInMillis.toDouble() / countInInterval.toDouble()
            AppUtils.updateEstimatedTime(dict[TransferAdapter.NAME].toString(), msPerByte)
        }
        // RESET INTERVAL COUNT
        dict[TransferAdapter.LAST_INTERVAL_COUNT] = 0
    }

    /**
     * Finishing handler that also sets CAN_INSTALL for backup and memo rows. It marks the row
     * done, reports status "2", consumes the purchase and sends the next request, directly or
     * after an ad. It is ignored while the pause flag is set.
     */
    override fun onMessageShown(capability: String) {
        if (prefs.getBoolean(Constants.isPausedKey, false)) {
            return
        }
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictCapability = dict[TransferAdapter.NAME] as String?
            if (dictCapability != null && dictCapability == capability) {
                dict[TransferAdapter.DONE] = true.toString()
                val endTime = AppUtils.currentTimeSeconds()
                dict[TransferAdapter.END_TIME] = endTime
                dict[TransferAdapter.TIME_LEFT] = ""
                ConnectionManager.getInstance().sendTimeLeft(capability, 0.0)
                // The two backup rows become installable only when a matching backup exists on
                // this device; memos always do.
                if (dictCapability == DataCategories.whatsAppBackupCategory && BackupFileScanner.hasMessageDatabase()) {
                    dict[TransferAdapter.CAN_INSTALL] = true.toString()
                } else if (dictCapability == DataCategories.lineBackupCategory && BackupFolder.hasChatBackup()) {
                    dict[TransferAdapter.CAN_INSTALL] = true.toString()
                } else if (dictCapability == DataCategories.memosCategory) {
                    dict[TransferAdapter.CAN_INSTALL] = true.toString()
                }
                val currentVal = TransferAdapter.formatCurrentValue(dict)
                val totalVal = AppUtils.toNonNullString(dict[TransferAdapter.TOTAL_VAL])
                val start = dict[TransferAdapter.START_TIME] as String?
                val end = dict[TransferAdapter.END_TIME] as String?
                val unit = dict[TransferAdapter.UNIT_VAL] as String?
                val log = currentVal + unit
                val log2 = totalVal + unit
                // The report strings are the formatted current value and the total, each followed
                // by UNIT_VAL.
                ReportLogger.getInstance().logTransferReport(capability, log, log2, "2", start, end, 1)
                onPercentChangedAt(a)

                // CONSUME(USE) IN APP PURCHASE ON EACH COMPLETED CAPABILITY
                if (!App.getInstance().paused && AppUtils.parseDouble(currentVal) >= 0 && dictCapability != DataCategories.filesCategory
                ) {
                    // Purchases are not consumed while the app is paused. Non-file rows consume
                    // even at a value of 0, and the files row only above 0.
                    PurchaseStore.consumeContent(capability, AppUtils.getAppKey(true))
                }

                if (!App.getInstance().paused && AppUtils.parseDouble(currentVal) > 0 && dictCapability == DataCategories.filesCategory
                ) {
                    PurchaseStore.consumeContent(capability, AppUtils.getAppKey(true))
                }

                // IF SHOW AD SETS TRUE THEN ONREQUEST WILL BE CALLED AFTER USER CLICKS DISMISSING AD
                if (!showTransferAd(dictCapability, 1)) {
                    ConnectionManager.getInstance().onRequest(dictCapability, 1)
                }

                // Checked after the ad decision. If this is the last row, transferStopped is
                // already true when the ad result arrives, so onAdResultReceived closes the
                // screen.
                sendEndPacketIfReady(dictCapability)
                break
            }
        }
    }

    /**
     * Marks a capability as done and reports it.
     */
    fun requestCapability(capability: String) {
        // Finishing path for the count-based categories. It is ignored while the pause flag is
        // set; otherwise the first matching row is marked done and reported with status "2".
        if (prefs.getBoolean(Constants.isPausedKey, false)) {
            return
        }
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictName = dict[TransferAdapter.NAME] as String?
            if (dictName != null && dictName == capability) {
                // Applications become installable once any record has been stored through
                // onAppReady.
                if (dictName == DataCategories.applicationsCategory) {
                    val daoSession = App.getInstance().daoSession
                    if (daoSession.getGRApplicationDao().count() > 0L) {
                        dict[TransferAdapter.CAN_INSTALL] = true.toString()
                    }
                }
                dict[TransferAdapter.TIME_LEFT] = ""
                dict[TransferAdapter.DONE] = true.toString()
                dict[TransferAdapter.END_TIME] = AppUtils.currentTimeSeconds()
                val currentVal = AppUtils.toNonNullString(dict[TransferAdapter.CURRENT_VAL])
                val totalVal = AppUtils.toNonNullString(dict[TransferAdapter.TOTAL_VAL])
                val start = dict[TransferAdapter.START_TIME] as String?
                val end = dict[TransferAdapter.END_TIME] as String?
                ReportLogger.getInstance().logTransferReport(capability, currentVal, totalVal, "2", start, end, 1)
                onPercentChangedAt(a)
                // Consumption needs a positive received count and an app that is not paused.
                if (!App.getInstance().paused && AppUtils.parseInt(currentVal) > 0) {
                    PurchaseStore.consumeContent(capability, AppUtils.getAppKey(true))
                }
                if (!showTransferAd(capability, 1)) {
                    ConnectionManager.getInstance().onRequest(capability, 1)
                }
                sendEndPacketIfReady(dictName)
                break
            }
        }
    }

    /**
     * Ends the transfer when the last capability of the list is finished.
     */
    fun sendEndPacketIfReady(capability: String) {
        // Acts only for the last row in dataList. The list must hold at least one row, since
        // last() throws when it is empty.
        if (capability == dataList.last()[TransferAdapter.NAME] as String?) {
            timeTaken = AppUtils.stopTransferTimer()
            logger.log("sendEndPacketIfYouCan: timeTaken $timeTaken")
            ConnectionManager.getInstance().sendTimeTaken(timeTaken)
            ConnectionManager.getInstance().sendEndPacket()
            // Marking the transfer stopped makes later disconnects no-ops. With no ad available
            // the screen closes at once; otherwise onAdResultReceived or onViewStopped closes it.
            transferStopped = true
            if (!AdManager.getInstance().isAvailable) {
                onTransferStopped()
            }
        }
    }

    /**
     * Categories measured in bytes rather than counted: pictures, videos, the two backup
     * categories, memos and files.
     */
    fun isSpecialCapability(capability: String): Boolean {
        return capability == DataCategories.picturesCategory || capability == DataCategories.videosCategory || capability == DataCategories.whatsAppBackupCategory || capability == DataCategories.lineBackupCategory || capability == DataCategories.filesCategory || capability == DataCategories.memosCategory || capability == DataCategories.filesCategory
    }

    override fun onRank(rank: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.mmsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "MMS"
                AppUtils.withEstimate(dict, rank.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    override fun onRetryCount(count: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.smsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "SMS"
                AppUtils.withEstimate(dict, count.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * Skipped category. The row gets SKIPPED, not DONE, and its time left is subtracted from the
     * total without clamping before the total is sent. Pictures and videos report the current
     * value formatted as bytes; a value that is not numeric stays as it was. The report uses
     * status "4", and the ad and request use position -1.
     */
    override fun onLabelChanged(capability: String) {
        logger.log("Capability Skipped: $capability")
        for (a in dataList.indices) {
            val dict = dataList[a]
            val dictCapability = dict[TransferAdapter.NAME] as String?
            if (dictCapability != null && dictCapability == capability) {
                dict[TransferAdapter.SKIPPED] = true.toString()
                val timeLeft = AppUtils.convertMillisToSecondsD(AppUtils.parseDouble(dict[TransferAdapter.TIME_LEFT].toString()))
                totalEstimatedTime -= timeLeft
                ConnectionManager.getInstance().sendRemainingTime(totalEstimatedTime)
                var currentVal = AppUtils.toNonNullString(dict[TransferAdapter.CURRENT_VAL])
                var totalVal = AppUtils.toNonNullString(dict[TransferAdapter.TOTAL_VAL])
                val start = dict[TransferAdapter.START_TIME] as String?
                val end = dict[TransferAdapter.END_TIME] as String?
                val endTime: String = end ?: AppUtils.currentTimeSeconds()
                if (capability == DataCategories.videosCategory || capability == DataCategories.picturesCategory) {
                    try {
                        currentVal = AppUtils.formatBytes(currentVal.toLong())
                        totalVal += dict[TransferAdapter.UNIT_VAL]
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                _timeLiveData.postValue(ConnectionManager.getInstance().totalBytes)
                _progressLiveData.postValue(totalEstimatedTime)
                onPercentChangedAt(a)
                ReportLogger.getInstance().logTransferReport(capability, currentVal, totalVal, "4", start, endTime, 1)

                // IF SHOW AD SETS TRUE THEN ONREQUEST WILL BE CALLED AFTER USER CLICKS DISMISSING AD
                if (!showTransferAd(dictCapability, -1)) {
                    ConnectionManager.getInstance().onRequest(dictCapability, -1)
                }

                sendEndPacketIfReady(dictCapability)
                break
            }
        }
    }

    /**
     * Stops the TCP listener before asking the remote to pause for identifier.
     */
    override fun onItemAdded(identifier: String, name: String, index: Int) {
        ConnectionManager.getInstance().toggleTcpListener(false)
        ConnectionManager.getInstance().requestPause(identifier)
    }

    override fun onTitleChanged(msg: String) {
        _modelLiveData.postValue(msg)
    }

    override fun onTitleChanged2() {
    }

    /**
     * Same pattern for the calendars row, with unit "Events".
     */
    override fun onCountUpdated(count: Int) {
        for (a in dataList.indices) {
            val dict = dataList[a]
            val capability = dict[TransferAdapter.NAME] as String?
            if (capability != null && capability == DataCategories.calendarsCategory) {
                dict[TransferAdapter.UNIT_VAL] = "Events"
                AppUtils.withEstimate(dict, count.toLong(), pausedTime)
                val time = AppUtils.toDouble(dict[TransferAdapter.TIME_LEFT])
                ConnectionManager.getInstance().sendTimeLeft(capability, time)
                onPercentChangedAt(a)
                pauseBetweenUpdates(shouldDelayUi(), time)
                break
            }
        }
    }

    /**
     * The new ArrayList copies only references, so the posted maps are the same objects the
     * callbacks keep changing.
     */
    fun onPercentChangedAt(position: Int) {
        _pageStateLiveData.postValue(AdapterList(position, ArrayList(dataList)))
    }

    override fun onWebResponse(code: Int, data: String?, nonFatal: Boolean?, error: Error?) {
        // A response with any null argument is not reported.
        if (data == null || nonFatal == null || error == null) {
            return
        }
        reportError(code, data, nonFatal, error)
    }

    fun reportError(code: Int, aData: String, nonFatal: Boolean, aError: Error) {
    }

    /**
     * DISCONNECT ROUTINE
     */
    fun onDisconnectClicked() {
        // User-initiated disconnect, ignored once the transfer has ended. The analytics event
        // depends on receiving. Unless the transfer is paused or the list was already sent, the
        // list goes out once.
        if (transferStopped) {
            return
        }
        if (receiving) {
            AdAnalytics.logEvent("receiver_waiting_disconnect")
        } else {
            AdAnalytics.logEvent("receiving_data_disconnect")
        }

        logger.log("Disconnect Clicked")
        ConnectionManager.getInstance().disconnectRequested = true
        val isPaused = AppPrefs.getInstance().get(Constants.isPausedKey, false)
        if (!isPaused && !disconnectSent) {
            disconnectSent = true
            ConnectionManager.getInstance().sendNotifications(dataList)
        }
    }

    /**
     * Always false, so pauseBetweenUpdates in this class never sleeps.
     */
    fun shouldDelayUi(): Boolean {
        val flag = false
        return flag
    }

    fun setServerTransferFlag(flag: Boolean) {
        ConnectionManager.getInstance().sendFlag(flag)
    }

    /**
     * Sleeps 15 seconds when delaying is requested and less than a minute is left.
     *
     * @param interval
     */
    fun pauseBetweenUpdates(shouldDelay: Boolean, interval: Double) {
        // interval is TIME_LEFT in milliseconds, so the limit is one minute. The sleep would block
        // the calling thread for 15 seconds.
        if (shouldDelay && interval < 60 * 1000) {
            try {
                Thread.sleep(15 * 1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun resetState(paused: Boolean) {
    }

    /**
     * Read from ConnectionManager on every access. serverName is remoteId, serverProgress is
     * totalBytes, serverPort is remoteAddress and serverHost is deviceName.
     */
    val serverName: String?
        get() = ConnectionManager.getInstance().remoteId
    val serverProgress: Double
        get() = ConnectionManager.getInstance().totalBytes.toDouble()
    val serverPort: String?
        get() = ConnectionManager.getInstance().remoteAddress

    val serverHost: String?
        get() = ConnectionManager.getInstance().deviceName

    /**
     * Compares whole seconds, so 9999 ms gives false and 10000 ms gives true.
     */
    fun isTimeoutElapsed(lastUpdateTime: Long): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - lastUpdateTime
        return diff / 1000 >= 10
    }

    /**
     * After showing an ad the transfer resumes, or closes if it was stopped.
     */
    fun onAdResultReceived(result: Int) {
        // Result 1 ends the ad. A transfer ad sends the held-back onRequest and closes the screen
        // if the last row already ended the transfer; a disconnection ad signals the screen.
        // Results 2 and 3 matter only for transfer ads. setValue requires the main thread.
        if (result == 1) {
            _adVisibleLiveData.value = false
            if (adType === AdType.TRANSFER_AD) {
                ConnectionManager.getInstance().onRequest(lastAdSource, lastAdPosition)
                if (transferStopped) {
                    onTransferStopped()
                }
            } else if (adType === AdType.DISCONNECTION_AD) {
                disconnectionAdEvent.value = true
            }
        } else if (result == 2) {
            if (adType === AdType.TRANSFER_AD) adResultEvent.value = 1
        } else if (result == 3 && adType === AdType.TRANSFER_AD) {
            adResultEvent.value = 2
        }
    }

    /**
     * Hides the ad and forwards the visibility code. Unlike result 1, it sends no onRequest.
     */
    fun onAdDismissed(adVisibility: Int) {
        _adVisibleLiveData.value = false
        adDismissEvent.value = adVisibility
        if (adType === AdType.DISCONNECTION_AD) {
            disconnectionAdEvent.value = true
        }
    }

    /**
     * After the end, this closes the screen. Mid-transfer, it sends the request saved by
     * showTransferAd.
     */
    fun onViewStopped() {
        if (transferStopped) {
            onTransferStopped()
        } else if (App.getInstance().state == App.AppState.ST_TRANSFER) {
            ConnectionManager.getInstance().onRequest(lastAdSource, lastAdPosition)
        }
    }

    /**
     * Shows the transfer ad if one is available; the request for the source is then sent after the ad closes.
     *
     * @param source   String
     * @param position int
     */
    fun showTransferAd(source: String, position: Int): Boolean {
        // Source and position are saved on every call, even when no ad is shown. Returning true
        // tells the caller not to send onRequest itself.
        lastAdPosition = position
        lastAdSource = source
        val adManager = AdManager.getInstance()
        // Visibility is posted before adResultEvent 3 asks the screen to show the ad.
        if (adManager.isAvailable) {
            _adVisibleLiveData.postValue(true)
            adType = AdType.TRANSFER_AD
            adResultEvent.postValue(3)
            return true
        }
        return false
    }

    /**
     * The pause flag is cleared, so onStatusText will not treat the next session as a resume, and
     * the state moves to ST_CLOSE. This can run more than once, for example from
     * sendEndPacketIfReady and then onViewStopped; each run posts stopEvent again.
     */
    fun onTransferStopped() {
        logger.log("AMServerTransferStopped")
        val preferences = App.getInstance().preferences
        val editor = preferences.edit()
        editor.putBoolean(Constants.isPausedKey, false)
        editor.apply()
        App.getInstance().state = App.AppState.ST_CLOSE
        _stateLiveData.postValue(App.AppState.ST_CLOSE)
        transferStopped = true
        stopEvent.postValue(true)
    }

    /**
     * The resume timer is cancelled on GlobalScope, so the cancel still runs if this ViewModel is
     * cleared in the meantime.
     */
    @Synchronized
    fun stopTransfer(sendNotice: Boolean = false) {
        if (sendNotice) {
            ConnectionManager.getInstance().sendDisconnectNotice()
        }
        GlobalScope.launch(Dispatchers.IO) {
            ConnectionManager.getInstance().cancelResumeTimer()
        }
    }

    fun getTimeTaken(): Long {
        return timeTaken
    }

    /**
     * Replaces dataList with the rows saved by saveDataToPrefs. If parsing throws IOException or
     * yields null, the list ends up empty; either way the whole list is posted.
     */
    fun restoreDataFromPrefs() {
        var restored: ArrayList<HashMap<String, Any>>? = null
        var str: String? = null
        try {
            str = prefs.getString(Constants.dtArrayKey, null)
            restored = JsonUtils.parseRecords(str)
            logger.log("Deserializing Constants.kDTArray: $str")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        dataList.clear()
        if (restored != null) {
            for (o in restored.indices) {
                dataList.add(restored[o])
            }
        }
        onPercentChangedAt(-1)
    }

    /**
     * Saves the transfer list to the preferences.
     */
    fun saveDataToPrefs(from: String, uiUpdate: Boolean = true) {
        // IF DATA NOT COMPLETE, WE SHOULD NOT SEND IT
        if (!ConnectionManager.getInstance().canSendAllData()) {
            return
        }
        // Nothing is written while ConnectionManager reports the data incomplete. commit is
        // synchronous, so the list is stored before the device key is sent. A serialization error
        // still commits, which leaves the earlier stored list in place.
        val e = prefs.edit()
        try {
            e.putString(Constants.dtArrayKey, JsonUtils.toJsonString(dataList))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        e.commit()
        // The device key is sent only in the state onCancelled sets up: paused, as target and not
        // via disconnection. from is passed along only as a label.
        if (prefs.getBoolean(Constants.isPausedKey, false) && prefs.getBoolean(Constants.pausedAsTargetKey, false) && !prefs.getBoolean(
                Constants.pausedViaDisconnectionKey,
                false
            )
        ) {
            ConnectionManager.getInstance().sendStoredDeviceKey("savekDTArray() method in trdashboard, => $from")
        }
        // During a transfer the callers post the list themselves, so here it is reposted only in
        // ST_PAUSED.
        if (uiUpdate) {
            if (App.getInstance().state == App.AppState.ST_PAUSED) {
                onPercentChangedAt(-1)
            }
        }
    }

    fun logMessage(message: String): LogWriter {
        logger.log(message)
        return logger
    }

    /**
     * Detaches from ConnectionManager. Timing statistics are saved under "receiver" plus the
     * time-calculation key only if a pause was requested; otherwise the stored copy is removed.
     * The map is cleared after saving, so the save must come first.
     */
    override fun onCleared() {
        ConnectionManager.getInstance().cancelResumeTimer()
        ConnectionManager.getInstance().statsHolder = null
        ConnectionManager.getInstance().isLinkActive = false
        val statsTracking = ConnectionManager.getInstance().statsByKey
        if (ConnectionManager.getInstance().isPauseRequested)
            JsonUtils.saveMap(
                statsTracking,
                "receiver" + Constants.hashMapTimeCalculationKey
            )
        else {
            val editor = prefs.edit()
            editor.remove("receiver" + Constants.hashMapTimeCalculationKey)
            editor.apply()
        }
        statsTracking.clear()
        // Only a finished transfer resets the app state to ST_INIT.
        if (transferStopped) {
            App.getInstance().state = App.AppState.ST_INIT
        }
        super.onCleared()

    }
}
