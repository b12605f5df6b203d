package app.transfer;

import java.util.ArrayList;

/**
 * What TransferClient tells the sending screen (its delegate) about the connection and the
 * transfer. Every method has an empty default, so a screen overrides only what it shows. Calls
 * come from the client's threads, not the main thread.
 */
public interface AppCallbacks {

    // Connection

    /** The receiver accepted the connection request from host. */
    default void onChannelChanged(String host) {}

    /** The receiver turned the request down; isMirror is set when it was busy with another phone. */
    default void onSubmit(String name, boolean remote, boolean isMirror) {}

    /** The receiver's device info arrived. */
    default void onSessionUpdated(String message) {}

    default void onRemoteNameReceived(String remoteDevice) {}

    /** The receiver's categories arrived or changed. */
    default void onCapabilitiesReady() {}

    /** The receiver has its time estimates (validResponse) and the space check state. */
    default void onFlagsChanged(boolean validResponse, boolean spaceCalculated) {}

    /** The receiver answered the category list; path names the categories it can't take. */
    default void onPathChanged(String path) {}

    /** The receiver asks the sender to wait (for example while it loads its contacts), or not. */
    default void onConnectionChecked(boolean waiting, String info) {}

    /** Whether the receiver may write text messages (it is the default SMS app). */
    default void onSmsPermissionResponse(boolean result) {}

    /** The receiver is buying the full version (waiting), or the purchase ended with errorCode. */
    default void onInAppPurchaseWait(boolean waiting, int errorCode) {}

    /** The receiver runs the transfer as a trial. */
    default void onTrialDetected() {}

    /** The receiver saved its progress list. */
    default void onDataArrayUpdated() {}

    /** The receiver paused the transfer. */
    default void onPauseView() {}

    /** The receiver acknowledged the sender's pause. */
    default void onBatchFinished() {}

    default void onStateRefresh() {}

    /** A reply of the web relay. */
    default void onResponse(int id, String data, Boolean success, Error error) {}

    default void onShowDialog() {}

    default void onConnectionDisconnected(String reason) {}

    // Progress and the end

    /** The receiver's estimate of the time left for one category, in milliseconds. */
    default void onTimeTick(String name, double time) {}

    /** The receiver's estimate of the time left in all, in seconds. */
    default void onSpeedChanged(double speed) {}

    default void onValueChanged(double period) {}

    /** The time the whole transfer took, in seconds. */
    default void onElapsedTime(long elapsed) {}

    /** The receiver took the last category. */
    default void onTransferFinished() {}

    default void onTick() {}

    default void onSizeCategory(String name) {}

    default void onItemStateChanged(String name, boolean first, boolean second) {}

    default void onAdFailed(String info, int errorCode) {}

    // Categories: how many there are, which were sent, and done

    default void onContactsProgress(int count) {}

    default void onContactSent(String key) {}

    default void onBatchLoaded(ArrayList<String> contacts) {}

    default void onContactsDone() {}

    default void onCalendarsProgress(int count) {}

    default void onCalendarSent(String key) {}

    default void onCalendarsBatch(ArrayList<String> keys) {}

    default void onCalendarsDone() {}

    default void onSmsProgress(int count) {}

    default void onSmsSent(String key) {}

    default void onSmsBatch(ArrayList<String> keys) {}

    default void onSmsDone() {}

    default void onMmsProgress(int count) {}

    default void onMmsSent(String key) {}

    default void onMmsBatch(ArrayList<String> keys) {}

    default void onMmsDone() {}

    default void onCallLogsProgress(int count) {}

    default void onCallLogSent(String key) {}

    default void onFileListUpdated(ArrayList<String> keys) {}

    default void onCallLogsDone() {}

    default void onBookmarksProgress(int count) {}

    default void onBookmarkSent(String key) {}

    default void onDisconnectMessage(ArrayList<String> keys) {}

    default void onBookmarksDone() {}

    default void onSettingsProgress(int count) {}

    default void onSettingSent(String key) {}

    default void onSettingsDone() {}

    default void onApplicationsProgress(int count) {}

    default void onApplicationSent(String key) {}

    default void onApplicationsDone() {}

    default void onPicturesProgress(int count, long size) {}

    /** A picture went out; count and sum are the pictures and bytes sent so far. */
    default void onSizeChanged(String path, long count, long sum) {}

    default void onPicturesDone() {}

    /** How many bytes a file category holds. */
    default void onFileSizeProgress(String capability, long size) {}

    default void onItemSent(String capability, String item) {}

    /** Bytes of a file category sent so far. */
    default void onSizeReported(String capability, long size) {}

    default void onCategoryDone(String capability) {}

    /** The receiver skipped the category. */
    default void onCapabilitySkipped(String capability) {}
}
