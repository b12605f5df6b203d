package app.model;

import android.net.Uri;

/**
 * Hears how a payment in the web view went: the payment page showed, the success address was
 * reached (its query carries u_d_id), the user left without paying, or the page failed.
 */
public interface DownloadCallback {
    void onPageLoaded();

    void onSuccess(Uri uri);

    void onCancel();

    void onError();
}
