/*
 * Receives DiscoveryAgent results: peer and finish events on its handler thread, and errors from
 * its request queue.
 */
package app.transfer;

public interface DiscoveryListener {
	public void onDiscoveryFinished();
	public void onPeerFound(String ipAddress, String deviceName);
	public void onPeerRemoved(String ipAddress, String deviceName);
    void onDiscoveryError(int code, String message, Boolean success, Error error);
}
