package com.zenvira.tellalix.activities;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.dialog.MessageDialog;
import app.transfer.ConnectionManager;
import app.transfer.DataCategories;
import app.transfer.TransferClient;
import app.util.LoginSession2;
import app.util.Prefs;
import backend.BackendServer;
import lib.core.main.model.ConnectionMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The receiver's and the sender's screens in one host, joined over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    @Before
    public void setUp() throws Exception {
        Phone.server();
        Phone.joinWifi();
    }

    @After
    public void tearDown() {
        TransferClient.getInstance().stopSession();
        ConnectionManager.getInstance().toggleTcpListener(false);
    }

    private static TargetActivity target;

    private static void openReceiver() {
        Prefs.saveLogin("receiver", "1", DataCategories.getAvailableNames(), false, false, false, false, false,
                Prefs.UserType.TRANSFER.getValue(), "");
        App.getInstance().isServiceMode = true;
        App.getInstance().syncing = true;
        App.getInstance().connectionMode = ConnectionMode.LOCAL_WIFI;
        target = Robolectric.buildActivity(TargetActivity.class).setup().get();
    }

    private static String showCode() throws Exception {
        openReceiver();
        TextView code = target.findViewById(R.id.codeText);
        return Phone.await(() -> code.getText().length() == 6 ? code.getText().toString() : null, 30);
    }

    private static SourceActivity enterCode(String code) {
        App.getInstance().isServiceMode = false;
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class).setup().get();
        Phone.enterCode(source, code);
        return source;
    }

    private static Dialog awaitDialog(String text) throws Exception {
        return Phone.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof MessageDialog && dialog.isShowing()
                    && ((TextView) dialog.findViewById(R.id.description)).getText().toString().contains(text) ? dialog : null;
        }, 30);
    }

    @Test
    public void rejectedRequestClosesReceiverAndTellsSender() throws Exception {
        String code = showCode();
        SourceActivity source = enterCode(code);
        Dialog request = awaitDialog(App.getResText(R.string.incoming_connection));
        request.findViewById(R.id.negativeButton).performClick();
        // The sender's own dialog: the receiver may show its wait dialog after it.
        String refused = App.getResText(R.string.connection_error_msg);
        assertNotNull(Phone.await(() -> source.dialog != null && source.dialog.isShowing() && refused.contentEquals(
                ((TextView) source.dialog.findViewById(R.id.description)).getText()) ? Boolean.TRUE : null, 30));
        assertTrue(source.rejected);
        assertTrue(Phone.await(() -> target.isFinishing(), 5));
    }

    @Test
    public void webModeListsTheReceiversOfTheAccount() throws Exception {
        App.getInstance().transferActive = true;
        openReceiver();
        LoginSession2.saveLogin("receiver", "2", false, false, false);
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class).setup().get();
        android.widget.ListView hosts = source.findViewById(R.id.host_list);
        assertNotNull(Phone.await(() -> hosts.getAdapter().getCount() == 1 ? Boolean.TRUE : null, 30));
        App.getInstance().transferActive = false;
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        enterCode("ZZZZZ1");
        assertNotNull(awaitDialog(App.getResText(R.string.activation_code_error)));
    }
}
