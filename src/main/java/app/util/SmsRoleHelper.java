/*
 * Asks the system to grant this app the SMS role through RoleManager, which exists from API 29.
 * requestSmsRole launches the system role request screen and returns true, or returns false
 * without launching anything. The user's answer arrives in the activity's onActivityResult under
 * the given requestCode.
 */
package app.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;

public class SmsRoleHelper {
    public static boolean requestSmsRole(Activity activity, int requestCode) {
        // The request is stopped only when the role is neither held nor available; a role that is
        // already held still launches the intent.
        if (!isSmsRoleHeld(activity) && !isSmsRoleAvailable(activity)) {
            return false;
        }

        RoleManager roleManager = getRoleManager(activity);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        activity.startActivityForResult(intent, requestCode);

        return true;
    }

    public static RoleManager getRoleManager(Context context) {
        return context.getSystemService(RoleManager.class);
    }

    public static boolean isSmsRoleAvailable(Context context) {
        RoleManager roleManager = getRoleManager(context);
        return roleManager.isRoleAvailable(RoleManager.ROLE_SMS);
    }

    public static boolean isSmsRoleHeld(Context context) {
        RoleManager roleManager = getRoleManager(context);
        return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
    }
}
