/*
 * Captures screen timeout and brightness as "value/type" strings and applies such strings back to
 * system settings. captureSettings appends entries, refreshTotal sums their string lengths, and
 * applySetting parses one string and writes the matching system setting.
 */
package app.util;

import android.provider.Settings;

import com.zenvira.tellalix.App;

import java.math.BigInteger;
import java.util.ArrayList;

public class ScreenSettings {
    private static final int VERSION = 2;

    public BigInteger total = BigInteger.ZERO;
    public ArrayList<Entry> entries;
    /**
     * When this is 1, applySetting switches the brightness mode to manual before it writes a
     * brightness value.
     */
    public static int autoBrightness;

    public ScreenSettings() {
        entries = new ArrayList<>();
    }

    /**
     * sValue must contain a "/". For example, "30000/1" sets the timeout to 30000, "128/2" sets
     * brightness to 128, and any other type, such as "1.2/3", sets the font scale to 1.2. A
     * missing type or a non-numeric value throws; otherwise the result is true.
     */
    public static boolean applySetting(String key, String sValue) {

        //1 = Screen time out.
        //2 = Screen Brightness.

        String[] extras = sValue.split("/");
        String value = extras[0];
        String type = extras[1];

        if (type.equals("1")) {

            //ScreenOffTimeout
            int sleep = Integer.parseInt(value);
            Settings.System.putInt(App.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, sleep);
            long ssleep = Settings.System.getLong(App.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);

        } else if (type.equals("2")) {

            //ScreenBrightness
            int sbright = Integer.parseInt(value);
            if (autoBrightness == 1) {
                Settings.System.putInt(App.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            Settings.System.putInt(App.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, sbright);

        } else {

            //FONTSIZE
            float sizePx = Float.parseFloat(value);
            Settings.System.putFloat(App.getInstance().getContentResolver(), Settings.System.FONT_SCALE, sizePx);

        }

        return true;
    }

    public final void captureSettings() {

        //Screen Timeout
        {
            // A missing timeout reads as -1, giving "-1/1".
            String value = String.valueOf((Settings.System.getLong(App.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1)) + "/1");
            Entry entry = new Entry(value, value.length());
            entries.add(entry);
        }

        //ScreenBrightness
        try {
            // Brightness is skipped when absent, so entries may hold one or two items.
            String value = String.valueOf((Settings.System.getInt(App.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)) + "/2");
            Entry entry = new Entry(value, value.length());
            entries.add(entry);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** How many settings the Settings category carries: those captureSettings finds. */
    public static Object getScreenValue() {
        ScreenSettings settings = new ScreenSettings();
        settings.captureSettings();
        // For example, 2 when both settings are found.
        return Double.valueOf(settings.count());
    }

    public int count() {
        return entries.size();
    }

    public Entry entryAt(int index) {
        if (index >= 0 && index < entries.size()) {
            return entries.get(index);
        }
        return null;
    }


    public void refreshTotal() {
        // Captures again first, so each call appends fresh entries to any earlier ones before
        // summing. For example, entries "30000/1" and "128/2" give a total of 7 + 5 = 12.
        captureSettings();
        total = BigInteger.ZERO;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            total = total.add(BigInteger.valueOf(entry.length));
        }
    }

    public BigInteger getTotal() {
        return total;
    }

    public static int getVersion() {
        return VERSION;
    }

    public class Entry {
        public long length;
        public String value;

        public Entry(String value, long length) {
            this.value = value;
            this.length = length;
        }
    }
}
