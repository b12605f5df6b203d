/*
 * Receives a list of packets to send and reports whether the send succeeded.
 */
package app.transfer;

import java.util.ArrayList;

public interface BatchSender {
    /**
     * Send a batch of packets
     *
     * @param packets The packets to send
     * @return False if the batch send failed.
     */
    boolean send(ArrayList<DiscoveryPacket> packets);
}
