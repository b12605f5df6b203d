package app.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.Endpoints;
import app.model.DownloadCallback;
import app.model.PricingPlan;

/**
 * Drives a cloud plan payment in a web view: it opens the payment page for the plan and reports
 * the outcome once the web flow reaches the success address. A success address with u_d_id means
 * paid; without it the user left unpaid. The purpose tells the page what is bought: 1 protect a
 * device, 2 reactivate, 3 upgrade.
 */
public class PurchaseWebFlow {

    public static void start(WebView webView, int purpose, PricingPlan plan, final DownloadCallback callback) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            boolean done;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!done && url.startsWith(Endpoints.getSuccessPageUrl())) {
                    done = true;
                    view.stopLoading();
                    Uri uri = Uri.parse(url);
                    if (uri.getQueryParameter("u_d_id") != null) {
                        callback.onSuccess(uri);
                    } else {
                        callback.onCancel();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!done) {
                    callback.onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!done && request.isForMainFrame()) {
                    done = true;
                    callback.onError();
                }
            }
        });
        Uri page = Uri.parse(Endpoints.getWebIndexUrl()).buildUpon()
                .appendQueryParameter("purpose", String.valueOf(purpose))
                .appendQueryParameter("plan_id", plan == null ? "" : plan.id)
                .appendQueryParameter("user_token", CloudSession.getUserToken())
                .appendQueryParameter("device_token", DevicePrefs.getDeviceToken())
                .appendQueryParameter("device_name", app.transfer.DeviceInfo.getDeviceName(webView.getContext(), false))
                .appendQueryParameter("phone_info", DeviceInfo.toJson())
                .build();
        webView.loadUrl(page.toString());
    }
}
