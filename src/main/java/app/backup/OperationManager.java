package app.backup;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while the backup and restore service lives, so a long upload or download
 * goes on with the screen off. Active from creation (when asked) until release.
 */
public class OperationManager {
    public final PowerManager.WakeLock wakeLock;

    public OperationManager(Context context, boolean acquire) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tellalix:operation");
        if (acquire) {
            wakeLock.acquire();
        }
    }

    public boolean isActive() {
        return wakeLock.isHeld();
    }

    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
