package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Telephony;

import com.zenvira.tellalix.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's SMS store and whether the phone can take part: counting, reading and writing text
 * messages, and the storage check before a transfer. An SMS travels as JSON with its id, address,
 * body, date, type and read flag.
 */
public class DeviceChecks {

    /** Whether this phone has SMS at all. */
    public static boolean isSmsAvailable() {
        return App.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING);
    }

    /** Shared storage must be mounted to receive files. */
    public static boolean isReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Like the other categories, a limited (trial) transfer counts at most 2. */
    public static int countSms(boolean limited) {
        int count = 0;
        try (Cursor cursor = App.getContext().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID}, null, null, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limited ? Math.min(count, 2) : count;
    }

    /** Every SMS on the phone as JSON text, oldest first. */
    public static ArrayList<String> readSms() {
        ArrayList<String> messages = new ArrayList<>();
        try (Cursor cursor = App.getContext().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,
                        Telephony.Sms.TYPE, Telephony.Sms.READ}, null, null, Telephony.Sms.DATE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                messages.add(new JSONObject().put("id", cursor.getString(0)).put("address", cursor.getString(1))
                        .put("body", cursor.getString(2)).put("date", cursor.getLong(3))
                        .put("type", cursor.getInt(4)).put("read", cursor.getInt(5)).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Writes each SMS of the array (JSON text as readSms gives it) into the phone's SMS store and
     * returns the ids of those written.
     */
    public static ArrayList<String> importDevices(JSONArray messages) {
        ArrayList<String> written = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject sms = new JSONObject(JsonUtils.getStringAt(messages, i));
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, sms.getString("address"));
                values.put(Telephony.Sms.BODY, sms.optString("body"));
                values.put(Telephony.Sms.DATE, sms.getLong("date"));
                values.put(Telephony.Sms.TYPE, sms.optInt("type", Telephony.Sms.MESSAGE_TYPE_INBOX));
                values.put(Telephony.Sms.READ, sms.optInt("read", 1));
                Uri uri = App.getContext().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
                if (uri != null) {
                    written.add(sms.getString("id"));
                }
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return written;
    }
}
