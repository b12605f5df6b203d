/*
 * Moves events in both directions between app CalendarEvent objects and the Android calendar
 * provider. Reading goes calendar by calendar: loadEvents and fillEvent turn each event row, plus
 * its reminder and attendee rows, into an event whose reminders and attendees are lists of string
 * maps, while the count methods only total event rows. Writing starts at importEvents, which
 * parses JSON into events, and continues in syncEvents, which finds or creates a local calendar
 * for each wrapped name and queues the inserts from buildEventOperations into one batch. Calendar
 * ids are kept in a static map shared by every caller until clearCache empties it.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.model.CalendarEvent;
import app.model.EventDuration;
import app.model.RecurrenceRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class CalendarHelper {
	
	/**
	 * Maps a wrapped calendar name to its provider id. getCalendarId also stores misses as -1, so
	 * a name that was not found stays -1 here until syncEvents creates the calendar and overwrites
	 * the entry, or clearCache runs.
	 */
	public static HashMap<String, Long> calendarIdCache = new HashMap<String, Long>();
	public static void clearCache() {
		calendarIdCache.clear();
	}
	/**
	 * Filled by loadEvents and emptied by countCalendarEvents; unlike the cache, it belongs to one
	 * instance.
	 */
	public ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();

	// return calendarId
	public static long getCalendarId(String calendarName) {
		// Only the first call for a name queries the provider; later calls, including ones whose
		// first result was -1, are answered from the cache.
		if (!calendarIdCache.containsKey(calendarName)) {
			long id = queryCalendarId(calendarName);
			calendarIdCache.put(calendarName, id);
			return id;
		} else {
			return calendarIdCache.get(calendarName);
		}
	}

	// return calendarId
	public static long queryCalendarId(String calendarName) {
		// Stays -1 when no calendar has this name or when the query throws; syncEvents reads -1 as
		// a signal to create the calendar.
		long calendarId = -1;
		ContentResolver cr = App.getContext().getContentResolver();

		String[] EVENT_PROJECTION = new String[] { Calendars._ID,
				Calendars.NAME, };

		Cursor c = null;
		try {
			// Matches the NAME column exactly; if several calendars share the name, the break
			// keeps only the first row's id.
			c = cr.query(Calendars.CONTENT_URI, EVENT_PROJECTION, "name = ? ",
					new String[] { calendarName }, null);
			while (c.moveToNext()) {
				calendarId = c.getLong(c.getColumnIndex("_id"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return calendarId;
	}

	/**
	 * Names that already start with "TellaLix (" are unwrapped and wrapped again, so applying this
	 * twice gives the same result. For example, "Work" and "TellaLix (Work)" both become "TellaLix
	 * (Work)".
	 */
	public static String buildCalendarName(String calendarName) {
		// For "TellaLix (Work)", p1 is 9 and p2 is 14, so substring(10, 14) gives "Work" before it
		// is wrapped again. p1 finds the last '(' while p2 finds the first ')'.
		int p1 = calendarName.lastIndexOf("(");
		int p2 = calendarName.indexOf(")");
		String account_name = "";
		if ((calendarName.startsWith("TellaLix (") || calendarName
				.startsWith("TellaLix ("))) {
			account_name = calendarName.substring(p1 + 1, p2);
		} else {
			account_name = calendarName;
		}
		account_name = "TellaLix (" + account_name + ")";

		return account_name;
	}

	/**
	 * Copies the row under cur into event, then runs two more queries, for its reminders and its
	 * attendees, keyed by the row's _id. The cursor must already sit on a row that has the named
	 * columns. When fields holds the event's id, only id, title and location are set and the other
	 * lookups are skipped.
	 */
	public static CalendarEvent fillEvent(Cursor cur, CalendarEvent event, ArrayList<String> fields) {
		ContentResolver cr = App.getInstance().getContentResolver();

		long eventID = cur.getLong(cur.getColumnIndex("_id"));
		event.setId(String.valueOf(eventID));
		event.setTitle(cur.getString(cur.getColumnIndex("title")));
		event.setLocation(cur.getString(cur.getColumnIndex("eventLocation")));
		if (fields != null && fields.contains(event.getId())) {
			return event;
		}

		// If parse throws, the error is printed and the event keeps whatever duration it already
		// had.
		String duration = cur.getString(cur.getColumnIndex("duration"));
		if (duration != null && duration.length() > 0) {
			try {
				EventDuration dur = new EventDuration();
				dur.parse(duration);
				event.setDuration(dur);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			event.setDuration(new EventDuration());
		}
		long startDate = cur.getLong(cur.getColumnIndex("dtstart"));
		event.setStart(new Date(startDate));
		long endDate = cur.getLong(cur.getColumnIndex("dtend"));
		// A dtend of 0 counts as missing, so the end is rebuilt from the duration: dtstart
		// 1,000,000 with getMillis giving 3,600,000 yields an end of 4,600,000.
		if (endDate == 0) {
			endDate = startDate + event.getDuration().getMillis();
		}
		event.setEnd(new Date(endDate));
		event.setTimeZone(cur.getString(cur.getColumnIndex("eventTimezone")));
		event.setDescription(cur.getString(cur.getColumnIndex("description")));
		event.setAllDay(cur.getInt(cur.getColumnIndex("allDay")));
		RecurrenceRule r = new RecurrenceRule(cur.getString(cur.getColumnIndex("rrule")));
		event.setRecurrence(r);

		// Each reminder becomes a map with RM_MINUTES and RM_TYPE as decimal strings;
		// buildEventOperations reads these same keys when it writes events.
		ArrayList<HashMap<String, String>> reminders = new ArrayList<HashMap<String, String>>();
		// reminders
		{
			Cursor rcur = null;
			try {
				rcur = cr.query(
						Reminders.CONTENT_URI,
						(new String[] { Reminders.EVENT_ID, Reminders.MINUTES,
								Reminders.METHOD }), Reminders.EVENT_ID + " = ?",
						new String[] { "" + eventID }, null);
				while (rcur.moveToNext()) {

					HashMap<String, String> data = new HashMap<String, String>();
					data.put("RM_MINUTES", String.valueOf(rcur.getInt(rcur.getColumnIndex(Reminders.MINUTES))));
					data.put("RM_TYPE", String.valueOf(rcur
							.getInt(rcur.getColumnIndex(Reminders.METHOD))));
					reminders.add(data);
				}
			} catch (Exception exa) {
				exa.printStackTrace();
			} finally {
				if (rcur != null && !rcur.isClosed()) {
					rcur.close();
				}
			}
		}
		event.setReminders(reminders);
		// attendees
		ArrayList<HashMap<String, String>> attendees = new ArrayList<HashMap<String, String>>();
		{
			Cursor c = null;
			try {
				// Attendee maps use AT_NAME and AT_EMAIL, the keys buildEventOperations copies. If
				// the query fails, the list keeps whatever rows were read before the error.
				c = cr.query(Attendees.CONTENT_URI,
						(new String[] { Attendees.EVENT_ID,
								Attendees.ATTENDEE_NAME,
								Attendees.ATTENDEE_EMAIL, }), 
								Attendees.EVENT_ID + " = ?",
								new String[] { "" + eventID }, null);
				while (c.moveToNext()) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("AT_NAME", c.getString(c.getColumnIndex(Attendees.ATTENDEE_NAME)));
					data.put("AT_EMAIL", c.getString(c.getColumnIndex(Attendees.ATTENDEE_EMAIL)));
					attendees.add(data);
				}
			} catch (Exception exa) {
				exa.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		event.setAttendees(attendees);
		return event;
	}
	
	/**
	 * Counts event rows across all calendars with one Events query per calendar. A positive limit
	 * stops early; a limit of 0 or less counts everything.
	 */
	public static long getTotalEventCount(int limit) {
		final String TIME_COUNT_DOWN = "timeCountDown";
		Log.v(TIME_COUNT_DOWN, "start getTotalCalendar");
		
		ContentResolver cr = App.getContext().getContentResolver();

		Cursor calendarCursor = null;
		int count = 0;
		try {
			Log.v(TIME_COUNT_DOWN, "start counting");
			calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
			while (calendarCursor.moveToNext()) {
				
				long calId = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
				Cursor c = null;
				try {
					c = cr.query(CalendarContract.Events.CONTENT_URI, null, 
							CalendarContract.Events.CALENDAR_ID + " = ?",
							new String[] { "" + calId }, null);
					int n = c.getCount();
					if (n > 0) {
						count += n;
					}
					// Example: with limit 10 and calendars holding 6 and 7 events, the count
					// reaches 13 on the second calendar. The break then ends the calendar loop,
					// not just this try, and the finally block still closes c.
					if (limit > 0 && count >= limit) {
						// once the limit is reached, the limit itself is reported
						count = limit;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null && !c.isClosed())
					c.close();
				}
			}
			Log.v(TIME_COUNT_DOWN, "end counting");
			// Returning inside the try still runs the finally, which closes the calendar cursor
			// and logs the end. If the outer query fails, the bottom return gives the partial
			// count reached so far.
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (calendarCursor != null && !calendarCursor.isClosed()) {
				calendarCursor.close();
			}
			Log.v(TIME_COUNT_DOWN, "end getTotalCalendar");
		}
		return count;
	}
	
	/**
	 * CalendarContract and the provider columns used in this class exist from API level 14.
	 */
	public static boolean isSdkAtLeast14() {
		return Build.VERSION.SDK_INT >= 14; // Build.VERSION_CODES.ICE_CREAM_SANDWICH
	}
	
	/**
	 * Builds, without running them, the inserts for one event: the event row first, then one row
	 * for each attendee and each reminder, all pointing at that event. new_event_id must equal the
	 * index the event insert will have in the final batch, or the child rows attach to the wrong
	 * result.
	 */
	public static ArrayList<ContentProviderOperation> buildEventOperations(long localCalId, CalendarEvent event, String root_cal_name, int new_event_id) {
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder bld = null;
		
		// Marks the caller as a sync adapter for the local account named root_cal_name, the same
		// account syncEvents uses when it creates the calendar.
		bld = ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, root_cal_name)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
				.build());
		bld.withValue(CalendarContract.Events.CALENDAR_ID, localCalId);
		bld.withValue(CalendarContract.Events.TITLE, event.getTitle());
		bld.withValue(CalendarContract.Events.DTSTART, event.getStart().getTime());
		bld.withValue(CalendarContract.Events.DTEND, event.getEnd().getTime());
		bld.withValue(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
		bld.withValue(CalendarContract.Events.DESCRIPTION, event.getDescription());
		bld.withValue(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone());
		bld.withValue(CalendarContract.Events.ALL_DAY, event.getAllDay());
		// DURATION and RRULE are set only when they are non-empty, so an event with neither is
		// written with only its start and end.
		if (event.getDuration() != null && event.getDuration().value.length() > 0) {
			bld.withValue(CalendarContract.Events.DURATION, event.getDuration().value);
		}
		if (event.getRecurrence() != null) {
			String rec = event.getRecurrence().toString();
			if (rec.length() > 0) {
				bld.withValue(CalendarContract.Events.RRULE, rec);
			}
		}
		ops.add(bld.build());
		
		// Example: if the first event in a batch has 2 attendees and 1 reminder, it fills indices
		// 0 to 3, so the next event is built with new_event_id 4.
		for (int j = 0; j < event.getAttendees().size(); j++) {
			HashMap<String, String> a = event.getAttendees().get(j);
			bld = ContentProviderOperation.newInsert(
					CalendarContract.Attendees.CONTENT_URI.buildUpon().build());
			// new_event_id is the batch index of the event insert above
			bld.withValueBackReference(CalendarContract.Attendees.EVENT_ID, new_event_id);
			bld.withValue(CalendarContract.Attendees.ATTENDEE_NAME, a.get("AT_NAME"));
			bld.withValue(CalendarContract.Attendees.ATTENDEE_EMAIL, a.get("AT_EMAIL"));
			ops.add(bld.build());
		}
		for (int j = 0; j < event.getReminders().size(); j++) {
			HashMap<String, String> reminder = event.getReminders().get(j);
			bld = ContentProviderOperation.newInsert(
					CalendarContract.Reminders.CONTENT_URI.buildUpon().build());
			bld.withValueBackReference(CalendarContract.Reminders.EVENT_ID, new_event_id);
			bld.withValue(CalendarContract.Reminders.MINUTES, reminder.get("RM_MINUTES"));
			
			// A missing or empty RM_TYPE falls back to method "0". Minutes are passed on as the
			// string read from the map.
			String defMethod = "0";
			String method = reminder.get("RM_TYPE");
			if (method != null && method.length() > 0) {
				defMethod = method;
			}
			bld.withValue(CalendarContract.Reminders.METHOD, defMethod);
			ops.add(bld.build());
		}
		return ops;
	}
	
	
	/**
	 * Returns the ids of all input events in order when the batch succeeds, and an empty list
	 * when it fails. All event operations go into a single applyBatch call.
	 */
	public static ArrayList<String> syncEvents(ArrayList<CalendarEvent> events) {
		ContentResolver cr = App.getContext().getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		String displayName = null;
		
		// Ids are collected before any insert, so on success the list follows the input order with
		// one entry per event.
		ArrayList<String> fields = new ArrayList<String>();
		for (int i = 0; i < events.size(); i++) {
			CalendarEvent event = events.get(i);
			fields.add(event.getId());
			String root_cal_name = buildCalendarName(event.getCalendarName());

			// A -1 here means no calendar with the wrapped name exists yet. It is created at once
			// with a plain insert outside the batch, so the calendar remains even if applyBatch
			// later fails.
			long calId = getCalendarId(root_cal_name);
			if (calId == -1) {
				// Default colour, used unless a local-account event supplies a value that parses
				// as an int.
				int color = 15369569;
				// Local-account events supply their own calendar display name and colour, which
				// loadEvents fills from the source calendar; other events show the wrapped name.
				if (event.getLocalAccount() == 1) {
					displayName = event.getCalendarDisplayName();
					try {
						color = Integer.parseInt(event.getCalendarColor());
					} catch (Exception exs) {
						
					}
				} else {	
					displayName = root_cal_name;
				}
				ContentValues team = new ContentValues();
				team.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
				team.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
				team.put(Calendars.VISIBLE, 1);
				team.put(Calendars.SYNC_EVENTS, 1);
				team.put(Calendars.OWNER_ACCOUNT, root_cal_name);
				team.put(Calendars.ACCOUNT_NAME, root_cal_name);
				team.put(Calendars.NAME, root_cal_name);
				
				team.put("calendar_displayName" , displayName);
				team.put(Calendars.CALENDAR_COLOR, color);

				// The calendar row is inserted through a sync-adapter URI for the local account,
				// matching the URI buildEventOperations uses for events.
				Uri.Builder builder9 = CalendarContract.Calendars.CONTENT_URI
						.buildUpon();
				builder9.appendQueryParameter(
						android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
						"true");
				builder9.appendQueryParameter(Calendars.ACCOUNT_NAME, root_cal_name);
				builder9.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
				// 创建一个新的日历帐号
				Uri uri9 = cr.insert(builder9.build(), team);
				// The new id is the last segment of the returned URI. Caching it lets later events
				// with the same wrapped name reuse this calendar instead of inserting another.
				calId = Long.parseLong(uri9.getLastPathSegment());
				calendarIdCache.put(root_cal_name, calId);
			}
			// Before this event's operations are appended, ops.size() is the index its insert will
			// take, which is the value its back-references need.
			ArrayList<ContentProviderOperation> eventOps = buildEventOperations(calId, event, root_cal_name, ops.size());
			ops.addAll(eventOps);
		}
		try {
			cr.applyBatch(CalendarContract.AUTHORITY, ops);
		} catch (Exception ex) {
			ex.printStackTrace();
			fields.clear();
		}
		return fields;
	}
	
	/**
	 * Entries that parseFromJson rejects are skipped, so the returned ids cover only events that
	 * parsed and then synced.
	 */
	public static ArrayList<String> importEvents(JSONArray jEvents) {
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		for (int i = 0; i < jEvents.length(); i++) {
			String item = JsonUtils.getStringAt(jEvents, i);
			CalendarEvent event = new CalendarEvent();
			if (event.parseFromJson(item)) {
				events.add(event);
			}
		}
		return syncEvents(events);
	}

	/**
	 * Number of events held since the last loadEvents, or 0 right after countCalendarEvents.
	 */
	public int size2() {
		return events.size();
	}
	
	/**
	 * Counts the same way as getTotalEventCount, without the logging, but also empties the events
	 * list as a side effect.
	 */
	public int countCalendarEvents(int limit, boolean countAll) {
		events.clear();

		ContentResolver cr = App.getContext().getContentResolver();
		Cursor calendarCursor = null;
		int count = 0;
		try {
			calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null,
					null, null, null);
			while (calendarCursor.moveToNext()) {
				
				long calId = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
				Cursor c = null;
				try {
					c = cr.query(CalendarContract.Events.CONTENT_URI, null, 
							CalendarContract.Events.CALENDAR_ID + " = ?",
							new String[] { "" + calId }, null);
					int n = c.getCount();
					if (n > 0) {
						count += n;
					}
					if (limit > 0 && count >= limit) {
						// once the limit is reached, the limit itself is reported
						count = limit;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null && !c.isClosed())
					c.close();
				}
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (calendarCursor != null && !calendarCursor.isClosed()) {
				calendarCursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Reads every calendar's events into the events list, attaching the calendar name, display
	 * name, colour and local flag to each event. With localOnly set, only events from
	 * local-account calendars are kept. A positive limit trims the list afterward, so every event
	 * is still read and queried for reminders and attendees first.
	 */
	public  void loadEvents(int limit, boolean localOnly) {
		events.clear();
		
		ContentResolver cr = App.getContext().getContentResolver();
		Cursor calendarCursor = null;
		try {
			calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null,
					null, null, null);
			while (calendarCursor.moveToNext()) {
				
				long calId = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
				Log.v("calendar_count", "calendarId " + calId);
				String name = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.NAME));
				String displayName = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
				String calColor = String.valueOf(calendarCursor.getInt(calendarCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
				String accountType = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
				// A calendar counts as local when its account type is the provider's local type;
				// this flag becomes the 1 or 0 that syncEvents checks.
				boolean calLocalAccount = accountType.equals(CalendarContract.ACCOUNT_TYPE_LOCAL);
				
				Cursor c = null;
				// One try wraps the whole event loop for a calendar. An exception on any event,
				// such as a failed duration parse, skips that calendar's remaining events, while
				// events already added stay in the list.
				try {
					c = cr.query(CalendarContract.Events.CONTENT_URI, null, 
							CalendarContract.Events.CALENDAR_ID + " = ?",
							new String[] { "" + calId }, null);
					while (c.moveToNext()) {
	
						CalendarEvent e = new CalendarEvent();
						e.setCalendarName(name);
						
						e.setCalendarDisplayName(displayName);
						//日历颜色
						e.setCalendarColor(calColor);
						//是否是当前手机日历
						e.setLocalAccount(calLocalAccount ? 1 : 0);
						long eventID = c.getLong(c.getColumnIndex("_id"));
						Log.v("calendar_count", "eventId " + eventID);
						e.setId(String.valueOf(eventID));
						e.setTitle(c.getString(c.getColumnIndex("title")));
						e.setLocation(c.getString(c.getColumnIndex("eventLocation")));
						
						String duration = c.getString(c.getColumnIndex("duration"));
						if (duration != null && duration.length() > 0) {
							EventDuration dur = new EventDuration();
							dur.parse(duration);
							e.setDuration(dur);
						} else {
							e.setDuration(new EventDuration());
						}
	
						long startDate = c.getLong(c.getColumnIndex("dtstart"));
						e.setStart(new Date(startDate));
						long endDate = c.getLong(c.getColumnIndex("dtend"));
						// As in fillEvent, a dtend of 0 is replaced by the start plus the
						// duration.
						if (endDate == 0) {
							endDate = startDate + e.getDuration().getMillis();
						}
						e.setEnd(new Date(endDate));
						e.setTimeZone(c.getString(c.getColumnIndex("eventTimezone")));
						e.setDescription(c.getString(c.getColumnIndex("description")));
						e.setAllDay(c.getInt(c.getColumnIndex("allDay")));
						RecurrenceRule r = new RecurrenceRule(c.getString(c.getColumnIndex("rrule")));
						e.setRecurrence(r);
	
						ArrayList<HashMap<String, String>> reminders = new ArrayList<HashMap<String, String>>();
						// reminders
						{
							Cursor rcur = null;
							try {
								rcur = cr.query(
										Reminders.CONTENT_URI,
										(new String[] { Reminders.EVENT_ID, Reminders.MINUTES,
												Reminders.METHOD }), Reminders.EVENT_ID + " = ?",
										new String[] { "" + eventID }, null);
								while (rcur.moveToNext()) {
	
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("RM_MINUTES", String.valueOf(rcur.getInt(rcur.getColumnIndex(Reminders.MINUTES))));
									data.put("RM_TYPE", String.valueOf(rcur
											.getInt(rcur.getColumnIndex(Reminders.METHOD))));
									reminders.add(data);
								}
							} catch (Exception exa) {
								exa.printStackTrace();
							} finally {
								if (rcur != null && !rcur.isClosed()) {
									rcur.close();
								}
							}
						}
						e.setReminders(reminders);
						// attendees
						ArrayList<HashMap<String, String>> attendees = new ArrayList<HashMap<String, String>>();
						{
							Cursor rc = null;
							try {
								rc = cr.query(Attendees.CONTENT_URI,
										(new String[] { Attendees.EVENT_ID,
												Attendees.ATTENDEE_NAME,
												Attendees.ATTENDEE_EMAIL, }), 
												Attendees.EVENT_ID + " = ?",
												new String[] { "" + eventID }, null);
								while (rc.moveToNext()) {
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("AT_NAME", rc.getString(rc.getColumnIndex(Attendees.ATTENDEE_NAME)));
									data.put("AT_EMAIL", rc.getString(rc.getColumnIndex(Attendees.ATTENDEE_EMAIL)));
									attendees.add(data);
								}
							} catch (Exception exa) {
								exa.printStackTrace();
							} finally {
								if (rc != null && !rc.isClosed()) {
									rc.close();
								}
							}
						}
						e.setAttendees(attendees);
						
						// The filter runs after the full event is built, so excluded events still
						// cost their reminder and attendee queries.
						if (!localOnly || e.getLocalAccount() == 1) {
							events.add(e);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (calendarCursor != null && !calendarCursor.isClosed()) {
				calendarCursor.close();
			}
		}
		// Keeps the first limit events in query order: limit 5 with 8 events loaded removes the
		// last 3. A limit of 0 or less keeps them all.
		if (limit > 0) {
			while (events.size() > limit) {
				events.remove(events.size() - 1);
			}
		}
	}

}
