package com.zenvira.tellalix.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the phone's plainer providers that Robolectric does not have (call log,
 * calendar, SMS, media store): each URI path names a SQLite table ("calls", "events",
 * "external_images_media"; a bare authority such as content://sms names its own), a trailing
 * number selects a row, and the
 * columns are those that the rows were written with or that a query names.
 */
public class HostTableProvider extends ContentProvider {
    private static final Pattern NO_COLUMN = Pattern.compile("no such column: (\\w+)");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        StringBuilder named = new StringBuilder();
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                named.append(named.length() == 0 ? "" : "_").append(segment);
            }
        }
        String name = (named.length() == 0 ? uri.getAuthority() : named.toString()).replaceAll("\\W", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return name;
    }

    private static String rowOf(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return selection == null ? "_id = " + last : "(" + selection + ") AND _id = " + last;
    }

    /** A column typed by its first value, so numbers compare as numbers and texts keep their form. */
    private void addColumn(String table, String column, Object value) {
        String type = value instanceof Number || value instanceof Boolean ? " INTEGER" : value instanceof String ? " TEXT" : "";
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + type);
        } catch (SQLiteException e) {
            // Already there.
        }
    }

    /** Runs the statement, adding each column it names that the table lacks. */
    private <T> T withColumns(String table, java.util.function.Supplier<T> statement) {
        for (int tries = 0; ; tries++) {
            try {
                return statement.get();
            } catch (SQLiteException e) {
                Matcher missing = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (tries > 50 || !missing.find()) {
                    throw e;
                }
                addColumn(table, missing.group(1), null);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // All columns are named, as a cached "SELECT *" keeps the columns the table had when first run.
        java.util.ArrayList<String> columns = new java.util.ArrayList<>();
        if (projection == null) {
            try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (info.moveToNext()) {
                    columns.add(info.getString(1));
                }
            }
        }
        String[] named = projection != null ? projection : columns.toArray(new String[0]);
        return withColumns(table, () -> db.query(table, named, rowOf(uri, selection), selectionArgs, null, null, sortOrder));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String column : values.keySet()) {
            addColumn(table, column, values.get(column));
        }
        long id = db.insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return withColumns(table, () -> db.delete(table, rowOf(uri, selection), selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        for (String column : values.keySet()) {
            addColumn(table, column, values.get(column));
        }
        return withColumns(table, () -> db.update(table, values, rowOf(uri, selection), selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
