/*
 * Holds one shared kalium Box built from two Base64-decoded keys, and encrypts or decrypts byte
 * arrays with it. encrypt and decrypt pass the same fixed nonce, so decrypt reverses encrypt.
 * getInstance creates the shared object on first use.
 */
package app.util;

import android.util.Base64;

public class CryptoHelper {

    public static CryptoHelper instance;
    /**
     * The field initializer runs decodeBase64 while the object is being constructed, so both keys
     * are decoded on the first getInstance call.
     */
    public org.abstractj.kalium.crypto.Box cipher = new org.abstractj.kalium.crypto.Box(
            decodeBase64("FIRST_KEY_PLACEHOLDER"),
            decodeBase64("SECOND_KEY_PLACEHOLDER"));

    public static CryptoHelper getInstance(){

        if (instance == null){
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * Uses the URL-safe alphabet ('-' and '_' instead of '+' and '/') with no '=' padding and no
     * line breaks, so input must be encoded the same way.
     */
    public final byte[] decodeBase64(String val){
        return Base64.decode(val, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public byte[] encrypt(byte[] bytes){
        return cipher.encrypt(decodeBase64("NONCE_PLACEHOLDER"), bytes);
    }

    public byte[] decrypt(byte[] bytes){
        return cipher.decrypt(decodeBase64("NONCE_PLACEHOLDER"), bytes);
    }
}
