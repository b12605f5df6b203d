/*
 * Callback pair notified when something is shown and when it is hidden.
 */
package app.listeners;

public interface VisibilityListener {
    public void onShow();

    public void onHide();
}
