package app.util;

import android.app.Activity;
import android.content.Intent;

import com.zenvira.tellalix.activities.SRDashboardActivity;
import com.zenvira.tellalix.activities.TRDashboardActivity;
import com.zenvira.tellalix.activities.TypeSelectionActivity;

/**
 * Creates Intent objects for navigating to each dashboard variant.
 * Pure factory class with no state.
 */
public class DashboardIntents {

	/**
	 * Creates an Intent to launch the TR dashboard.
	 */
	public static Intent createTrDashboardIntent(Activity activity) {
		// activity only supplies the package context. These factories set no flags and start
		// nothing, so the caller must pass the Intent to startActivity.
		return new Intent(activity, TRDashboardActivity.class);
	}

	/**
	 * Creates an Intent to launch the SR dashboard.
	 */
	public static Intent createSrDashboardIntent(Activity activity) {
		return new Intent(activity, SRDashboardActivity.class);
	}

	/**
	 * Creates an Intent to launch the type-selection screen.
	 */
	public static Intent createTypeSelectionIntent(Activity activity) {
		return new Intent(activity, TypeSelectionActivity.class);
	}
}
