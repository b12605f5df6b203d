package app.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An event duration in RFC 2445 form, such as "PT1H", "P1D" or "P3600S". value keeps the text as
 * given; an empty value means no duration.
 */
public class EventDuration {
    private static final Pattern FORM = Pattern.compile(
            "([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    public String value = "";
    private long millis;

    /** Throws IllegalArgumentException for text that is no RFC 2445 duration. */
    public void parse(String text) {
        Matcher m = FORM.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a duration: " + text);
        }
        long seconds = part(m, 2) * 7 * 86400 + part(m, 3) * 86400 + part(m, 4) * 3600 + part(m, 5) * 60 + part(m, 6);
        millis = ("-".equals(m.group(1)) ? -seconds : seconds) * 1000;
        value = text.trim();
    }

    private static long part(Matcher m, int group) {
        return m.group(group) == null ? 0 : Long.parseLong(m.group(group));
    }

    public long getMillis() {
        return millis;
    }
}
