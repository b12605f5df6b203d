package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One calendar event with its calendar's name, display name and colour. Reminders are maps of
 * RM_MINUTES and RM_TYPE, attendees maps of AT_NAME and AT_EMAIL. localAccount is 1 for an event
 * of a calendar kept on the phone.
 */
public class CalendarEvent {
    private String id;
    private String title;
    private String location;
    private String description;
    private String timeZone;
    private int allDay;
    private Date start;
    private Date end;
    private EventDuration duration = new EventDuration();
    private RecurrenceRule recurrence = new RecurrenceRule(null);
    private ArrayList<HashMap<String, String>> reminders = new ArrayList<>();
    private ArrayList<HashMap<String, String>> attendees = new ArrayList<>();
    private String calendarName;
    private String calendarDisplayName;
    private String calendarColor;
    private int localAccount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public int getAllDay() { return allDay; }
    public void setAllDay(int allDay) { this.allDay = allDay; }
    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public EventDuration getDuration() { return duration; }
    public void setDuration(EventDuration duration) { this.duration = duration; }
    public RecurrenceRule getRecurrence() { return recurrence; }
    public void setRecurrence(RecurrenceRule recurrence) { this.recurrence = recurrence; }
    public ArrayList<HashMap<String, String>> getReminders() { return reminders; }
    public void setReminders(ArrayList<HashMap<String, String>> reminders) { this.reminders = reminders; }
    public ArrayList<HashMap<String, String>> getAttendees() { return attendees; }
    public void setAttendees(ArrayList<HashMap<String, String>> attendees) { this.attendees = attendees; }
    public String getCalendarName() { return calendarName; }
    public void setCalendarName(String calendarName) { this.calendarName = calendarName; }
    public String getCalendarDisplayName() { return calendarDisplayName; }
    public void setCalendarDisplayName(String name) { this.calendarDisplayName = name; }
    public String getCalendarColor() { return calendarColor; }
    public void setCalendarColor(String calendarColor) { this.calendarColor = calendarColor; }
    public int getLocalAccount() { return localAccount; }
    public void setLocalAccount(int localAccount) { this.localAccount = localAccount; }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("location", location);
            json.put("description", description);
            json.put("timeZone", timeZone);
            json.put("allDay", allDay);
            json.put("start", start == null ? 0 : start.getTime());
            json.put("end", end == null ? 0 : end.getTime());
            json.put("duration", duration.value);
            json.put("rrule", recurrence.toString());
            json.put("reminders", new JSONArray(reminders));
            json.put("attendees", new JSONArray(attendees));
            json.put("calendarName", calendarName);
            json.put("calendarDisplayName", calendarDisplayName);
            json.put("calendarColor", calendarColor);
            json.put("localAccount", localAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Reads what toJson wrote; false, for text that is no event. */
    public boolean parseFromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            id = json.getString("id");
            title = json.optString("title", null);
            location = json.optString("location", null);
            description = json.optString("description", null);
            timeZone = json.optString("timeZone", null);
            allDay = json.optInt("allDay");
            start = new Date(json.getLong("start"));
            end = new Date(json.getLong("end"));
            duration = new EventDuration();
            if (json.optString("duration").length() > 0) {
                duration.parse(json.getString("duration"));
            }
            recurrence = new RecurrenceRule(json.optString("rrule"));
            reminders = maps(json.optJSONArray("reminders"));
            attendees = maps(json.optJSONArray("attendees"));
            calendarName = json.optString("calendarName", null);
            calendarDisplayName = json.optString("calendarDisplayName", null);
            calendarColor = json.optString("calendarColor", null);
            localAccount = json.optInt("localAccount");
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ArrayList<HashMap<String, String>> maps(JSONArray array) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            for (java.util.Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, item.getString(key));
            }
            list.add(map);
        }
        return list;
    }
}
