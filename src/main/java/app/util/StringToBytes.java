package app.util;

import android.util.Base64;

/**
 * Turns binary data that travels as text (a contact photo, MMS media) back into bytes. The text
 * is Base64; malformed text throws IllegalArgumentException.
 */
public class StringToBytes {

    public static byte[] toBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
