/*
 * Bookmark record of id, title and URL that serializes to and from a JSON string; the no-argument
 * constructor starts all three as empty strings.
 */
package app.model;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {
    /**
     * Content URI for the browser bookmarks provider, parsed once when the class loads.
     */
    public static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");

    public String id;
    public String title;
    public String url;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public Bookmark() {
        id = "";
        title = "";
        url = "";
    }

    public Bookmark(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String toJson() {
        HashMap<String, String> map = new HashMap<>(5);
        map.put("id", id);
        map.put("title", title);
        map.put("url", url);

        // Produces a JSON object string with the keys id, title and url, the same keys fromJson
        // reads.
        return new JSONObject(map).toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean fromJson(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            // Setters run in order, so a missing later key returns false with the earlier fields
            // already changed. String.valueOf turns numbers and JSON null into text.
            setId(String.valueOf(obj.get("id")));
            setTitle(String.valueOf(obj.get("title")));
            setUrl(String.valueOf(obj.get("url")));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
