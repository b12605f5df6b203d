/*
 * Reads the current device's sync rows from cloud_sync and returns them as a JSON array string. A
 * lazily created shared instance holds one CloudSyncHelper. Each query takes the shared lock,
 * opens the writable database, reads through a cursor, and then closes the cursor and the database
 * before it releases the lock.
 */
package app.cloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvira.tellalix.App;

import app.util.DevicePrefs;
import app.util.JsonUtils;

import org.json.JSONArray;

public class CloudSyncStore {

    public static String LOCK = "dblock";

    public static CloudSyncStore instance;

    public CloudSyncHelper helper = new CloudSyncHelper(App.getInstance().getApplicationContext());

    public static CloudSyncStore getInstance() {
        if(instance==null){
            instance = new CloudSyncStore();
        }

        return instance;
    }

    public String getEntriesJson(String capability){
        JSONArray arr = new JSONArray();

        String token = DevicePrefs.getDeviceToken();
        // Only rows whose capabilty equals the argument and whose bucket_id equals the device
        // token from DevicePrefs are returned.
        String whereClause = "capabilty" + "=? and " + "bucket_id" + "=?";
        String dbPath;
        Cursor cursor = null;

        // Every block that synchronizes on LOCK runs one at a time, so a query and its close
        // cannot overlap with another on the same lock.
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDb();
            cursor = db.query("cloud_sync", null, whereClause, new String[]{capability, token}, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    dbPath = cursor.getString(cursor
                            .getColumnIndex("serverpath"));

                    String key = cursor.getString(cursor.getColumnIndex("key"));

                    // Each row adds one pair to the array through JsonUtils.addPair, with key from
                    // the key column and rpath from serverpath. With no matching rows the method
                    // returns "[]".
                    JsonUtils.addPair(arr, "key", key, "rpath", dbPath);
                } while (cursor.moveToNext());
            }

            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }

            // The database is closed after every query, so the next getWritableDb call has the
            // helper open it again.
            db.close();
        }

        return arr.toString();
    }

    public SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.setLockingEnabled(true);
        return db;
    }
}
