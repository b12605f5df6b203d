package app.backup;

import org.json.JSONObject;

import app.config.Endpoints;
import app.util.ApiRequest;
import app.util.AsyncTasks;
import app.util.CloudSession;
import app.util.JsonUtils;
import app.util.SubscriptionStore;

/**
 * Refreshes the stored subscriptions from the sync endpoint, as a push of type 1 asks.
 */
public class SubscriptionFetcher {

    public static void fetchSubscriptions() {
        ApiRequest request = new ApiRequest(Endpoints.getSyncUrl());
        request.addParam("user_token", CloudSession.getUserToken());
        request.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onRequestFinished(ApiRequest apiRequest) {
                if (apiRequest.hasError) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(apiRequest.response);
                    if (obj.getString("success").equalsIgnoreCase("1")) {
                        SubscriptionStore.saveSubscriptions(JsonUtils.getJsonArray(obj, "user_subscriptions"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AsyncTasks.execute(request);
    }
}
