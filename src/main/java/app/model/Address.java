/*
 * Holds a postal address as seven string fields. It is built either from separate values or from a
 * JSON object, and converts back to a string-to-string map.
 */
package app.model;

import app.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Address {

    public String type;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String countryCode;

    public Address(String type, String street, String city, String state, String zip, String country, String countryCode) {
        this.type = type;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.countryCode = countryCode;
    }

    /**
     * Uses the same seven key names the JSON constructor reads; null fields go in as null values,
     * which HashMap accepts.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("street", street);
        map.put("city", city);
        map.put("state", state);
        map.put("zip", zip);
        map.put("country", country);
        map.put("countryCode", countryCode);
        return map;
    }

    /**
     * Each field is read through JsonUtils.getStringOrEmpty under a key with the same name as the
     * field.
     */
    public Address(JSONObject jsonObject) {
        this.type = JsonUtils.getStringOrEmpty(jsonObject, "type");
        this.street = JsonUtils.getStringOrEmpty(jsonObject, "street");
        this.city = JsonUtils.getStringOrEmpty(jsonObject, "city");
        this.state = JsonUtils.getStringOrEmpty(jsonObject, "state");
        this.zip = JsonUtils.getStringOrEmpty(jsonObject, "zip");
        this.country = JsonUtils.getStringOrEmpty(jsonObject, "country");
        this.countryCode = JsonUtils.getStringOrEmpty(jsonObject, "countryCode");
    }
}
