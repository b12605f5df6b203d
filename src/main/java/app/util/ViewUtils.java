package app.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Helpers for setting view background color and drawable from resource IDs.
 */
public class ViewUtils {

	/**
	 * Sets the background color of {@code theView} given a color resource ID.
	 */
	public static void setViewBackgroundColor(Context context, View theView, int colorId) {
		// colorId must name a color resource. An unknown ID throws Resources.NotFoundException.
		theView.setBackgroundColor(context.getResources().getColor(colorId));
	}

	/**
	 * Sets the background of {@code theView} given a drawable resource ID,
	 * loaded with ContextCompat.getDrawable.
	 */
	public static void setViewBackgroundDrawable(Context context, View theView, int drawableId) {
		// ContextCompat resolves the drawable the same way across API levels.
		theView.setBackground(ContextCompat.getDrawable(context, drawableId));
	}

}
