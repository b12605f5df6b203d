package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class BatteryUtils {

    /**
     * If the battery is charging from a wired connection or from a wireless connection,
     * or the battery is sufficiently charged, return true.
     * Otherwise, return false.
     */
    static public boolean isPowerOk(Context context)
    {
        // A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean powerOk =    (plugged == BatteryManager.BATTERY_PLUGGED_AC) ||
                (plugged == BatteryManager.BATTERY_PLUGGED_USB);

        int osVersion = Build.VERSION.SDK_INT;
        // BATTERY_PLUGGED_WIRELESS exists from API 17.
        if (osVersion > 16)
        {
            powerOk = powerOk ||
                (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
        }

        if (powerOk == false)
        {
            // Device is not charging via USB/AC/Wireless...
            // check if battery level is sufficient (>= 30%)

            int currLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Missing level or scale extras leave powerOk false.
            if ((currLevel != -1) && (maxLevel != -1))
            {
                // For example, level 45 of scale 150 gives 30%, which passes.
                float levelPercent = ((float) currLevel) / maxLevel * 100;

                if (levelPercent >= 30.0F)
                {
                    powerOk = true;
                }
            }
        }

        return powerOk;
    }
}
