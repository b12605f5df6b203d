/*
 * Finds peers on the local network by sweeping UDP announces across the own subnet. When the app's
 * transfer flag is set at construction, it instead queues a request on a RequestQueue and reports
 * its reply as an error callback. In local mode, startDiscovery starts one thread that opens a
 * socket on a free port, starts a second thread that reads replies, and then sends an announce
 * packet to each address the subnet sweep computes, pass after pass. Replies of the announce type
 * become onPeerFound and those of the other known type become onPeerRemoved; both are posted to
 * the Handler of the thread that built the agent. Both threads run until running is cleared or a
 * newer run takes over, and the sweep thread then closes the socket, which ends the reader.
 */
package app.transfer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenvira.tellalix.App;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.util.LogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Acts as the RequestQueue's response listener only in internet mode, where the constructor
 * registers it.
 */
public class DiscoveryAgent implements RequestQueue.ResponseListener{
    /**
     * Cleared by stopDiscovery; both worker loops test it, and the sweep also tests it before each
     * address.
     */
    public boolean running;
    public Context context;
    public DiscoveryListener callback;
    /**
     * Created in the constructor, so it belongs to the constructing thread's Looper, and the peer
     * and finished callbacks run there.
     */
    public Handler handler;
    public LogWriter logger;
    public RequestQueue wifiDiscovery;
    /**
     * Boxed copy of the app's transfer flag taken at construction; a later change of that flag
     * does not affect this agent.
     */
    public Boolean useInternet;
    // Identifies the current run, so threads of an earlier run stop once a new one starts.
    private volatile Object currentRun;

    // Implement onRequestFinished method to handle the result of request made
    @Override
    public void onRequestFinished(int what, String result, boolean success, Error error) {
        // Clears running first. In internet mode no worker threads exist, so this only marks the
        // agent stopped; the error callback is then called directly, not posted to handler.
        stopDiscovery();
        logger.write("AMDiscoveryAgentOnWebResponse: "+what+" : "+result +" : "+success+" : "+error);
        if (callback!=null)
            callback.onDiscoveryError(what,result,success,error);
    }
    public String ipAddress;
    public String subnetMask;

    public DiscoveryAgent(Context context, DiscoveryListener callback, LogWriter logger){
        this.context=context;
        this.callback=callback;
        // new Handler() takes the current thread's Looper and throws if the thread has none, so
        // the agent must be built on a Looper thread such as the main one.
        this.handler=new Handler();
        useInternet = App.getInstance().transferActive;
        this.logger=logger;
        // wifiDiscovery exists only in this mode, which is the same branch startDiscovery takes,
        // so it is not used while null.
        if (useInternet) {
            wifiDiscovery = new RequestQueue();
            wifiDiscovery.responseListener = this;
        }
    }

    public void startDiscovery(){
        // Both worker threads check running and the run token. running is cleared here and then
        // set again, and the new token ends threads of any earlier run.
        stopDiscovery();
        running=true;
        final Object runToken = new Object();
        currentRun = runToken;
        final DiscoveryAgent self=this;
        if (useInternet) {
            // The outcome arrives later through onRequestFinished.
            wifiDiscovery.queueRegisterEmail();
        }
        else {
            // Address and mask are read once per run, while the sweep below parses them again on
            // every pass.
            ipAddress= DeviceInfo.getIpAddress(context);
            subnetMask=DeviceInfo.getSubnetMask(context);
            logger.write("IP:"+ipAddress+" SUBNET:"+subnetMask);
            App.getInstance().permissionStore.write("IP:"+ipAddress+" SUBNET:"+subnetMask);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    InetAddress address;
                    try {
                        // Port 0 binds any free local port; replies to the announces come back to
                        // this port, where the reader thread listens.
                        final DatagramSocket socket = new DatagramSocket(0);
                        Runnable recieve = new Runnable() {
                            public void run() {
                                // The reader ends on stop, on a newer run, or when the sweep
                                // thread closes the socket.
                                while (self.running && self.currentRun == runToken && !socket.isClosed()) {
                                    // A fresh buffer and packet on each turn keep data still read
                                    // by posted runnables from being overwritten; datagrams longer
                                    // than 512 bytes are cut off.
                                    byte[] bufferReceive = new byte[512];
                                    DatagramPacket packet = new DatagramPacket(bufferReceive, bufferReceive.length);
                                    try {
                                        // The 2-second timeout makes receive return so the loop
                                        // can recheck its stop conditions; the timeout arrives as
                                        // an IOException, which the catch below absorbs before the
                                        // next turn.
                                        socket.setSoTimeout(2000);
                                        socket.receive(packet);
                                        Log.d("receiveThread", "received a Message..");
                                        self.logger.write("Packet Recieved: ");
                                        // getData returns the whole 512-byte buffer, not only the
                                        // received length, so DiscoveryPacket sees trailing zeros
                                        // after short messages.
                                        DiscoveryPacket packetIn = new DiscoveryPacket(packet.getData());
                                        if (packetIn.type == TransferConfig.discoveryAnnounce) {
                                            final String deviceName = AppUtils.bytesToCString(packetIn.payload);
                                            Log.d("scanThread", "Adding: " + packet.getAddress().getHostAddress() + " Name: " + deviceName);
                                            self.logger.write("scanThread,Removing: " + packet.getAddress().getHostAddress() + " Name: " + deviceName);
                                            if (callback != null) {
                                                // Callbacks are posted to the handler's thread;
                                                // callback is checked again inside because it may be
                                                // cleared before the runnable runs.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null)
                                                            callback.onPeerFound(packet.getAddress().getHostAddress(), deviceName);
                                                    }
                                                });
                                            }
                                        }
                                        else if (packetIn.type == TransferConfig.byteConst76) {
                                            final String deviceName = AppUtils.bytesToCString(packetIn.payload);
                                            Log.d("scanThread", "Removing: " + packet.getAddress().getHostAddress() + " Name: " + deviceName);
                                            self.logger.write("scanThread,Removing: " + packet.getAddress().getHostAddress() + " Name: " + deviceName);

                                            if (callback != null) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null)
                                                            callback.onPeerRemoved(packet.getAddress().getHostAddress(), deviceName);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (IOException e) {
                                        // Receive timeouts and the error raised when the socket
                                        // closes both land here; after a close, the loop condition
                                        // then ends the reader.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        Thread receiveThread = new Thread(recieve);
                        receiveThread.start();

                        // The announce carries this device's name and is built once per run, then
                        // reused for every address.
                        final Byte announceConst = TransferConfig.discoveryAnnounce;
                        byte[] announceMessage = new DiscoveryPacket(announceConst, DeviceInfo.getDeviceName(App.getContext(), true).getBytes()).toBytes();
                        // Each pass sweeps the whole subnet, and passes repeat until a stop
                        // condition holds, so peers keep receiving announces for as long as
                        // discovery runs.
                        while (self.running && self.currentRun == runToken && !socket.isClosed()) {

                            // Mask octets start at 255; a mask that does not split into four parts
                            // closes the socket and ends the run instead of sweeping.
                            int subnet1val = 255;
                            int subnet2val = 255;
                            int subnet3val = 255;
                            int subnet4val = 255;
                            String[] subnetParts = subnetMask.split("\\.");
                            if (subnetParts.length == 4) {
                                // A non-numeric part throws NumberFormatException, which the outer
                                // catch logs before the finish step.
                                subnet1val = Integer.parseInt(subnetParts[0]);
                                subnet2val = Integer.parseInt(subnetParts[1]);
                                subnet3val = Integer.parseInt(subnetParts[2]);
                                subnet4val = Integer.parseInt(subnetParts[3]);
                            } else {
                                Log.d(this.getClass().getName(), "Unrecognized subnetMask: " + subnetMask);
                                self.logger.write("Unrecognized subnetMask: " + subnetMask);
                                App.getInstance().permissionStore.write("Unrecognized subnetMask: " + subnetMask);
                                // Closing the socket ends the receive loop, and leaving the sweep
                                // loop reaches the stop and finish steps below.
                                socket.close();
                                break;
                            }

                            int octet1val = 0;
                            int octet2val = 0;
                            int octet3val = 0;
                            int octet4val = 0;

                            // The address must have four dotted parts; fewer parts throw and land
                            // in the outer catch, like a bad mask number.
                            String[] ipParts = ipAddress.split("\\.");
                            octet1val = Integer.parseInt(ipParts[0]);
                            octet2val = Integer.parseInt(ipParts[1]);
                            octet3val = Integer.parseInt(ipParts[2]);
                            octet4val = Integer.parseInt(ipParts[3]);

                            int iterationMax = 255;

                            // Octets fixed by the mask keep the own address' value, the others are iterated
                            boolean scanDone = false;
                            for (int i1 = 0; i1 <= iterationMax - subnet1val; i1++) {

                                int addressOct1 = (subnet1val == 255) ? octet1val : i1;
                                if (scanDone)
                                    break;
                                for (int i2 = 0; i2 <= iterationMax - subnet2val; i2++) {

                                    int addressOct2 = (subnet2val == 255) ? octet2val : i2;
                                    if (scanDone)
                                        break;

                                    for (int i3 = 0; i3 <= iterationMax - subnet3val; i3++) {

                                        int addressOct3 = (subnet3val == 255) ? octet3val : i3;
                                        if (scanDone)
                                            break;

                                        for (int i4 = 0; i4 <= iterationMax - subnet4val; i4++) {

                                            int addressOct4 = (subnet4val == 255) ? octet4val : i4;
                                            if (scanDone)
                                                break;

                                            // Checked before every address, so a stop or a newer
                                            // run ends a long sweep quickly; scanDone then breaks
                                            // each enclosing loop in turn.
                                            if (!self.running || self.currentRun != runToken || socket.isClosed()) {
                                                scanDone = true;
                                                break;
                                            }

                                            try {
                                                String addressStr = addressOct1 + "." + addressOct2 + "." + addressOct3 + "." + addressOct4;
                                                // getByName on a numeric address string parses it
                                                // without a name lookup.
                                                address = InetAddress.getByName(addressStr);

                                                DatagramPacket packet = new DatagramPacket(announceMessage, announceMessage.length, address, TransferConfig.code5565);
                                                // Each address gets the announce twice per pass; a
                                                // send failure for one address is logged and the
                                                // sweep goes on.
                                                socket.send(packet);

                                                socket.send(packet);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }

                                    }

                                }

                            }

                        }
                        // Reached when the sweep loop ends; closing here also stops the reader.
                        if (!socket.isClosed()){
                            socket.close();
                        }

                    } catch (Exception e) {
                        // Covers socket creation failure and parse errors; the finish step below
                        // still runs afterwards.
                        e.printStackTrace();
                        self.logger.write("SocketException: " + e.getMessage());
                        App.getInstance().permissionStore.write("SocketException: " + e.getMessage());
                        self.logger.timestamped = true;

                    }
                    // Computed before stopDiscovery clears running, so it is true only when this
                    // run ended by itself, through a bad mask or an exception, and not when
                    // stopDiscovery or a newer run ended it; only then is onDiscoveryFinished
                    // posted.
                    boolean needsStopCallback = self.running && self.currentRun == runToken;
                    try {
                        // The token check keeps an older run that finishes late from clearing
                        // running for a newer one.
                        if (self.currentRun == runToken)
                            self.stopDiscovery();
                        if (needsStopCallback) {
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onDiscoveryFinished();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        self.logger.write("Exception Stopping Discovery: " + e.getMessage());
                        App.getInstance().permissionStore.write("Exception Stopping Discovery: " + e.getMessage());
                        self.logger.timestamped = true;
                    }
                }}).start();
        }
    }

    /**
     * Only clears the flag; the threads notice it at their next check, and the reader does so
     * within about 2 seconds.
     */
    public void stopDiscovery(){
        running=false;
    }

}
