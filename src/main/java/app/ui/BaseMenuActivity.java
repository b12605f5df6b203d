/*
 * Provides a base activity for screens with a title bar, a popup settings menu, progress dialogs
 * and server calls for refunds and subscription sync. The popup menu is built on the first
 * settings tap from the public flags. It uses either a default click handler or a listener a
 * subclass supplies, so those flags must be set before that tap. Refund and sync requests show a
 * progress dialog, send an ApiRequest and dismiss the dialog in their callbacks before showing
 * results. Lifecycle callbacks track whether the activity is started and drop any progress dialog
 * on stop. A login started here routes onward and closes this screen when it returns OK.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.activities.CloudSettingsActivity;
import com.zenvira.tellalix.activities.FeedbackActivity;
import com.zenvira.tellalix.activities.LoginActivity;
import com.zenvira.tellalix.activities.TypeSelectionActivity;
import com.zenvira.tellalix.R;

import app.config.Endpoints;
import app.config.TransferConfig;
import app.util.ApiRequest;
import app.util.AsyncTasks;
import app.util.CloudSession;
import app.util.DeviceInfo;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.PurchaseStore;
import app.util.Prefs;
import app.util.SubscriptionStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMenuActivity extends AppCompatActivity {

    public TextView messageView;
    public ImageButton menuButton;
    public AppCompatImageView iconView;
    /**
     * True between onStart and onStop; read through isStarted().
     */
    public boolean isStarted;
    public AppCompatTextView titleView;
    /**
     * The single tracked progress dialog: showProgress replaces it, and dismissProgress dismisses
     * it and sets it back to null.
     */
    public ProgressDialog progressDialog;
    public AppCompatImageButton backButton;
    public AppCompatImageView infoIcon;

    /**
     * When set, the back button calls it instead of finishing the activity.
     */
    public BackListener backListener;

    /**
     * Flags that decide which optional items the settings menu shows.
     */
    public boolean showLoginItem = false;
    /**
     * The share item needs this flag and a stored transfer restriction code above zero; tapping it
     * in the default menu starts the refund request.
     */
    public boolean transferEnabled = false;
    public PopupMenu menuPopup;
    public boolean showSettingsItem = false;
    /**
     * If non-null when the menu is first built, it replaces the default click handling entirely,
     * so the feedback, refund, cloud settings and login items act only as this listener decides.
     */
    public PopupMenu.OnMenuItemClickListener menuItemListener;

    /**
     * Returns the screen name for this activity. Will be used for 'Send Feedback' option in the menu.
     * @return The screen name for this activity.
     */
    public abstract String getSourceName();

    public interface BackListener{

        void onBack();

    }

    /**
     * Builds the popup on the settings button and hides the share, settings and cloud-settings
     * items, then shows each again only when its condition holds. With no settings button in the
     * layout it does nothing and menuPopup stays null.
     */
    public final void setupDefaultMenu(){
        menuButton = (ImageButton) findViewById(R.id.settingsButton);
        if(menuButton != null) {
            menuPopup = new PopupMenu(this, menuButton);
            menuPopup.inflate(R.menu.main);
            menuPopup.getMenu().findItem(R.id.action_share).setVisible(false);
            menuPopup.getMenu().findItem(R.id.settings).setVisible(false);
            menuPopup.getMenu().findItem(R.id.action_cloud_settings).setVisible(false);

            if(showLoginItem)
                menuPopup.getMenu().findItem(R.id.action_login).setVisible(true);
            if(transferEnabled && Prefs.getRestrictionCode(Prefs.UserType.TRANSFER.getValue()) > 0)
                menuPopup.getMenu().findItem(R.id.action_share).setVisible(true);
            // Cloud settings appears while a cloud link is either active or pending.
            if(DevicePrefs.isCloudLinked() || DevicePrefs.isCloudPending())
                menuPopup.getMenu().findItem(R.id.action_cloud_settings).setVisible(true);
             if(showSettingsItem)
                 menuPopup.getMenu().findItem(R.id.settings).setVisible(true);
            menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every click is reported as handled, including ids with no case here.
                    switch (item.getItemId()) {
                        case R.id.action_feedback:
                            Intent feedbackIntent = new Intent(App.getContext(), FeedbackActivity.class);
                            // The source name tells the feedback screen which screen the user came
                            // from.
                            feedbackIntent.putExtra("source", getSourceName());
                            startActivity(feedbackIntent);
                            break;

                        case R.id.action_share:
                            startRefund();
                            break;

                        case R.id.action_cloud_settings:
                            // Skips the launch when this activity already is the cloud settings
                            // screen, so no second copy is stacked.
                            if (!(BaseMenuActivity.this instanceof CloudSettingsActivity))
                                startActivity(new Intent(BaseMenuActivity.this, CloudSettingsActivity.class));
                            break;

                        case R.id.action_login:
                            startLogin();
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Applies the same visibility rules as setupDefaultMenu, but the settings item is not hidden
     * first. Unless showSettingsItem is true, its visibility comes from the menu resource. All
     * clicks go to the given listener.
     */
    public final void setupMenu(PopupMenu.OnMenuItemClickListener listener){
        menuButton = (ImageButton) findViewById(R.id.settingsButton);
        if(menuButton != null){
            menuPopup = new PopupMenu(this, menuButton);
            menuPopup.inflate(R.menu.main);
            menuPopup.getMenu().findItem(R.id.action_share).setVisible(false);
            menuPopup.getMenu().findItem(R.id.action_cloud_settings).setVisible(false);
            if(showLoginItem)
                menuPopup.getMenu().findItem(R.id.action_login).setVisible(true);
            if(transferEnabled && Prefs.getRestrictionCode(Prefs.UserType.TRANSFER.getValue()) > 0)
                menuPopup.getMenu().findItem(R.id.action_share).setVisible(true);
            if(DevicePrefs.isCloudLinked() || DevicePrefs.isCloudPending())
                menuPopup.getMenu().findItem(R.id.action_cloud_settings).setVisible(true);
            if(showSettingsItem){
                menuPopup.getMenu().findItem(R.id.settings).setVisible(true);
            }
            menuPopup.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Request code 1 is the one onActivityResult checks to route onward after a successful login.
     */
    public final void startLogin(){
        Intent loginIntent = new Intent(BaseMenuActivity.this, LoginActivity.class);
        startActivityForResult(loginIntent, 1);
    }

    /**
     * Uses the transfer restriction code as the number of refunds to claim; zero or less shows a
     * message and sends no request.
     */
    public final void startRefund(){

        int refundCount = Prefs.getRestrictionCode(Prefs.UserType.TRANSFER.getValue());
        if(refundCount <= 0){
            DialogUtils.showMessageDialog(this, getString(R.string.transfer_history), getString(R.string.no_refund_message));
            return;
        }

        // The progress dialog stays up until the callback dismisses it, on error and on success
        // alike.
        showWaitDialog();
        ApiRequest request = new ApiRequest(TransferConfig.authRefundUrl,  new ApiRequest.ApiCallback() {
            @Override
            public void onRequestFinished(ApiRequest apiRequest) {

                dismissProgress();

                // Transport errors show the message of the request's exception.
                if(apiRequest.hasError){
                    String err = apiRequest.error.getMessage();
                    DialogUtils.showMessageDialog(BaseMenuActivity.this, getString(R.string.error), err);
                }
                else {
                    try {
                        JSONObject obj = new JSONObject(apiRequest.response);
                        String success = obj.getString("success");
                        // Any success value other than the string 1 is a refusal, and an empty
                        // description falls back to a stock message.
                        if (!success.equals("1")) {

                            String msg = obj.getString("description");
                            if (msg.length() == 0)
                                msg = getString(R.string.no_refund_msg);

                            DialogUtils.showMessageDialog(BaseMenuActivity.this, getString(R.string.error), msg);
                        }
                        else {
                            // refunded_count arrives as a string and is parsed. The count and the
                            // returned ids go to PurchaseStore, and the count fills the completion
                            // message; for example, 2 refunds gives the message formatted with 2.
                            int refundedCount = Integer.parseInt(obj.getString("refunded_count"));
                            ArrayList<String> refundIds = new ArrayList<>();
                            JSONArray ids = obj.getJSONArray("refund_ids");
                            if(ids != null)
                                for(int i=0; i < ids.length(); i++)
                                    refundIds.add(ids.getString(i));
                            PurchaseStore.processRefund(refundedCount, refundIds);

                            String msg = App.getContext().getString(R.string.completed_refund_message, refundedCount);
                            DialogUtils.showMessageDialog(BaseMenuActivity.this,
                                    getString(R.string.error), msg);
                        }
                    } catch (Exception e) {
                        // A missing key or a malformed number lands here and only prints a stack
                        // trace, so the user sees no dialog.
                        e.printStackTrace();
                    }
                }
            }
        });

        // The request carries the count, the refund ids PurchaseStore already holds, and the
        // device identity fields below.
        request.addParam("refund_count", refundCount+"");
        request.addParam("refund_ids", JsonUtils.listToJsonArray(PurchaseStore.getRefundIds()));

        request.addParam("imei", DeviceInfo.getImei());
        request.addParam("os", DeviceInfo.getOsName(false));
        request.addParam("model", DeviceInfo.getDeviceModel());

            request.execute();

    }

    /**
     * Looks the title view up on every call, so the layout holding textView5 must already be set.
     */
    public String getTitleText(){
        titleView = (AppCompatTextView) findViewById(R.id.textView5);
        return titleView.getText().toString();
    }

    public void hideBanner(){
        ConstraintLayout adContainer = (ConstraintLayout) findViewById(R.id.banner_wrapper);
        adContainer.setVisibility(View.GONE);
    }

    public void dismissProgress(){
        // Skipped while the activity is finishing; otherwise dismisses the dialog and clears the
        // field so the next showProgress starts fresh.
        if (isFinishing())
            return;
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideMenuButton(){
        menuButton = (ImageButton) findViewById(R.id.settingsButton);
        menuButton.setVisibility(View.GONE);
    }

    public boolean isStarted(){
        return isStarted;
    }

    /**
     * OK retries restorePurchases and the second button finishes the activity. Because restore
     * errors call this method again, the user can keep retrying until the sync succeeds or they
     * close the screen.
     */
    public final void showErrorDialog(String message) {
        DialogUtils.showMessageDialogTwoButtons(this, "", message,
                getString(R.string.ok), getString(R.string.drawer_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restorePurchases();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * A non-empty subtitle goes into textView7, which is made visible if it was gone. Null or
     * empty instead hides the icon view and leaves the text unchanged.
     */
    public void setSubtitle(String subtitle){
        if(subtitle != null && !TextUtils.isEmpty(subtitle)) {
            messageView = (TextView) findViewById(R.id.textView7);
            messageView.setText(subtitle);

            if (messageView.getVisibility() == View.GONE)
                messageView.setVisibility(View.VISIBLE);
        }
        else {
            iconView = (AppCompatImageView) findViewById(R.id.iconView);
            iconView.setVisibility(View.GONE);
        }
    }

    public void setTitleRes(int titleId){
        titleView = (AppCompatTextView) findViewById(R.id.textView5);
        titleView.setText(titleId);
    }

    public void setTitle2(String title) {
        titleView = (AppCompatTextView) findViewById(R.id.textView5);
        titleView.setText(title);
    }

    public void initLayout() {
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ad_view_container);
    }

    /**
     * Looks the info icon up only on first use and keeps it in the field.
     */
    public void showInfoIcon(){
        if (infoIcon == null)
            infoIcon = (AppCompatImageView) findViewById(R.id.imageView5);
        infoIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the back button up once, shows it and sends its taps through onBackClicked.
     */
    public void setupBackButton(){
        if(backButton == null)
            backButton = (AppCompatImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
    }

    public void showWaitDialog(){
        showProgress(getString(R.string.please_wait) +"-> 405");
    }

    /**
     * Only the login request (code 1) with RESULT_OK is handled. The skip flag, purchase id and
     * promo code extras go to TypeSelectionActivity's routing, and then this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            TypeSelectionActivity.routeToNextScreen(this,
                    data.getBooleanExtra("BOOLSkipped", false),
                    data.getStringExtra("IAP_ID"),
                    data.getStringExtra("PromoCode"),
                    App.getInstance().typeSelectionActivity);
            finish();
        }
    }

    public void onBackClicked(View v){
        if(backListener != null)
            backListener.onBack();
        else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * The first tap builds the popup, with menuItemListener if it is set and the default handler
     * otherwise. Later taps reuse that popup, so changing the flags afterwards has no effect.
     */
    public void onSettingsClicked(View v) {
        if(menuPopup == null){
            if(menuItemListener == null)
                setupDefaultMenu();
            else
                setupMenu(menuItemListener);
        }
        menuPopup.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        // Dismissing here keeps a progress dialog from outliving the visible activity.
        super.onStop();
        isStarted = false;
        dismissProgress();
    }



    /**
     * Dismisses any current dialog first, so only one is tracked; the new dialog can't be
     * cancelled by the user.
     */
    public void showProgress(String message){
        dismissProgress();
        progressDialog = ProgressDialog.show(this, "", message, false, false);
    }

    /**
     * Does not dismiss an earlier dialog first. When canCancel is true, back cancels the dialog
     * and closes the activity; outside taps never cancel it.
     */
    public void showCancelableProgress(String msg, boolean canCancel){
        if(!isFinishing()) {
            progressDialog = ProgressDialog.show(this, "", msg, false, canCancel);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    public void showWaitDialogWithMessage(){
        String waitBillingMsg = getString(R.string.please_wait) + ", " + getString(R.string.process_payments);
        showProgress(waitBillingMsg);
    }

    /**
     * Sends the cloud user token to the sync endpoint. A success value of 1, in any case, stores
     * the returned user_subscriptions and clears the payment-done flag; any other value changes
     * nothing.
     */
    public void restorePurchases(){

            String msg = getString(R.string.please_wait);
            showProgress(msg);

            ApiRequest request = new ApiRequest(Endpoints.getSyncUrl());
            request.addParam("user_token", CloudSession.getUserToken());
            request.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onRequestFinished(ApiRequest apiRequest) {

                    dismissProgress();

                    // Any request error shows the login failure text in the retry dialog from
                    // showErrorDialog.
                    if(apiRequest.hasError){
                        String err = getString(R.string.error_login_failure);
                        showErrorDialog(err);
                    }
                    else {
                        try {
                            JSONObject obj = new JSONObject(apiRequest.response);
                            String success = obj.getString("success");
                            if (success.equalsIgnoreCase("1")) {
                                // Save info
                                SubscriptionStore.saveSubscriptions(JsonUtils.getJsonArray(obj, "user_subscriptions"));
                                DevicePrefs.setPaymentDone(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Runs through the AsyncTasks helper, while startRefund calls execute on its request
            // directly.
            AsyncTasks.execute(request);
    }



}
