package com.zenvira.tellalix.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.gcm.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsureAndPushTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.server();
        Phone.joinWifi();
    }

    /** Plays Android's part: the services that the app's receivers started run. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void voucherIsRegisteredWithAPushIdThenReset() throws Exception {
        InsureActivity insure = Robolectric.buildActivity(InsureActivity.class).setup().get();
        ((EditText) insure.findViewById(R.id.edt_voucher)).setText("V-100");
        Phone.tap(insure, insure.getString(R.string.label_submit));
        Phone.await(() -> null, 1);
        runStartedServices();
        View result = insure.findViewById(R.id.layout_result);
        assertNotNull(Phone.await(() -> result.getVisibility() == View.VISIBLE ? Boolean.TRUE : null, 20));
        assertTrue(((TextView) insure.findViewById(R.id.txt_voucher)).getText().toString().endsWith("V-100"));
        assertTrue(server.pushRegistrations.get("V-100").getString("token").length() > 0);

        Phone.tap(insure, insure.getString(R.string.label_reset));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Phone.await(() -> insure.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE ? Boolean.TRUE : null, 5));
    }

    @Test
    public void plainPushOpensTheMessageScreen() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your transfer is ready");
        RuntimeEnvironment.getApplication().sendBroadcast(push.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        runStartedServices();
        Intent shown = Phone.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 5);
        assertEquals(TransferSilentActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Your transfer is ready", shown.getStringExtra("EXTRA_DATA"));
    }
}
