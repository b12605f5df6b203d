/*
 * Listener reporting either a download failure message or its completion.
 */
package app.backup;

public interface DownloadStateListener {
    void onError(String msg);

    void onComplete();
}
