/*
 * Checks connectivity off the main thread by requesting a fixed HTTPS address, treating only
 * status 200 as online. The result goes once to ResultListener on the main thread. An optional
 * progressDialog, assigned before execute, is shown and dismissed around the check.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
    public ProgressDialog progressDialog;
    public ResultListener listener;

    public InternetCheckTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        String urlString = "https://www.google.com";
        boolean success = false;

        try {
            URL url = new URL(urlString);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded; any IOException, including a timeout, reports
            // false.
            urlc.setConnectTimeout(10 * 1000);
            int code = urlc.getResponseCode();
            Log.v("responseCode", "code = " + code);
            if (code == 200)
                success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onResult(result);
            // Cleared after delivery, so the listener receives at most one result.
            listener = null;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null)
            progressDialog.show();
    }
}
