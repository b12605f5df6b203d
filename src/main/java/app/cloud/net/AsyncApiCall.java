/*
 * Runs a form POST off the main thread with AsyncTask. doInBackground fetches the body through
 * ApiCaller, and onPostExecute then hands that string to the callback. The static execute builds a
 * task and passes it to AsyncTasks.execute.
 */
package app.cloud.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.AsyncTasks;

import java.util.HashMap;

public class AsyncApiCall extends AsyncTask<Void, Void, Void> {
    public String url;

    public boolean failed = false;

    public SuccessCallback callback;

    public HashMap<String, String> params;

    public String result = "";

    public AsyncApiCall(String url, HashMap<String, String> params, SuccessCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... v) {
        // A blank URL or null params skip the request and set failed, which makes onPostExecute
        // return without calling the callback.
        if (TextUtils.isEmpty(url) || params == null) {
            failed = true;
            return null;
        }

        result = ApiCaller.fetchBody(url, params);

        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (failed) {
            return;
        }

        if (null != callback) {
            // The callback receives the result even when the request failed, so onSuccess can get
            // "" or null.
            callback.onSuccess(result);
        }
    }

    public static void execute(String url, HashMap<String, String> params, SuccessCallback callback) {
        AsyncApiCall task = new AsyncApiCall(url, params, callback);
        AsyncTasks.execute(task);
    }

}
