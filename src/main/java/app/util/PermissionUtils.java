/*
 * Checks and requests Android runtime permissions. Every grant check goes through
 * isPermissionGranted, which reports every permission as granted below API 23. The list helpers
 * filter or test a whole list with it. The request helpers turn their input into an array for
 * ActivityCompat.requestPermissions.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvira.tellalix.App;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static boolean shouldShowPermissionRationale(Activity activity, String ungrantedPermission)
    {
        boolean shouldShow = false;

        // Any exception from the rationale check is printed and reported as false.
        try {
            // return true if the permission has previously been denied
            shouldShow = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, ungrantedPermission);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return shouldShow;
    }

    public static ArrayList<String> getUngrantedPermissions(Context context, ArrayList<String> permissionArray)
    {
        ArrayList<String> ungrantedPermissionArray = new ArrayList<>();

        // Keeps input order and any duplicates; if everything is granted, the result is empty.
        for (int i=0; i< permissionArray.size(); i++)
        {
            if (PermissionUtils.isPermissionGranted(context, permissionArray.get(i)) == false)
            {
                ungrantedPermissionArray.add(permissionArray.get(i));
            }
        }

        return ungrantedPermissionArray;
    }

    public static ArrayList<String> getLocationPermissions()
    {
        ArrayList<String> permissionArray = new ArrayList<>();
        permissionArray.add(Manifest.permission.ACCESS_FINE_LOCATION);

        int osVersion = Build.VERSION.SDK_INT;
        // Below API 29, and from API 31 on, coarse location is requested along with fine. On 29
        // and 30, only fine is listed.
        if (osVersion < 29 || osVersion >= 31)
        {
            permissionArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return permissionArray;
    }

    public static boolean hasAllPermissions(Context context, List<String> permissionArray)
    {
        // Stops at the first permission that is not granted; an empty list returns true.
        for (int i=0; i<permissionArray.size(); i++)
        {
            String permission = permissionArray.get(i);

            if (isPermissionGranted(context, permission) == false)
            {
                return false;
            }
        }

        return true;
    }

    static public boolean isPermissionGranted(Context context, String permission)
    {
        int osVersion = Build.VERSION.SDK_INT;

        // Runtime permission checks start at API 23; below that, this returns true without asking
        // the system.
        if (osVersion < 23)
        {
            return true;
        }

        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }

        return true;
    }

    static public boolean hasPermission(String permission)
    {
        // Uses the application context from App rather than one supplied by the caller.
        Context context = App.getContext();
        return isPermissionGranted(context, permission);
    }

    static public void requestPermission(Activity activity, String permission, int requestCode)
    {
        String permissions[] = {permission};
        doRequestPermissions(activity, permissions, requestCode);
    }

    static public void requestPermissions(Activity activity, ArrayList<String> permissionArray, int requestCode)
    {
        // Converts the list into an array of the same size and order before requesting.
        String[] permissions = permissionArray.toArray(new String[permissionArray.size()]);
        doRequestPermissions(activity, permissions, requestCode);
    }

    static public void doRequestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        // The result arrives in the activity's onRequestPermissionsResult, tagged with this
        // requestCode.
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
