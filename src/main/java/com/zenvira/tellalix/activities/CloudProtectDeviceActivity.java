/*
 * Enrols the device for cloud protection by one of two routes, picked from the stored user type.
 * In-app users get prices from the storage-calculation endpoint and pay through PurchaseWebFlow in
 * an embedded WebView. Employee and d-agent users instead send an activation code to the
 * account-update endpoint. On the in-app route, the period selector, type selector and spinner all
 * lead into refreshPlanList and showSelectedPlan, which share monthly, selectedIndex, the two
 * custom lists and the adapter. Both routes, on success, write the protection flags and device
 * token to DevicePrefs and then open CloudBackupRestoreActivity.
 */
package com.zenvira.tellalix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.config.AppUtils;
import app.config.Endpoints;
import app.model.DownloadCallback;
import app.model.PricingPlan;
import app.ui.BaseMenuActivity;
import app.util.ApiRequest;
import app.util.CloudSession;
import app.util.DeviceInfo;
import app.util.DevicePrefs;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.PurchaseWebFlow;
import app.util.StorageUtils;
import app.util.SubscriptionStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are looked up for every user type, but the adapter and listeners are set up only on the
 * in-app route, so code that uses them must not run for employee or d-agent users.
 */
public class CloudProtectDeviceActivity extends BaseMenuActivity {


    Button purchaseButton;
    TextView errorLabel;
    TextView messageLabel;
    TextView codeErrorLabel;

    EditText codeInput;
    RelativeLayout panelEmployee,panelInApp,confirmPanel,pricingPanel;
    AppCompatSpinner storageSpinner;
    RadioGroup typeGroup,periodGroup;
    Button alternateButton;
    TextView priceLabel;

    /**
     * Each list holds a placeholder row named other plans, followed by the plans from the
     * response, so row i of the list is spinner position i.
     */
    ArrayList<PricingPlan> customMonthlyPlans,customYearlyPlans;

    /**
     * Holds whichever custom list matches the current period; refreshPlanList empties and refills
     * it on every period change and after each successful load.
     */
    PlanAdapter adapter;
    /**
     * selectedPlan is derived by showSelectedPlan and is null until plans are loaded; the purchase button
     * refuses to start while it is null.
     */
    PricingPlan recommendedMonthlyPlan,recommendedYearlyPlan,selectedPlan;
    /**
     * Position last chosen in the spinner; 0 is the placeholder row.
     */
    int selectedIndex;

    /**
     * Set only after loadPlans has parsed a successful response; the type selector will not show the
     * spinner without it.
     */
    boolean monthly=true,dataLoaded;

    /**
     * Plan request still awaiting its response, kept so that a later loadPlans can detach its
     * callback; cleared as soon as its response arrives.
     */
    ApiRequest request;
    /**
     * Page host handed to PurchaseWebFlow; its user agent is set in onCreate before any purchase
     * can start.
     */
    WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_protect_device);
        // Created empty so refreshPlanList can iterate them even before any response has arrived.
        customMonthlyPlans =new ArrayList<>();
        customYearlyPlans =new ArrayList<>();

        setTitle2(getString(R.string.protect_device_cloud));

        hideMenuButton();

        errorLabel =findViewById(R.id.label_error);
        messageLabel =findViewById(R.id.label_message);
        codeErrorLabel=findViewById(R.id.label_code_error);
        priceLabel=findViewById(R.id.label_price);

        purchaseButton =findViewById(R.id.button_purchase);
        alternateButton=findViewById(R.id.button_alt);
        codeInput=findViewById(R.id.edit_code);
        storageSpinner =findViewById(R.id.spinner_storage);
        typeGroup =findViewById(R.id.type_group);
        periodGroup =findViewById(R.id.period_group);
        panelInApp =findViewById(R.id.panel_in_app);
        panelEmployee =findViewById(R.id.panel_employee);
        confirmPanel=findViewById(R.id.panel_confirm);
        pricingPanel=findViewById(R.id.panel_pricing);
        webView=findViewById(R.id.web_view);

        DevicePrefs.getUserType();

        // Any user type other than these three sets neither panel's visibility here, leaving the
        // layout's defaults.
        if(DevicePrefs.getUserType().equals("in-app"))
        {

            // Set before loadPlans and before any purchase, so every page loaded in this view
            // sends the app's user agent string.
            webView.getSettings().setUserAgentString(AppUtils.getUserAgent(this));
            // Shows the in-app panel and hides the purchase controls until loadPlans has loaded prices; a
            // failed load leaves the retry button visible.
            showInAppPanel(true);

            M2(true);
            // Only starts the request; the plans are filled in later, in its callback.
            loadPlans();


            // refreshPlanList and showSelectedPlan dereference the adapter, so it must be set before loadPlans's response is
            // handled.
            adapter=new PlanAdapter(this,R.layout.item_cloud_storage_plan);
            // The overridden getView and getDropDownView inflate item_cloud_storage_plan
            // themselves.
            adapter.setDropDownViewResource(R.layout.item_cloud_storage_plan);

            storageSpinner.setAdapter(adapter);

            // The recommended-pack choice hides the spinner and resets to the placeholder; any
            // other choice shows the custom plans, but only once dataLoaded is set.
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedId == R.id.radio_select_pack)
                    {
                        storageSpinner.setVisibility(View.GONE);
                        // Returning to index 0 makes showSelectedPlan fall back to the recommended plan.
                        selectedIndex=0;

                        // If the spinner was on another row, this also fires onItemSelected with
                        // position 0, which repeats the same computation.
                        storageSpinner.setSelection(0);

                        showSelectedPlan();

                    }
                    else
                    {
                        if(!dataLoaded)
                        {
                            App.showToastMessage(getString(R.string.err_data_load_failed));
                            // The radio choice stays checked while the spinner stays hidden.
                            return;
                        }
                        storageSpinner.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    }

                }
            });
            // For example, choosing yearly clears monthly, refreshPlanList loads
            // customYearlyPlans, and showSelectedPlan then reads recommendedYearlyPlan at index 0,
            // or the yearly row at selectedIndex.
            periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedId == R.id.radio_yearly)
                    {
                        monthly=false;
                    }
                    else
                    {
                        monthly=true;
                    }

                    // refreshPlanList must run before showSelectedPlan, since showSelectedPlan reads the rows refreshPlanList has just put into the
                    // adapter.
                    refreshPlanList();
                    showSelectedPlan();

                }
            });


            storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Also reached after setSelection calls made by refreshPlanList and by the type listener.
                    selectedIndex = position;

                    showSelectedPlan();


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else if(DevicePrefs.getUserType().equals("employee"))
        {
            // These users see only the code-entry panel, and the pricing request is never sent for
            // them.
            showInAppPanel(false);
        }
        else if(DevicePrefs.getUserType().equals("d-agent"))
        {
            showInAppPanel(false);

        }

    }

    /**
     * Renders each PricingPlan as its name plus a dollar price; the closed spinner and its
     * drop-down use the same layout and the same rules.
     */
    public class PlanAdapter extends ArrayAdapter<PricingPlan>
    {
        public PlanAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view;

            if(convertView==null)
                view=getLayoutInflater().inflate(R.layout.item_cloud_storage_plan,parent,false);
            else
                view=convertView;
            // Views are recycled, so both branches below set visibility explicitly; otherwise a
            // reused placeholder row could keep a price shown, or a priced row could keep it
            // hidden.
            PricingPlan plan=getItem(position);

            TextView textView=view.findViewById(R.id.spinnerTarget);
            textView.setText(plan.name);

            TextView priceLabel=view.findViewById(R.id.label_plan_price);

            // The first entry is the "other plans" placeholder and has no price
            if(position!=0)
            {
                // The price field is put after a dollar sign as it stands, with no formatting.
                priceLabel.setText("$"+plan.price);
                priceLabel.setVisibility(View.VISIBLE);
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
            else
            {
                TextView separator=view.findViewById(R.id.separator);
                priceLabel.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            if(convertView==null)
                view=getLayoutInflater().inflate(R.layout.item_cloud_storage_plan,parent,false);
            else
                view=convertView;

            // Same rendering as getDropDownView, here for the closed spinner showing the current
            // choice.
            PricingPlan plan=getItem(position);

            TextView textView=view.findViewById(R.id.spinnerTarget);

            textView.setText(plan.name);

            TextView priceLabel=view.findViewById(R.id.label_plan_price);

            if(position!=0)
            {
                priceLabel.setText("$"+plan.price);
                priceLabel.setVisibility(View.VISIBLE);
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
            else
            {
                TextView separator=view.findViewById(R.id.separator);
                priceLabel.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Dispatches on the clicked view's id; clicks from any other id do nothing.
     */
    public void onClick(View v)
    {
        if(v.getId() == R.id.button_use_cloud || v.getId() == R.id.button_use_cloud_emp)
        {
            // Either use-cloud button goes straight to the backup screen and finishes this one, so
            // pressing back there does not return here.
            Intent intent=new Intent(getApplicationContext(), CloudBackupRestoreActivity.class);
            startActivity(intent);

            finish();
        }
        else if(v.getId() == R.id.button_purchase)
        {
            // selectedPlan stays null until showSelectedPlan has found a plan, so the dialog asks
            // for a choice instead of starting the flow.
            if(selectedPlan==null)
            {
                DialogUtils.showOkDialog(this,"",getString(R.string.err_select_plan),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                return;
            }

            v.setEnabled(false);

            showWaitDialog();

            // The flow loads the purchase page for selectedPlan into webView and reports through
            // the four callbacks below; each of them first closes the wait dialog.
            PurchaseWebFlow.start(webView, 1, selectedPlan, new DownloadCallback() {
                @Override
                public void onSuccess(Uri data) {
                    dismissProgress();

                    // The token is the u_d_id query parameter of the returned Uri; if that
                    // parameter is absent, getQueryParameter yields null and null is what gets
                    // stored.
                    String userDeviceToken =data.getQueryParameter("u_d_id");

                    // Written before the dialog appears, so protection is recorded whether or not
                    // the dialog is answered.
                    DevicePrefs.setProtected(true);
                    DevicePrefs.setDeviceToken(userDeviceToken);
                    DevicePrefs.setCloudEnabled(true);


                    // In this branch, only the dialog's OK handler moves on to the backup screen.
                    DialogUtils.showCancelableOkDialog(CloudProtectDeviceActivity.this,false,"",getString(R.string.msg_dl_complete_restore_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getApplicationContext(), CloudBackupRestoreActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });


                }

                @Override
                public void onCancel() {

                    // Cancelling only closes the wait dialog; the panels stay as they are.
                    dismissProgress();

                }

                @Override
                public void onPageLoaded() {
                    dismissProgress();



                    // With the page ready, the pricing panels give way to the confirmation panel,
                    // and onBackPressed now holds the user on this screen.
                    showConfirmation(true);
                }

                @Override
                public void onError() {

                    dismissProgress();

                    String errorMsg=getString(R.string.err_something_went_wrong);

                    // The pricing panels come back before the error dialog, so the user can pick a
                    // plan and try again.
                    showConfirmation(false);

                    DialogUtils.showMessageDialog(CloudProtectDeviceActivity.this,"",errorMsg);

                }
            });
            v.setEnabled(true);
        }
        else if(v.getId() == R.id.button_alt)
        {
            loadPlans();
        }
        else if(v.getId() == R.id.button_activate)
        {
            // Text from an earlier attempt is hidden before each new one.
            codeErrorLabel.setVisibility(View.GONE);

            String code=codeInput.getText().toString();
            // Only an empty code is rejected here; a code of spaces alone is not empty and is
            // sent.
            if(TextUtils.isEmpty(code))
            {
                codeErrorLabel.setText(getString(R.string.msg_enter_code));
                codeErrorLabel.setVisibility(View.VISIBLE);
                return;
            }

            v.setEnabled(false);

            showProgress(getString(R.string.please_wait));

            // The callback handles three outcomes in turn: a request error, a success field other
            // than 1, and success.
            ApiRequest request=new ApiRequest(Endpoints.getAccountUpdateUrl(), new ApiRequest.ApiCallback() {
                @Override
                public void onRequestFinished(ApiRequest request) {

                    dismissProgress();

                    if(request.hasError)
                    {
                        String errorMsg= request.error.getMessage();

                        codeErrorLabel.setText(errorMsg);
                        codeErrorLabel.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        try
                        {
                            // A missing success or description key makes getString throw, and the
                            // catch below then shows the exception's message.
                            JSONObject jsonObject=new JSONObject(request.response);

                            String success=jsonObject.getString("success");

                            // A numeric 1 also passes, because getString turns it into the string
                            // 1.
                            if(!success.equalsIgnoreCase("1"))
                            {
                                String message=jsonObject.getString("description");
                                codeErrorLabel.setText(message);
                                codeErrorLabel.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                String userDeviceToken= JsonUtils.getStringOrEmpty(jsonObject,"user_device_token");

                                DevicePrefs.setProtected(true);
                                DevicePrefs.setDeviceToken(userDeviceToken);
                                DevicePrefs.setCloudEnabled(true);


                                // The subscriptions from the response are saved before the backup
                                // screen opens.
                                JSONArray subscriptions=JsonUtils.getJsonArray(jsonObject,"user_subscriptions");

                                SubscriptionStore.saveSubscriptions(subscriptions);

                                Intent intent=new Intent(getApplicationContext(), CloudBackupRestoreActivity.class);
                                startActivity(intent);

                                finish();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            codeErrorLabel.setText(e.getMessage());
                            codeErrorLabel.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });

            // Two DeviceInfo classes are used: the fully qualified one gives the device name, the
            // imported one gives the id and the phone-info JSON. Byte counts are sent as decimal
            // strings.
            request.addParam("token",CloudSession.getUserToken());
            request.addParam("platform",AppUtils.getOsName());
            request.addParam("code",code);
            request.addParam("device_name",app.transfer.DeviceInfo.getDeviceName(this,false));
            request.addParam("device_id",DeviceInfo.getImei());
            request.addParam("internal_storage",""+ StorageUtils.getDataTotalBytes());
            request.addParam("ext_storage",""+ StorageUtils.getAvailableExternalBytes());
            request.addParam("phone_info",DeviceInfo.toJson());
            request.execute();

            v.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {

        // Closes any wait dialog still open, so it is not left attached to a destroyed window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public String getSourceName() {
        return "CloudProtectDevice";
    }

    @Override
    public void onBackPressed() {

        // While a payment is being confirmed, back returns to the pricing panels and asks the user
        // to finish paying. A second back press, with the confirm panel now hidden, leaves the
        // screen.
        if(confirmPanel.getVisibility()==View.VISIBLE)
        {
            showConfirmation(false);
            DialogUtils.showOkDialog(this, "", getString(R.string.msg_complete_payment), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return;
        }
        super.onBackPressed();
    }

    /**
     * true hides the purchase button and both selectors and shows the retry button; false does the
     * reverse. The selectors use INVISIBLE, so they keep their layout space while hidden.
     */
    private void M2(boolean afterLogin)
    {
        if(afterLogin)
        {
            purchaseButton.setVisibility(View.GONE);
            typeGroup.setVisibility(View.INVISIBLE);
            periodGroup.setVisibility(View.INVISIBLE);

            alternateButton.setVisibility(View.VISIBLE);

        }
        else
        {
            alternateButton.setVisibility(View.GONE);

            typeGroup.setVisibility(View.VISIBLE);
            periodGroup.setVisibility(View.VISIBLE);

            purchaseButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends total storage bytes, the user token and the OS name, then parses recommended and
     * custom plans for both periods. On success it rebuilds the spinner, sets dataLoaded and shows
     * the purchase controls; every failure shows an error and calls M2(true).
     */
    private void loadPlans()
    {
        showProgress(getString(R.string.please_wait));

        long storageUsed= StorageUtils.getTotalStorageBytes();

        // A request still waiting for its response has its callback removed, so when retry is
        // pressed twice only the newer response updates the screen.
        if(request!=null)
        {
            request.callback=null;
            request=null;
        }

        request=new ApiRequest(Endpoints.getStorageCalculationsUrl());
        request.addParam("token", CloudSession.getUserToken());
        request.addParam("storage",Long.valueOf(storageUsed).toString());
        request.addParam("platform",AppUtils.getOsName());

        request.callback= new ApiRequest.ApiCallback() {
            @Override
            public void onRequestFinished(ApiRequest r) {

                dismissProgress();
                // Clears only the field; r still refers to the finished request and is what gets
                // read below.
                if(request!=null)
                {
                    request.callback=null;
                    request=null;
                }

                // Request errors show the generic load-failure text, not the error's own message.
                if(r.error!=null)
                {
                    String errorMsg= r.error.getMessage();

                    DeviceInfo.isNetworkConnected();
                    errorMsg=getString(R.string.err_data_load_failed);

                    showError(errorMsg);

                    M2(true);

                }
                else
                {
                    try
                    {
                        Log.v("packages",r.response);
                        JSONObject jsonObject=new JSONObject(r.response);

                        String success=jsonObject.getString("success");

                        // A failure reported by the server shows its description if present,
                        // otherwise a generic message.
                        if(!success.equalsIgnoreCase("1"))
                        {
                            if(jsonObject.has("description"))
                            {
                                String msg=jsonObject.getString("description");
                                showError(msg);
                                M2(true);
                            }
                            else
                            {
                                String msg=getString(R.string.err_something_went_wrong);
                                showError(msg);
                                M2(true);
                            }
                        }
                        else
                        {
                            // message is read first; if it is missing, getString throws before any
                            // plan is set, and the catch leaves dataLoaded false.
                            String message=jsonObject.getString("message");
                            showMessage(message);

                            // If the yearly object is missing, the monthly plan set just before
                            // stays set, while dataLoaded stays false and the retry state returns.
                            recommendedMonthlyPlan=PricingPlan.fromJson(jsonObject.getJSONObject("recommended_monthly"));
                            recommendedYearlyPlan=PricingPlan.fromJson(jsonObject.getJSONObject("recommended_yearly"));
                            // Runs before refreshPlanList rebuilds the adapter; at index 0 only the recommended
                            // plans are read.
                            showSelectedPlan();

                            JSONArray jsonArray=jsonObject.getJSONArray("custom_storage_monthly");

                            // A fresh placeholder with only a name heads each list; PlanAdapter
                            // hides the price at row 0, so its unset price never appears.
                            PricingPlan otherPlan=new PricingPlan();
                            otherPlan.name=getString(R.string.other_plans);

                            // Cleared first so that reloading replaces the rows instead of
                            // appending to them.
                            customMonthlyPlans.clear();

                            customMonthlyPlans.add(otherPlan);

                            // For example, three monthly entries give a list of four, with spinner
                            // rows 0 to 3 and row 1 holding the first entry.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                PricingPlan plan=PricingPlan.fromJson(jsonObject1);
                                customMonthlyPlans.add(plan);
                            }


                            jsonArray=jsonObject.getJSONArray("custom_storage_yearly");

                            otherPlan=new PricingPlan();
                            otherPlan.name=getString(R.string.other_plans);

                            customYearlyPlans.clear();

                            customYearlyPlans.add(otherPlan);

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                PricingPlan plan=PricingPlan.fromJson(jsonObject1);

                                customYearlyPlans.add(plan);
                            }

                            refreshPlanList();

                            // Set before M2(false) makes the selectors visible, so the custom
                            // option works as soon as it can be tapped.
                            dataLoaded=true;

                            M2(false);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        String errorMsg=getString(R.string.err_something_went_wrong);

                        showError(errorMsg);

                        // A failure while parsing returns to the retry state, even if some plans
                        // were already assigned.
                        M2(true);
                    }
                }
            }
        };
        request.execute();
    }

    /**
     * Index 0 is the placeholder row and stands for the recommended plan of the period; any other
     * index takes the plan at that row of the adapter. The flag picks lists here the same way refreshPlanList
     * fills the adapter, so the two must change together or prices will not match the rows shown.
     */
    private void showSelectedPlan()
    {
        // For example, with monthly set and selectedIndex 2, adapter row 2 is the second custom
        // monthly plan, since row 0 is the placeholder.
        if(monthly)
            selectedPlan=selectedIndex==0?recommendedMonthlyPlan:adapter.getItem(selectedIndex);
        else
            selectedPlan=selectedIndex==0?recommendedYearlyPlan:adapter.getItem(selectedIndex);

        // Before loadPlans has loaded the plans, both recommended plans are null; the labels are then
        // left unchanged.
        if(selectedPlan==null)
            return;

        // The button shows the buy-now text with the price in parentheses; the label adds the
        // per-month or per-year text that matches the flag.
        purchaseButton.setText(getString(R.string.buy_now)+" ($"+ selectedPlan.price+")");
        priceLabel.setText("$"+ selectedPlan.price+getString(monthly?R.string.per_month:R.string.per_year));

    }

    /**
     * Each of showError and showMessage shows its own label and hides the other, so only the
     * latest outcome is on screen.
     */
    private void showError(String msg)
    {
        errorLabel.setText(msg);
        errorLabel.setVisibility(View.VISIBLE);
        messageLabel.setVisibility(View.GONE);
    }

    private void showMessage(String msg)
    {
        messageLabel.setText(msg);
        messageLabel.setVisibility(View.VISIBLE);
        errorLabel.setVisibility(View.GONE);
    }

    /**
     * onBackPressed reads confirmPanel's visibility to tell whether a payment is under way, so
     * that panel must be shown only through this method.
     */
    private void showConfirmation(boolean confirming)
    {
        if(confirming)
        {
            panelInApp.setVisibility(View.GONE);
            pricingPanel.setVisibility(View.GONE);
            confirmPanel.setVisibility(View.VISIBLE);
        }
        else
        {
            confirmPanel.setVisibility(View.GONE);
            pricingPanel.setVisibility(View.VISIBLE);
            panelInApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the purchase panel and hides the code-entry panel; false does the reverse.
     */
    private void showInAppPanel(boolean inApp)
    {
        if(inApp)
        {
            panelEmployee.setVisibility(View.GONE);
            panelInApp.setVisibility(View.VISIBLE);

        }
        else
        {
            panelInApp.setVisibility(View.GONE);
            panelEmployee.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the spinner list for the current period and keeps the position across the swap, so
     * position 2 in the old list stays position 2 in the new one when the new list has that row,
     * and otherwise falls back to the placeholder at 0. The index is saved first because
     * it is the value to restore after the list is replaced.
     */
    private void refreshPlanList()
    {
        int newIndex=selectedIndex;
        // The spinner is set to row 0 before the adapter is cleared, so its selection never points
        // past the end of the emptied list.
        storageSpinner.setSelection(0);

        adapter.clear();

        if(monthly)
        {
            for(int i = 0; i< customMonthlyPlans.size(); i++)
                adapter.add(customMonthlyPlans.get(i));
        }
        else
        {
            for(int i=0;i<customYearlyPlans.size();i++)
                adapter.add(customYearlyPlans.get(i));
        }

        adapter.notifyDataSetChanged();

        // For example, at index 4 of a five-row monthly list, switching to a three-row yearly list
        // gives 4 >= 3, so the index becomes 0 and the recommended yearly plan is used.
        if(newIndex>=adapter.getCount())
            newIndex=0;

        selectedIndex=newIndex;

        storageSpinner.setSelection(newIndex);
    }
}
