package app.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogFileScannerTest {

    /** The cloud restore's log on shared storage is not sent as one of the phone's documents. */
    @Test
    public void theAppsOwnLogIsNotListedAsADocument() throws Exception {
        new LogWriter("SECONDARY_TEMP", false).write("restore started");
        File report = new File(Environment.getExternalStorageDirectory(), "Documents/report.txt");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), new byte[]{1});
        LogFileScanner scanner = new LogFileScanner();
        scanner.refresh(0, LogFileScanner.getDefaultExtensions());
        assertEquals(1, scanner.getEntryCount());
        assertEquals(report.getPath(), scanner.getEntry(0).path);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TellaLix_logs/cloud_restore.txt").exists());
    }
}
