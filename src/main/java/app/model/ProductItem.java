package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many paid transfers are left for one data category (contentType).
 */
public class ProductItem {
    public String contentType;
    public int count;

    public ProductItem() {
    }

    public ProductItem(String contentType, int count) {
        this.contentType = contentType;
        this.count = count;
    }

    /** False, and nothing changed, unless json holds both fields. */
    public boolean loadFromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String type = object.getString("contentType");
            count = object.getInt("count");
            contentType = type;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("contentType", contentType);
            object.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static boolean allCountsZero(ArrayList<ProductItem> items) {
        for (ProductItem item : items) {
            if (item.count != 0) {
                return false;
            }
        }
        return true;
    }

    /** A JSON array holding each item's own JSON text, as loadPurchases reads it back. */
    public static String toJsonString(ArrayList<ProductItem> items) {
        JSONArray array = new JSONArray();
        for (ProductItem item : items) {
            array.put(item.toJson());
        }
        return array.toString();
    }
}
