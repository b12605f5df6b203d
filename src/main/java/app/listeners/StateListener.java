/*
 * Callback with three notifications: an open or closed flag, a billing status event, and a reset.
 */
package app.listeners;

import app.util.BillingStatus;

public interface StateListener {
    public void onStateChanged(boolean isOpened);

    public void onEvent(BillingStatus status);

    public void onReset();
}
