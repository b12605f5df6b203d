package app.transfer;

import java.util.ArrayList;

/**
 * No method has a default body, so every implementer must define all of them, and adding one here
 * breaks each implementing class.
 */
public interface AppCallbacks {
    void onNameSet(String name);

    void onRatioChanged(double alpha);

    void onListUpdated(ArrayList<String> array);

    void onPairSelected(String first, String second);

    void onNamesLoaded(ArrayList<String> names);

    void onMediaChanged(String path);

    void onTextChanged2(String text);

    void onIndexChanged2(int position);

    void onErrorMessage(String error);

    void onLoad();

    void onBack();

    void onUrlChanged(String url);

    void onStatusChanged(boolean success, int code);

    void onItemStatus(String item, int status);

    void onWait();

    void onPause2();

    void onMessage(String line);

    void onFinish();

    void onSizeChanged(int size);

    void onPageChanged(int page);

    void onVolumeChanged(int volume);

    void onSubmit(String v1, boolean event, boolean doneButton);

    void onScoreChanged(String key, double score);

    void onResultStatus(boolean error, String name);

    void onSelected(int dataLength);

    void onOrderChanged(ArrayList<String> array);

    void onLabelChanged(String text);

    void onFlagsChanged(boolean isChecked, boolean isFromUser);

    void onProgressUpdate(String str, long transactionKey);

    void onEnabledChanged(boolean enabled);

    void onKeyChanged(String key);

    void onDetailChanged(String device);

    void onValueChanged(double position);

    void onRefresh();

    void onReset();

    void onShowDialog();

    void onItemsAdded(ArrayList<String> path);

    void onSizeReported(String path, long length);

    void onTokenChanged(String token);

    void onDone();

    void onCountChanged(int total);

    void onCancel3();

    void onNameChanged(String name);

    void onCodeReceived(int code);

    void onDurationChanged(long length);

    void onLevelChanged(int arrayListOf);

    void onRangeChanged(String fileName, long min, long progress);

    void onClose();

    void onHide2();

    /**
     * bytesRead is an int, capped at Integer.MAX_VALUE, while bytesWritten is a long.
     */
    void onTimeUpdated(int bytesRead, long bytesWritten);

    void onStart2();

    void onResume2();

    void onTitleChanged(String newTitle);

    void onPathChanged(String extPath);

    void onShow2();

    /**
     * These mirror RequestQueue.ResponseListener.onRequestFinished, but success is a boxed Boolean
     * and can be null, so unboxing it without a check can throw.
     */
    void onResponse(int requestId, String response, Boolean success, Error error);

    void onBatchLoaded(ArrayList<String> contacts);

    void onChannelChanged(String channelA);

    void onRetry();

    void onSetChanged(ArrayList<String> files);

    void onUpdate();
}
