package com.zenvira.tellalix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.tellalix.Phone;
import com.zenvira.tellalix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import app.util.CloudSession;
import app.util.DevicePrefs;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.server();
        Phone.joinWifi();
        CloudSession.clearLogin();
        DevicePrefs.clearAll();
    }

    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) throws Exception {
        return Phone.await(() -> Phone.next(from, type), 20);
    }

    static CloudLoginActivity logIn(CloudLoginSignupActivity choice, String email, String password) throws Exception {
        choice.findViewById(R.id.loginBtn).performClick();
        CloudLoginActivity login = open(choice, CloudLoginActivity.class);
        ((EditText) login.findViewById(R.id.emailEt)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        Phone.tap(login, login.getString(R.string.login));
        return login;
    }

    /** Logs in to the employee account and protects this phone with the activation code. */
    static CloudBackupRestoreActivity protectByCode(String email, String password, String code) throws Exception {
        CloudLoginSignupActivity choice = Robolectric.buildActivity(CloudLoginSignupActivity.class).setup().get();
        CloudProtectDeviceActivity protect = open(logIn(choice, email, password), CloudProtectDeviceActivity.class);
        ((EditText) protect.findViewById(R.id.edit_code)).setText(code);
        protect.findViewById(R.id.button_activate).performClick();
        return open(protect, CloudBackupRestoreActivity.class);
    }

    @Test
    public void signUpThenLogInLeadsToProtection() throws Exception {
        CloudBackupRestoreActivity hub = Robolectric.buildActivity(CloudBackupRestoreActivity.class).setup().get();
        CloudLoginSignupActivity choice = open(hub, CloudLoginSignupActivity.class);
        choice.findViewById(R.id.signupBtn).performClick();
        CloudSignupActivity signup = open(choice, CloudSignupActivity.class);
        ((EditText) signup.findViewById(R.id.emailEditText)).setText("ada@example.org");
        ((EditText) signup.findViewById(R.id.usernameEditText)).setText("adalove");
        ((EditText) signup.findViewById(R.id.passwordEditText)).setText("engine1");
        signup.findViewById(R.id.createAccButton).performClick();
        assertNotNull(Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog(), 20));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(server.cloudAccounts.containsKey("ada@example.org"));

        CloudLoginActivity wrong = logIn(choice, "ada@example.org", "nope");
        TextView status = wrong.findViewById(R.id.status_text);
        assertEquals("Wrong e-mail or password", Phone.await(() -> status.getText().length() > 0 ? status.getText().toString() : null, 20));

        CloudLoginActivity login = logIn(choice, "ada@example.org", "engine1");
        assertNotNull(open(login, CloudProtectDeviceActivity.class));
        assertEquals(server.cloudAccounts.get("ada@example.org").getString("token"), CloudSession.getUserToken());
    }

    @Test
    public void employeeProtectsWithCodeThenHubOpensBackup() throws Exception {
        server.addCloudAccount("staff@example.org", "secret", "employee");
        server.activationCodes.add("ACT-42");
        CloudLoginSignupActivity choice = Robolectric.buildActivity(CloudLoginSignupActivity.class).setup().get();
        CloudProtectDeviceActivity protect = open(logIn(choice, "staff@example.org", "secret"), CloudProtectDeviceActivity.class);
        ((EditText) protect.findViewById(R.id.edit_code)).setText("ACT-41");
        protect.findViewById(R.id.button_activate).performClick();
        TextView error = protect.findViewById(R.id.label_code_error);
        assertEquals("The activation code is not valid", Phone.await(() -> error.getText().length() > 0 ? error.getText().toString() : null, 20));

        ((EditText) protect.findViewById(R.id.edit_code)).setText("ACT-42");
        protect.findViewById(R.id.button_activate).performClick();
        CloudBackupRestoreActivity hub = open(protect, CloudBackupRestoreActivity.class);
        assertTrue(DevicePrefs.isProtected());
        Phone.tap(hub, hub.getString(R.string.label_backup));
        assertNotNull(open(hub, CloudBackupActivity.class));

        // Logged in again, a lapsed subscription goes to reactivation, which offers its package again.
        logIn(choice, "staff@example.org", "secret");
        assertNotNull(Phone.await(() -> DevicePrefs.getSubscription().packageId > 0 ? Boolean.TRUE : null, 20));
        DevicePrefs.setActiveState(1);
        Phone.tap(hub, hub.getString(R.string.label_backup));
        CloudSubscriptionReactivate reactivate = open(hub, CloudSubscriptionReactivate.class);
        assertEquals("y50", Phone.await(() -> reactivate.packageDetail, 20).id);
    }

    @Test
    public void devicesAreListedPickedAndDeletedThenTheAccountIsDeleted() throws Exception {
        server.addCloudAccount("owner@example.org", "secret", "employee");
        server.activationCodes.add("ACT-7");
        assertNotNull(protectByCode("owner@example.org", "secret", "ACT-7"));

        CloudDeviceActivity devices = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        android.widget.ListView list = devices.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.checkboxChoice).performClick();
        Phone.tap(devices, devices.getString(R.string.label_select));
        assertNotNull(open(devices, CloudRestoreActivity.class));
        assertEquals(DevicePrefs.getDeviceToken(), DevicePrefs.getRestoreDeviceId());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Phone.tap(devices, devices.getString(R.string.label_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Phone.await(() -> list.getAdapter().getCount() == 0 ? Boolean.TRUE : null, 20));
        assertEquals(0, server.cloudAccounts.get("owner@example.org").getJSONArray("subscriptions").length());

        CloudAccountUpdate account = Robolectric.buildActivity(CloudAccountUpdate.class).setup().get();
        Phone.tap(account, account.getString(R.string.label_delete_account));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Phone.await(() -> CloudSession.getUserToken().isEmpty() ? Boolean.TRUE : null, 20));
        assertTrue(!server.cloudAccounts.containsKey("owner@example.org"));
    }

    /** The plan that the payment page was last asked for. */
    static String planAsked(android.webkit.WebView web) {
        return android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("plan_id");
    }

    @Test
    public void paymentIsRefusedUnlessTheServiceTakesIt() throws Exception {
        server.addCloudAccount("buyer@example.org", "secret", "in-app");
        CloudLoginSignupActivity choice = Robolectric.buildActivity(CloudLoginSignupActivity.class).setup().get();
        CloudProtectDeviceActivity protect = open(logIn(choice, "buyer@example.org", "secret"), CloudProtectDeviceActivity.class);
        assertNotNull(Phone.await(() -> protect.findViewById(R.id.button_purchase).isShown() ? Boolean.TRUE : null, 20));
        android.webkit.WebView web = protect.findViewById(R.id.web_view);

        protect.findViewById(R.id.button_purchase).performClick();
        assertTrue(planAsked(web).startsWith("m"));
        assertTrue(Browser.follow(web).contains("declined"));
        assertTrue(!DevicePrefs.isProtected());

        // The yearly period shows and asks for the yearly plan.
        ((android.widget.RadioGroup) protect.findViewById(R.id.period_group)).check(R.id.radio_yearly);
        String price = ((TextView) protect.findViewById(R.id.label_price)).getText().toString();
        assertTrue(price, price.endsWith(protect.getString(R.string.per_year)));
        server.paymentsAccepted = true;
        protect.findViewById(R.id.button_purchase).performClick();
        String plan = planAsked(web);
        assertTrue(plan, plan.startsWith("y"));
        Browser.follow(web);
        assertNotNull(Phone.await(() -> DevicePrefs.isProtected() ? Boolean.TRUE : null, 5));
        server.paymentsAccepted = false;

        // Logged in again, the account screen shows the plan bought, and reactivation offers it.
        logIn(choice, "buyer@example.org", "secret");
        assertNotNull(Phone.await(() -> app.util.SubscriptionStore.getSubscriptions().length() > 0 ? Boolean.TRUE : null, 20));
        CloudAccountUpdate account = Robolectric.buildActivity(CloudAccountUpdate.class).setup().get();
        android.widget.ListView list = account.findViewById(R.id.accountList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        String details = ((TextView) account.findViewById(R.id.accountDetails)).getText().toString();
        assertTrue(details, details.contains(plan) && details.contains(price.substring(1, price.indexOf(' '))));
        CloudSubscriptionReactivate reactivate = Robolectric.buildActivity(CloudSubscriptionReactivate.class).setup().get();
        assertEquals(plan, Phone.await(() -> reactivate.packageDetail, 20).id);
    }

    @Test
    public void upgradeAsksForThePlanOfEachPeriod() throws Exception {
        CloudSubscriptionUpgarde upgrade = Robolectric.buildActivity(CloudSubscriptionUpgarde.class).setup().get();
        upgrade.findViewById(R.id.retry_action_button).performClick();
        CloudSubscriptionUpgarde.PlanDialog plans = Phone.await(() -> upgrade.planDialog, 20);
        plans.buyButton.performClick();
        assertTrue(planAsked(upgrade.paymentWebView).startsWith("m"));

        plans.billingPeriodGroup.check(R.id.yearly_period_radio);
        assertTrue(plans.priceText.getText().toString().endsWith(upgrade.getString(R.string.per_year)));
        plans.buyButton.performClick();
        assertTrue(planAsked(upgrade.paymentWebView).startsWith("y"));
    }

    /** Plays the web view's part: loads the page the app asked for, then follows its link. */
    static class Browser {
        static String follow(android.webkit.WebView web) throws Exception {
            String url = shadowOf(web).getLastLoadedUrl();
            String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageFinished(web, url);
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(page);
            if (link.find()) {
                client.onPageStarted(web, link.group(1), null);
            }
            Phone.await(() -> null, 1);
            return page;
        }
    }
}
