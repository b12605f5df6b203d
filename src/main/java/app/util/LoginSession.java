package app.util;

import app.ui.BaseFragment;
import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import app.transfer.DataCategories;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tracks login state and user capabilities via SharedPreferences.
 */
public class LoginSession {

	/**
	 * Returns true if the user is currently logged in.
	 */
	public static boolean isLoggedIn() {
		boolean loggedIn = BaseFragment.getPreferences().getBoolean("RecLHloginBOOL", false);
		return loggedIn;
	}

	/**
	 * Persists login credentials and capabilities after successful authentication.
	 */
	public static void saveLogin(String username, String loginId) {
		// The capabilities saved are the categories available locally at login time.
		ArrayList<String> requiredContentTypes = DataCategories.getAvailableNames();
		final SharedPreferences.Editor edit = BaseFragment.getPreferences().edit();
		edit.putBoolean("RecLHloginBOOL", true);
		edit.putString("RecLHusername", username);
		edit.putString("RecLHloginID", loginId);

		String jsonArray = JsonUtils.listToJsonArray(requiredContentTypes);
		String key = "RecLHUserCapabilities";
		edit.putString(key, jsonArray);
		// Preferences are committed before the permissionStore lines are written.
		edit.commit();

		// Username, login ID and capabilities are each written as a separate line.
		App.getInstance().permissionStore.write("UserName: " + username);
		App.getInstance().permissionStore.write("LoginID: " + loginId);
		App.getInstance().permissionStore.write("Capabilities Supported: " + requiredContentTypes.toString());

	}

	/**
	 * Returns the user's login ID, or "-1" if not logged in.
	 */
	public static String getLoginId() {
		// "-1" is returned when no login ID was ever saved.
		String valStored = BaseFragment.getPreferences().getString("RecLHloginID", "-1");
		return valStored;
	}

	/**
	 * Returns the user's stored capabilities, defaulting to available categories.
	 */
	public static ArrayList<String> getCapabilities() {
		String jsonStr = BaseFragment.getPreferences().getString("RecLHUserCapabilities", "");

		// An empty string, malformed JSON or an empty array all fall back to the currently
		// available categories.
		if (jsonStr.length() > 0) {
			try {
				JSONArray array = new JSONArray(jsonStr);
				if (array.length() > 0) {
					ArrayList<String> capabilities = new ArrayList<String>(array.length());

					for (int i = 0; i < array.length(); i++) {
						// Elements must be strings. A JSONException from parsing falls through to
						// the default list.
						String capability = (String) array.get(i);
						capabilities.add(capability);
					}

					if (capabilities.size() > 0) {
						return capabilities;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return DataCategories.getAvailableNames();
	}

	/**
	 * Returns the logged-in username.
	 */
	public static String getUsername() {
		return BaseFragment.getPreferences().getString("RecLHusername", "");
	}
}
