package app.transfer;

import com.zenvira.tellalix.greenrobot.GRApplication;

import java.util.ArrayList;

/**
 * Receives transfer state, progress and UI text events from ConnectionManager (its statsHolder).
 * Several methods take the same ipPort string, which ties size, progress, speed and removal events
 * to one entry. Every method has an empty default, so a listener overrides only what it shows.
 * Category events: a count sets the category's total, a "done" call finishes it.
 */
public interface TransferListener {
	/** An ad shown between categories changed state; status 1 means it closed. */
	default void onAdStatus(boolean isShown, int status) {}
	/**
	 * A batch of items of one category was written. final on an interface parameter does not bind
	 * implementations; they may declare it either way.
	 */
	default void onCapabilitiesBatchReceived(String capability, boolean success, final ArrayList<String> identifiers, boolean isDuplicate, boolean ignoreTimedUpdate) {}
	/** The sender's categories with their counts and sizes (JSON array): the transfer starts. */
	default void onCapabilitiesReceived(String capabilitiesJson) {}
	/** Text messages are done. */
	default void onTransferStarted() {}
	/** The sender asks this side to show its paused state. */
	default void onTransferComplete() {}
	/**
	 * A reply of the web relay, or an error. success is a boxed Boolean, so implementations should
	 * allow for null before unboxing.
	 */
	default void onWebResponse(int code, String message, Boolean success, Error error) {}
	/** The transfer is paused. */
	default void onCancelled() {}
	default void onSyncStarted() {}
	/** A received application. */
	default void onAppReady(GRApplication app) {}
	/** The sender's operating system name. */
	default void onDeviceNameChanged(String deviceName) {}
	/** One item of a category was written (or failed). */
	default void onConnectionChanged(String type, boolean open, String mode, boolean shouldSuggest) {}
	/** Applications are done. */
	default void onPaused() {}
	default void onResumed() {}
	/** How many applications come. */
	default void onStepChanged(int step) {}
	/** Bytes of one file received. */
	default void onFileSizeKnown(String ipPort, long bytes) {}
	default void onFileProgress(String ipPort, long bytes) {}
	/** The sender's model. */
	default void onTitleChanged(String title) {}
	default void onTitleChanged2() {}
	/** The sender resumes a paused transfer; the JSON array lists its categories. */
	default void onStatusText(String text) {}
	/** Bytes received of a file category so far. */
	default void onSizeLabel(String label, long bytes) {}
	/** The connection to the peer is lost. */
	default void onErrorText(String text) {}
	/** How many contacts come. */
	default void onPercentChanged(int percent) {}
	default void onProgressPercent(final int percent) {}
	/** A category report of the sender (JSON). */
	default void onNotice(final String msg) {}
	/** MMS are done. */
	default void onShowDialog() {}
	/** Call logs are done. */
	default void onWaiting() {}
	/** Bookmarks are done. */
	default void onDismissed() {}
	default void onResetProgress() {}
	/** Calendars are done. */
	default void onResetDone() {}
	default void onWarning(String msg) {}
	default void onSpeedUpdated(String ipPort, double speedMbps) {}
	default void onSyncPath(String path) {}
	/** Contacts are done. */
	default void onRetry() {}
	/** How many settings come. */
	default void onCodeChanged(int code) {}
	/** Settings are done. */
	default void onFinished() {}
	/** How many MMS come. */
	default void onRank(int rank) {}
	/** How many text messages come. */
	default void onRetryCount(int count) {}
	/** How many call logs come. */
	default void onCallLogCount(int count) {}
	default void onMessageShown(String msg) {}
	/** How many bookmarks come. */
	default void onIndexChanged3(int index) {}
	/** How many calendar events come. */
	default void onCountUpdated(int count) {}
	/** The sender asks for these permissions to be granted here. */
	default void onListUpdated(String[] items) {}
	/** The sender skipped the category. */
	default void onLabelChanged(String capability) {}
	/** The default-SMS-app question can be asked now. */
	default void onReady() {}
	default void onItemRemoved(String ipPort) {}
	/** A phone asks to connect. */
	default void onItemAdded(String ipPort, String name, int position) {}
	default void onBytesSent(long bytes) {}
}
