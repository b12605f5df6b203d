package app.util;

/**
 * Receives one boolean outcome, the way InternetCheckTask delivers it.
 */
public interface ResultListener {
    void onResult(boolean result);
}
