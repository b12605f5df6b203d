package com.zenvira.tellalix.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.backuprestore.BackupRestoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.filetypes.CheckableListAdapter;
import app.transfer.DataCategories;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.LoadState;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupRestoreTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.server();
        Phone.joinWifi();
        CloudSession.clearLogin();
        DevicePrefs.clearAll();
        // Plays Android's part: binding reaches the app's backup and restore service.
        BackupRestoreService service = Robolectric.buildService(BackupRestoreService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BackupRestoreService.class);
        IBinder binder = service.onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), BackupRestoreService.class), binder);
    }

    private static void tick(ListView list, String category) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HashMap<String, Object> row = (HashMap<String, Object>) list.getAdapter().getItem(i);
            if (category.equals(row.get(CheckableListAdapter.NAME_KEY))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No row " + category);
    }

    /** Picks this phone's backup in the device list; the restore screen lists it with the categories ticked. */
    private static CloudRestoreActivity openRestore(String... categories) throws InterruptedException {
        CloudDeviceActivity devices = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        ListView deviceList = devices.findViewById(R.id.listView);
        deviceList.getAdapter().getView(0, null, deviceList).findViewById(R.id.checkboxChoice).performClick();
        Phone.tap(devices, devices.getString(R.string.label_select));
        CloudRestoreActivity restore = Phone.await(() -> Phone.next(devices, CloudRestoreActivity.class), 10);
        ListView choices = restore.findViewById(R.id.connectionListing);
        assertNotNull(Phone.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0 ? Boolean.TRUE : null, 30));
        for (String category : categories) {
            tick(choices, category);
        }
        return restore;
    }

    @Test
    public void contactsAndPicturesAreBackedUpThenRestored() throws Exception {
        server.addCloudAccount("keeper@example.org", "secret", "employee");
        server.activationCodes.add("ACT-9");
        CloudBackupRestoreActivity hub = CloudAccountTest.protectByCode("keeper@example.org", "secret", "ACT-9");

        Phone.addContact("Ada", "Lovelace", "+441234");
        Phone.addContact("Alan", "Turing", "+445678");
        Phone.addPicture("IMG_0001.jpg", 4096);
        Phone.tap(hub, hub.getString(R.string.label_backup));
        CloudBackupActivity backup = Phone.await(() -> Phone.next(hub, CloudBackupActivity.class), 10);
        tick(backup.findViewById(R.id.caplstView), DataCategories.contactsCategory);
        tick(backup.findViewById(R.id.caplstView), DataCategories.picturesCategory);
        Phone.tap(backup, backup.getString(R.string.label_backup));
        assertNotNull(Phone.await(() -> server.buckets.containsKey(DevicePrefs.getDeviceToken())
                && server.buckets.get(DevicePrefs.getDeviceToken()).containsKey(DataCategories.picturesCategory) ? Boolean.TRUE : null, 30));
        assertNotNull(Phone.await(() -> backup.statusText.getText().length() > 0 ? Boolean.TRUE : null, 30));

        // The phone loses its contacts and pictures; the app reads the phone's contacts again, as on its next start.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg").delete();
        App.getInstance().loadContacts();
        assertNotNull(Phone.await(() -> App.getInstance().contactLoadState == LoadState.ST_COMPLETE ? Boolean.TRUE : null, 20));
        CloudRestoreActivity restore = openRestore();
        // Nothing ticked: a warning, and the restore can still be started.
        Phone.tap(restore, restore.getString(R.string.restore));
        assertTrue(restore.restoreButton.isEnabled());
        tick(restore.findViewById(R.id.connectionListing), DataCategories.contactsCategory);
        tick(restore.findViewById(R.id.connectionListing), DataCategories.picturesCategory);
        Phone.tap(restore, restore.getString(R.string.restore));
        assertNotNull(Phone.await(() -> Phone.contactCount() == 2 && Phone.fileCount("Pictures") == 1 ? Boolean.TRUE : null, 30));
        // Done: back leaves the screen again.
        assertNotNull(Phone.await(() -> restore.blockBackKey ? null : Boolean.TRUE, 30));
    }

    @Test
    public void cancelStopsBackupAndRestore() throws Exception {
        server.addCloudAccount("careful@example.org", "secret", "employee");
        server.activationCodes.add("ACT-10");
        CloudBackupRestoreActivity hub = CloudAccountTest.protectByCode("careful@example.org", "secret", "ACT-10");
        for (int i = 1; i <= 3; i++) {
            Phone.addPicture("IMG_000" + i + ".jpg", 4096);
        }
        java.util.function.Supplier<Integer> stored = () -> {
            Map<String, Map<String, byte[]>> bucket = server.buckets.get(DevicePrefs.getDeviceToken());
            return bucket == null || bucket.get(DataCategories.picturesCategory) == null ? 0 : bucket.get(DataCategories.picturesCategory).size();
        };
        try {
            for (boolean cancel : new boolean[]{true, false}) {
                Phone.tap(hub, hub.getString(R.string.label_backup));
                CloudBackupActivity backup = Phone.await(() -> Phone.next(hub, CloudBackupActivity.class), 10);
                tick(backup.findViewById(R.id.caplstView), DataCategories.picturesCategory);
                server.held.set(0);
                server.gate = cancel ? new CountDownLatch(1) : null;
                Phone.tap(backup, backup.getString(R.string.label_backup));
                if (cancel) {
                    assertNotNull(Phone.await(() -> server.held.get() == 1 ? Boolean.TRUE : null, 30));
                    backup.findViewById(R.id.cancelBackupbtn).performClick();
                    server.gate.countDown();
                    Phone.await(() -> null, 3);
                    assertTrue(backup.isFinishing());
                    assertEquals(1, (int) stored.get());
                } else {
                    assertNotNull(Phone.await(() -> stored.get() == 3 ? Boolean.TRUE : null, 30));
                    Phone.await(() -> null, 2);
                }
            }

            RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
            CloudRestoreActivity restore = openRestore(DataCategories.picturesCategory);
            server.held.set(0);
            server.gate = new CountDownLatch(1);
            Phone.tap(restore, restore.getString(R.string.restore));
            assertNotNull(Phone.await(() -> server.held.get() == 1 ? Boolean.TRUE : null, 30));
            restore.findViewById(R.id.actionButton).performClick();
            server.gate.countDown();
            Phone.await(() -> null, 3);
            assertTrue(restore.isFinishing());
            assertEquals(1, Phone.fileCount("Pictures"));
        } finally {
            server.gate = null;
        }
    }
}
