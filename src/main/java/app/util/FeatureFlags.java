package app.util;

import android.os.Build;

/**
 * Features that depend on the Android version.
 */
public class FeatureFlags {

    /** The browser bookmarks provider is gone from Android 6 (API 23) on. */
    public static boolean isBookmarkSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
