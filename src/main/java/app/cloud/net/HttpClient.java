/*
 * Sends URL-encoded form POSTs over HttpURLConnection and wraps each outcome in an ApiResponse.
 * postWithRetry makes up to five postForm attempts. Each attempt builds the body, writes it with
 * writeBody and, on HTTP 200, reads the reply with readStream. Exceptions that postForm catches
 * become a flag and a stored exception on the response. Exceptions it lets through make
 * postWithRetry sleep, with a doubling wait, before the next attempt.
 */
package app.cloud.net;

import android.util.Log;

import app.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class HttpClient {

    public static final Random random = new Random();

    public static ApiResponse postForm(String endPoint, Map<String, String> data) throws Exception {
        ApiResponse apiResponse = new ApiResponse();
        int code;
        HttpURLConnection conn = null;

        // Keys are appended as given and only values are URL-encoded. Pairs are joined with & in
        // the map's iteration order, so {a="x y"} becomes a=x+y. A null value makes
        // URLEncoder.encode throw here, before any connection is opened, and that exception
        // reaches postWithRetry.
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        StringBuilder formData = new StringBuilder();

        while (it.hasNext()) {
            java.util.Map.Entry<String, String> pair = it.next();
            String key = pair.getKey();
            String value = pair.getValue();
            formData.append(key);
            formData.append('=');
            formData.append(URLEncoder.encode(value, "UTF-8"));
            if (it.hasNext())
                formData.append('&');
        }

        String postData = formData.toString();

        try {
            URL url = new URL(endPoint);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setRequestProperty("User-Agent", "Android");
            conn.setDoOutput(true);

            // The body has to be written before getResponseCode, which sends the request and waits
            // for the reply.
            writeBody(conn.getOutputStream(), postData);

            code = conn.getResponseCode();
            Log.v("ResponseCode", code + "");

            // Any status other than 200 leaves body null, the flag false and no exception
            // recorded.
            if (code == HttpURLConnection.HTTP_OK) {
                String body = readStream(conn.getInputStream());
                // readStream returns null on a read error. The IOException thrown here is caught
                // below, so the result is a flagged response.
                if (body == null)
                    throw new IOException("Incomplete response body");
                apiResponse.setBody(body);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            apiResponse.setSuccess(true);
            apiResponse.setException(e);
        } catch (IOException e) {
            e.printStackTrace();
            apiResponse.setSuccess(true);
            apiResponse.setException(e);
        }

        if (conn != null)
            conn.disconnect();

        return apiResponse;
    }

    public static ApiResponse postWithRetry(String url, Map<String, String> params) {
        int attempt;
        int maxAttempts = 5;
        // The base wait is 25000 ms plus 0 to 999 ms of jitter. It doubles after each pass that
        // throws, so with a jitter of 500 the waits are 25500, 51000, 102000 and 204000 ms.
        long timeout = 25000 + random.nextInt(1000);
        ApiResponse response = null;
        for (attempt = 1; attempt <= maxAttempts; attempt++) {
            try {
                response = postForm(url, params);
                // An unflagged response ends the loop and is returned whatever its HTTP status.
                if (!response.isSuccess()) {
                    break;
                }
                // a response flagged by postForm is retried at once, without waiting or growing the timeout
                continue;
            } catch (IOException e) {
                AppLog.logException(e);
                // The last attempt breaks without sleeping, so at most four waits happen.
                if (attempt == maxAttempts) {
                    break;
                }

                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e1) {
                    // An interrupt sets the thread's interrupt flag again and stops retrying. The
                    // method then returns whatever response an earlier attempt left, which may be
                    // null.
                    Thread.currentThread().interrupt();
                    break;
                }
            } catch (Exception e) {
                AppLog.logException(e);

                if (attempt == maxAttempts) {
                    break;
                }

                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            timeout *= 2;
        }
        // Returns the last response postForm produced, flagged or not, or null if every attempt
        // threw.
        return response;

    }

    public static void writeBody(OutputStream out, String body) throws IOException {
        out.write(body.getBytes());
        out.flush();
        // Closing the stream ends the request body before postForm asks for the response code.
        out.close();
    }

    public static String readStream(InputStream in) {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // readLine strips line breaks, so a reply of several lines comes back joined into one
            // string with no separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }
}
