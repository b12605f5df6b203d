package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on the calling thread, reporting to the listener. With resume
 * set, an existing partial file is continued through a Range request.
 */
public class DownloadTask {
    public final String url;
    public final String destination;
    public final boolean resume;
    public final DownloadListener listener;
    public volatile boolean cancelled;

    public DownloadTask(String url, String destination, boolean resume, DownloadListener listener) {
        this.url = url;
        this.destination = destination;
        this.resume = resume;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void download() throws IOException {
        File file = new File(destination);
        long done = resume && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long total = connection.getContentLengthLong() + (append ? done : 0);
            listener.onHeader(total, connection.getContentType());
            long progress = append ? done : 0;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[20 * 1024];
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress += read;
                    listener.onProgress(progress, total, read);
                }
            }
            if (!cancelled) {
                listener.onDownloaded(new DownloadInfo(url, file.getName(), file.getPath(), total, progress));
            }
        } catch (IOException e) {
            listener.onError(e);
            throw e;
        } finally {
            connection.disconnect();
            listener.onComplete();
        }
    }
}
