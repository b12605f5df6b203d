/*
 * Callback that receives an integer index when it changes.
 */
package app.listeners;

public interface IndexListener {
    public void onIndexChanged(int index);
}
