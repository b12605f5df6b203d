package com.zenvira.tellalix.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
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

import java.util.HashMap;

import app.filetypes.CheckableListAdapter;
import app.transfer.DataCategories;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.LoadState;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void contactsAreBackedUpThenRestored() throws Exception {
        server.addCloudAccount("keeper@example.org", "secret", "employee");
        server.activationCodes.add("ACT-9");
        CloudBackupRestoreActivity hub = CloudAccountTest.protectByCode("keeper@example.org", "secret", "ACT-9");

        Phone.addContact("Ada", "Lovelace", "+441234");
        Phone.addContact("Alan", "Turing", "+445678");
        Phone.tap(hub, hub.getString(R.string.label_backup));
        CloudBackupActivity backup = Phone.await(() -> Phone.next(hub, CloudBackupActivity.class), 10);
        tick(backup.findViewById(R.id.caplstView), DataCategories.contactsCategory);
        Phone.tap(backup, backup.getString(R.string.label_backup));
        assertNotNull(Phone.await(() -> server.buckets.containsKey(DevicePrefs.getDeviceToken()) ? Boolean.TRUE : null, 30));
        assertNotNull(Phone.await(() -> backup.statusText.getText().length() > 0 ? Boolean.TRUE : null, 30));

        // The phone loses its contacts; the app reads the phone's contacts again, as on its next start.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        App.getInstance().loadContacts();
        assertNotNull(Phone.await(() -> App.getInstance().contactLoadState == LoadState.ST_COMPLETE ? Boolean.TRUE : null, 20));
        CloudDeviceActivity devices = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        ListView deviceList = devices.findViewById(R.id.listView);
        deviceList.getAdapter().getView(0, null, deviceList).findViewById(R.id.checkboxChoice).performClick();
        Phone.tap(devices, devices.getString(R.string.label_select));
        CloudRestoreActivity restore = Phone.await(() -> Phone.next(devices, CloudRestoreActivity.class), 10);
        ListView choices = restore.findViewById(R.id.connectionListing);
        assertNotNull(Phone.await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0 ? Boolean.TRUE : null, 30));
        tick(choices, DataCategories.contactsCategory);
        Phone.tap(restore, restore.getString(R.string.restore));
        assertNotNull(Phone.await(() -> Phone.contactCount() == 2 ? Boolean.TRUE : null, 30));
    }
}
