package com.zenvira.tellalix;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvira.tellalix.activities.CrossPromotionAdActivity;
import com.zenvira.tellalix.activities.SRDashboardActivity;
import com.zenvira.tellalix.activities.SourceActivity;
import com.zenvira.tellalix.activities.TypeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.filetypes.PermissionAdapter;
import app.filetypes.TransferAdapter;
import app.transfer.DataCategories;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhonesTransferTest {

    @Test
    public void contactsCallsEventsAndFilesGoFromSenderToReceiver() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            Phone.addContact("Ada", "Lovelace", "+441234");
            Phone.addContact("Alan", "Turing", "+445678");
            Phone.addContact("Grace", "Hopper", "+15550100");
            Phone.addCall("+441234", "Ada Lovelace", android.provider.CallLog.Calls.INCOMING_TYPE, 1700000000000L, 61);
            Phone.addCall("+445678", "Alan Turing", android.provider.CallLog.Calls.OUTGOING_TYPE, 1700000100000L, 5);
            Phone.addEvent("Team call", 1800000000000L, 1800003600000L, null);
            Phone.addEvent("Weekly walk", 1800100000000L, 1800103600000L, "FREQ=WEEKLY;BYDAY=SA");
            Phone.addFile("Documents/report.pdf", 700 * 1024);
            Phone.addFile("Documents/notes.txt", 1200);
            Phone.addPicture("IMG_0001.jpg", 64 * 1024);
            Phone.addApp("org.example.notes", "Notes");
            String code = receiver.expect("CODE", 120);

            TypeSelectionActivity home = Robolectric.buildActivity(TypeSelectionActivity.class).setup().get();
            home.findViewById(R.id.btnClient).performClick();
            SourceActivity source = Phone.next(home, SourceActivity.class);
            Phone.enterCode(source, code.substring(5));
            SRDashboardActivity dashboard = Phone.await(() -> Phone.next(source, SRDashboardActivity.class), 60);
            GridView grid = dashboard.findViewById(R.id.capabilitiesGridView);
            PermissionAdapter categories = (PermissionAdapter) grid.getAdapter();
            Phone.await(() -> null, 5);
            Integer row = Phone.await(() -> {
                for (int i = 0; i < categories.getCount(); i++) {
                    HashMap<String, Object> item = categories.getItem(i);
                    if (DataCategories.contactsCategory.equals(item.get(PermissionAdapter.NAME_KEY))) {
                        return i;
                    }
                }
                return null;
            }, 30);
            assertNotNull(row);
            assertEquals("true", categories.getItem(row).get(PermissionAdapter.SELECTED_KEY));
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            assertTrue(receiver.expectExactly("COUNTS contacts=3 calls=2 events=2 files=3 apps=1", 120));
            String rows;
            do {
                rows = receiver.expect("ROWS", 30);
            } while (rows != null && !(rows.contains("Contacts:3:true") && rows.contains("state:ST_CLOSE")));
            assertNotNull(rows);
            HashMap<String, Object> sent = App.getInstance().transferAdapter.getItem(App.getInstance().transferAdapter.indexOfName(DataCategories.contactsCategory));
            assertEquals("3", String.valueOf(sent.get(TransferAdapter.CURRENT_VAL)));

            // Completed: the close button leaves through the cross-promotion screen.
            assertNotNull(Phone.await(() -> App.getInstance().state == App.AppState.ST_CLOSE ? Boolean.TRUE : null, 30));
            dashboard.findViewById(R.id.btnClose).performClick();
            assertNotNull(Phone.await(() -> Phone.next(dashboard, CrossPromotionAdActivity.class), 30));
            assertTrue(dashboard.isFinishing());
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }
}
