package app.transfer;

import com.zenvira.tellalix.greenrobot.GRApplication;

import java.util.ArrayList;

/**
 * Receives transfer state, progress and UI text events. Several methods take the same ipPort
 * string, which ties size, progress, speed and removal events to one entry.
 */
public interface TransferListener {
	public void onReceiverStateChanged(boolean hasReceivers, int count);
	/**
	 * final on an interface parameter does not bind implementations; they may declare it either
	 * way.
	 */
	public void onSelectionUpdated(String deviceId, boolean hasCapabilities, final ArrayList<String> negotiatedItems, boolean hasBackups, boolean hasDuplicate);
	public void onTransferStarted();
	public void onTransferComplete();
	/**
	 * success is a boxed Boolean, so implementations should allow for null before unboxing.
	 */
	public void onTransferError(int code, String message, Boolean success, Error error);
	public void onCancelled();
	public void onSyncStarted();
	public void onAppReady(GRApplication app);
	public void onDeviceNameChanged(String deviceName);
	public void onConnectionChanged(String type, boolean open, String mode, boolean shouldSuggest);
	public void onPaused();
	public void onResumed();
	public void onStepChanged(int step);
	public void onFileSizeKnown(String ipPort, long bytes);
	public void onFileProgress(String ipPort, long bytes);
	public void onTitleChanged(String title);
	public void onStatusText(String text);
	public void onSizeLabel(String label, long bytes);
	public void onErrorText(String text);
	public void onPercentChanged(int percent);
	public void onProgressPercent(final int percent);
	public void onNotice(final String msg);
	public void onShowDialog();
	public void onWaiting();
	public void onDismissed();
	public void onResetProgress();
	public void onWarning(String msg);
	public void onSpeedUpdated(String ipPort, double speedMbps);
	public void onSyncPath(String path);
	public void onRetry();
	public void onCodeChanged(int code);
	public void onFinished();
	public void onRank(int rank);
	public void onRetryCount(int count);
	public void onMessageShown(String msg);
	public void onIndexChanged3(int index);
	public void onCountUpdated(int count);
	public void onListUpdated(String[] items);
	public void onItemRemoved(String ipPort);
	public void onItemAdded(String ipPort, String name, int position);
	public void onBytesSent(long bytes);
}
