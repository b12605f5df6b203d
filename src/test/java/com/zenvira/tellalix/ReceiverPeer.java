package com.zenvira.tellalix;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.widget.TextView;

import com.zenvira.tellalix.activities.ChooseNetworkActivity;
import com.zenvira.tellalix.activities.LimitedLicenseActivity;
import com.zenvira.tellalix.activities.TRDashboardActivity;
import com.zenvira.tellalix.activities.TargetActivity;
import com.zenvira.tellalix.activities.TypeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog;
import app.filetypes.TransferAdapter;
import app.transfer.DataCategories;
import app.util.Prefs;

/**
 * The receiving phone of a transfer test, run in its own JVM by Phone.Peer: Receive, Wi-Fi, the
 * waiting screen with its code, then it accepts the sender's request. Reports each step as a
 * "PEER ..." line and runs until its input says STOP.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverPeer {
    static final BlockingQueue<String> orders = new LinkedBlockingQueue<>();

    static long files() {
        return Phone.fileCount("TellaLix_Files") + Phone.fileCount("Pictures") + Phone.fileCount("Movies") + Phone.fileCount("Music")
                + Phone.fileCount("WhatsApp") + Phone.fileCount("LINE_Backup") + Phone.fileCount("SMemo");
    }

    @Test
    public void receive() throws Exception {
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    orders.add(line);
                }
            } catch (Exception ignored) {
            }
            orders.add("STOP");
        });
        input.setDaemon(true);
        input.start();

        Phone.joinWifi();
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);
        // The test begins behind the licence check, as a receiver logged in to a transfer account.
        // With peer.trial the licence is limited and the receiver goes on as a trial.
        boolean trial = Boolean.getBoolean("peer.trial");
        Prefs.saveLogin("receiver", "1", DataCategories.getAvailableNames(), false, trial, false, false, false,
                Prefs.UserType.TRANSFER.getValue(), "");
        TypeSelectionActivity home = Robolectric.buildActivity(TypeSelectionActivity.class).setup().get();
        home.findViewById(R.id.btnServer).performClick();
        ChooseNetworkActivity network = Phone.next(home, ChooseNetworkActivity.class);
        network.findViewById(R.id.wiFiButton).performClick();
        android.app.Activity chooser = network;
        if (trial) {
            chooser = Phone.await(() -> Phone.next(network, LimitedLicenseActivity.class), 20);
            chooser.findViewById(R.id.continueButton).performClick();
        }
        android.app.Activity from = chooser;
        TargetActivity target = Phone.await(() -> Phone.next(from, TargetActivity.class), 20);
        TextView codeText = target.findViewById(R.id.codeText);
        Phone.report("CODE " + Phone.await(() -> codeText.getText().length() == 6 ? codeText.getText().toString() : null, 60));

        Dialog request = Phone.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null, 120);
        Phone.report("REQUEST " + ((TextView) request.findViewById(R.id.description)).getText().toString().replace('\n', ' '));
        request.findViewById(R.id.positiveButton).performClick();
        TRDashboardActivity dashboard = Phone.await(() -> Phone.next(target, TRDashboardActivity.class), 20);
        Phone.report("DASHBOARD " + (dashboard != null));
        String[] stored = {""};
        String[] rows = {""};
        Dialog[] shown = {ShadowDialog.getLatestDialog()};
        RecyclerView list = dashboard.findViewById(R.id.progressRecycleView);
        Phone.await(() -> {
            String counts = "contacts=" + Phone.contactCount() + " calls=" + Phone.rowCount(android.provider.CallLog.Calls.CONTENT_URI)
                    + " events=" + Phone.rowCount(android.provider.CalendarContract.Events.CONTENT_URI) + " files=" + files()
                    + " apps=" + App.getInstance().daoSession.getGRApplicationDao().count()
                    + " sms=" + Phone.rowCount(android.provider.Telephony.Sms.CONTENT_URI);
            if (!counts.equals(stored[0])) {
                stored[0] = counts;
                Phone.report("COUNTS " + counts);
            }
            StringBuilder now = new StringBuilder();
            TransferAdapter adapter = (TransferAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                HashMap<String, Object> row = adapter.getItem(i);
                now.append(' ').append(row.get(TransferAdapter.NAME)).append(':').append(row.get(TransferAdapter.CURRENT_VAL))
                        .append(':').append(row.get(TransferAdapter.DONE));
            }
            now.append(" state:").append(App.getInstance().state);
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != shown[0] && latest != null && latest.isShowing()) {
                shown[0] = latest;
                TextView message = latest.findViewById(latest instanceof MessageDialog ? R.id.description : android.R.id.message);
                Phone.report("DIALOG " + (message == null ? "" : message.getText().toString().replace('\n', ' ')));
                if (message != null && message.getText().toString().equals(dashboard.getString(R.string.message_restore_description, dashboard.getString(R.string.app_name)))) {
                    // Plays the user's and the system's part: the user agrees and this phone's
                    // SMS role goes to the app.
                    latest.findViewById(R.id.positiveButton).performClick();
                    shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
                    shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
                }
            }
            if (!now.toString().equals(rows[0])) {
                rows[0] = now.toString();
                Phone.report("ROWS" + rows[0]);
            }
            if (orders.remove("DISCONNECT")) {
                dashboard.findViewById(R.id.btn_disconnect).performClick();
            }
            return orders.contains("STOP") ? Boolean.TRUE : null;
        }, 600);
    }
}
