package com.zenvira.tellalix;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.activities.SRDashboardActivity;
import com.zenvira.tellalix.activities.SourceActivity;
import com.zenvira.tellalix.activities.TypeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.MessageDialog;


import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhonesConnectTest {

    @Test
    public void senderJoinsReceiverByItsCode() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            String code = receiver.expect("CODE", 120);
            assertTrue(String.valueOf(code), code != null && code.matches("CODE \\w{6}"));

            TypeSelectionActivity home = Robolectric.buildActivity(TypeSelectionActivity.class).setup().get();
            home.findViewById(R.id.btnClient).performClick();
            SourceActivity source = Phone.next(home, SourceActivity.class);
            Phone.enterCode(source, code.substring(5));

            String request = receiver.expect("REQUEST", 60);
            assertTrue(String.valueOf(request), request != null && request.startsWith("REQUEST"));
            SRDashboardActivity dashboard = Phone.await(() -> Phone.next(source, SRDashboardActivity.class), 30);
            assertNotNull(dashboard);
            assertTrue(String.valueOf(receiver.expect("DASHBOARD", 30)).equals("DASHBOARD true"));

            // The sender disconnects: its screen closes and the receiver is told.
            dashboard.findViewById(R.id.btnDisconnect).performClick();
            assertNotNull(Phone.await(() -> dashboard.isFinishing() ? Boolean.TRUE : null, 30));
            String told = receiver.expect("DIALOG", 60);
            assertTrue(String.valueOf(told), told != null && told.contains(App.getResText(R.string.disconnection_occurred)));
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }

    @Test
    public void receiverDisconnectsAndTheSenderIsTold() throws Exception {
        Phone.server();
        Phone.Peer receiver = new Phone.Peer(ReceiverPeer.class.getName());
        try {
            Phone.joinWifi();
            SRDashboardActivity dashboard = PhonesTransferTest.connect(receiver);
            receiver.tell("DISCONNECT");
            Dialog told = Phone.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                    && App.getResText(R.string.disconnection_occurred).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString())
                    ? ShadowDialog.getLatestDialog() : null, 60);
            assertNotNull(told);
            told.findViewById(R.id.positiveButton).performClick();
            assertTrue(dashboard.isFinishing());
        } finally {
            app.transfer.TransferClient.getInstance().stopSession();
            receiver.tell("STOP");
            receiver.stop();
        }
    }
}
