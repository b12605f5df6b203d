package com.zenvira.tellalix.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/**
 * Host stand-in for the phone's contacts provider, which Robolectric does not have: raw contacts
 * and their data rows in SQLite, each raw contact its own aggregate, with the contacts, data and
 * entity views the app reads. Register it with Robolectric.setupContentProvider.
 */
public class HostContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder data = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, sourceid TEXT, display_name TEXT, deleted INTEGER DEFAULT 0,"
                        + " starred INTEGER DEFAULT 0, version INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0" + data + ")");
                db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, starred, 0 AS has_phone_number,"
                        + " NULL AS photo_id, contact_id AS name_raw_contact_id FROM raw_contacts WHERE deleted = 0");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id, raw_contacts.display_name,"
                        + " raw_contacts.account_name, raw_contacts.account_type FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
                db.execSQL("CREATE VIEW entities AS SELECT raw_contacts._id AS _id, raw_contacts.sourceid, raw_contacts.contact_id,"
                        + " raw_contacts.deleted, data._id AS data_id, data.mimetype, data.is_primary, data.is_super_primary, data.data_version"
                        + data.toString().replace(" TEXT", "").replace(" BLOB", "")
                        + " FROM raw_contacts LEFT JOIN data ON data.raw_contact_id = raw_contacts._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table or view a URI reads, with the selection its path adds. */
    private String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("raw_contacts")) {
            if (path.size() >= 3 && path.get(2).equals(ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY)) {
                return new String[]{"entities", "_id = " + Long.parseLong(path.get(1))};
            }
            return new String[]{"raw_contacts", path.size() >= 2 ? "_id = " + Long.parseLong(path.get(1)) : null};
        }
        if (first.equals("contacts") && path.size() >= 3 && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            return new String[]{"data_view", "contact_id = " + Long.parseLong(path.get(1)) + " AND mimetype = '"
                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'"};
        }
        if (first.equals("contacts")) {
            return new String[]{"contacts", path.size() >= 2 && path.get(1).matches("\\d+") ? "_id = " + path.get(1) : null};
        }
        if (first.equals("data")) {
            if (path.size() >= 2 && path.get(1).equals("phones")) {
                return new String[]{"data_view", "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"};
            }
            if (path.size() >= 2 && path.get(1).equals("emails")) {
                return new String[]{"data_view", "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"};
            }
            return new String[]{"data_view", path.size() >= 2 ? "_id = " + Long.parseLong(path.get(1)) : null};
        }
        throw new IllegalArgumentException("Unknown contacts URI " + uri);
    }

    private static String and(String a, String b) {
        return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        return db.query(target[0], projection, and(target[1], selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        if (target[0].equals("raw_contacts")) {
            long id = db.insertOrThrow("raw_contacts", null, values);
            ContentValues aggregate = new ContentValues();
            aggregate.put("contact_id", id);
            db.update("raw_contacts", aggregate, "_id = " + id, null);
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        long id = db.insertOrThrow("data", null, values);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            String display = values.getAsString("data1");
            if (display == null) {
                display = (nonNull(values.getAsString("data2")) + " " + nonNull(values.getAsString("data3"))).trim();
            }
            name.put("display_name", display);
            db.update("raw_contacts", name, "_id = " + values.getAsLong("raw_contact_id"), null);
        }
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        return db.delete(target[0].equals("raw_contacts") || target[0].equals("contacts") ? "raw_contacts" : "data", and(target[1], selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        return db.update(target[0].equals("raw_contacts") || target[0].equals("contacts") ? "raw_contacts" : "data", values, and(target[1], selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
