package com.zenvira.tellalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import app.config.AppUtils;
import app.util.Prefs;
import app.util.PurchaseStore;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transfer account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.server();
        Phone.joinWifi();
        Prefs.logout();
        App.getInstance().isServiceMode = true;
        App.getInstance().transferActive = false;
    }

    private static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_field)).setText(username);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        Phone.tap(login, login.getString(R.string.login));
        return login;
    }

    private static String error(Activity login) throws Exception {
        TextView error = login.findViewById(R.id.error_text);
        return Phone.await(() -> error.getText().length() > 0 ? error.getText().toString() : null, 20);
    }

    @Test
    public void emptyOrWrongLoginShowsItsError() throws Exception {
        assertEquals(App.getResText(R.string.error_signup_no_name_email), error(login("ada", "")));
        assertEquals(App.getResText(R.string.error_invalid_username_password), error(login("nobody", "secret")));
        assertFalse(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()));
    }

    @Test
    public void loginIsKeptAndHandedBack() throws Exception {
        server.addAccount("ada", AppUtils.md5Hex("engine"), "transfer", new JSONArray().put("Contacts"));
        LoginActivity login = login("ada", "engine");
        assertNotNull(Phone.await(() -> login.isFinishing() ? Boolean.TRUE : null, 20));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("BOOLSkipped", true));
        assertTrue(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()));
        assertEquals("ada", Prefs.getUsername());
    }

    @Test
    public void limitedLicenceShowsItsLevelsAndIsRefunded() throws Exception {
        server.addAccount("bob", AppUtils.md5Hex("pw"), "transfer", new JSONArray().put("Contacts"));
        synchronized (server.accounts) {
            server.accounts.get("bob").put("limited", true);
        }
        LoginActivity login = login("bob", "pw");
        assertNotNull(Phone.await(() -> login.isFinishing() ? Boolean.TRUE : null, 20));
        assertEquals(1, PurchaseStore.getRefundIds().size());

        ChooseNetworkActivity network = Robolectric.buildActivity(ChooseNetworkActivity.class).setup().get();
        network.findViewById(R.id.wiFiButton).performClick();
        LimitedLicenseActivity licence = Phone.next(network, LimitedLicenseActivity.class);
        assertNotNull(licence);
        licence.findViewById(R.id.settingsButton).performClick();
        android.view.Menu menu = licence.menuPopup.getMenu();
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        menu.performIdentifierAction(R.id.action_share, 0);
        assertNotNull(Phone.await(() -> PurchaseStore.getRefundIds().isEmpty() ? Boolean.TRUE : null, 20));
        assertTrue(server.purchases.isEmpty());
    }

    @Test
    public void consumedPromoCodeOpensTheReceiver() throws Exception {
        synchronized (server.promoCodes) {
            server.promoCodes.put("PROMO7", new JSONObject().put("iap_id", "iap7").put("consumed", "true").put("user_login_id", "77"));
        }
        LoginActivity login = login("", "PROMO7");
        Intent target = Phone.await(() -> shadowOf(login).getNextStartedActivity(), 20);
        assertEquals(TargetActivity.class.getName(), target.getComponent().getClassName());
        assertFalse(target.getBooleanExtra("EXTRA_AS_TRIAL_BOOL", true));
        assertTrue(Prefs.isLoggedInWithType(Prefs.UserType.TRANSFER.getValue()));
    }

    @Test
    public void skippedLoginGoesToPurchaseThenTrial() throws Exception {
        ChooseNetworkActivity network = Robolectric.buildActivity(ChooseNetworkActivity.class).setup().get();
        network.findViewById(R.id.wiFiButton).performClick();
        Intent loginIntent = Phone.await(() -> shadowOf(network).getNextStartedActivity(), 5);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Phone.tap(login, login.getString(R.string.label_skip));
        shadowOf(network).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        InAppActivity purchase = Phone.next(network, InAppActivity.class);
        assertNotNull(purchase);
        // Below the title bar, the screen's buttons lie inside the window.
        assertTrue(Phone.insideWindow(purchase, R.id.btnBuy));

        // Buy goes to the purchase, through a login that can't be skipped.
        purchase.findViewById(R.id.btnBuy).performClick();
        Intent buy = shadowOf(purchase).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), buy.getComponent().getClassName());
        assertFalse(buy.getBooleanExtra("BOOLCanSkip", true));

        Phone.tap(purchase, purchase.getString(R.string.btn_trial_version));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent target = Phone.await(() -> shadowOf(purchase).getNextStartedActivity(), 5);
        assertEquals(TargetActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("EXTRA_AS_TRIAL_BOOL", false));
    }
}
