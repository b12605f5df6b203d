/*
 * Converts between org.json, Gson and the maps and lists the app uses for transfer rows, settings,
 * subscriptions and reports. Transfer rows are lists of string-keyed maps. toJsonString writes
 * them as a JSON array, falling back to Gson if a row changes during iteration, and parseRecords
 * reads back only a fixed set of TransferAdapter keys. The get helpers return -1, false, "" or an
 * empty object when a key is missing or unreadable; they print the exception instead of throwing.
 * The save methods store Gson text in App's shared preferences, and loadEstimations refills App's
 * mResource map.
 */
package app.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filetypes.SentListAdapter;
import app.filetypes.TransferAdapter;
import app.model.Capability;
import app.transfer.DataCategories;

public class JsonUtils {

    /**
     * Only logs: it parses the rows, finds the first row named as the contacts category, and logs
     * the size of its sent list. A missing list counts as 0. A parse failure is printed rather
     * than thrown.
     */
    public static void logSentArraySize(String jsonStr, String tag) {

        try {
            ArrayList<HashMap<String, Object>> list = parseRecords(jsonStr);

            for (int i = 0; i < list.size(); i++) {

                HashMap<String, Object> row = list.get(i);
                String name = (String) row.get(SentListAdapter.NAME_KEY);

                if (name != null && name.equals(DataCategories.contactsCategory)) {

                    ArrayList<String> sentList =
                            (ArrayList<String>) row.get(SentListAdapter.ARR_SENT_KEY);

                    if (sentList == null) {
                        sentList = new ArrayList<>();
                    }

                    Log.v(tag, "kCArrSent size = " + sentList.size());
                    // Stops at the first matching row, so later rows with the same name are never
                    // logged.
                    break;
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONException, which org.json throws for a null key, is printed and the object is left
     * without the entry. putString and putObject below behave the same way.
     */
    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an object with one boolean entry and one string entry. For example, ("ok", true,
     * "msg", "x") gives {"ok":true,"msg":"x"}. If key1 equals key2, the second put replaces the
     * boolean.
     */
    public static String buildPairJson(String key1,  boolean value1,
                                       String key2, String value2) {

        JSONObject pair = new JSONObject();

        try {
            pair.put(key1, value1);
            pair.put(key2, value2);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return pair.toString();
    }

    public static String wrapInArray(String value){
        JSONArray array = new JSONArray();
        array.put(value);
        return array.toString();
    }

    /**
     * A null list gives "[]", because the null check is part of the loop condition. ["a","b"]
     * gives the text ["a","b"].
     */
    public static String listToJsonArray(List<String> list) {

        JSONArray array = new JSONArray();
        for (int i = 0; list != null && i < list.size(); i++) {
            array.put(list.get(i));
        }
        return array.toString();
    }

    /**
     * Same as listToJsonArray for a plain array: null gives "[]".
     */
    public static String arrayToJson(String array[]) {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; array != null && i < array.length; i++) {
            jsonArray.put(array[i]);
        }
        return jsonArray.toString();
    }

    /**
     * Null, empty or malformed input all give an empty list. Elements keep their org.json types
     * (String, Integer, JSONObject and so on) rather than being converted.
     */
    public static ArrayList parseJsonList(String json) {
        ArrayList<Object> list = new ArrayList<>();

        if (json != null && json.length() > 0) {

            try {
                JSONArray array = new JSONArray(json);

                for (int i = 0 ; i < array.length(); i++) {

                    try {
                        list.add(array.get(i));
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * A null array gives an empty list. Elements are added as the raw values org.json holds.
     */
    public static ArrayList toList(JSONArray jArray) {

        ArrayList<Object> list = new ArrayList<Object>();

        for (int i = 0; jArray != null && i < jArray.length(); i++) {

            try {
                list.add(jArray.get(i));
            }catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * The object is appended only after both puts succeed, so a failure appends nothing.
     */
    public static void addPair(JSONArray array, String key1,
                              String value1, String key2, String value2) {
        try {
            JSONObject fObj = new JSONObject();
            fObj.put(key1, value1);
            fObj.put(key2, value2);
            array.put(fObj);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores Gson's pretty-printed JSON under key. commit writes synchronously and blocks the
     * calling thread until the write finishes. The full JSON is also written to the verbose log.
     */
    public static void saveStringList(ArrayList<String> list, String key){

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(list);
        Log.v("sender123","string "+ json);

        SharedPreferences.Editor editor=App.getInstance().preferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Same storage pattern as saveStringList, for any map; parseHashMap reads the text back.
     */
    public static void saveMap(HashMap<?, ?> list, String key){

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(list);

        SharedPreferences.Editor editor=App.getInstance().preferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Stores a Stopwatch as Gson JSON; parseConfig reads it back.
     */
    public static void saveConfig(String key, Stopwatch object){

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(object);

        SharedPreferences.Editor editor = App.getInstance().preferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Null or empty input gives a new empty list. Otherwise Gson parses it, and malformed text
     * makes Gson throw its unchecked syntax exception to the caller.
     */
    public static ArrayList<String> parseStringList(String input){
        if (TextUtils.isEmpty(input)){
            return new ArrayList<>();
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String json =  input;

        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    /**
     * Parses the text as a map of String to Capability. Empty input, or a null result from Gson,
     * gives an empty map, so callers always get a map back.
     */
    public static HashMap<?, ?> parseHashMap(String input){

        if (!TextUtils.isEmpty(input)){

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json =  input;
            Type listType = new TypeToken<HashMap<String, Capability>>(){}.getType();
            HashMap<?, ?> capList =  gson.fromJson(json, listType);

            if (capList != null){

                if (capList instanceof HashMap) {
                    return capList;
                }
                else{
                    return new HashMap<>(capList);
                }
            }
            else {
                return new HashMap<>();
            }
        }

        return  new HashMap<>();
    }

    /**
     * Empty input gives a new default Stopwatch instead of null.
     */
    public static Stopwatch parseConfig(String input){

        if (TextUtils.isEmpty(input)){
            return new Stopwatch();
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        String json =  input;

        Type listType = new TypeToken<Stopwatch>(){}.getType();
        return gson.fromJson(json, listType);
    }

    /**
     * Tries the hand-written serializer first. If a row map is modified while it is being
     * iterated, the ConcurrentModificationException switches to Gson. The two outputs differ: the
     * hand-written one stores numbers and booleans as strings, while Gson keeps them as JSON
     * numbers and booleans. An IOException from an unsupported value type is not caught here.
     */
    public static String toJsonString(ArrayList<HashMap<String, Object>> origSelectedList)
            throws IOException {

        String jsonString;
        try {
            jsonString = toJsonArrayString(origSelectedList);
        }catch (ConcurrentModificationException e) {
            jsonString = toGsonString(origSelectedList);
        }

        return jsonString;
    }

    public static String toJsonArrayString(ArrayList<HashMap<String, Object>> origSelectedList)
            throws IOException {

        // Takes a snapshot of the outer list, so rows added or removed meanwhile don't change the
        // loop bound. The row maps inside are the caller's own objects, and iterating them below
        // can still see concurrent changes.
        CopyOnWriteArrayList<HashMap<String, Object>> selectedList = new CopyOnWriteArrayList<>(origSelectedList);

        JSONArray allRowsArr = new JSONArray();

        for (int i = 0 ; i < selectedList.size(); i++) {

            HashMap<String, Object> row = selectedList.get(i);

            JSONObject rowJson = new JSONObject();

            // Each value is written according to its type. Strings go in as they are. Boolean,
            // Integer, Double and Long become strings: true becomes "true", 3 becomes "3", 2.5
            // becomes "2.5".
            for (Map.Entry<String, Object> pair: row.entrySet()) {

                String key = pair.getKey();
                Object value = pair.getValue();

                if (value instanceof String) {
                    try {
                        rowJson.put(key, (String) value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw(new IOException("Unable to serialize data of Type:" +
                            value.getClass().toString() + " Exception: " + e.getMessage()));
                    }
                }
                else if (value instanceof List) {
                    try {
                        // A list is stored as a string holding array text, for example ["a","b"]
                        // becomes "[\"a\",\"b\"]". This is why parseRecords accepts the sent list
                        // either as a string or as an array.
                        rowJson.put(key,
                                listToJsonArray(new ArrayList<String>((List<String>) value)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IOException("Unable to serialize data of Type:" +
                                value.getClass().toString() + " Exception: " + e.getMessage());
                    }
                }
                else if (value instanceof Boolean) {
                    try {
                        rowJson.put(key,
                                ((Boolean) value).booleanValue() ? "true" : "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IOException("Unable to serialize data of Type:" +
                                value.getClass().toString() + " Exception: " + e.getMessage());
                    }
                }
                else if (value instanceof Integer) {
                    try {
                        rowJson.put(key, String.valueOf(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IOException("Unable to serialize data of Type:" +
                                value.getClass().toString() + " Exception: " + e.getMessage());
                    }
                }
                else if (value instanceof Double) {
                    try {
                        rowJson.put(key, String.valueOf(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IOException("Unable to serialize data of Type:" +
                                value.getClass().toString() + " Exception: " + e.getMessage());
                    }
                }
                else if (value instanceof Long) {
                    try {
                        rowJson.put(key, String.valueOf(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new IOException("Unable to serialize data of Type:" +
                                value.getClass().toString() + " Exception: " + e.getMessage());
                    }
                }
                else if (value instanceof JSONArray) {
                    // JSON arrays are accepted but not written to the row
                }
                else {
                    // Any other value type aborts the whole conversion, with no partial array
                    // returned.
                    throw(new IOException("Unable to serialize data of Type:" +
                            value.getClass().toString()));
                }
            }

            allRowsArr.put(rowJson);
        }

        String jsonString = allRowsArr.toString();

        return jsonString;
    }

    /**
     * Gson serializes values by their runtime types, so numbers and booleans stay native and
     * nested lists become real JSON arrays.
     */
    public static String toGsonString(ArrayList<HashMap<String, Object>> selectedList) {

        String jsonString;

        Gson gson = new Gson();
        jsonString = gson.toJson(selectedList);

        return jsonString;
    }

    public static String mapToGsonString(HashMap<String, Object> map) {

        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Synchronized on the class, so concurrent parses run one at a time. Each array element is
     * read as an object, and only the listed keys that are present are copied; other keys are
     * dropped. Values keep their org.json types, so a count written by toJsonArrayString comes
     * back as the string "3", not a number. A row with none of the keys is still added, as an
     * empty map. Any JSONException becomes an IOException whose message includes the whole input
     * text.
     */
    public static synchronized ArrayList<HashMap<String, Object>> parseRecords(
            String json) throws IOException {

        ArrayList<HashMap<String, Object>>  selectedList = new ArrayList<>();

        try {

            JSONArray rowsArray = new JSONArray(json);

            for (int i = 0; i < rowsArray.length(); i++) {

                HashMap<String, Object> row = new HashMap<>();

                try {


                    JSONObject jsonObj = (JSONObject) rowsArray.get(i);

                    if (jsonObj != null ) {

                        String[] keys = { TransferAdapter.NAME,
                                TransferAdapter.SELECTED,
                                TransferAdapter.DONE,
                                TransferAdapter.WAITING,
                                TransferAdapter.SKIPPED,
                                TransferAdapter.CAN_INSTALL,
                                TransferAdapter.ARR_SENT, // jsonarray of string
                                TransferAdapter.SENT_COUNT,
                                TransferAdapter.FAILED_COUNT,
                                TransferAdapter.DUPLICATE_COUNT,
                                TransferAdapter.FAILED_ARRAY,
                                TransferAdapter.CURRENT_VAL,
                                TransferAdapter.TOTAL_VAL,
                                TransferAdapter.UNIT_VAL,
                                TransferAdapter.IS_IN_BYTES,
                                TransferAdapter.TIME_LEFT,
                                TransferAdapter.START_TIME_FOR_ESTIMATION,
                                TransferAdapter.START_TIME,
                                TransferAdapter.SIZE_IN_BYTE,
                                TransferAdapter.COUNT};

                        for (int k = 0; k < keys.length; k++) {

                            String key = keys[k];

                            if (jsonObj.has(key)) {

                                // The sent list may arrive as a real JSON array or as a string
                                // holding array text. Both forms are turned into an ArrayList of
                                // raw elements through toList.
                                if (key.equals(SentListAdapter.ARR_SENT_KEY)) {
                                    Object value = jsonObj.get(key);
                                    if (value instanceof String) {
                                        row.put(key, (ArrayList<String>) toList(new JSONArray((String) value)));
                                    } else {
                                        row.put(key, (ArrayList<String>) toList((JSONArray) value));
                                    }
                                } else {
                                    row.put(key, jsonObj.get(key));
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    throw (new IOException("Unable to serialize data Inside:" + json
                            + " Exception: " + e.getMessage()));
                }

                selectedList.add(row);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw(new IOException("Unable to deserialize data:" + json + " Exception: " + e.getMessage()));
        }

        return selectedList;
    }

    /**
     * Reads the value as a string and re-parses it, so it works both for a nested object and for a
     * string holding object text. A null obj, a missing key or a parse failure gives an empty
     * object, never null.
     */
    public static JSONObject getJsonObject(JSONObject obj, String key) {

        JSONObject jsonObj = new JSONObject();

        if (obj != null && obj.has(key)) {
            try {
                jsonObj = new JSONObject(obj.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    /**
     * Gives an empty array, never null, when obj is null, the key is missing or the value can't be
     * read as an array.
     */
    public static JSONArray getJsonArray(JSONObject obj, String key) {

        JSONArray jsonObj = new JSONArray();

        if (obj != null && obj.has(key)) {
            try {
                jsonObj = obj.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    /**
     * org.json's getString turns non-string values into their text, so a stored 5 comes back as
     * "5". A null obj or a missing key gives "".
     */
    public static String getStringOrEmpty(JSONObject obj, String key){
        if (obj != null && obj.has(key)){
            try{
                return obj.getString(key);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * -1 means missing or unreadable, so a stored -1 looks the same as an absent key. getDouble
     * also accepts numeric strings such as "3.5".
     */
    public static float getFloat(JSONObject obj, String key) {

        float value = -1;

        if (obj != null && obj.has(key)) {
            try {
                value = (float) obj.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns -1 when the key is missing or unreadable. A stored 2.9 comes back as 2, because
     * org.json truncates non-integer numbers.
     */
    public static int getInt(JSONObject obj, String key){
        int value = -1;
        if (obj != null && obj.has(key)) {
            try {
                value = obj.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns false when the key is missing or unreadable. org.json also accepts the strings
     * "true" and "false" here, ignoring case.
     */
    public static boolean getBoolean(JSONObject obj, String key) {

        boolean value = false;

        if (obj != null && obj.has(key)) {
            try {
                value = obj.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * -1 sentinel, as with getInt.
     */
    public static long getLong(JSONObject obj, String key) {

        long value = -1;

        if (obj != null && obj.has(key)) {
            try {
                value = obj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Like getLong but with the caller's fallback; SubscriptionStore passes 0 for
     * protected_storage.
     */
    public static long getLongOrDefault(JSONObject obj, String key, long defaultValue) {

        long value = defaultValue;

        if (obj != null && obj.has(key)) {
            try {
                value = obj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static String getStringOrDefault(JSONObject obj, String key, String defValue){
        String value;
        if(obj != null && obj.has(key)){
            try{
                value = obj.getString(key);
            }catch(JSONException e){
                e.printStackTrace();
                value = defValue;
            }
        }else{
            value = defValue;
        }
        return value;
    }

    /**
     * An out-of-range index gives the text of an empty object, "{}", rather than an empty string.
     */
    public static String getStringAt(JSONArray array, int index){
        String value;
        try{
            value = array.getString(index);
        }catch(JSONException e){
            e.printStackTrace();
            value = (new JSONObject()).toString();
        }
        return value;
    }

    /**
     * Text that isn't a valid array gives an empty array instead of an exception.
     */
    public static JSONArray parseJsonArray(String input){
        JSONArray array;
        try{
            array = new JSONArray(input);
        }catch (JSONException e){
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    public static boolean hasField(JSONObject object, String fieldName){
        return (object != null && object.has(fieldName));
    }

    /**
     * Builds one report object with fixed key names; isReceiver stays a number, while every other
     * field is a string. Returns "" if any put fails.
     */
    public static String buildReport(String cap,
                                     String cVal, String tVal, String status,
                                     String startTime, String endTime, int isReceiver,
                                     String reportLog) {

        JSONObject recordObj = new JSONObject();

        try {
            recordObj.put("cVal", cVal);
            recordObj.put("tVal", tVal);
            recordObj.put("status", status);
            recordObj.put("startTime", startTime);
            recordObj.put("endTime", endTime);
            recordObj.put("isReceiver", isReceiver);
            recordObj.put("cap", cap);
            recordObj.put("reportLog", reportLog);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return recordObj.toString();
    }

    /**
     * Each element needs "name" and "permission_granted". The first bad element stops parsing but
     * keeps the entries already read. For example,
     * [{"name":"a","permission_granted":true},{"name":"b"}] gives {a=true}. A duplicate name keeps
     * the last value.
     */
    public static HashMap<String, Boolean> parsePermissions(String permissionsString){
        HashMap<String, Boolean> permissions = new HashMap<>();
        try {
            JSONArray array = new JSONArray(permissionsString);
            JSONObject obj;

            for(int i = 0; i < array.length(); i++){
                obj = array.getJSONObject(i);
                permissions.put(obj.getString("name") ,obj.getBoolean("permission_granted"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * Any failure, including text that isn't a JSON object, gives false.
     */
    public static boolean hasKey(String json, String key){
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or empty text returns false and leaves mResource untouched. Otherwise mResource is
     * rebuilt with one map per element, keyed by name. For example,
     * [{"name":"a","est_time":12,"count":3}] gives a -> {name="a", est_time="12", count="3"}. A
     * later duplicate name replaces the earlier one.
     */
    public static boolean loadEstimations(String estString) {

        boolean isEstimationLoaded = false;
        if (estString != null) {
            if (!TextUtils.isEmpty(estString)) {
                Log.v("loadEstimationHashMap", "" + estString);
                isEstimationLoaded = true;
                if (App.getInstance().mResource == null)
                    App.getInstance().mResource = new HashMap<>();
                // The old entries are cleared before parsing, so a parse failure returns false
                // with only the entries read before the error left in the map.
                App.getInstance().mResource.clear();
                try {
                    JSONArray jsonArray = new JSONArray(estString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, Object> stopWatchHashMap = new HashMap<>(3);
                        String key = object.getString("name");
                        // Appending "" turns every value into a string, so a JSON null becomes
                        // "null". A missing name or est_time throws, which ends the load with
                        // false.
                        stopWatchHashMap.put("name", object.get("name") + "");
                        stopWatchHashMap.put("est_time", object.get("est_time") + "");
                        // count takes precedence; size_in_byte is stored only when count is
                        // absent, so each entry has at most one of the two.
                        if (object.has("count"))
                            stopWatchHashMap.put("count", object.get("count") + "");
                        else if (object.has("size_in_byte"))
                            stopWatchHashMap.put("size_in_byte", object.get("size_in_byte") + "");

                        App.getInstance().mResource.put(key, stopWatchHashMap);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isEstimationLoaded = false;
                }

            }
        }
        return isEstimationLoaded;
    }


}
