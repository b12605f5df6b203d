/*
 * Collects packets and sends them through a BatchSender in batches whose serialised size stays
 * within maxBytes. currentBytes holds the total size of the pending packets. flushIfFull and
 * flush(true) drain pending from its head, keeping the original order.
 */
package app.transfer;

import java.util.ArrayList;

public class PacketBatcher {
    public ArrayList<DiscoveryPacket> pending = new ArrayList<>();
    public BatchSender sender;
    public long maxBytes;
    public long currentBytes;

    public PacketBatcher(BatchSender sender, long maxBytes) {
        this.sender = sender;
        this.maxBytes = maxBytes;
        this.currentBytes = 0;
    }

    /**
     * Add a packet to the pending batch.
     *
     * @param packet The packet to add
     */
    public void add(DiscoveryPacket packet) {
        pending.add(packet);
        // Counts the toBytes length: one type byte plus the payload.
        currentBytes += packet.toBytes().length;
    }

    /**
     * Send off the batch if we have reached a threshold
     */
    public boolean flushIfFull() {
        if (currentBytes >= maxBytes) {
            return flush(false);
        }

        return true;
    }

    /**
     * Flush current packets
     *
     * @param force -- whether to force the flush even if we haven't reached the threshold yet
     */
    public boolean flush(boolean force) {
        boolean loop = true;
        boolean ret = true;
        // Example with maxBytes 100 and pending sizes 40, 40 and 30: the first batch takes 80
        // bytes, because adding 30 would make 110. A non-forced flush then stops with 30 bytes
        // left, while a forced one sends them as the next batch.
        while (loop && (force || currentBytes >= maxBytes) && ret) {
            ArrayList<DiscoveryPacket> batch = new ArrayList<>();
            long batchSize = 0;

            while (pending.size() > 0) {
                DiscoveryPacket next = pending.get(0);
                long packetSize = (long) next.toBytes().length;
                // A packet larger than maxBytes never fits. The batch stays empty, the loop ends,
                // and that packet stays first in pending.
                if (batchSize + packetSize > maxBytes)
                    break;
                else {
                    batchSize += packetSize;
                    batch.add(next);
                    pending.remove(0);
                }
            }

            if (batch.size() > 0) {
                ret = sender.send(batch);
                // On failure the batch returns to the front of pending in its original order, and
                // ret false ends the loop.
                if (ret)
                    currentBytes -= batchSize;
                else
                    pending.addAll(0, batch);
                batch.clear();
            } else {
                loop = false;
            }
        }

        return ret;
    }
}
