/*
 * Reports storage sizes through StatFs: the total size of the data partition, the free bytes on
 * external storage (0 when it is not mounted), and the sum of the two.
 */
package app.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static long getTotalStorageBytes(){
        // Adds the data partition's total capacity to external storage's free space, not its total
        // capacity.
        return getDataTotalBytes() + getAvailableExternalBytes();
    }

    public static boolean isExternalMounted(){
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount gives false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableExternalBytes() {
        if(isExternalMounted()) {
            File external = Environment.getExternalStorageDirectory();
            StatFs externalStats = new StatFs(external.getPath());
            long externalBlockSize = externalStats.getBlockSize();
            long externalAvailableBlocks = externalStats.getAvailableBlocks();
            // Block size times available blocks, e.g. 4096 × 1000 = 4,096,000 bytes; both are
            // longs, so the product does not overflow an int.
            return externalBlockSize * externalAvailableBlocks;
        }
        return 0;
    }
    public static long getDataTotalBytes() {
        File data = Environment.getDataDirectory();
        StatFs dataStats = new StatFs(data.getPath());
        long dataBlockSize = dataStats.getBlockSize();
        long dataBlocks = dataStats.getBlockCount();
        // Uses the total block count, so this is the partition's capacity, not its free space.
        return dataBlockSize * dataBlocks;
    }
}
