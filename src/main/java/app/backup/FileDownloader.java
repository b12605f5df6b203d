/*
 * Downloads a URL into a file, resuming at downloadedBytes through an HTTP Range header and a
 * RandomAccessFile seek. download runs on the caller's thread and calls progressCallback after
 * each chunk it writes. It reports through dense: an exception on failure, or the file once state
 * reaches COMPLETE and callbackMode is 1. state starts at 0, and the read loop runs only while it
 * stays 0, so setting this public field elsewhere stops the loop. When state ends at ERROR, the
 * file is deleted.
 */
package app.backup;

import com.zenvira.tellalix.App;

import app.util.TlsSocketFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import java.net.HttpURLConnection;
import javax.net.ssl.HttpsURLConnection;

public class FileDownloader {

  /**
   * State values; 0 means the download is still running.
   */
  public static final int COMPLETE =    2;
  public static final int ERROR = 4;
  // The success callback only fires while this is 1.
  public int callbackMode = 1;
  /**
   * Stays -1 until a response reports a positive content length.
   */
  public int totalBytes = -1;
  public int downloadedBytes = 0;
  public String downloadUrl;
  public File file;
  public ProgressCallback progressCallback;
	public DownloadResultCallback<File> dense;
  public int state = 0;
  
  public FileDownloader(String url, File file, ProgressCallback progressCallback, DownloadResultCallback<File> dense) {
    this.downloadUrl = url;
    this.file = file;
    this.progressCallback = progressCallback;
    this.dense = dense;
  }

  public static URL parseUrl(String url) {
    try {
      URL url_obj = new URL(url);
      String filename = url_obj.getFile();
      if (filename.length() >= 2) {
        return url_obj;
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * The callback fires inside download's try block, before the streams are closed and the partial
   * file is deleted.
   */
  public final void fail(Exception exception) {
    this.state = ERROR;
    if(this.dense != null) {
      this.dense.onResult(exception, null);
    }
  }

  public final void failWithMessage(String message) {
    this.state = ERROR;
    if(this.dense != null) {
      this.dense.onResult(new Exception("ERROR " + message), null);
    }
  }

  public void download() {
    byte[] buffer;
    int contentLength;
    URL url = parseUrl(this.downloadUrl);
    if (url == null) {
      if(this.dense != null) {
        this.dense.onResult(new Exception("Invalid URL"), null);
      }
      return;
    }
    if (this.file == null) {
      // With no file given, the last path segment names a file in the cache directory: "/x/y.zip"
      // gives cache/y.zip.
      this.file = new File(App.getContext().getCacheDir(), new File(url.getFile()).getName());
    }
    InputStream inputStream = null;
    RandomAccessFile file_writer = null;
    try {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // The scheme is checked by string prefix before the connection is cast to
      // HttpsURLConnection.
      if (this.downloadUrl.startsWith("https"))
      {
        ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
      }
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      // With downloadedBytes at 0 this sends "bytes=0-" and requests the whole body.
      connection.setRequestProperty("Range", "bytes=" + this.downloadedBytes + "-");
      connection.connect();
      // Any 2xx code passes; everything else sets ERROR.
      if ((connection.getResponseCode() / 100) != 2) {
        failWithMessage("Invalid response code");
      } else if ((contentLength = connection.getContentLength()) < 1) {
        failWithMessage("Invalid content length");
      } else {
        this.totalBytes = contentLength;
        file_writer = new RandomAccessFile(this.file, "rw");
        file_writer.seek(this.downloadedBytes);
        inputStream = connection.getInputStream();
        // The loop exits when state leaves 0, when all advertised bytes have arrived, or when read
        // returns -1.
        while (this.state == 0) {
          if (this.downloadedBytes >= this.totalBytes) {
            break;
          }
          // Reads come in chunks of at most 20480 bytes: 50000 bytes remaining gives 20480, 20480,
          // then 9040.
          if (this.totalBytes - this.downloadedBytes > 20480) {
            buffer = new byte[20480];
          } else {
            buffer = new byte[(this.totalBytes - this.downloadedBytes)];
          }
          int read = inputStream.read(buffer);
          if (read == -1) {
            // A stream that ends early sets ERROR, so the partial file is deleted in finally.
            failWithMessage("Incomplete download");
            break;
          }
          file_writer.write(buffer, 0, read);
          this.downloadedBytes += read;
          if (this.progressCallback != null) {
            this.progressCallback.onProgress(this.downloadedBytes, this.totalBytes);
          }
        }
        // COMPLETE is set only if nothing changed state during the loop.
        if (this.state == 0) {
          this.state = COMPLETE;
        }
      }
    } catch (Exception e) {
      // Any exception, including a failed cast or an I/O error, is reported through dense and sets
      // ERROR.
      fail(e);
    } finally {
      // Both branches close the stream and delete the file on ERROR; only this one also closes the
      // writer.
      if (file_writer != null) {
        try {
          file_writer.close();
        } catch (Exception ignore) {}
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception ignore) {}
        }
        if (this.state == ERROR) {
          try {
            if (this.file.exists()) {
              this.file.delete();
            }
          } catch (Exception ignore) {}
        }
      } else {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception ignore) {}
        }
        if (this.state == ERROR) {
          try {
            if (this.file.exists()) {
              this.file.delete();
            }
          } catch (Exception ignore) {}
        }
      }
    }
    // The success callback fires only here, after cleanup, so the file is closed when it is handed
    // over.
    if ((this.state == COMPLETE) &&
        (this.dense != null) && (this.callbackMode == 1)) {
      this.dense.onResult(null, this.file);
    }
  }

}
