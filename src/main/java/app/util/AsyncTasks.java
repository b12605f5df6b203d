/*
 * Runs an AsyncTask on the shared THREAD_POOL_EXECUTOR on Honeycomb and later, and falls back to
 * plain execute() on older releases; execute() forwards to it with null params.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTasks {
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
		executeOnPool(task, null);
	}
	
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void executeOnPool(T task, P... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else {
			task.execute(params);
		}
	}
}
