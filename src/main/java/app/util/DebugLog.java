/*
 * Static logging hooks that callers can invoke freely, because every method body is empty and no
 * argument is read, checked or stored.
 */
package app.util;

import java.util.ArrayList;

// Logging is disabled; these methods do nothing.
public class DebugLog {
    
    public static void logMessage(String tag, String text) {
    }

    public static void logError(String severity, String err) {
    }

    public static void logEvent(String category, String event) {
    }

    public static void logLine(String text) {
    }

    public static void logEntries(ArrayList<String> entries) {
    }
}
