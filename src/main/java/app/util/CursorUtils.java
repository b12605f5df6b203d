/*
 * Reads one named string column from a cursor's current row, yielding an empty string whenever the
 * lookup or read throws.
 */
package app.util;

import android.database.Cursor;

public class CursorUtils {
    public static String getStringColumn(Cursor cursor, String column) {
        try {
            int index = cursor.getColumnIndex(column);
            return cursor.getString(index) ;
        }
        catch(Exception ex) {
            return "";
        }
    }
}
