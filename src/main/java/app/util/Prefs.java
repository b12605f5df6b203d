package app.util;

import app.ui.BaseFragment;
import android.content.SharedPreferences;

import com.zenvira.tellalix.App;

import app.transfer.DataCategories;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Provides quick access to some preferences
 */
public class Prefs {
    // ========================================================================
    // Static Methods
    // ========================================================================

    /**
     * Gets the login ID of the current user
     *
     * @return the ID of the current user
     */
    public static String getLoginId() {
        SharedPreferences ap = BaseFragment.getPreferences();
        // "-1" is returned when no login ID has been stored.
        return ap.getString("TLLHloginID", "-1");
    }

    /**
     *
     * @return the stored user capabilities, or the default list if none are stored
     */
    public static ArrayList<String> getUserCapabilities() {
        // Falls back to DataCategories.getAvailableNames() when nothing is stored, the JSON is
        // malformed, or the array is empty.
        String userCapabilities = BaseFragment.getPreferences().getString("TLLHUserCapabilities", "");
        ArrayList<String> sanitizedUserCapabilities;
        if (userCapabilities.length() > 0) {
            try {
                JSONArray arr = new JSONArray(userCapabilities);

                if (arr.length() > 0) {
                    sanitizedUserCapabilities = new ArrayList<String>(arr.length());
                    for (int i = 0; i < arr.length(); i++) {
                        sanitizedUserCapabilities.add((String) arr.get(i));
                    }

                    if (sanitizedUserCapabilities.size() > 0) {
                        return sanitizedUserCapabilities;
                    }
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
        }
        return DataCategories.getAvailableNames();
    }

    /**
     * Gets the username of the current user
     *
     * @return the username of the current user
     */
    public static String getUsername() {
        SharedPreferences ap = BaseFragment.getPreferences();
        return ap.getString("TLLHusername", "");
    }

    /**
     * Checks whether the current user is an app store user
     *
     * @return whether the current user is an app store user
     */
    public static boolean isAppStoreUser() {
        SharedPreferences preferences = BaseFragment.getPreferences();
        return preferences.getBoolean("TLLHappStoreBOOL", false);
    }

    /**
     * Checks whether Space calculation is disabled
     *
     * @return whether SpaceCalculation is disabled
     */
    public static boolean isSpaceCalculationDisabled() {
        SharedPreferences preferences = BaseFragment.getPreferences();
        return preferences.getBoolean("TLLHdontCalculateSpace", false);
    }

    /**
     * Checks whether the current user is a limited user
     *
     * @return whether the current user is a limited user
     */
    public static boolean isLimited() {
        SharedPreferences preferences = BaseFragment.getPreferences();
        return preferences.getBoolean("TLLHlimitedBOOL", false);
    }

    /**
     * @return whether the user is logged in with the given login type (any type if null)
     */
    public static boolean isLoggedInWithType(String loginType) {
        SharedPreferences preferences = BaseFragment.getPreferences();
        // The type check is a substring test, and an unset type defaults to "transfer". A stored
        // "transfer_backup" therefore matches both "transfer" and "backup". A null loginType
        // accepts any type.
        boolean isLoggedIn = preferences.getBoolean("TLLHloginBOOL", false);
        if (isLoggedIn) {
            String loginTypePref = BaseFragment.getPreferences().getString("TLLHuserType", UserType.TRANSFER.getValue());
            if (loginType != null && !loginTypePref.contains(loginType)) {
                isLoggedIn = false;
            }
            if (loginTypePref != null) {
                if (loginTypePref.contains(UserType.TRANSFER.getValue())) {
                    //do nothing for now
                } else {
                    if((loginTypePref.contains(UserType.BACKUP.getValue()))) {}
                        //do nothing for now
                }
            }
            if (isRestricted()) {
                //do nothing for now
            }
        }
        return isLoggedIn;
    }

    public static boolean isRestricted() {
        // Restricted means either an app store user or a limited user.
        return isAppStoreUser() || isLimited();
    }

    /**
     * Whether the internet usage warning should be shown
     *
     * @return whether the internet usage warning should be shown
     */
    public static boolean shouldShowInternetWarning() {
        SharedPreferences preferences = BaseFragment.getPreferences();
        return preferences.getBoolean("TLLHshowInternetWarning", false);
    }

    /**
     * Whether this user may use the internet
     *
     * @return whether the internet is used
     */
    public static boolean isInternetUsed() {
        SharedPreferences pref = BaseFragment.getPreferences();
        return pref.getBoolean("TLLHuseInternet", false);
    }

    public static void saveLogin(String username, String loginId, ArrayList<String> userCapabilities, boolean isAppStoreUser,
                                 boolean isLimited, boolean useInternet, boolean showInternetWarning,
                                 boolean dontCalculateSpace, String loginType, String loginToken) {
        SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();
        editor.putBoolean("TLLHloginBOOL", true);
        editor.putString("TLLHusername", username);
        editor.putString("TLLHloginID", loginId);
        editor.putLong("TLLHloggedInMillis", System.currentTimeMillis());
        editor.putBoolean("TLLHappStoreBOOL", isAppStoreUser);
        editor.putBoolean("TLLHlimitedBOOL", isLimited);
        editor.putBoolean("TLLHuseInternet", useInternet);
        editor.putBoolean("TLLHshowInternetWarning", showInternetWarning);
        editor.putBoolean("TLLHdontCalculateSpace", dontCalculateSpace);
        editor.putString("TLLHuserType", loginType);
        editor.putString("TLLHuserToken", loginToken);
        editor.putString("TLLHUserCapabilities", JsonUtils.listToJsonArray(userCapabilities));
        // commit writes synchronously, so the values are stored before the permissionStore entries
        // are written.
        editor.commit();
        App.getInstance().permissionStore.write("UserName: " + username);
        App.getInstance().permissionStore.write("LoginID: " + loginId);
        // userCapabilities must be non-null, because toString is called on it here and it is also
        // serialized above.
        App.getInstance().permissionStore.write("Capabilities Supported: " + userCapabilities.toString());
        DebugLog.logLine(username);
    }

    public static void logout() {
        SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();
        editor.putBoolean("TLLHloginBOOL", false);
        // Only the login flag and capabilities are reset. Username, ID, token and the other flags
        // stay stored.
        editor.putString("TLLHUserCapabilities", JsonUtils.listToJsonArray(DataCategories.getAvailableNames()));
        editor.commit();
        App.getInstance().permissionStore.write("Logout");
    }

    public static int getRestrictionCode(String loginType) {
        // Non-zero only for a logged-in, limited, non-app-store user of the given type. Then it
        // returns PurchaseStore.getMinPurchaseCount().
        return Prefs.isLoggedInWithType(loginType) && Prefs.isLimited() && !Prefs.isAppStoreUser() ? PurchaseStore.getMinPurchaseCount() : 0;
    }

    public enum UserType {
        TRANSFER("transfer"),
        BACKUP("backup"),
        /**
         * These values are stored under "TLLHuserType" and compared by substring in
         * isLoggedInWithType.
         */
        TRANSFER_BACKUP("transfer_backup");

        UserType(String value) {
            this.value = value;
        }

        public String value;

        public String getValue() {
            return value;
        }
    }
}
