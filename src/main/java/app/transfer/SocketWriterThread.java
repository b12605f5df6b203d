/*
 * Carries all outgoing traffic for one SocketConnection on two threads. This HandlerThread's
 * looper serves ConnectHandler: a what=1 message opens the socket with up to 13 tries, and a
 * what=2 message writes one framed payload directly. A separate WriteSender thread drains a
 * blocking queue filled by enqueueWrite and writes each item as a length prefix followed by the
 * bytes. Both paths write under writeLock, so whole frames never interleave. pendingWrites counts
 * queued work and is what SocketConnection waits on before sending, and a high-performance Wi-Fi
 * lock is held while the sender runs.
 */
package app.transfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.util.AppLog;
import app.util.Stopwatch;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketWriterThread extends HandlerThread {
    /**
     * Pending-write limits that SocketConnection.sendPrioritized picks by category: A for pictures
     * and videos, B for contacts and calendars, C for MMS.
     */
    public static int busyThresholdA = 15;
    public static int busyThresholdB = 15;
    public static int busyThresholdC = 200;
    /**
     * The default sender limit, and also the queue size above which WriteSender.enqueue blocks;
     * since it waits only while more than 5 items are queued, up to 6 can sit there.
     */
    public static int queueLimit = 5;
    public final SocketConnection connection;
    public final WifiManager.WifiLock wifiLock;
    public Looper looper;
    public ConnectHandler handler;
    /**
     * Times each write: restarted when an item is taken from the queue and paused after it is
     * handled.
     */
    public Stopwatch stats = Stopwatch.create();
    /**
     * Raised by startConnect and enqueue, lowered when a handler message finishes or a queued item
     * is taken; attachSocket and closeWriter reset it to 0.
     */
    public int pendingWrites = 0;

    /**
     * null until the first connect, and read as ERROR by getConnectionState while null.
     */
    public SocketConnection.ConnectionState state = null;
    public BufferedOutputStream output;
    /**
     * Shared by the handler and WriteSender so that each length prefix and its payload are written
     * and flushed together.
     */
    private final Object writeLock = new Object();

    public WriteSender writeSender;

    /**
     * The WriteSender thread starts here, before this HandlerThread itself is started, and then
     * blocks waiting on its queue.
     */
    public SocketWriterThread(SocketConnection connection) {
        super("TCP Writer Thread");
        setPriority(MAX_PRIORITY);

        this.connection = connection;

        WifiManager wm = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WriteThread:mWifiLock");

        writeSender = new WriteSender();
        Thread senderThread = new Thread(writeSender);
        senderThread.setName("WriteSenderThread");
        senderThread.setPriority(MAX_PRIORITY);
        senderThread.start();
    }

    public void acquireWifiLock() {
        synchronized (wifiLock) {
            if (wifiLock != null && !wifiLock.isHeld())
                wifiLock.acquire();
        }
    }

    /**
     * Drops the looper and handler references, closes the stream, stops the sender, zeroes the
     * count and releases the Wi-Fi lock.
     */
    public void closeWriter() {
        looper = null;
        handler = null;

        if (output != null) {
            try {
                output.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            output = null;
        }

        if (writeSender != null) {
            writeSender.stop();
            writeSender = null;
        }
        pendingWrites = 0;

        releaseWifiLock();
    }

    public SocketConnection.ConnectionState getConnectionState() {
        SocketConnection.ConnectionState useState;

        synchronized (this) {
            if (state == null)
                useState = SocketConnection.ConnectionState.ERROR;
            else
                useState = state;
        }

        return useState;
    }

    /**
     * Blocks the caller until onLooperPrepared has stored the looper; interrupts are ignored and
     * the wait resumes.
     */
    @Override
    public Looper getLooper() {
        synchronized (this) {
            while (looper == null) {
                Log.d(getClass().getName(), "Waiting for Looper...");
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            return looper;
        }
    }

    public final void logMessage(String message) {
    }

    public final void releaseWifiLock() {
        synchronized (wifiLock) {
            try {
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The connect counts as pending work, so senders keep waiting until the handler has finished
     * the attempt.
     */
    public void startConnect(Message msg) {
        state = SocketConnection.ConnectionState.CONNECTING;
        pendingWrites++;
        handler.sendMessage(msg);
    }

    public void enqueueWrite(byte[] bytes) {
        writeSender.enqueue(bytes);
    }

    /**
     * Replaces any previous stream with a buffered one over socket and resets the pending count to
     * 0; if getOutputStream throws, output is left as it was.
     */
    public void attachSocket(Socket socket) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            output = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        pendingWrites = 0;
    }

    /**
     * Synchronized on this; getLooper's wait() releases the same monitor, so onLooperPrepared can
     * store the looper and notify while this waits.
     */
    public synchronized void ensureHandler() {
        if (handler == null)
            handler = new ConnectHandler(getLooper());
    }

    /**
     * Runs on the new thread before its message loop starts; notifyAll wakes any thread parked in
     * getLooper.
     */
    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();

        Log.d(SocketWriterThread.class.getName(), "initializing Looper...");
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }

        Log.d(SocketWriterThread.class.getName(), "Looper initialized, devices Notified...");
    }

    public class ConnectHandler extends Handler {

        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // what=1 carries host in obj, port in arg1 and the retry flag in arg2.
            if (msg.what == 1) {
                String aHost = (String) msg.obj;
                int port = msg.arg1;
                boolean shouldRetry = msg.arg2 == 1;

                int retryCount = 0;
                boolean error = true;
                Exception errorException = null;
                // Without retry one attempt is made; with retry up to 13, since retryCount goes 0
                // to 12 and the loop stops when it reaches 13. Attempts follow one another with no
                // pause.
                do {
                    error = false;
                    try {
                        App.getInstance().permissionStore.log("Try to connect with socket, " +
                                "aHost = " + aHost + ", listening port = " + port);

                        SocketWriterThread.this.state = SocketConnection.ConnectionState.CONNECTING;

                        Socket newSocket = new Socket();
                        // Buffers are two bytes larger than TransferConfig.bufferSize; bind(null)
                        // takes any free local port, and connect gives up after 10 seconds.
                        newSocket.setSendBufferSize(TransferConfig.bufferSize + 2);
                        newSocket.setReceiveBufferSize(TransferConfig.bufferSize + 2);
                        newSocket.bind(null);
                        newSocket.connect(new InetSocketAddress(aHost, port), 10000);

                        // setSocket attaches the output stream before the handshake is queued, so
                        // the sender has somewhere to write it.
                        connection.setSocket(newSocket, true);
                        connection.sendHandshake();
                        SocketWriterThread.this.state = SocketConnection.ConnectionState.CONNECTED;

                        App.getInstance().permissionStore.log("Writer thread connected");
                    } catch (IOException ioException) {
                        error = true;
                        errorException = ioException;
                        SocketWriterThread.this.state = SocketConnection.ConnectionState.ERROR;
                        ioException.printStackTrace();

                        AppLog.logTagged(ConnectHandler.class.getName(), "Exception while Connecting: " + ioException.getMessage());

                        App.getInstance().permissionStore.log("Error in connection, Causes = " + ioException.getMessage()+"\n retryCount = "+retryCount);
                    }

                    retryCount++;
                } while (error && retryCount <= 12 && shouldRetry);

                // After the last failed attempt the socket is closed and the listener is told the
                // host through onHostChanged.
                if (error) {
                    App.getInstance().permissionStore.log("Error in connection, Causes = " + errorException.getMessage());
                    connection.closeSocket();
                    connection.postReportHost();
                }
            } else if (msg.what == 2) {
                byte[] data = (byte[]) msg.obj;

                if (output != null) {
                    // length prefix, then the payload
                    byte[] dataLength = AppUtils.intToBytes(data.length);


                    try {
                        synchronized (writeLock) {
                            output.write(dataLength);
                            output.write(data);
                            output.flush();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        App.getInstance().permissionStore.log("-------------------");
                        App.getInstance().permissionStore.log("Writer thread, connection disconnect, causes = "+ignored.getMessage());
                        App.getInstance().permissionStore.log("-------------------");
                    }
                } else {
                    SocketWriterThread.this.state = SocketConnection.ConnectionState.ERROR;
                    connection.postReportConnected();
                }
            }

            // Runs for every message, so the count added by startConnect is taken back once the
            // connect attempt ends.
            SocketWriterThread.this.pendingWrites--;
        }
    }

    /**
     * Consumer of the write queue, running on its own thread from construction on.
     */
    public class WriteSender implements Runnable {
        public final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        /**
         * Checked by enqueue while it waits and by run before and after each take.
         */
        public boolean stopped;

        public void stop() {
            stopped = true;
        }


        /**
         * Waits in 10 ms steps while more than queueLimit items are queued, and returns without
         * queuing once stopped.
         */
        public void enqueue(byte[] bytes) {
            while (!stopped && queue.size() > queueLimit) {

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (stopped)
                return;

            pendingWrites++;
            queue.add(bytes);
        }

        @Override
        public void run() {
            // The Wi-Fi lock is held while this loop runs and released after it breaks.
            acquireWifiLock();

            while (true) {
                if (stopped) {
                    return;
                }

                try {
                    byte[] item = queue.take();

                    logMessage("take data from Queue: " + queue.size());
                    // The item leaves the pending count as soon as it is taken, before it is
                    // written.
                    pendingWrites--;

                    stats.restart();

                    if (stopped)
                        return;

                    if (item == null)
                        continue;

                    // With no stream there is no connection, so the loop ends and the lock is
                    // released.
                    if (output == null) {
                        break;
                    }

                    byte[] dataLength = AppUtils.intToBytes(item.length);

                    try {
                        logMessage("try to write data");
                        synchronized (writeLock) {
                            output.write(dataLength);
                            output.write(item);
                            output.flush();
                        }

                        logMessage("Done");
                    } catch (IOException ex) {
                        logMessage("IOException: " + ex.getMessage());
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logMessage("Exception: " + ex.getMessage());

                        if (ex instanceof SocketException) {
                            break;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    logMessage("347, Exception: " + ex.getMessage());
                }
                stats.pause();
            }
            releaseWifiLock();
        }
    }
}
