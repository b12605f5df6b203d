package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for discovering installed apps via Android PackageManager.
 */
public class InstalledAppsLister {

    /**
     * Returns list of installed non-system apps (excluding self), limited to maxCount.
     */
    public static ArrayList<GRApplication> getInstalledUserApps(int maxCount) {
        ArrayList<GRApplication> installedApps = new ArrayList<GRApplication>();


        PackageManager packageManager = App.getContext().getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo appInfo : apps) {
            // FLAG_SYSTEM is also set on updated system apps, so they are excluded too.
            boolean isSystemApp = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (!isSystemApp) {
                // This app's own package is never listed.
                if (!appInfo.packageName.equals(App.getContext().getPackageName())) {
                    //Add the app so it could be displayed
                    CharSequence appName = appInfo.loadLabel(packageManager);
                    String appNameStr = appName.toString();
                    GRApplication fApp = new GRApplication(null, appNameStr, appInfo.packageName, false);
                    installedApps.add(fApp);
                }
            }
        }


        // A maxCount of 0 or less means no limit. Trimming keeps the first maxCount apps in
        // PackageManager order.
        if (maxCount > 0) {
            while (installedApps.size() > maxCount) {
                installedApps.remove(installedApps.size() - 1);
            }
        }

        return installedApps;
    }

    /**
     * Returns count of installed non-system apps (excluding self), capped at 2 when ensureMinimum is set.
     */
    public static long countUserApps(boolean ensureMinimum) {
        long appCount = 0;
        PackageManager packageManager = App.getContext().getPackageManager();
        // This uses the same filter as getInstalledUserApps, so the count equals that list's size
        // when there is no limit.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);


        for (ApplicationInfo appInfo : apps) {
            boolean isSystemApp = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (!isSystemApp) {
                if (!appInfo.packageName.equals(App.getContext().getPackageName())) {
                    appCount++;
                }
            }
        }


        long output = appCount;
        // The count is only ever lowered to 2, never raised. For example, 5 apps give 2, and 1 app
        // gives 1.
        if (ensureMinimum) {
            if (output > 2) {
                output = 2;
            }
        }

        return output;
    }


}
