/*
 * Lazily creates and returns one shared, enabled device log file. Being synchronized stops two
 * threads calling it first from both constructing one.
 */
package app.logging;

public class CloudLogger {

    public static DeviceLogFile instance;

    public synchronized static DeviceLogFile getInstance() {
        if (instance == null) {
            instance = new DeviceLogFile("TellaLix_logs", "cloud_logs.txt", false);
        }
        return instance;
    }
}
