/*
 * Reads length-prefixed frames from a socket on its own thread and passes each frame to a second
 * thread, ProcessWorker, through a blocking queue. That worker turns the bytes into a
 * DiscoveryPacket and hands it to connection.onPacket. Each frame is a four-byte big-endian size
 * followed by that many bytes, the first of which is the packet type. setSocket supplies the
 * stream and shutdown stops both threads; both wake the reader through lock and the inputReady
 * flag. A Wi-Fi lock is held while run loops, and two stopwatches add up the time spent reading
 * and processing.
 */
package app.transfer;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenvira.tellalix.App;

import app.config.TransferConfig;
import app.util.Stopwatch;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class SocketReader extends Thread {
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Guards inputReady; the reader waits on it until setSocket or shutdown notifies.
     */
    public final Object lock = new Object();
    public final SocketConnection connection;
    public final WifiManager.WifiLock wifiLock;
    public BufferedInputStream input;
    /**
     * Kept between reads so a header split across reads resumes where it stopped; headerBytesRead
     * counts how much of it is filled.
     */
    public byte[] headerBuf;
    public int headerBytesRead;
    public boolean running;
    public boolean inputReady;
    public int threadCount = 1;

    public ExecutorService executor = Executors.newFixedThreadPool(threadCount);
    public ProcessWorker processor;

    public Stopwatch readTimer = Stopwatch.create();
    public Stopwatch processTimer = Stopwatch.create();

    /**
     * Create a new reader for a particular socket
     *
     * @param connection The SocketConnection that owns this thread
     */
    public SocketReader(SocketConnection connection) {
        super("TCP Read Thread");

        this.setPriority(Thread.MAX_PRIORITY);

        this.connection = connection;

        WifiManager wifiMan = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only created here; run acquires it at start and releases it when its loop ends.
        this.wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ReadThread:mWifiLock");

        headerBuf = new byte[4];

        processor = new ProcessWorker();
    }

    /**
     * Acquire the WiFi lock if necessary
     */
    public void acquireWifiLock() {
        // Checking isHeld avoids stacking acquisitions on the reference-counted lock, so the
        // single release at the end of run frees it.
        if (wifiLock != null && !wifiLock.isHeld())
            wifiLock.acquire();
    }

    /**
     * Stop this thread gracefully
     */
    public void shutdown() {
        running = false;
        // running is cleared first because the worker checks it right after take returns, so this
        // empty frame is never parsed.
        processor.queue.add(new RawFrame(new byte[0]));

        if (input != null) {
            try {
                // Closing the stream makes a read blocked in run fail, which ends the inner read
                // loop.
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            input = null;
        }

        synchronized (lock) {
            // Wakes a reader waiting for input. It then finds input null and running false, and
            // falls through to releaseWifiLock.
            lock.notify();
            inputReady = true;
        }
    }

    /**
     * Has no effect
     */
    public void setPaused(boolean paused) {
    }

    /**
     * Get read time
     */
    public long getReadTime() {
        return readTimer.getTotalElapsed();
    }

    /**
     * Get process time
     */
    public long getProcessTime() {
        return processTimer.getTotalElapsed();
    }

    /**
     * Release the WiFi lock
     */
    public final void releaseWifiLock() {
        try {
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Set the socket and notify if we're waiting for it
     *
     * @param socket -- the socket to set
     */
    public void setSocket(Socket socket) {
        try {
            // Closing the old stream makes a read blocked on it fail, and the reader moves to the
            // new stream on its next pass.
            if (this.input != null)
                this.input.close();

            this.input = new BufferedInputStream(socket.getInputStream());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        synchronized (lock) {
            // inputReady is set in the same synchronized block as notify, so the woken reader sees
            // it once it gets the lock back.
            lock.notify();
            inputReady = true;
        }
    }

    /**
     * Reset the read and process timers
     */
    public void resetTimers() {
        // The Stopwatch objects are replaced rather than reset, so totals gathered before are
        // discarded.
        readTimer = Stopwatch.create();
        processTimer = Stopwatch.create();
    }

    /**
     * Reads the socket on a background thread
     */
    @Override
    public void run() {
        running = true;

        // Parsing and onPacket run on this second thread, so slow processing does not hold up
        // socket reads.
        Thread thread = new Thread(processor);
        thread.setName("ProcessWorkerOfReadThread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        acquireWifiLock();

        while (running) {
            synchronized (lock) {
                // There is a single wait; after any notify the code continues and re-checks
                // socket, running, input and inputReady below.
                if (!inputReady) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            try {
                // Exits when the socket disconnects, when shutdown clears running or input, or
                // when end of stream clears inputReady; the outer loop then waits again.
                while (connection.getSocket() != null && connection.getSocket().isConnected() && running && input != null && inputReady) {
                    try {
                        int remaining;

                        // remaining is always between 1 and 4, so this loop ends only on end of
                        // stream or an exception.
                        do {
                            remaining = 4 - headerBytesRead;
                            int read;
                            // The stream is captured so that end of stream clears inputReady only
                            // if setSocket has not swapped in a new stream meanwhile.
                            BufferedInputStream in = input;
                            if ((read = in.read(headerBuf, headerBytesRead, remaining)) == -1) {
                                synchronized (lock) {
                                    if (input == in)
                                        inputReady = false;
                                }
                                break;
                            }
                            headerBytesRead += read;

                            // The counter resets as soon as the header is complete, so the next
                            // frame starts a fresh header.
                            if (headerBytesRead == 4) {
                                headerBytesRead = 0;

                                readTimer.restart();

                                // ByteBuffer reads big-endian by default, which matches the order
                                // unpack uses for batch entries.
                                int packetSize = ByteBuffer.wrap(headerBuf).getInt();
                                if (packetSize < 0) {
                                    // Caught below and logged; reading then resumes at the next
                                    // header.
                                    throw new IOException("Invalid packet size: " + packetSize);
                                }

                                int packetBytesRead = 0;
                                // The buffer starts at no more than 8192 bytes and grows as data
                                // arrives, so a large declared size is not allocated all at once.
                                byte[] bytes = new byte[Math.min(packetSize, READ_CHUNK_SIZE)];

                                int chunk;
                                while (packetSize > 0) {
                                    if (packetBytesRead == bytes.length) {
                                        // Example for a 20000-byte frame: 8192 bytes first, then
                                        // 8192 more to reach 16384, then min(3616, 16384) = 3616
                                        // to reach exactly 20000.
                                        int grow = Math.min(packetSize, Math.max(packetBytesRead, READ_CHUNK_SIZE));
                                        bytes = Arrays.copyOf(bytes, packetBytesRead + grow);
                                    }
                                    // Each read asks for no more than the bytes still owed to this
                                    // frame, so the next header is never consumed.
                                    int toRead = Math.min(packetSize, bytes.length - packetBytesRead);
                                    if ((chunk = input.read(bytes, packetBytesRead, toRead)) == -1)
                                        break;

                                    packetBytesRead += chunk;
                                    packetSize -= chunk;
                                }

                                if (packetBytesRead >= 0) {

                                    // Frames whose first byte equals TransferConfig.byteConst48
                                    // leave the read timer running; all others pause it here.
                                    if (bytes[0] != TransferConfig.byteConst48) {
                                        readTimer.pause();
                                    }

                                    // May block while memory is low; see enqueue.
                                    processor.enqueue(new RawFrame(bytes));
                                }
                            }

                        }
                        while (remaining >= 0);
                    } catch (SocketTimeoutException ste) {
                        // Both catches only log, so a timeout or a bad frame does not end the
                        // outer loops.
                        App.getInstance().permissionStore.log("-------------------");
                        App.getInstance().permissionStore.log("Reader thread, connection disconnect, causes = "
                                + ste.getMessage());
                        App.getInstance().permissionStore.log("-------------------");
                        ste.printStackTrace();
                    }catch (Exception e) {
                        App.getInstance().permissionStore.log("-------------------");
                        App.getInstance().permissionStore.log("Reader thread,connection disconnect, causes = " + e.getMessage());
                        App.getInstance().permissionStore.log("-------------------");
                        e.printStackTrace();
                    }
                    if (running) {
                        // Called after every exit from the header loop, end of stream included, as
                        // long as the reader is still running.
                        connection.postReportConnected();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                App.getInstance().permissionStore.log("-------------------");
                App.getInstance().permissionStore.log("connection disconnect, causes = " + ex.getMessage());
                App.getInstance().permissionStore.log("-------------------");
            }
        }
        releaseWifiLock();
    }

    public class RawFrame {
        public byte[] data;

        public RawFrame(byte[] data) {
            this.data = data;
        }
    }

    public class ProcessWorker implements Runnable {
        /**
         * Unbounded, so enqueue's memory check is the only thing that slows the reader down.
         */
        public BlockingQueue<RawFrame> queue = new LinkedBlockingDeque<>();

        /**
         * Queue a raw frame, this method is thread-safe, since we're using a blocking queue
         *
         * @param data The raw frame to queue
         */
        public void enqueue(RawFrame data) {
            // Memory is checked only at queue sizes 30, 45, 60 and so on; with 31 frames queued
            // the add goes ahead unchecked. While memory stays low, the reader thread sleeps in
            // one-second steps.
            if (queue.size() >= 30 && queue.size() % 15 == 0) {
                while (isMemoryLow()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            queue.add(data);
        }

        /**
         * Look at how much memory we have to see if we're running low
         *
         * @return true if at most 15% of the memory is available
         */
        public boolean isMemoryLow() {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) App.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // Example: 300 MB free out of 2000 MB total gives 15.0 percent, which counts as low.
            double percentAvailable = (double) (mi.availMem / (double) mi.totalMem) * 100.0;
            return percentAvailable <= 15.0;
        }

        @Override
        public void run() {
            while (running) {

                try {
                    RawFrame data = queue.take();
                    // The empty frame from shutdown only wakes this loop.
                    if (!running)
                        break;
                    // The length prefix is already stripped, so the first byte becomes the type.
                    // An empty frame throws here; the exception is logged and the loop continues.
                    DiscoveryPacket packet = new DiscoveryPacket(data.data);

                    // processTimer measures only onPacket's time for each frame.
                    processTimer.restart();

                    // Checked again because shutdown may have run while the packet was being
                    // parsed.
                    if (running)
                        connection.onPacket(packet);

                    processTimer.pause();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
