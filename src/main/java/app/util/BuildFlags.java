package app.util;

/**
 * What this build of the app is: the primary store build, with the transfer API (not the
 * file-sharing one), ads, cross promotion and the one-time permission alert.
 */
public class BuildFlags {

    public static boolean isPrimaryBuild() {
        return true;
    }

    public static boolean isAlternateBuild() {
        return false;
    }

    public static boolean isAmazonBuild() {
        return false;
    }

    public static boolean isKindleBuild() {
        return false;
    }

    public static boolean isFileSharingEnabled() {
        return false;
    }

    public static boolean isLiteBuild() {
        return false;
    }

    public static boolean isPremium() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isLargeScreen() {
        return false;
    }

    public static boolean shouldHideBanner() {
        return false;
    }

    public static boolean isPromoEnabled() {
        return true;
    }

    public static boolean isPermissionAlertEnabled() {
        return true;
    }

    /** Whether the relay may be asked to discard a channel's queued packets. */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Whether a saved media file is reported under its file name and saved path, rather than
     * under its category and key.
     */
    public static boolean useName() {
        return false;
    }
}
