package app.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timings measured for one data category during a transfer: milliseconds per stage, such as 1
 * for loading the items and 8 for the average write time of a worker.
 */
public class Capability {
    public String name;
    public HashMap<String, Long> timings = new HashMap<>();

    public Capability() {
    }

    public Capability(String name) {
        this.name = name;
    }

    public void record(int stage, long millis) {
        timings.put(String.valueOf(stage), millis);
    }

    public String getSenderDetail(String capability) {
        return detail(capability, "sender");
    }

    public String getReceiverDetail(String capability) {
        return detail(capability, "receiver");
    }

    private String detail(String capability, String side) {
        try {
            return new JSONObject().put("capability", capability).put("side", side)
                    .put("timings", new JSONObject(timings)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
