/*
 * Screen for a device whose cloud subscription has lapsed or been cancelled, offering either a
 * return to cloud backups or a repurchase of its plan. onCreate reads the stored subscription,
 * derives a day count from its expiry date for the title, and fetches the plan details that the
 * reactivate button needs. The purchase runs inside the web view, and the screen swaps from the
 * main layout to the confirmation layout once the page loads. A back press while that page is
 * showing returns to the main layout instead of leaving. A successful purchase stores the device
 * values taken from the returned URI and moves on to CloudBackupActivity.
 */
package com.zenvira.tellalix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import app.util.JsonUtils;
import app.util.PurchaseWebFlow;

import org.json.JSONObject;

public class CloudSubscriptionReactivate extends BaseMenuActivity {

    public RelativeLayout mainLayout;
    public RelativeLayout confirmLayout;
    public WebView webView;
    public TextView titleText;

    /**
     * Stays null until fetchPackageDetail gets a response whose success field is "1"; the
     * reactivate button checks it before starting a purchase.
     */
    public PricingPlan packageDetail;
    public DeviceSubscription account;
    /**
     * Set once in onCreate from AppUtils.daysSince on the expiry date. A positive value allows the
     * simple backups button and fills the count in the title; zero or less is treated as expired.
     */
    public long subscriptionCount;

    @Override
    public void onBackPressed() {
        // While the purchase page is showing, back cancels the purchase view rather than closing
        // the activity: the main layout returns and a notice is shown. The toolbar BackListener in
        // onCreate repeats this check.
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            showLayout(true);
            DialogUtils.showOkDialog(CloudSubscriptionReactivate.this, "", getString(R.string.cloud_reactivation_cancelled),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    });
            return;
        }
        super.onBackPressed();
    }

    public void onClick(final View view) {
        if (view.getId() == R.id.btn_simple_cloud_backups) {
            // For example, a count of 0 shows the expired message and stays here, while a count of
            // 5 opens CloudBackupActivity and finishes this screen.
            if (subscriptionCount <= 0) {
                DialogUtils.showMessageDialog(this, "", getString(R.string.cloud_sub_service_expired));
            } else {
                Intent intent = new Intent(this, CloudBackupActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (view.getId() == R.id.btn_reactivate) {
            // The plan fetch may have failed or still be running. Reload calls fetchPackageDetail
            // again and Ignore only closes the dialog.
            if (packageDetail == null) {
                DialogUtils.showMessageDialogTwoButtons(this, "", getString(R.string.cloud_missing_package_details),
                        getString(R.string.cloud_reload), getString(R.string.cloud_ignore), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Retry loading plan
                                fetchPackageDetail();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        });
            } else {
                // start the purchase of the loaded plan in the web view
                view.setEnabled(false);
                // Each callback below dismisses this progress dialog, whichever way the flow ends.
                showWaitDialog();

                PurchaseWebFlow.start(webView, 2, packageDetail,
                        new DownloadCallback() {

                            @Override
                            public void onSuccess(final Uri uri) {
                                dismissProgress();
                                // The device token comes from the u_d_id query parameter of the
                                // URI the flow reports as its result, and is stored along with a
                                // reset active state and the protected flag before the user moves
                                // on.
                                String uid = uri.getQueryParameter("u_d_id");
                                DevicePrefs.setActiveState(0);
                                DevicePrefs.setDeviceToken(uid);
                                DevicePrefs.setProtected(true);

                                // OK opens CloudBackupActivity and finishes this screen, so the
                                // activity is left only after the stored values are written.
                                DialogUtils.showCancelableOkDialog(CloudSubscriptionReactivate.this,
                                        false, "", getString(R.string.cloud_successfully_reactivated),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                Intent intent = new Intent(getApplicationContext(), CloudBackupActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                            }

                            @Override
                            public void onCancel() {
                                dismissProgress();
                            }

                            @Override
                            public void onPageLoaded() {
                                dismissProgress();
                                // Showing the confirmation layout here is what makes onBackPressed
                                // and the BackListener treat a back press as a cancelled
                                // reactivation.
                                showLayout(false);
                            }

                            @Override
                            public void onError() {
                                dismissProgress();
                                String msg = getString(R.string.an_error_occurred_try_again);
                                // Restores the main layout, so a failure that comes after the page
                                // loaded does not leave the confirmation view showing.
                                showLayout(true);
                                DialogUtils.showMessageDialog(CloudSubscriptionReactivate.this, "", msg);
                            }
                        });

                // enable button again after process is initiated
                view.setEnabled(true);
            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_reactivate);

        setTitleRes(R.string.cloud_title_reactivate_account);
        hideMenuButton();
        setupBackButton();

        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        confirmLayout = (RelativeLayout) findViewById(R.id.layout_confirmation);
        webView = (WebView) findViewById(R.id.webView1);

        // Starts on the main layout with the confirmation layout hidden, so back presses close the
        // screen until a purchase page has loaded.
        showLayout(true);

        backListener = new BackListener() {
            @Override
            public void onBack() {
                if (confirmLayout.getVisibility() == View.VISIBLE) {
                    showLayout(true);
                    DialogUtils.showOkDialog(CloudSubscriptionReactivate.this, "", getString(R.string.cloud_reactivatation_cancelled),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                            });
                } else {
                    finish();
                }
            }
        };

        // The subscription must be read before fetchPackageDetail runs, because the request takes
        // its pkg_id from account.packageId.
        account = DevicePrefs.getSubscription();
        subscriptionCount = AppUtils.daysSince(account.expiryDate);

        titleText = (TextView) findViewById(R.id.txt_title);
        // The title shows the day count only while it is positive; otherwise it shows the expired
        // text.
        if (subscriptionCount > 0) {
            titleText.setText(getString(R.string.cloud_sub_cancelled, String.valueOf(subscriptionCount)));
        } else {
            titleText.setText(getString(R.string.cloud_subscription_exipred));
        }

        fetchPackageDetail();
    }

    /**
     * Shows a progress dialog, posts the user token, OS name and package id, and runs the request
     * through AsyncTasks. The callback dismisses the progress dialog and either fills
     * packageDetail or offers a retry. Calling it again replaces packageDetail only on a
     * successful response.
     */
    public final void fetchPackageDetail() {
        showProgress(getString(R.string.please_wait));
        ApiRequest patientRequest = new ApiRequest(Endpoints.getStoragePackageDetailsUrl());
        patientRequest.addParam("token", CloudSession.getUserToken());
        patientRequest.addParam("platform", AppUtils.getOsName());
        patientRequest.addParam("pkg_id", String.valueOf(account.packageId));
        patientRequest.callback = new ApiRequest.ApiCallback() {

            @Override
            public void onRequestFinished(final ApiRequest api) {
                dismissProgress();
                if (api.hasError) {
                    String errorMessage = getString(R.string.cloud_unable_to_load_package_detail);
                    showErrorDialog2(errorMessage);
                } else {
                    try {
                        JSONObject object = new JSONObject(api.response);
                        // A missing success or package_detail key throws a JSONException, which
                        // the catch below only prints. No dialog appears in that case, and
                        // packageDetail keeps its previous value.
                        if (object.getString("success").equalsIgnoreCase("1")) {
                            JSONObject temp = object.getJSONObject("package_detail");
                            packageDetail = PricingPlan.fromJson(temp);
                        } else {
                            // error
                            String errorMessage = JsonUtils.getStringOrEmpty(object, "description");
                            showErrorDialog2(errorMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // execute
        AsyncTasks.execute(patientRequest);

    }

    /**
     * Retry starts a new fetch, which can fail again and bring this dialog back, so the loop lasts
     * until a load succeeds or the user picks Ignore.
     */
    private void showErrorDialog2(final String string) {
        DialogUtils.showMessageDialogTwoButtons(CloudSubscriptionReactivate.this, "", string,
                getString(R.string.cloud_connectivity_retry), getString(R.string.cloud_ignore),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Retry loading plan
                        fetchPackageDetail();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });

    }

    // shows the main layout when true, otherwise the confirmation layout
    public final void showLayout(final boolean isVisibile) {
        // After every call exactly one of the two layouts is visible, and the back handling
        // depends on that.
        if (isVisibile) {
            confirmLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getSourceName() {
        // Returns a fixed name for this screen, overriding the method from BaseMenuActivity.
        return "DeviceSubscriptionCanceled";
    }

}
