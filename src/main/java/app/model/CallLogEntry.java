/*
 * Call log record holding an id, a name, two numbers, a start time, a duration and a call type. It
 * converts to and from a JSON string with keys matching the field names. The no-argument
 * constructor yields empty strings and zeros, ready for fromJson to fill in.
 */
package app.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogEntry {

    public String id;
    public String name;
    public String cachedNumber;
    public String number;
    public long dateTimeMillis;
    public long durationMillis;
    /**
     * Kept as a plain int with no range check, and 0 by default.
     */
    public int callType;

    public CallLogEntry() {
        id = "";
        name = "";
        cachedNumber = "";
        number = "";
        dateTimeMillis = 0;
        durationMillis = 0;
        callType = 0;
    }

    public CallLogEntry(String id, String name, String cachedNumber, String number, long dateTimeMillis, long durationMillis, int callType) {
        this.id = id;
        this.name = name;
        this.cachedNumber = cachedNumber;
        this.number = number;
        this.dateTimeMillis = dateTimeMillis;
        this.durationMillis = durationMillis;
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }

    public long getDateTimeMillis() {
        return dateTimeMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Plain concatenation with no separator; for example, id "7", dateTimeMillis 1000 and
     * durationMillis 30 give "7100030".
     */
    public String getUniqueKey() {
        return id + dateTimeMillis + durationMillis;
    }

    public String toJson() {
        // The two longs and the int go in as numbers, not strings, so fromJson can read them back
        // with getLong and getInt.
        HashMap<String, Object> map = new HashMap<>(5);
        map.put("id", id);
        map.put("name", name);
        map.put("cachedNumber", cachedNumber);
        map.put("number", number);
        map.put("dateTimeMillis", dateTimeMillis);
        map.put("durationMillis", durationMillis);
        map.put("callType", callType);

        return new JSONObject(map).toString();
    }

    public void setCachedNumber(String cachedNumber) {
        this.cachedNumber = cachedNumber;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setDateTimeMillis(long dateTimeMillis) {
        this.dateTimeMillis = dateTimeMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean fromJson(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            // Fields are set one by one, so a missing or non-numeric value throws partway through
            // and leaves the earlier fields updated before false is returned.
            setId(String.valueOf(obj.get("id")));
            setName(String.valueOf(obj.get("name")));
            setCachedNumber(String.valueOf(obj.get("cachedNumber")));
            setNumber(String.valueOf(obj.get("number")));
            // Following org.json coercion, getLong and getInt also accept numbers written as
            // strings and truncate decimal values.
            setDateTimeMillis(obj.getLong("dateTimeMillis"));
            setDurationMillis(obj.getLong("durationMillis"));
            setCallType(obj.getInt("callType"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
