/*
 * Listener reporting either a download failure message or its completion.
 */
package app.backup;

public interface DownloadErrorListener {
    void onError(String msg);

    void onComplete();
}
