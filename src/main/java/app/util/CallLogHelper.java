/*
 * Reads the device call log through the content resolver and writes entries back into it.
 * getCallCount and getCallLogs query CallLog.Calls and close the cursor in finally. insertFromJson
 * parses JSON strings into CallLogEntry objects, and insertCallLogs turns each one into an insert
 * and applies them all in a single batch.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.zenvira.tellalix.App;

import app.model.CallLogEntry;

import java.util.ArrayList;

import org.json.JSONArray;

public class CallLogHelper {
    /**
     * With limited set, the count is capped at 2: a log of 5 calls gives 2, and a log of 1 call
     * gives 1. A null cursor or any query failure gives 0.
     */
    public static long getCallCount(boolean limited) {
        Cursor cursor = null;
        long count = 0;

        try {
            cursor = App.getInstance().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (limited) {
                    if (cursor.getCount() > 2)
                        count = 2;
                    else
                        count = cursor.getCount();
                } else {
                    count = cursor.getCount();
                }
            }
        } catch (Exception ex) {
            //ignore
        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return count;
    }

    public static ArrayList<CallLogEntry> getCallLogs(int limit) {

        ArrayList<CallLogEntry> callLogs = new ArrayList<>();

        Cursor cursor = null;

        try {
            // Sorted newest first, so the limit keeps the most recent calls.
            cursor = App.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");

            if (cursor == null)
                return callLogs;
            int count = 0;
            // A limit of 0 means no limit. The count test runs after moveToNext, so when the limit
            // is reached the cursor has moved one row further without reading it.
            while (cursor.moveToNext() && (count < limit || limit == 0)) {
                count++;
                String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String label = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                String formatterNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                long dateTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                // A missing cached name or label becomes an empty string, while the number is
                // passed on as read, possibly null.
                if (label == null)
                    label = "";
                if (name == null)
                    name = "";

                CallLogEntry entry = new CallLogEntry(id, name, label, formatterNumber, dateTime, duration, type);
                callLogs.add(entry);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }

        // Trims the list to limit; with a limit of 0 the full list is kept.
        if (limit > 0) {
            while (callLogs.size() > limit)
                callLogs.remove(callLogs.size() - 1);
        }

        return callLogs;
    }

    /**
     * All inserts go in one batch. Ids are returned for every entry only when the batch succeeds;
     * if it fails, the failure is printed and an empty list is returned.
     */
    public static ArrayList<String> insertCallLogs(ArrayList<CallLogEntry> callLogs) {
        ContentResolver cr = App.getContext().getContentResolver();

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();

        for (CallLogEntry callLog : callLogs) {
            // Ids are taken from getUniqueKey in input order before the batch runs.
            ids.add(callLog.getUniqueKey());
            ArrayList<ContentProviderOperation> opp = buildInsertOperation(callLog, ops.size());
            ops.addAll(opp);
        }

        try {
            cr.applyBatch(CallLog.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
            ids.clear();
        }

        return ids;
    }

    public static ArrayList<String> insertFromJson(JSONArray array) {
        ArrayList<CallLogEntry> callLogs = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            // Each array item is read as a string and parsed by fromJson. Items it rejects are
            // skipped silently, so the returned ids cover only parsed entries.
            String value = JsonUtils.getStringAt(array, i);
            CallLogEntry callLogEntry = new CallLogEntry();
            if (callLogEntry.fromJson(value)) {
                callLogs.add(callLogEntry);
            }
        }

        return insertCallLogs(callLogs);
    }

    /**
     * Builds a one-element list holding an insert that sets number, date, duration and call type;
     * the cached name and label are not written.
     */
    public static ArrayList<ContentProviderOperation> buildInsertOperation(CallLogEntry entry, int backRefIndex) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI.buildUpon().build());
        builder.withValue(CallLog.Calls.NUMBER, entry.getNumber());
        builder.withValue(CallLog.Calls.DATE, entry.getDateTimeMillis());
        builder.withValue(CallLog.Calls.DURATION, entry.getDurationMillis());
        builder.withValue(CallLog.Calls.TYPE, entry.getCallType());
        ops.add(builder.build());
        return ops;
    }
}
