package app.util;

import android.os.AsyncTask;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.backup.BackupReminderReceiver;
import app.backup.SubscriptionFetcher;

import org.json.JSONObject;

/**
 * Processes server response messages.
 */
public class ServerResponseHandler {

	/**
	 * Asynchronously processes a server response string.
	 * Checks success status and dispatches on its type
	 * (subscription fetcher, backup reminder, or no-op).
	 */
	public static void handleServerResponse(final String response) {
		// Parsing and the subscription fetch run off the calling thread.
		AsyncTasks.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... args) {
				try {
					// Malformed JSON or a missing key throws into the empty catch, so nothing
					// happens.
					JSONObject json = new JSONObject(response);
					int success = JsonUtils.getInt(json, "success");
					// Only success 1 is acted on. Type 1 fetches subscriptions, type 2 shows the
					// reminder, and other types do nothing.
					if (success == 1) {
						int type = JsonUtils.getInt(json, "type");
						if (type == 1) {
							SubscriptionFetcher.fetchSubscriptions();
						} else if (type == 2) {
							// Show the backup reminder on the UI thread
							App.getInstance().uiHandler.post(new Runnable() {
								@Override
								public void run() {
									BackupReminderReceiver.showBackupReminder(App.getContext(), R.string.title_backupReminder, R.string.title_backupReminder, R.string.message_backupReminder);
								}
							});
						}
					}
				} catch (Exception e) {
					// Ignore processing errors
				}

				return null;
			}
		});
	}
}
