package app.util;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.transfer.DataCategories;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Measures what each data category holds on this phone: an item count, or for media and files
 * their size in bytes. The scan runs in the background and tells the listener when it is done.
 * A limited (trial) scan counts at most 2 items of a category.
 */
public class UsageTracker {

    public interface Listener {
        void onConnectionDone();
    }

    public Listener listener;
    private final HashMap<String, Double> values = new HashMap<>();
    private volatile boolean running;
    private boolean permissionRequestPending;
    private boolean limited;
    private double totalSize;

    public boolean isRunning() {
        return running;
    }

    /** Measures every category again, unless a scan runs or a permission request is open. */
    public synchronized void startUsageScan(final boolean limited) {
        this.limited = limited;
        if (running || permissionRequestPending) {
            return;
        }
        running = true;
        Thread scan = new Thread(() -> {
            ArrayList<String> categories = DataCategories.getAvailableNames();
            categories.add(DataCategories.smsCategory);
            categories.add(DataCategories.mmsCategory);
            categories.add(DataCategories.callLogsCategory);
            for (String category : categories) {
                Object value = null;
                try {
                    value = AppUtils.getPermissionValue(category);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                synchronized (values) {
                    if (value instanceof Double) {
                        values.put(category, (Double) value);
                    } else {
                        values.remove(category);
                    }
                }
            }
            running = false;
            Listener current = listener;
            if (current != null) {
                current.onConnectionDone();
            }
        });
        scan.setName("UsageScanThread");
        scan.start();
    }

    /**
     * While the permission prompt is open nothing is measured; once it is answered the categories
     * are measured again, since their permissions may have changed.
     */
    public void setPermissionRequestPending(boolean pending) {
        permissionRequestPending = pending;
        if (!pending) {
            startUsageScan(limited);
        }
    }

    /** The category's count or size, or defaultValue before it is measured. */
    public double getValueOrDefault(String category, double defaultValue, boolean limited) {
        synchronized (values) {
            Double value = values.get(category);
            return value == null ? defaultValue : value;
        }
    }

    /**
     * The category's count, or its size when measured is set; -1 for a size not measured yet and
     * for a category not measured at all.
     */
    public double readValue(boolean isMedia, String category, boolean measured) {
        if (isMedia && !measured) {
            return -1;
        }
        return getValueOrDefault(category, -1, limited);
    }

    /** The category's share, in percent, of everything measured of the same kind. */
    public double getUsageRatio(String category) {
        boolean media = AppUtils.isMediaCategory(category);
        double total = 0;
        synchronized (values) {
            for (String name : values.keySet()) {
                if (AppUtils.isMediaCategory(name) == media) {
                    total += values.get(name);
                }
            }
        }
        return total <= 0 ? 0 : getValueOrDefault(category, 0, limited) * 100 / total;
    }

    /** Measures the documents of the picked extensions (the Files category). */
    public void refreshSize(boolean limited) {
        double sum = 0;
        for (Double size : LogFileScanner.collectSizes(App.getInstance().getContacts()).values()) {
            sum += size;
        }
        totalSize = sum;
    }

    public double getTotalSize() {
        return totalSize;
    }
}
