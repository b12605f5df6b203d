/*
 * Turns the download layer's listener callbacks into a blocking call. execute creates an
 * app.download.DownloadTask with this object as its listener, runs download(), and returns
 * whatever onDownloaded stored, or null if that callback never ran. Errors only set failed, which
 * callers must check.
 */
package app.transfer;

import app.download.DownloadInfo;
import app.download.DownloadListener;

import java.io.IOException;

public class DownloadTask implements DownloadListener {
    public final TransferListener listener;

    public boolean failed = false;
    public String responseText;
    public app.download.DownloadTask worker;
    public final String destination;
    public DownloadInfo result;
    public final String url;

    public DownloadTask(String url, String destination, TransferListener listener) {

        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }

    @Override
    public void onHeader(long size, String contentType) {
        // Stored only so each progress update can pass it on to the transfer listener.
        this.responseText = contentType;
    }

    @Override
    public void onProgress(long sent, long total, long speed) {
        if (listener != null) {
            // Reports the bytes received so far, not the total, together with the stored content
            // type.
            listener.onFileSizeKnown(this.responseText, sent);
        }
    }

    @Override
    public void onDownloaded(DownloadInfo info) {
        failed = false;
        result = info;
    }

    @Override
    public void onError(Throwable t) {
        failed = true;
    }

    @Override
    public void onComplete() {

    }

    public void cancel() {
        // Before execute has run there is no worker, so cancel does nothing.
        if (worker != null) {
            worker.cancel();
        }
    }

    public DownloadInfo execute() throws IOException {
        worker = new app.download.DownloadTask(url, destination, false, this);
        worker.download();

        return result;
    }
}
