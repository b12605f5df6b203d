/*
 * Lets the user pick a cloud storage plan and pay for it in an embedded web page. loadPlans posts
 * the token, free external storage and platform to the storage-calculation endpoint and parses
 * recommended and custom plans for monthly and yearly billing. It then opens PlanDialog, whose
 * radio groups and spinner keep the shared fields monthly, selectedIndex and selectedPlan in step.
 * The buy button calls onBuy, which runs PurchaseWebFlow in paymentWebView and swaps mainLayout
 * for purchaseLayout once the page loads. A successful payment stores the returned device token
 * and flags, then moves on to CloudBackupActivity.
 */
package com.zenvira.tellalix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.Endpoints;
import app.model.DeviceSubscription;
import app.model.DownloadCallback;
import app.model.PricingPlan;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.AsyncTasks;
import app.util.CloudSession;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.FileSizeFormatter;
import app.util.JsonUtils;
import app.util.PurchaseWebFlow;
import app.util.StorageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudSubscriptionUpgarde extends BaseMenuActivity {
    /**
     * Plan that onBuy sends to the payment flow; only PlanDialog.updatePrice assigns it, so it
     * stays null until a price has been computed.
     */
    public PricingPlan selectedPlan;
    /**
     * Set only after a plan response has been fully parsed; the custom-plan radio will not show
     * the spinner while it is false.
     */
    public boolean plansLoaded;
    public WebView paymentWebView;
    /**
     * One recommended plan per billing period, used whenever the spinner position is 0.
     */
    public PricingPlan recommendedMonthlyPlan;
    public PricingPlan recommendedYearlyPlan;
    /**
     * Both lists start with a "select plan" placeholder, so spinner position 0 means the
     * recommended plan and position i above 0 is the (i-1)th custom plan from the server.
     */
    public ArrayList<PricingPlan> customMonthlyPlans;
    public ArrayList<PricingPlan> customYearlyPlans;
    public DeviceSubscription account;
    /**
     * Billing period chosen in the dialog; it decides which recommended plan and which custom list
     * apply, and it starts true, so monthly applies until the yearly radio is checked.
     */
    public boolean monthly = true;

    public PlanDialog planDialog;

    public RelativeLayout mainLayout;
    public RelativeLayout purchaseLayout;
    /**
     * Spinner position shared by the dialog listeners and updatePrice; 0 selects the recommended
     * plan.
     */
    public int selectedIndex;
    public TextView descriptionText;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_cloud_subscribe);

        customMonthlyPlans = new ArrayList<>();
        customYearlyPlans = new ArrayList<>();

        setTitleRes(R.string.cloud_storage);
        hideMenuButton();
        setupBackButton();

        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        purchaseLayout = (RelativeLayout)findViewById(R.id.purchase_layout);
        paymentWebView = (WebView)findViewById(R.id.payment_web_view);

        // Starts on the plan description; purchaseLayout is only shown once a payment page has
        // loaded.
        showMainLayout(true);

        // Back handling for the base activity's back button, matching onBackPressed: while the
        // payment page is showing, back returns to the main layout and reports the payment as
        // canceled instead of closing the screen.
        backListener = new BackListener() {
            @Override
            public void onBack() {

                if (purchaseLayout.getVisibility() == View.VISIBLE){
                    showMainLayout(true);
                    DialogUtils.showOkDialog(CloudSubscriptionUpgarde.this, "",
                            getString(R.string.payment_canceled_by_user), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
                else
                    finish();
            }
        };


        account = DevicePrefs.getSubscription();

        AppUtils.daysSince(account.startDate);

        // The plan text is followed by two size lines, one formatted from StorageUtils total bytes
        // and one from free external bytes, each separated by a blank line.
        descriptionText = (TextView)findViewById(R.id.description_text);
        String description_text1 = getString(R.string.cloud_subs_description);
        String description_text2 = getString(R.string.used_cloud_space, FileSizeFormatter.formatBytes(StorageUtils.getTotalStorageBytes()));
        String description_text3 = getString(R.string.available_cloud_space, FileSizeFormatter.formatBytes(StorageUtils.getAvailableExternalBytes()));
        descriptionText.setText(description_text1 + "\n\n" + description_text2 + "\n\n" + description_text3);
    }

    /**
     * Message dialog with a retry path: the first listener re-runs loadPlans, and the second has
     * an empty body.
     */
    private void showErrorDialog3(String description) {
        DialogUtils.showMessageDialogTwoButtons(this, "", description, getString(R.string.ok), getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loadPlans();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
    }

    /**
     * Runs from the dialog's buy button, after updatePrice has set selectedPlan. The view is
     * disabled and a wait dialog is shown while start is called; each callback dismisses the wait
     * dialog before acting.
     */
    public void onBuy(View view){
        view.setEnabled(false);
        showWaitDialog();

        PurchaseWebFlow.start(paymentWebView, 3, selectedPlan, new DownloadCallback() {
            @Override
            public void onCancel() {
                dismissProgress();
            }

            @Override
            public void onPageLoaded() {
                dismissProgress();
                // The payment page is now visible, so the main layout is swapped for
                // purchaseLayout; from here a back press counts as a cancel.
                showMainLayout(false);
            }

            @Override
            public void onSuccess(Uri uri) {
                dismissProgress();
                // The redirect's u_d_id query parameter becomes the stored device token; when the
                // parameter is absent, getQueryParameter returns null and null is passed on.
                final String success = uri.getQueryParameter("u_d_id");

                // The flags are set before the dialog appears, so they are stored whether or not
                // the dialog is confirmed.
                DevicePrefs.setProtected(true);
                DevicePrefs.setDeviceToken(success);
                DevicePrefs.setPaymentDone(true);

                DialogUtils.showCancelableOkDialog(CloudSubscriptionUpgarde.this, false, "", getString(R.string.thank_you_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming opens cloud backup and removes this screen from the
                                // back stack.
                                Intent intent = new Intent(getApplicationContext(), CloudBackupActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onError() {
                dismissProgress();

                String errorMsg = getString(R.string.oops_something_went_wrong_message);

                // Returns to the plan description so the user can start again from there.
                showMainLayout(true);
                DialogUtils.showMessageDialog(CloudSubscriptionUpgarde.this, "", errorMsg);
            }

        });

        // Re-enabled as soon as start returns, not when a callback arrives.
        view.setEnabled(true);
    }

    /**
     * This method is used to load the list of available subscription plans.
     */

    public final void loadPlans(){
        // The progress dialog stays up until the request callback runs, and every path through the
        // callback dismisses it first.
        showProgress(getString(R.string.please_wait));

        // Free external storage in bytes, sent as a decimal string; for example 5368709120 is sent
        // as "5368709120".
        final long storage = StorageUtils.getAvailableExternalBytes();

        ApiRequest r = new ApiRequest(Endpoints.getStorageCalculationsUrl());

        r.addParam("token", CloudSession.getUserToken());
        r.addParam("storage", ((Long)storage).toString());
        r.addParam("platform", AppUtils.getOsName());

        r.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onRequestFinished(final ApiRequest r) {
                dismissProgress();

                // A transport failure shows the connection message with a retry and leaves all
                // plan fields untouched.
                if (r.hasError) {
                    String errorMsg = getString(R.string.connection_error_message);
                    showErrorDialog3(errorMsg);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(r.response);

                    // Any value other than "1" (compared ignoring case) is treated as an API
                    // failure, and the response's description field is shown with a retry.
                    String success = json.getString("success");
                    if (!success.equalsIgnoreCase("1")) {
                        String description = JsonUtils.getStringOrEmpty(json, "description");
                        showErrorDialog3(description);
                        return;
                    }

                    // getJSONObject and getJSONArray throw when a key is missing, which lands in
                    // the catch below and leaves plansLoaded unchanged.
                    recommendedMonthlyPlan = PricingPlan.fromJson(json.getJSONObject("recommended_monthly"));
                    recommendedYearlyPlan = PricingPlan.fromJson(json.getJSONObject("recommended_yearly"));

                    JSONArray customMonthly = json.getJSONArray("custom_storage_monthly");
                    PricingPlan planForm = new PricingPlan();
                    planForm.name = getString(R.string.select_plan);
                    // Each list is cleared before refilling, so a retry does not add a second
                    // placeholder or duplicate the plans.
                    customMonthlyPlans.clear();
                    customMonthlyPlans.add(planForm);

                    for (int i = 0; i < customMonthly.length(); i++) {
                        PricingPlan plan = PricingPlan.fromJson(customMonthly.getJSONObject(i));
                        customMonthlyPlans.add(plan);
                    }

                    JSONArray customYearly = json.getJSONArray("custom_storage_yearly");
                    planForm = new PricingPlan();
                    planForm.name = getString(R.string.select_plan);
                    customYearlyPlans.clear();
                    customYearlyPlans.add(planForm);

                    for (int i = 0; i < customYearly.length(); i++) {
                        PricingPlan plan = PricingPlan.fromJson(customYearly.getJSONObject(i));
                        customYearlyPlans.add(plan);
                    }

                    // A new dialog is built for every successful load: it is shown and widened
                    // first, then priced, and then its spinner is filled from the lists just
                    // parsed.
                    planDialog = new PlanDialog(CloudSubscriptionUpgarde.this);

                    planDialog.show();
                    planDialog.setFullWidth(planDialog);
                    planDialog.updatePrice();
                    planDialog.populateSpinner();
                    // Reached only after every step above has succeeded.
                    plansLoaded = true;
                } catch (Exception ex) {
                    // Any parse or dialog failure shows the generic error with a retry.
                    showErrorDialog3(getString(R.string.oops_something_went_wrong_message));
                }
            }
        };

        AsyncTasks.execute(r);
    }

    /**
     * Exactly one of the two layouts is visible at a time: true shows mainLayout and false shows
     * purchaseLayout.
     */
    public final void showMainLayout(boolean visible){
        if (visible){
            purchaseLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
        else{
            mainLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public String getSourceName() {
        return "CloudSubscriptionUpgarde";
    }

    @Override
    public void onBackPressed() {

        // Same rule as backListener: during payment, back only returns to the plan description and
        // reports a cancel.
        if (purchaseLayout.getVisibility() == View.VISIBLE){
            showMainLayout(true);
            DialogUtils.showOkDialog(CloudSubscriptionUpgarde.this, "",
                    getString(R.string.payment_canceled_by_user), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Spinner adapter that shows each plan's name and dollar price; at position 0, the
     * placeholder, the price and its caption are hidden.
     */
    public class StoragePlanAdapter extends ArrayAdapter<PricingPlan> {
        public StoragePlanAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Drop-down rows inflate listitem_cloud_plans, or reuse convertView when one is passed in.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_cloud_plans, parent, false);
            } else {
                view = convertView;
            }

            PricingPlan item = getItem(position);
            TextView titleText = (TextView)view.findViewById(R.id.title_text);
            titleText.setText(item.name);

            TextView priceText = (TextView)view.findViewById(R.id.cost_text);

            // Example: a plan whose price is 4.99 shows "$4.99", while the placeholder row never
            // shows a price.
            if (position != 0)
                priceText.setText("$" + item.price);
            else {
                TextView costTitle = (TextView)view.findViewById(R.id.cost_title_text);
                priceText.setVisibility(View.GONE);
                costTitle.setVisibility(View.GONE);
            }

            return view;

        }

        /**
         * Collapsed spinner view, built the same way as the drop-down rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_cloud_plans, parent, false);
            } else {
                view = convertView;
            }

            PricingPlan item = getItem(position);
            TextView titleText = (TextView)view.findViewById(R.id.title_text);
            titleText.setText(item.name);

            TextView priceText = (TextView)view.findViewById(R.id.cost_text);

            if (position != 0)
                priceText.setText("$" + item.price);
            else {
                TextView costTitle = (TextView)view.findViewById(R.id.cost_title_text);
                priceText.setVisibility(View.GONE);
                costTitle.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Retry button handler: reloads the plans.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.retry_action_button:
                loadPlans();
                break;

            default:
                break;
        }
    }

    /**
     * Plan chooser in which a recommended/custom radio group, a monthly/yearly radio group and a
     * spinner of custom plans all write the activity's monthly and selectedIndex fields, and every
     * change recomputes selectedPlan through updatePrice.
     */
    public class PlanDialog extends Dialog implements View.OnClickListener {
        public TextView priceText;
        public RadioGroup planTypeGroup;
        public RadioGroup billingPeriodGroup;
        public StoragePlanAdapter planAdapter;
        public Button buyButton;
        public AppCompatSpinner planSpinner;

        public PlanDialog(Context context) {
            super(context, R.style.AppTheme_AlertDialog);

            setContentView(R.layout.dialog_prices_cloud);

            priceText = (TextView) findViewById(R.id.lbl_amount);
            buyButton = (Button)findViewById(R.id.buy_action_button);
            buyButton.setOnClickListener(this);

            planSpinner = (AppCompatSpinner)findViewById(R.id.cost_spinner);
            planTypeGroup = (RadioGroup)findViewById(R.id.plan_type_group);
            billingPeriodGroup = (RadioGroup)findViewById(R.id.billing_cycle_group);

            // The adapter starts empty; populateSpinner fills it from the list for the current
            // period.
            planAdapter = new StoragePlanAdapter(CloudSubscriptionUpgarde.this,
                    R.layout.listitem_cloud_plans);
             planAdapter.setDropDownViewResource(R.layout.listitem_cloud_plans);
            planSpinner.setAdapter(planAdapter);

            planTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Recommended: hides the spinner and resets the position to 0, so updatePrice
                    // picks the recommended plan.
                    if (checkedId == R.id.recommended_plan_radio){
                        planSpinner.setVisibility(View.GONE);
                        selectedIndex = 0;
                        planSpinner.setSelection(0);
                        updatePrice();
                    }
                    else{
                        // Custom plans need a finished load; without one a toast is shown and the
                        // spinner stays hidden.
                        if (!plansLoaded){
                            App.showToastMessage(getString(R.string.connection_error_message));
                            return;
                        }
                        planSpinner.setVisibility(View.VISIBLE);
                        planAdapter.notifyDataSetChanged();
                    }
                }
            });

            billingPeriodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Any checked id other than the yearly radio means monthly.
                    if (checkedId == R.id.yearly_period_radio)
                        monthly = false;
                    else
                        monthly = true;

                    // The spinner's contents depend on the period, so they are swapped before the
                    // price is recomputed.
                    populateSpinner();
                    updatePrice();
                }
            });

            planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0, the placeholder, makes updatePrice fall back to the recommended
                    // plan.
                    selectedIndex = position;
                    updatePrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Widens the given dialog's window to the full screen width, with a height that fits its
         * content, and keeps its other window attributes.
         */
        public void setFullWidth(PlanDialog dialog){
            WindowManager.LayoutParams layoutParams  = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(layoutParams);
        }

        /**
         * Picks selectedPlan from the period and selectedIndex, then shows its price. For example,
         * yearly with selectedIndex 2 takes adapter item 2, the second custom yearly plan, while
         * selectedIndex 0 takes recommendedYearlyPlan.
         */
        public final void updatePrice() {
            if (monthly)
                selectedPlan = (selectedIndex == 0) ? recommendedMonthlyPlan : planAdapter.getItem(selectedIndex);
            else
                selectedPlan = (selectedIndex == 0) ? recommendedYearlyPlan : planAdapter.getItem(selectedIndex);

            // The recommended plans are null before any load, so in that case the price text is
            // left as it was.
            if (selectedPlan == null)
                return;

            priceText.setText("$" + selectedPlan.price + (monthly ? getString(R.string.per_month) : getString(R.string.per_year)));
        }

        /**
         * Refills the adapter with the current period's list and keeps the spinner at the same
         * position.
         */
        public final void populateSpinner() {
            // Saved first, because setSelection(0) may fire the item listener, which overwrites
            // selectedIndex.
            int planIndex = selectedIndex;

            if (planAdapter.getCount() > 0)
                planSpinner.setSelection(0);

            // Removes the other period's plans before the current period's list is added.
            planAdapter.clear();


            if (monthly) {
                for (int i = 0; i < customMonthlyPlans.size(); i++) {
                    PricingPlan plan = customMonthlyPlans.get(i);
                    planAdapter.add(plan);
                }
            } else {
                for (int i = 0; i < customYearlyPlans.size(); i++) {
                    PricingPlan plan = customYearlyPlans.get(i);
                    planAdapter.add(plan);
                }
            }

            planAdapter.notifyDataSetChanged();
            // Restores the saved position in the new list; both lists hold the placeholder at 0
            // with server plans after it.
            selectedIndex = planIndex;
            planSpinner.setSelection(selectedIndex);
        }

        /**
         * Closes the dialog before payment starts; the buy button view is passed to onBuy, which
         * disables it while start is called.
         */
        public void onClick(View v) {
            dismiss();
            CloudSubscriptionUpgarde.this.onBuy(v);
        }
    }
}
