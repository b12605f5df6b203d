/*
 * Wraps one TCP link to the receiver that is served by two threads, a SocketReader and a
 * SocketWriterThread, both created by start2, which also sets running. requestConnect hands host,
 * port and retry flag to the writer's handler, which opens the socket, calls setSocket to attach
 * it to both threads and sends the handshake. Outgoing bytes go through writeData into the
 * writer's queue, and sendPrioritized and sendWhenReady first wait until the writer's
 * pendingWrites drops below a limit. Incoming packets go to the ConnectionListener, and host and
 * connect reports are posted to it through handler.
 */
package app.transfer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.TransferConfig;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection {
    /**
     * Set to the requested host by requestConnect, replaced with the peer address by setSocket,
     * and set to "" when a null socket arrives with no host.
     */
    public String host;

    /**
     * Listener reports are posted here, so they run on this handler's thread rather than on the
     * writer thread.
     */
    public Handler handler;

    public SocketWriterThread writer;

    public SocketReader reader;

    public ConnectionListener listener;

    /**
     * Wall-clock millis of the last writeData or writeTracked call, updated even when nothing was
     * queued.
     */
    public long lastActivityTime = 0;

    /**
     * setTimeout applies a timeout only when this is true; it starts false.
     */
    public boolean timeoutEnabled = false;

    public Socket socket;

    /**
     * Set by start2 and cleared by disconnect; once false, the send loops stop waiting and writes
     * are dropped.
     */
    public boolean running;

    public SocketConnection(Handler handler, ConnectionListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    private void reportHost() {
        listener.onHostChanged(getHost());
    }

    private void reportConnected() {
        listener.onConnected(host, this);
    }

    /**
     * Contacts and calendars wait at busyThresholdB (15 at start), MMS at busyThresholdC (200),
     * pictures and videos at busyThresholdA (15) and every other category at queueLimit (5); names
     * match ignoring case. Returns false without sending when the connection stops or the writer
     * goes away during the wait.
     */
    public boolean sendPrioritized(String category, byte[] bytes) {
        // each category allows a different number of pending writes before sending blocks
        long limit = SocketWriterThread.queueLimit;

        if (category.equalsIgnoreCase(DataCategories.calendarsCategory) || category.equalsIgnoreCase(DataCategories.contactsCategory))
            limit = SocketWriterThread.busyThresholdB;
        else if (category.equalsIgnoreCase(DataCategories.mmsCategory))
            limit = SocketWriterThread.busyThresholdC;
        else if (category.equalsIgnoreCase(DataCategories.picturesCategory))
            limit = SocketWriterThread.busyThresholdA;
        else if (category.equalsIgnoreCase(DataCategories.videosCategory))
            limit = SocketWriterThread.busyThresholdA;

        // Polls every 10 ms; an interrupt is logged and the wait goes on.
        while (running && writer != null && writer.pendingWrites >= limit) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!running || writer == null)
            return false;

        writeData(bytes);
        return true;
    }

    /**
     * Same wait as sendPrioritized, but always at queueLimit and polling every 5 ms; the handshake
     * packets go through here.
     */
    public boolean sendWhenReady(byte[] bytes) {
        while (running && writer != null && writer.pendingWrites >= SocketWriterThread.queueLimit) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!running || writer == null)
            return false;

        writeData(bytes);
        return true;
    }

    /**
     * Takes the Wi-Fi lock on the reader and on the writer; no thread or socket is stopped here.
     */
    public void stopIo() {
        if (reader != null)
            reader.acquireWifiLock();
        if (writer != null)
            writer.acquireWifiLock();
    }

    /**
     * running is cleared first so senders blocked in their wait loops give up. With writer set to
     * null, getState reports ERROR from then on.
     */
    public synchronized void disconnect() {
        running = false;

        if (writer != null)
            writer.closeWriter();
        writer = null;

        if (reader != null)
            reader.shutdown();
        reader = null;

        if (socket != null) {
            Log.v("called_cancel", "cancel");
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setState(ConnectionState.DISCONNECT);

        socket = null;
    }

    /**
     * Closes only the socket and leaves both threads and running as they are; the writer calls it
     * after its last failed connect attempt.
     */
    public void closeSocket() {
        Log.v("connectionIssue", "closeConnectedSock");

        if (socket != null) {
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            } catch (IOException e) {
                Log.v("connectionIssue", "closeConnectedSock exp = " + e.getMessage());
                e.printStackTrace();
            }
            socket = null;
        }
    }

    /**
     * Sends a what=1 message to the writer's handler with host in obj, port in arg1 and retry in
     * arg2 (1 means retry), and returns true before any connect is tried. start2 must have run so
     * that writer and its handler exist.
     */
    public boolean requestConnect(String aHost, int port, int retry) {
        boolean result;
        host = aHost;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = aHost;
        msg.arg1 = port;
        msg.arg2 = retry;
        writer.startConnect(msg);
        result = true;
        return result;
    }

    public void postReportHost() {
        if (listener != null) {
            handler.post(() -> reportHost());
        }
    }

    /**
     * Posts onConnected with this connection and then disconnects at once on the caller's thread,
     * so the posted report runs after the link is torn down.
     */
    public void postReportConnected() {
        if (listener != null) {
            handler.post(() -> reportConnected());
        }

        disconnect();
    }

    public String getHost() {
        return host;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public SocketReader getReader() {
        return reader;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * ERROR when there is no writer; otherwise the writer's state, which reads as ERROR while it
     * is still unset.
     */
    public ConnectionState getState() {
        return writer == null ? ConnectionState.ERROR : writer.getConnectionState();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSocketConnected() {
        boolean connected = false;

        if (socket != null) {
            try {
                connected = socket.isConnected();
            } catch (Exception e) {
                Log.v("connectionIssue", "isSocketConnected Exception = " + e.getMessage());
                e.printStackTrace();
            }
        }

        return connected;
    }

    /**
     * Returns the listener's answer for the packet, or true when there is no listener.
     */
    public boolean onPacket(DiscoveryPacket packet) {
        long consumeMillis = System.currentTimeMillis();

        if (listener != null)
            return listener.onPacket(packet);

        return true;
    }

    public void writeData(byte[] bytes) {
        if (running && writer != null)
            writer.enqueueWrite(bytes);

        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * When the app is paused, a byteConst41 packet with body "1" goes first. Then the device id,
     * device name, OS name and a trailing "1" are joined with "|" into a byteConst80 packet; each
     * send waits for room in the writer queue.
     */
    public void sendHandshake() {
        if (App.getInstance().paused) {
            String str = "1";
            byte[] content = str.getBytes();
            DiscoveryPacket packet = new DiscoveryPacket(TransferConfig.byteConst41, content, true);
            sendWhenReady(packet.toBytes());
        }

        String content = DeviceInfo.getDeviceId(App.getContext()) + "|";
        content += DeviceInfo.getDeviceName(App.getContext(), App.getInstance().transferActive) + "|";
        content += app.util.DeviceInfo.getOsName(false) + "|";
        content += "1";

        byte[] bytes = content.getBytes();

        DiscoveryPacket packet = new DiscoveryPacket(TransferConfig.byteConst80, bytes, true);
        sendWhenReady(packet.toBytes());
    }

    /**
     * Queues bytes only when the writer has nothing pending, so the data is dropped instead of
     * waiting; lastActivityTime is updated either way.
     */
    public void writeTracked(byte[] bytes) {
        if (running && writer != null && writer.pendingWrites <= 0) {
            Log.v("trackingSocket", " sent");
            writer.enqueueWrite(bytes);
        }

        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * A null socket means the connect failed: host is made non-null, and postReportConnected
     * reports and then disconnects. Otherwise keep-alive and no-delay are set before the socket is
     * attached.
     */
    public void setSocket(Socket aSocket, boolean fix) {

        if (aSocket == null) {
            if (host == null)
                host = "";
            postReportConnected();
            return;
        }

        try {
            aSocket.setKeepAlive(true);

            aSocket.setTcpNoDelay(true);

            Log.v("socketOption", "set: " + (TransferConfig.bufferSize + 2));

            Log.v("socketOption", "ReceiveBufferSize: " + aSocket.getReceiveBufferSize());
            Log.v("socketOption", "getTcpNoDelay: " + aSocket.getTcpNoDelay());

            Log.v("socketOption", "traffic: " + aSocket.getTrafficClass());
            Log.v("socketOption", "KeepAlive: " + aSocket.getKeepAlive());
        } catch (SocketException e) {
            e.printStackTrace();
            Log.v("socketOption", "SocketException: " + e.getMessage());
        }

        // If disconnect ran while the connect was under way, the new socket is not attached to
        // either thread.
        if (!running)
            return;
        socket = aSocket;
        host = aSocket.getInetAddress().getHostAddress();

        writer.attachSocket(aSocket);
        reader.setSocket(aSocket);

        if (aSocket != null) {
            try {
                int timeOut = aSocket.getSoTimeout();
                Log.v("SocketTimeOut", "timeOut = " + timeOut);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * time is in milliseconds as Socket.setSoTimeout takes it, and zero means wait forever.
     */
    public void setTimeout(int time) {
        Log.v("SocketTimeOut", "time = " + time);

        if (!timeoutEnabled)
            return;

        if (socket != null) {
            try {
                socket.setSoTimeout(time);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts both threads, then blocks in ensureHandler until the writer's looper is ready, so
     * requestConnect can be called as soon as this returns.
     */
    public void start2() {
        running = true;
        reader = new SocketReader(this);
        reader.start();

        writer = new SocketWriterThread(this);
        writer.start();

        writer.ensureHandler();
    }

    /**
     * Shuts down the reader only; the writer and the socket stay open.
     */
    public void stopReading() {
        Log.v("connectionIssue", "stopReading");

        reader.shutdown();
    }

    /**
     * Has no effect once the writer is gone.
     */
    public void setState(ConnectionState state) {
        if (writer != null) writer.state = state;
    }

    public enum ConnectionState {
        CONNECTING, CONNECTED, ERROR, DISCONNECT
    }
}
