/*
 * Sends form parameters through HttpClient's retrying POST and reduces the result to a body
 * string.
 */
package app.cloud.net;

import java.util.Map;

public class ApiCaller {

    public static String fetchBody(String apiUrl, Map<String, String> params) {
        ApiResponse apiResponse = HttpClient.postWithRetry(apiUrl, params);

        // Returns "" when no response came back or when it carries the flag that postForm sets in
        // its catch blocks. A non-200 reply never has its body set, so null is returned then.
        if (apiResponse == null || apiResponse.isSuccess()) {
            return "";
        }

        return apiResponse.getBody();
    }
}
