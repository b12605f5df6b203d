package com.zenvira.tellalix;

import android.content.ContentValues;
import android.content.pm.PackageManager;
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
import app.config.TransferConfig;
import app.transfer.DataCategories;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhonesTransferTest {

    /** Pairs this phone as the sender with the receiver by its code; the categories are listed. */
    static SRDashboardActivity connect(Phone.Peer receiver) throws Exception {
        String code = receiver.expect("CODE", 120);

        TypeSelectionActivity home = Robolectric.buildActivity(TypeSelectionActivity.class).setup().get();
        home.findViewById(R.id.btnClient).performClick();
        SourceActivity source = Phone.next(home, SourceActivity.class);
        Phone.enterCode(source, code.substring(5));
        SRDashboardActivity dashboard = Phone.await(() -> Phone.next(source, SRDashboardActivity.class), 60);
        GridView grid = dashboard.findViewById(R.id.capabilitiesGridView);
        PermissionAdapter categories = (PermissionAdapter) grid.getAdapter();
        Phone.await(() -> null, 5);
        assertNotNull(Phone.await(() -> {
            for (int i = 0; i < categories.getCount(); i++) {
                HashMap<String, Object> item = categories.getItem(i);
                if (DataCategories.contactsCategory.equals(item.get(PermissionAdapter.NAME_KEY))) {
                    return i;
                }
            }
            return null;
        }, 30));
        return dashboard;
    }

    /** The receiver's last counts once its transfer has closed; null if it never closed. */
    static String countsAtClose(Phone.Peer receiver) throws InterruptedException {
        String line, counts = null;
        while ((line = receiver.expect("", 120)) != null && !line.equals("EXIT")) {
            if (line.startsWith("ROWS") && line.contains("state:ST_CLOSE")) {
                return counts;
            }
            counts = line.startsWith("COUNTS") ? line : counts;
        }
        return null;
    }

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
            Phone.addMedia(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "VID_0001.mp4", 96 * 1024);
            Phone.addMedia(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Recordings", "memo.mp3", 32 * 1024);
            Phone.addApp("org.example.notes", "Notes");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
            Phone.addSms("+441234", "See you at noon", 1700000000000L);
            Phone.addSms("+445678", "On my way", 1700000100000L);
            SRDashboardActivity dashboard = connect(receiver);
            PermissionAdapter categories = (PermissionAdapter) ((GridView) dashboard.findViewById(R.id.capabilitiesGridView)).getAdapter();
            Integer row = null;
            for (int i = 0; i < categories.getCount(); i++) {
                if (DataCategories.contactsCategory.equals(categories.getItem(i).get(PermissionAdapter.NAME_KEY))) {
                    row = i;
                }
            }
            assertEquals("true", categories.getItem(row).get(PermissionAdapter.SELECTED_KEY));
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            assertTrue(receiver.expectExactly("COUNTS contacts=3 calls=2 events=2 files=5 apps=1 sms=2", 120));
            String rows;
            do {
                rows = receiver.expect("ROWS", 30);
            } while (rows != null && !(rows.contains("Contacts:3:true") && rows.contains("state:ST_CLOSE")));
            assertNotNull(rows);
            HashMap<String, Object> sent = App.getInstance().transferAdapter.getItem(App.getInstance().transferAdapter.indexOfName(DataCategories.contactsCategory));
            assertEquals("3", String.valueOf(sent.get(TransferAdapter.CURRENT_VAL)));

            // Completed: the close button leaves through the cross-promotion screen.
            assertNotNull(Phone.await(() -> App.getInstance().state == App.AppState.ST_CLOSE ? Boolean.TRUE : null, 30));
            // The sender's report tells how long the transfer took (seconds or minutes here).
            android.widget.TextView taken = dashboard.findViewById(R.id.valTimeTaken);
            String time = Phone.await(() -> taken.getText().length() > 0 ? taken.getText().toString() : null, 30);
            assertTrue(time, time.matches("[\\d:]+ (secs?|Mins?)"));
            dashboard.findViewById(R.id.btnClose).performClick();
            assertNotNull(Phone.await(() -> Phone.next(dashboard, CrossPromotionAdActivity.class), 30));
            assertTrue(dashboard.isFinishing());
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }

    @Test
    public void onlyTheDocumentTypesPickedAreSent() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            Phone.addFile("Documents/report.pdf", 4096);
            Phone.addFile("Documents/notes.txt", 1200);
            Phone.addFile("Documents/draft.odt", 2048);
            SRDashboardActivity dashboard = connect(receiver);
            // The files row opens the picker: the user leaves text files out and adds "odt".
            GridView grid = dashboard.findViewById(R.id.capabilitiesGridView);
            PermissionAdapter categories = (PermissionAdapter) grid.getAdapter();
            categories.getView(categories.names.indexOf(DataCategories.filesCategory), null, grid).findViewById(R.id.button_action).performClick();
            android.view.View picker = dashboard.popupWindow.popupWindow.getContentView();
            GridView types = picker.findViewById(R.id.grid);
            Phone.await(() -> types.getAdapter(), 5);
            for (int i = 0; i < types.getAdapter().getCount(); i++) {
                Object name = App.getInstance().sessionManager.getItem(i).get(app.filetypes.ExtensionAdapter.KEY_NAME);
                if (DataCategories.textFilesCategory.equals(name) || app.filetypes.ExtensionAdapter.KEY_OTHER.equals(name)) {
                    types.getAdapter().getView(i, null, types).findViewById(com.google.android.material.R.id.layout).performClick();
                }
            }
            ((EditText) picker.findViewById(R.id.input)).setText(".odt");
            picker.findViewById(R.id.submit).performClick();
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            assertEquals("COUNTS contacts=0 calls=0 events=0 files=2 apps=0 sms=0", countsAtClose(receiver));
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }

    @Test
    public void whatsAppAndLineBackupsAndMemosArriveInTheirFolders() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
            Phone.addApp("com.whatsapp", "WhatsApp");
            Phone.addApp("jp.naver.line.android", "LINE");
            Phone.addFile("WhatsApp/Databases/msgstore.db.crypt14", 48 * 1024);
            Phone.addFile("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 16 * 1024);
            Phone.addFile("LINE_Backup/LINE_Android-backup-chat.zip", 24 * 1024);
            Phone.addFile("SMemo/shopping.memo", 2048);
            SRDashboardActivity dashboard = connect(receiver);
            // The user leaves the apps behind; the backups and memos are ticked.
            GridView grid = dashboard.findViewById(R.id.capabilitiesGridView);
            PermissionAdapter categories = (PermissionAdapter) grid.getAdapter();
            int apps = categories.names.indexOf(DataCategories.applicationsCategory);
            categories.getView(apps, null, grid).findViewById(com.google.android.material.R.id.layout).performClick();
            for (String category : new String[]{DataCategories.whatsAppBackupCategory, DataCategories.lineBackupCategory, DataCategories.memosCategory}) {
                assertEquals(category, "true", categories.getItem(categories.names.indexOf(category)).get(PermissionAdapter.SELECTED_KEY));
            }
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            // The sender is told when WhatsApp last backed up its chats, and goes on.
            android.app.Dialog backup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(((android.widget.TextView) backup.findViewById(R.id.description)).getText().toString().startsWith(dashboard.getString(2131886664)));
            backup.findViewById(R.id.positiveButton).performClick();
            assertTrue(receiver.expectExactly("COUNTS contacts=0 calls=0 events=0 files=4 apps=0 sms=0", 120));
            assertNotNull(Phone.await(() -> App.getInstance().state == App.AppState.ST_CLOSE ? Boolean.TRUE : null, 60));
            // Leaving, the receiver is asked to install WhatsApp, then LINE, to restore the chats.
            receiver.tell("DISCONNECT");
            assertTrue(receiver.expectExactly("DIALOG " + App.getResText(R.string.for_line_restore_uninstall), 60));
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }

    @Test
    public void pausedTransferResumesWithoutTheSkippedRow() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            Phone.addContact("Ada", "Lovelace", "+441234");
            Phone.addEvent("Team call", 1800000000000L, 1800003600000L, null);
            for (int i = 0; i < 150; i++) {
                Phone.addFile("Documents/part" + i + ".pdf", 512 * 1024);
            }
            SRDashboardActivity dashboard = connect(receiver);
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            assertNotNull(Phone.await(() -> App.getInstance().state == App.AppState.ST_TRANSFER ? Boolean.TRUE : null, 60));
            dashboard.findViewById(R.id.btn_pauseResume).performClick();
            // The pause takes hold after the category in progress; the rows are kept for the resume.
            assertNotNull(Phone.await(() -> App.getInstance().state == App.AppState.ST_PAUSED ? Boolean.TRUE : null, 60));
            assertTrue(App.getInstance().preferences.getBoolean(TransferConfig.isPausedKey, false));
            assertTrue(App.getInstance().preferences.getString(TransferConfig.dtArrayKey, "").contains(DataCategories.filesCategory));

            dashboard.findViewById(R.id.btn_pauseResume).performClick();
            // The row in progress can be skipped: its remaining files stay behind.
            TransferAdapter rows = App.getInstance().transferAdapter;
            int files = rows.indexOfName(DataCategories.filesCategory);
            assertNotNull(Phone.await(() -> "false".equals(rows.getItem(files).get(TransferAdapter.WAITING)) ? Boolean.TRUE : null, 60));
            TransferAdapter.ViewHolder holder = rows.createViewHolder(dashboard.findViewById(R.id.progressRecycleView), rows.getItemViewType(files));
            rows.bindViewHolder(holder, files);
            holder.actionButton.performClick();
            assertEquals("true", rows.getItem(files).get(TransferAdapter.SKIPPED));
            String counts = countsAtClose(receiver);
            assertTrue(counts, counts.matches("COUNTS contacts=1 calls=0 events=1 files=([0-9]|[1-9][0-9]|1[0-4][0-9]) apps=0 sms=0"));
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }

    @Test
    public void trialReceiverIsOfferedTheFullVersionAtTheEnd() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName(), "peer.trial=true");
        try {
            Phone.joinWifi();
            Phone.addContact("Ada", "Lovelace", "+441234");
            SRDashboardActivity dashboard = connect(receiver);
            dashboard.findViewById(R.id.btn_startTransfer).performClick();
            assertTrue(receiver.expectExactly("DIALOG " + App.getResText(R.string.buy_full_version), 120));
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }
}
