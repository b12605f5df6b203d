/*
 * Receives byte counts as a download progresses.
 */
package app.backup;

public interface ProgressCallback {
    void onProgress(long downloadBytes, long totalBytes);
}
