/*
 * Callbacks for a download's header, progress, finished file info, errors and completion.
 */
package app.download;

public interface DownloadListener {
    void onDownloaded(DownloadInfo downloadInfo);

    void onError(Throwable error);

    void onHeader(long contentLength, String header);

    void onProgress(long progress, long total, long delta);

    void onComplete();
}
