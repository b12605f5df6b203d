/*
 * Opens the SQLite file tellalix_cloud.db and defines its one table, cloud_sync, whose rows tie a
 * capability and a bucket id to a local path, a server path and a key. Both onCreate and onUpgrade
 * go through createTable, so the schema is defined in one place.
 */
package app.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CloudSyncHelper extends SQLiteOpenHelper {

    public static String TAG = "DBTableHelper";

    /**
     * Schema version handed to SQLiteOpenHelper; a higher value than the one stored on the device
     * makes onUpgrade run when the database is next opened.
     */
    private static int VERSION = 7;

    public CloudSyncHelper(Context context) {
        super(context, "tellalix_cloud" + ".db", null, VERSION);
    }

    public final void createTable(SQLiteDatabase database){
        // IF NOT EXISTS lets createTable run on a database that already has the table without
        // failing.
        String table = "CREATE TABLE IF NOT EXISTS " + "cloud_sync" + " ( " +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "capabilty" + " TEXT," +
                "localpath" + " TEXT," +
                "serverpath" + " TEXT," +
                "key" + " TEXT," +
                "bucket_id" + " TEXT)";

        database.execSQL(table);
        Log.i(TAG, "cloud_sync Table created");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // An upgrade drops the table with all its rows and recreates it empty, so stored sync
            // entries do not survive a version change.
            db.execSQL("DROP TABLE IF EXISTS " + "cloud_sync");
            onCreate(db);
        }
    }
}
