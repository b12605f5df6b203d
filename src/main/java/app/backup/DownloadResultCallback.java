/*
 * Receives a download outcome: an exception on failure, otherwise a result.
 */
package app.backup;

public interface DownloadResultCallback<T> {
    void onResult(Exception exception, T result);
}
