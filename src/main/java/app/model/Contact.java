package app.model;

import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contact as read from and written to the contacts provider. Phones, emails, websites,
 * relations, ims and events are lists of {LABEL_KEY: label, VALUE_KEY: value}. The birthday is
 * kept as epoch seconds (birthdayTimestamp) and as text in "MM-dd-yyyy HH:mm:ss zzz". The payload
 * is the photo as Base64 text, and key names the contact on the wire.
 */
public class Contact {
    public static final String LABEL_KEY = "label";
    public static final String VALUE_KEY = "value";

    private long id;
    private String idString;
    private String key;
    private String payload;
    private String firstName, middleName, lastName, prefix, suffix;
    private String phoneticGivenName, phoneticMiddleName, phoneticFamilyName;
    private String nickname, company, title, department, note;
    private String birthdayDate, birthdayTimestamp;
    private ArrayList<HashMap<String, String>> phones = new ArrayList<>();
    private ArrayList<HashMap<String, String>> emails = new ArrayList<>();
    private ArrayList<HashMap<String, String>> websites = new ArrayList<>();
    private ArrayList<HashMap<String, String>> relations = new ArrayList<>();
    private ArrayList<HashMap<String, String>> ims = new ArrayList<>();
    private ArrayList<HashMap<String, String>> events = new ArrayList<>();
    private ArrayList<Address> addresses = new ArrayList<>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getIdString() { return idString; }
    public void setIdString(String idString) { this.idString = idString; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getMiddleName() { return middleName; }
    public void setMiddleName(String middleName) { this.middleName = middleName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public String getPhoneticGivenName() { return phoneticGivenName; }
    public void setPhoneticGivenName(String name) { this.phoneticGivenName = name; }
    public String getPhoneticMiddleName() { return phoneticMiddleName; }
    public void setPhoneticMiddleName(String name) { this.phoneticMiddleName = name; }
    public String getPhoneticFamilyName() { return phoneticFamilyName; }
    public void setPhoneticFamilyName(String name) { this.phoneticFamilyName = name; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getBirthdayDate() { return birthdayDate; }
    public void setBirthdayDate(String birthdayDate) { this.birthdayDate = birthdayDate; }
    public String getBirthdayTimestamp() { return birthdayTimestamp; }
    public void setBirthdayTimestamp(String birthdayTimestamp) { this.birthdayTimestamp = birthdayTimestamp; }
    public ArrayList<HashMap<String, String>> getPhones() { return phones; }
    public void setPhones(ArrayList<HashMap<String, String>> phones) { this.phones = phones; }
    public ArrayList<HashMap<String, String>> getEmails() { return emails; }
    public void setEmails(ArrayList<HashMap<String, String>> emails) { this.emails = emails; }
    public ArrayList<HashMap<String, String>> getWebsites() { return websites; }
    public void setWebsites(ArrayList<HashMap<String, String>> websites) { this.websites = websites; }
    public ArrayList<HashMap<String, String>> getRelations() { return relations; }
    public ArrayList<HashMap<String, String>> getIms() { return ims; }
    public ArrayList<HashMap<String, String>> getEvents() { return events; }
    public ArrayList<Address> getAddresses() { return addresses; }
    public void setAddresses(ArrayList<Address> addresses) { this.addresses = addresses; }

    /**
     * Same person: equal names, company, title, birthday and note, and the same phones, emails,
     * websites, relations, ims, events and addresses in any order. Ids, key and photo don't count.
     */
    public boolean isSameAs(Contact other) {
        return other != null
                && Objects.equals(firstName, other.firstName) && Objects.equals(middleName, other.middleName)
                && Objects.equals(lastName, other.lastName) && Objects.equals(prefix, other.prefix)
                && Objects.equals(suffix, other.suffix) && Objects.equals(nickname, other.nickname)
                && Objects.equals(company, other.company) && Objects.equals(title, other.title)
                && Objects.equals(department, other.department) && Objects.equals(note, other.note)
                && Objects.equals(birthdayTimestamp, other.birthdayTimestamp)
                && sameItems(phones, other.phones) && sameItems(emails, other.emails)
                && sameItems(websites, other.websites) && sameItems(relations, other.relations)
                && sameItems(ims, other.ims) && sameItems(events, other.events)
                && sameItems(addressMaps(), other.addressMaps());
    }

    private static boolean sameItems(ArrayList<HashMap<String, String>> a, ArrayList<HashMap<String, String>> b) {
        return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
    }

    private ArrayList<HashMap<String, String>> addressMaps() {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        for (Address address : addresses) {
            maps.add(address.toMap());
        }
        return maps;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("id", idString);
            json.put("payload", payload);
            json.put("firstName", firstName);
            json.put("middleName", middleName);
            json.put("lastName", lastName);
            json.put("prefix", prefix);
            json.put("suffix", suffix);
            json.put("phoneticGivenName", phoneticGivenName);
            json.put("phoneticMiddleName", phoneticMiddleName);
            json.put("phoneticFamilyName", phoneticFamilyName);
            json.put("nickname", nickname);
            json.put("company", company);
            json.put("title", title);
            json.put("department", department);
            json.put("note", note);
            json.put("birthdayDate", birthdayDate);
            json.put("birthdayTimestamp", birthdayTimestamp);
            json.put("phones", new JSONArray(phones));
            json.put("emails", new JSONArray(emails));
            json.put("websites", new JSONArray(websites));
            json.put("relations", new JSONArray(relations));
            json.put("ims", new JSONArray(ims));
            json.put("events", new JSONArray(events));
            json.put("addresses", new JSONArray(addressMaps()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Reads what toJson wrote; absent fields stay null or empty. */
    public static Contact fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Contact contact = new Contact();
        contact.key = json.optString("key", null);
        contact.idString = json.optString("id", null);
        contact.payload = json.optString("payload", null);
        contact.firstName = json.optString("firstName", null);
        contact.middleName = json.optString("middleName", null);
        contact.lastName = json.optString("lastName", null);
        contact.prefix = json.optString("prefix", null);
        contact.suffix = json.optString("suffix", null);
        contact.phoneticGivenName = json.optString("phoneticGivenName", null);
        contact.phoneticMiddleName = json.optString("phoneticMiddleName", null);
        contact.phoneticFamilyName = json.optString("phoneticFamilyName", null);
        contact.nickname = json.optString("nickname", null);
        contact.company = json.optString("company", null);
        contact.title = json.optString("title", null);
        contact.department = json.optString("department", null);
        contact.note = json.optString("note", null);
        contact.birthdayDate = json.optString("birthdayDate", null);
        contact.birthdayTimestamp = json.optString("birthdayTimestamp", null);
        contact.phones = items(json.optJSONArray("phones"));
        contact.emails = items(json.optJSONArray("emails"));
        contact.websites = items(json.optJSONArray("websites"));
        contact.relations = items(json.optJSONArray("relations"));
        contact.ims = items(json.optJSONArray("ims"));
        contact.events = items(json.optJSONArray("events"));
        JSONArray addresses = json.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            contact.addresses.add(new Address(addresses.getJSONObject(i)));
        }
        return contact;
    }

    private static ArrayList<HashMap<String, String>> items(JSONArray array) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put(LABEL_KEY, JsonUtils.getStringOrEmpty(item, LABEL_KEY));
            map.put(VALUE_KEY, JsonUtils.getStringOrEmpty(item, VALUE_KEY));
            list.add(map);
        }
        return list;
    }
}
