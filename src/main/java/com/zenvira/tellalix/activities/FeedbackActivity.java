/*
 * Collects a user's email and message, checks the email, and posts them with device, app-version
 * and optional stored details to a logging endpoint through ApiRequest; the reply comes back in
 * onRequestFinished, which parses JSON and shows a dialog. Alongside this, initAds either loads a
 * native ad at once or waits for an initialization broadcast, and the NativeAdCallback methods
 * then fill or hide adContainer. The feedbackTask field holds the request in flight; its callback
 * is cleared whenever it is replaced, finished or the activity is destroyed, so a stale reply
 * never reaches this screen. A progress dialog is shown before sending and dismissed on reply or
 * destroy.
 */
package com.zenvira.tellalix.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.transfer.ReportLogger;
import app.ui.BaseMenuActivity;
import app.util.AdContainerHelper;
import app.util.ApiRequest;
import app.util.DeviceInfo;
import app.util.DialogUtils2;
import app.util.FontUtils;
import ads.mediation.AdManager;
import ads.mediation.InitStatusBroadcaster;
import ads.mediation.NativeAdCallback;

import org.json.JSONObject;

public class FeedbackActivity extends BaseMenuActivity implements View.OnClickListener, ApiRequest.ApiCallback, NativeAdCallback {
    /**
     * Bound in initViews, which onCreate runs before any click can reach onClick.
     */
    public EditText messageInput, emailInput;
    public ApiRequest feedbackTask;
    // ui elements
    public ProgressDialog progressDialog;
    public CheckBox detailsCheckBox;

    public AppCompatButton submitButton;
    /**
     * Stays "NA" unless the launching intent carries a "source" extra; it is written into the
     * feedback scenario text.
     */
    public String source = "NA";
    //ads
    public LinearLayout adContainer;

    //ads
    public final void enableAdFlag() {
        // Sets needsRefresh on the shared App instance; initAds does this each time the ad manager
        // reports itself available.
        App.getInstance().needsRefresh = true;
    }


    /****************************** initializing ads *************************/

    public InitStatusBroadcaster receiverHelper;
    /**
     * Acts only on intents InitStatusBroadcaster recognizes as init results; a failure re-triggers
     * initialization, and because only loadAd unregisters the receiver, the next result broadcast
     * still arrives here.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            logAdRequest("onReceive");

            if (intent != null && InitStatusBroadcaster.isInitAction(intent.getAction())) {
                // A missing extra defaults to false and so counts as a failed initialization.
                boolean success = intent.getBooleanExtra("initialize-status", false);
                if (success)
                    loadAd();
                else {
                    // init failed. retry
                    AdManager.getInstance().initialize(FeedbackActivity.this);
                }
            }
        }
    };

    public final void loadAd() {

        // Unregisters first so a later init broadcast cannot call loadAd a second time; onDestroy
        // relies on the null to skip its own unregister.
        if (this.receiverHelper != null) {
            this.receiverHelper.unregister(statusReceiver);
            this.receiverHelper = null;
        }
        // Passes this activity as the callback, so besides any view returned now, a native ad may
        // later arrive through onNativeLoaded.
        ViewGroup bannerView = AdManager.getInstance().loadNativeBanner(this, getScreenLabel(), this);
        if (bannerView != null) {

            attachAdView(bannerView);
        }
    }


    public final void initAds() {
        // When the manager is unavailable nothing is requested and the container stays as the
        // layout defines it.
        if (AdManager.getInstance().isAvailable()) {
            AdContainerHelper.clearContainer(adContainer);
            enableAdFlag();
            if (AdManager.getInstance().isReady()) {

                loadAd();
            } else if (AdManager.getInstance().isLoading()) {
                // If the manager is neither ready nor loading, no ad is requested and no receiver
                // is registered.
                this.receiverHelper = new InitStatusBroadcaster(this.statusReceiver);

            }
        }
    }

    public final void attachAdView(final ViewGroup bannerView) {

        AdContainerHelper.attachAdView(this.adContainer, bannerView, getScreenLabel());

    }

    //==============Load Natives================//


    public final void showNativeAd(UnifiedNativeAd nativeAd) {


        // Inflated without a parent; attachAdView places it into adContainer.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);


        // set view elements from native ad into layout

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setBodyView(adView.findViewById(R.id.ad_body));

        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        // populate view
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body uses INVISIBLE so its space is kept, while a missing icon below uses GONE
        // and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);

        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);


        } else {

            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);

        }


        // set native object to the view
        adView.setNativeAd(nativeAd);


        attachAdView(adView);

    }

    @Override
    public void onNativeLoaded(Object result) {
        // Results of any other type than UnifiedNativeAd are ignored.
        if (result == null) {
            return;
        }

        if (result instanceof UnifiedNativeAd) {

            UnifiedNativeAd nativeAd = (UnifiedNativeAd) result;
            showNativeAd(nativeAd);
        }
    }

    @Override
    public void onNativeFailed() {
        Log.v("NativeAdLoader", "onAdDestroy");
        if (this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeError(String errorMessage, int errorCode) {
        // On a native error, falls back to whatever banner view the manager can supply for this
        // screen label.
        ViewGroup bannerView = AdManager.getInstance().getBannerView(this, getScreenLabel());
        if (bannerView != null) {
            attachAdView(bannerView);
        }
    }

    /***************************** initializing ads ********************/

    // remove focus
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tapping outside the focused EditText clears its focus and hides the keyboard; the event
        // still goes to super, so the tapped view handles it normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, matching the global visible rect they are
                // tested against.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Submit Feedback
    @Override
    public void onClick(View v) {

        if (v == submitButton) {
            // Disabled to block double submission; each early return and onRequestFinished enable
            // it again.
            submitButton.setEnabled(false);
            String email = this.emailInput.getText().toString();

            if (email.trim().length() == 0) {
                DialogUtils2.showDialogFromResources(this, R.string.dialog_title_alert, R.string.error_body_no_email, true);
                submitButton.setEnabled(true);
                return;
            }


            // Reuses the email check from CloudSignupActivity.
            if (false == CloudSignupActivity.isValidEmail(email)) {
                DialogUtils2.showDialogFromResources(this, R.string.dialog_title_alert, R.string.invalid_email_body, true);
                submitButton.setEnabled(true);
                return;
            }


            showProgress(getString(R.string.please_wait));

            // Clearing the old request's callback means its reply, if it comes, is ignored here.
            if (this.feedbackTask != null) {
                this.feedbackTask.callback = null;
                this.feedbackTask = null;
            }

            this.feedbackTask = new ApiRequest(TransferConfig.errorLogsUrl);
            this.feedbackTask.addParam("tag", "FEEDBACK");

            // For message "hi" and source "HomeActivity" the scenario becomes "User Wrote :
            // hi<br/>Source : HomeActivity<br/>App Version : " plus the version name and the code
            // in parentheses.
            StringBuilder sb = new StringBuilder();

            String userText = this.messageInput.getText().toString();

            if (false == TextUtils.isEmpty(userText)) {
                sb.append("User Wrote : ").append(userText);
            } else {
                sb.append("User Wrote : NA");
            }

            StringBuilder sb2 = sb.append("<br/>Source : ").append(this.source)
                    .append("<br/>App Version : ").append(AppUtils.getAppVersionName() + " (" + AppUtils.getAppVersionCodeString() + ")");
            this.feedbackTask.addParam("scenario", sb2.toString());
            this.feedbackTask.addParam("email", email);

            Log.v("FEEDBACK", "data = " + App.getInstance().permissionStore.getContent());


            // Stored details are sent only when the box is ticked, and initViews shows the box
            // only when the store has content.
            if (this.detailsCheckBox.isChecked()) {
                this.feedbackTask.addParam("details", App.getInstance().permissionStore.getContent());
            }
            this.feedbackTask.addParam("appidentifier", "" + this.getString(R.string.app_identifier));
            this.feedbackTask.addParam("os", DeviceInfo.getOsName(false));
            this.feedbackTask.addParam("model", DeviceInfo.getDeviceModel());
            this.feedbackTask.addParam("osversion", DeviceInfo.getOsVersion());
            this.feedbackTask.addParam("id", AppUtils.getAppKey(App.getInstance().isServiceMode));
            this.feedbackTask.addParam("session", ReportLogger.getInstance().lastTransferId);
            // The callback is set just before execute so the reply is delivered to this activity.
            this.feedbackTask.callback = this;
            this.feedbackTask.execute();
        }
    }

    // init activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setTitle2(getString(R.string.feedback_title));
        setSubtitle(App.currentLabel);

        setupBackButton();
        // initViews must run before initAds, which uses adContainer.
        initViews();
        initAds();
    }

    @Override
    public void onDestroy() {
        dismissProgress();


        // Cancels and detaches the request so a late reply cannot touch views of a destroyed
        // activity.
        if (this.feedbackTask != null) {
            this.feedbackTask.cancel();
            this.feedbackTask.callback = null;
            this.feedbackTask = null;
        }

        if (this.receiverHelper != null) {
            this.receiverHelper.unregister(statusReceiver);
            this.receiverHelper = null;
        }

        // Releases ad resources under the same label used to load them.
        AdManager.getInstance().releaseAd(getScreenLabel());

        super.onDestroy();
    }

    @Override
    public void showProgress(String msg) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The last argument makes the dialog non-cancelable, so only dismissProgress closes it.
        this.progressDialog = ProgressDialog.show(this, "", msg, false, false);
    }

    public final void initViews() {
        messageInput = (EditText) findViewById(R.id.messageInput);
        emailInput = (EditText) findViewById(R.id.emailInput);
        detailsCheckBox = (CheckBox) findViewById(R.id.detailsCheckBox);
        submitButton = (AppCompatButton) findViewById(R.id.submitButton);
        adContainer = (LinearLayout) findViewById(R.id.adContainer);


        submitButton.setOnClickListener(this);

        if (this.getIntent() != null && this.getIntent().hasExtra("source")) {
            this.source = this.getIntent().getStringExtra("source");

        }
        // The details box shows only when the shared permission store exists and holds content.
        if (App.getInstance().permissionStore != null && App.getInstance().permissionStore.hasContent()) {
            detailsCheckBox.setVisibility(View.VISIBLE);
        } else {

            detailsCheckBox.setVisibility(View.GONE);
        }
        FontUtils.applyFontToCheckBox(detailsCheckBox, 4);
    }

    public final void logAdRequest(String message) {

        Log.v("adRequestTag", "" + message);
    }

    @Override
    public String getSourceName() {
        return "FeedbackActivity";
    }

    public final String getScreenLabel() {
        return "Feedback Screen";
    }

    @Override
    public void onRequestFinished(ApiRequest response) {

        dismissProgress();


        // Re-enabled whatever the outcome, so the user can send again.
        this.submitButton.setEnabled(true);

        if (this.feedbackTask != null) {
            this.feedbackTask.callback = null;
            this.feedbackTask = null;
        }

        // On a transport error a dialog appears only when an Error object is present.
        if (response.hasError) {
            Error error = response.error;
            if (error != null) {
                error.getMessage();
                DialogUtils2.showDialogFromResources(this, R.string.dialog_title_alert, R.string.contact_service, true);
            }
        } else {
            // Body starts as the generic error text, is replaced by the server's "des", and on
            // success "1" by the submitted message; invalid JSON or a missing key throws and ends
            // in the contact-service dialog instead.
            String title = this.getString(R.string.an_error_occurred);
            String body = title;
            boolean errorOccured = true;

            try {

                JSONObject jsonResponse = new JSONObject(response.response);
                String status = jsonResponse.getString("success");
                body = jsonResponse.getString("des");

                if (status.equalsIgnoreCase("1")) {
                    // Success resets the form, hides the details box and rotates the store, so the
                    // same details are not offered again.
                    this.detailsCheckBox.setVisibility(View.GONE);
                    this.detailsCheckBox.setChecked(false);
                    this.emailInput.setText("");
                    this.messageInput.setText("");
                    body = getString(R.string.feedback_submitted);
                    App.getInstance().permissionStore.rotate();
                    errorOccured = false;
                }

            } catch (Exception e) {

                DialogUtils2.showDialogFromResources(this, R.string.dialog_title_alert, R.string.contact_service, true);
                return;
            }

            // errorOccured is false only on success.
            DialogUtils2.showOkDialog(FeedbackActivity.this, getString(R.string.app_alert), body, errorOccured);

        }
    }
}
