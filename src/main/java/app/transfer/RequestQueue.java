/*
 * Serializes calls to the web relay: each queue method builds a parameter map for one endpoint,
 * appends a LogRequest to the list and calls processNext, which sends only the head of the list
 * and only while no request is in flight. onRequestFinished is the ApiRequest callback; on success
 * it drops the head and schedules the next send one second later, and on transport error it leaves
 * the head in place and tries again after five seconds. Every result is handed to responseListener
 * tagged with the request's kind. reset cancels the in-flight call and drops the list, after which
 * processNext returns at once.
 */
package app.transfer;

import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.util.ApiRequest;
import app.util.BuildFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestQueue implements ApiRequest.ApiCallback {

    /**
     * Set while a request is in flight; processNext refuses to start another until
     * onRequestFinished or reset clears it.
     */
    public boolean busy;

    /**
     * The ApiRequest being executed; its callback points back here so its result arrives in
     * onRequestFinished.
     */
    public ApiRequest currentTask;

    /**
     * Pending requests in send order. Index 0 is the one in flight or next to go, and it leaves
     * the list only after a reply arrives. Becomes null after reset.
     */
    public ArrayList<LogRequest> listener = new ArrayList<>();

    /**
     * Optional receiver of every finished request; when null, results are only logged.
     */
    public ResponseListener responseListener;

    /**
     * Queues the approval answer for channel key: approved is sent as "2" when allow is true and
     * "3" otherwise, and the request kind is state8 or state9 to match.
     */
    public void queueApproval(String key, boolean allow, String capabilitiesJson, String receiverPermissions) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", key);
        params.put("type", "1");
        params.put("approved", allow ? "2" : "3");
        params.put("supportedCapabilitiesJson", capabilitiesJson);
        params.put("receiver_permissions", receiverPermissions);

        LogRequest request = new LogRequest(TransferConfig.approvalPollingUrl, params, allow ?
                TransferConfig.state8 : TransferConfig.state9);
        listener.add(request);

        processNext();
    }

    /**
     * Queues a connect call that pairs the id with this device's name, tagged state3.
     */
    public void queueChannelUpdate(String userEmail) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", userEmail);
        params.put("channel_name", DeviceInfo.getDeviceName(App.getContext(), false));

        LogRequest request = new LogRequest(TransferConfig.connectUrl, params, TransferConfig.state3);
        listener.add(request);
        processNext();
    }

    /**
     * Uses the same URL as queueApproval; the two are told apart by type "2" here versus "1"
     * there.
     */
    public void queueDeleteChannel(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", key);
        params.put("type", "2");

        LogRequest request = new LogRequest(TransferConfig.approvalPollingUrl, params, TransferConfig.state7);
        listener.add(request);
        processNext();
    }

    /**
     * Queues a call to the connect polling URL with only the id, tagged state4.
     */
    public void queueDeleteItem(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", key);

        LogRequest request = new LogRequest(TransferConfig.connectPollingUrl, params, TransferConfig.state4);
        listener.add(request);
        processNext();
    }

    /**
     * A null email queues nothing; a null lastId is sent as "0", so the first fetch asks from the
     * start.
     */
    public void queueFetchMessages(String userEmail, String lastId) {
        if (userEmail == null)
            return;

        String last_id = lastId == null ? "0" : lastId;

        HashMap<String, String> params = new HashMap<>();
        params.put("id", userEmail);
        params.put("last_id", last_id);

        LogRequest request = new LogRequest(TransferConfig.receiveUrl, params, TransferConfig.state6);
        listener.add(request);
        processNext();
    }

    /**
     * Sends one request at once, outside the queue and with no callback, so its reply is never
     * seen here and busy is not touched. getChann picks the parameter: ch_id when true, otherwise
     * c_id plus a discard flag of "1" or "0" that is added only when BuildFlags.isEnabled().
     */
    public void sendChannelQuery(String value, boolean getChann, boolean enable) {
        ApiRequest newTask = new ApiRequest(TransferConfig.disconnectUrl);
        newTask.callback = null;

        if (getChann) {
            newTask.addParam("ch_id", value);
        } else {
            newTask.addParam("c_id", value);
            if (BuildFlags.isEnabled())
                newTask.addParam("discard", enable ? "1" : "0");
        }
        newTask.execute();
    }

    /**
     * Queues a type "2" channel registration with the category name for false and the device name,
     * tagged state2.
     */
    public void queueRegisterEmail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("channel_email", AppUtils.getCategoryName(false));
        params.put("channel_name", DeviceInfo.getDeviceName(App.getContext(), false));

        LogRequest request = new LogRequest(TransferConfig.channelUrl, params, TransferConfig.state2);
        listener.add(request);
        processNext();
    }

    /**
     * Includes the request in flight, since the head stays in the list until its reply arrives.
     */
    public int getPendingCount() {
        return listener.size();
    }

    /**
     * Queues a type "1" channel registration that also carries the OS name; does nothing when
     * active is false.
     */
    public void queueOsRegistration(boolean active) {
        if (active) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("channel_email", AppUtils.getCategoryName(true));
            params.put("channel_name", DeviceInfo.getDeviceName(App.getContext(), false));
            params.put("os", app.util.DeviceInfo.getOsName(false));
            LogRequest request = new LogRequest(TransferConfig.channelUrl, params, TransferConfig.state1);

            listener.add(request);

            processNext();
        }
    }

    /**
     * Turns a packet into strings and queues them for the transfer URL under id uriPath. A
     * byteConst70 packet is unpacked into several packets, each decrypted and decoded as UTF-8;
     * any other packet is decrypted and decoded by itself. The result is sent as {"list":[...]},
     * so a bundle of three packets gives a list of three strings.
     */
    public void queueWebServerReply(DiscoveryPacket packet, String uriPath) {
        ArrayList<String> metadataList = new ArrayList<>();

        if (packet.type == TransferConfig.byteConst70) {
            ArrayList<DiscoveryPacket> packets = DiscoveryPacket.unpack(packet);

            for (int i = 0; i < packets.size(); i++) {
                DiscoveryPacket pack = packets.get(i);
                pack.decrypt();

                byte[] data = pack.toBytes();
                String dataValue = "";
                // A null or empty payload, or one that fails to decode, still adds an empty
                // string, so the list keeps one entry per packet.
                if (data != null && data.length > 0) {
                    try {
                        dataValue = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                metadataList.add(dataValue);
            }

        } else {
            packet.decrypt();

            byte[] data = packet.toBytes();
            String dataValue = "";
            if (data != null && data.length > 0) {
                try {
                    dataValue = new String(data, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            metadataList.add(dataValue);
        }

        JSONArray contactsListArray = new JSONArray();
        for (int i = 0; i < metadataList.size(); i++) {
            contactsListArray.put(metadataList.get(i));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", contactsListArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String metadata = jsonObject.toString();
        Log.v("webserver", metadata);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", uriPath);
        params.put("data", metadata);

        LogRequest request = new LogRequest(TransferConfig.transferUrl, params, TransferConfig.state5);
        listener.add(request);

        processNext();
    }

    /**
     * Runs only when the list exists, is non-empty and nothing is in flight. It copies the head's
     * URL, params and kind into a fresh ApiRequest; the head itself stays in the list.
     */
    public final void processNext() {
        if (listener == null || listener.size() == 0 || busy)
            return;

        busy = true;
        LogRequest nextTask = listener.get(0);

        currentTask = new ApiRequest(nextTask.url);
        currentTask.callback = this;
        currentTask.requestType = nextTask.kind;

        for (Map.Entry<String, String> entry : nextTask.params.entrySet()) {
            currentTask.addParam(entry.getKey(), entry.getValue());
        }

        currentTask.execute();
    }

    @Override
    public void onRequestFinished(ApiRequest requestTask) {
        // A result that arrives while busy is false, such as one after reset, is only logged.
        if (busy) {
            if (requestTask.hasError) {
                // keep the failed request queued and retry it later
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        processNext();
                    }
                }, 5000);


                // The listener gets no response text and success false, along with the
                // ApiRequest's own error; busy is cleared below so the timer's processNext can
                // start the same head again.
                if (responseListener != null) {
                    responseListener.onRequestFinished(requestTask.requestType, null, false, requestTask.error);
                }
                currentTask.callback = null;
                currentTask = null;
                busy = false;

            } else {
                // A reply counts as successful only when its JSON holds an integer success above
                // zero; JSON that fails to parse leaves success at 0 and error null, so the
                // listener sees false with no Error.
                String response = currentTask.response;
                Log.d(RequestQueue.class.getName(), response);

                int success = 0;

                Error error = null;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    success = responseObject.getInt("success");

                    if (success <= 0) {
                        error = new Error("An Error Occured, Please try again later!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The head is dropped for any reply that arrived, including one with success 0, so
                // only transport errors are repeated.
                if (listener != null && listener.size() > 0) {
                    listener.remove(0);
                }

                // The next request goes out one second later, after the listener call and the
                // clearing of busy below.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        processNext();
                    }
                }, 1000);

                if (responseListener != null) {
                    responseListener.onRequestFinished(requestTask.requestType, response, success > 0, error);
                }
                busy = false;
            }
        } else {
            Log.d(RequestQueue.class.getName(), "adkafjhasjkfhk jashfkjsad fsadhfjk sadfjk ladsfsadfksadfls><><>>>><><><>><");
        }
    }

    /**
     * Cancels and detaches the in-flight call so its result is not delivered, then drops the whole
     * queue.
     */
    public void reset() {
        busy = false;

        if (currentTask != null) {
            currentTask.cancel();
            currentTask.callback = null;
            currentTask = null;
        }

        listener = null;
    }

    /**
     * requestId is the LogRequest kind, such as state6 for a message fetch; response is null when
     * the request itself failed.
     */
    public interface ResponseListener {
        void onRequestFinished(int requestId, String response, boolean success, Error error);
    }

}
