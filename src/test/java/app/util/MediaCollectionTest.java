package app.util;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaCollectionTest {

    /** A received picture that cannot be copied into its album stays where it was received. */
    @Test
    public void failedExportKeepsTheReceivedFile() throws Exception {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                MediaCollection.albumName(MediaCollection.MediaType.kASSET_PHOTO));
        album.mkdirs();
        // A file stands where the picture's folder goes, so the copy cannot be written.
        new File(album, "Trip").createNewFile();
        File received = File.createTempFile("received", ".jpg");
        Files.write(received.toPath(), new byte[]{1, 2, 3});
        assertNull(MediaCollection.exportFile(received.getPath(), null, "Trip/IMG_1.jpg", MediaCollection.MediaType.kASSET_PHOTO, "IMG_1.jpg"));
        assertTrue(received.exists());
    }
}
