/*
 * Callback that AsyncApiCall calls from onPostExecute with the fetched body text.
 */
package app.cloud.net;

public interface SuccessCallback {

    void onSuccess(String response);
}
