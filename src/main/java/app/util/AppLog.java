/*
 * Static logging entry points for debug, error, exception, tagged, verbose, info and warning
 * messages; every method body is empty, so each call returns at once with no effect.
 */
package app.util;

/**
 * Logging hooks; all of them currently do nothing.
 */
public class AppLog {

    public static void logDebug(String str) {
    }

    public static void logError(String str) {
    }

    public static void logException(Exception e) {
    }

    public static void logTagged(String tag, String tagName) {
    }

    public static void logVerbose(String tag, String tagName) {
    }

    public static void logInfo(String tag, String tagName) {
    }

    public static void logWarning(String tag, String tagName) {
    }
}
