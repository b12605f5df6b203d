/*
 * Reads the stored file-exist option, returning "Option2" when none is saved.
 */
package app.util;

public class FileExistPrefs {
    public static String getFileExistOption() {
        return PrefsUtils.getAppStringPref("c_file_exist_key", "Option2");
    }
}
