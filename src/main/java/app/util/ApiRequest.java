package app.util;

import android.os.AsyncTask;

import app.cloud.net.ApiResponse;
import app.cloud.net.HttpClient;

import java.util.LinkedHashMap;

/**
 * One asynchronous form POST: the params go to url off the main thread, and the callback hears
 * the result on the main thread. requestType is the caller's own tag for telling replies apart.
 */
public class ApiRequest extends AsyncTask<String, Void, Void> {

    public interface ApiCallback {
        void onRequestFinished(ApiRequest request);
    }

    public final String url;
    public final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    public ApiCallback callback;
    public int requestType;
    public boolean hasError;
    public Error error;
    public String response;

    public ApiRequest(String url) {
        this.url = url;
    }

    public ApiRequest(String url, ApiCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * The callback is dropped first, so a cancelled request is never reported.
     */
    public void cancel() {
        callback = null;
        cancel(true);
    }

    @Override
    protected Void doInBackground(String... unused) {
        try {
            ApiResponse reply = HttpClient.postForm(url, params);
            response = reply.getBody();
            if (reply.getException() != null) {
                error = new Error(reply.getException().getMessage(), reply.getException());
            } else if (response == null) {
                error = new Error("The server gave no reply");
            }
        } catch (Exception e) {
            error = new Error(e.getMessage(), e);
        }
        hasError = error != null;
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (callback != null) {
            callback.onRequestFinished(this);
        }
    }
}
