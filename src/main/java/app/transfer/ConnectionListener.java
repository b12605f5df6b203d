/*
 * Receives a socket connection's connect, host-change and incoming-packet events.
 */
package app.transfer;

public interface ConnectionListener {

    void onConnected(String host, SocketConnection connection);

    void onHostChanged(String sender);

    boolean onPacket(DiscoveryPacket packet);

}
