package app.background.sync;

import java.util.ArrayList;

public interface SyncCallback {
    /**
     * Per-item result. In these workers shouldBreak is true only for contacts that were already
     * imported.
     */
    void onItemDone(String category, boolean success, String path, boolean shouldBreak);

    /**
     * Called when a batch of items, such as contacts or SMS, is done.
     */
    void onBatchDone(String category, boolean success, ArrayList<String> deviations, boolean shouldBreak, boolean doReport);

    /**
     * Workers report the time they spent on their tasks.
     */
    void onLoadReport(String category, int priority, long totalLoad);
}
