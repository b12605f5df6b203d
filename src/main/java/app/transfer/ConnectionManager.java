package app.transfer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;

import app.background.sync.AssetScanWorker;
import app.background.sync.CalendarSyncWorker;
import app.background.sync.ContactSyncWorker;
import app.background.sync.MmsSyncWorker;
import app.background.sync.SmsSyncWorker;
import app.background.sync.SyncCallback;
import app.config.AppUtils;
import app.config.TransferConfig;
import app.model.Capability;
import app.model.Contact;
import app.stream.buffer.AssetWriter;
import app.util.BackupFileScanner;
import app.util.BackupFolder;
import app.util.CallLogHelper;
import app.util.LogFileScanner;
import app.util.MediaCollection;
import app.util.MemoStorage;
import app.util.PermissionUtils;
import app.util.ScreenSettings;
import app.util.SecureSession;
import app.util.StorageUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiving phone's side of a transfer. It listens on TransferClient.PORT, offers each
 * connecting phone to the statsHolder (onItemAdded), and once one is accepted writes what it sends
 * into this phone: records through the sync workers, files through AssetWriter. The statsHolder
 * hears every step on the main thread, and answers the sender through the send methods.
 */
public class ConnectionManager implements ConnectionListener, SyncCallback {

    private static ConnectionManager instance;

    public TransferListener statsHolder;
    public boolean activeSession;
    public boolean isLinkActive;
    public boolean isPauseRequested;
    public boolean disconnectRequested;
    public String deviceName;
    public String remoteId;
    public String remoteOs;
    public String remoteAddress;
    public HashMap<String, Capability> statsByKey = new HashMap<>();
    public long totalBytes;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServerSocket server;
    private volatile boolean listening;
    private final HashMap<String, SocketConnection> requests = new HashMap<>();
    private volatile SocketConnection active;
    private String remoteModel = "";
    private String remoteVersion = "";
    private boolean trialMode;
    private boolean listReceived;
    private DataCategories transferTypes = new DataCategories(new String[0]);
    private Timer heartbeat;
    private Timer resumeTimer;
    private ContactSyncWorker contactWorker;
    private CalendarSyncWorker calendarWorker;
    private SmsSyncWorker smsWorker;
    private MmsSyncWorker mmsWorker;
    private final HashMap<String, AssetScanWorker> scanWorkers = new HashMap<>();
    private final HashMap<String, AssetWriter> files = new HashMap<>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    // Listening

    /** Readies a new session; the next accepted phone starts from a clean state. */
    public void connect() {
        isLinkActive = false;
        disconnectRequested = false;
        isPauseRequested = false;
        listReceived = false;
        totalBytes = 0;
    }

    /** A trial transfer: the sender is told to carry at most 2 items of a category. */
    public void initLocalMode() {
        trialMode = true;
    }

    /** A session through the web relay: this phone registers its channel. */
    public void initSession() {
        activeSession = true;
        RequestQueue queue = new RequestQueue();
        queue.responseListener = (requestId, response, success, error) -> handler.post(() -> {
            if (statsHolder != null) {
                statsHolder.onWebResponse(requestId, response, success, error);
            }
        });
        queue.queueOsRegistration(true);
    }

    /** Opens (or closes) the listening socket; new phones can't connect while it is closed. */
    public synchronized void toggleTcpListener(boolean on) {
        if (on && server == null) {
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(TransferClient.PORT));
            } catch (IOException e) {
                Log.e("ConnectionManager", "cannot listen on " + TransferClient.PORT, e);
                server = null;
            }
        } else if (!on && server != null) {
            listening = false;
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    /** Accepts connecting phones on a background thread. */
    public synchronized void startListening() {
        if (listening || server == null) {
            return;
        }
        listening = true;
        final ServerSocket socket = server;
        Thread accept = new Thread(() -> {
            while (listening && !socket.isClosed()) {
                try {
                    onIncoming(socket.accept());
                } catch (IOException e) {
                    break;
                }
            }
            listening = false;
        });
        accept.setName("TransferListener");
        accept.start();
    }

    private void onIncoming(Socket socket) {
        SocketConnection connection = new SocketConnection(handler, this) {
            // Until this phone is accepted, only its handshake (HELLO, RESUME) is read.
            @Override
            public boolean onPacket(DiscoveryPacket packet) {
                boolean handshake = packet.type == TransferClient.HELLO || packet.type == TransferClient.RESUME;
                return this != active && !handshake || super.onPacket(packet);
            }
        };
        connection.start2();
        connection.setSocket(socket, true);
        synchronized (requests) {
            requests.put(keyOf(connection), connection);
        }
    }

    private static String keyOf(SocketConnection connection) {
        Socket socket = connection.getSocket();
        return socket == null ? "" : socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
    }

    public boolean isConnectedNow() {
        return active != null && active.isRunning();
    }

    public boolean isReadyToSend() {
        return isLinkActive && isConnectedNow();
    }

    /** Takes the phone that asked last: it gets this phone's info and what it can receive. */
    public void onConnectionAccepted() {
        SocketConnection chosen = null;
        synchronized (requests) {
            for (SocketConnection connection : requests.values()) {
                chosen = connection;
            }
            requests.clear();
        }
        if (chosen == null) {
            return;
        }
        active = chosen;
        isLinkActive = true;
        disconnectRequested = false;
        try {
            JSONArray caps = new JSONArray(TransferClient.getInstance().getCapabilities());
            JSONObject info = new JSONObject(app.util.DeviceInfo.toJson())
                    .put("id", DeviceInfo.getDeviceId(App.getContext()))
                    .put("name", DeviceInfo.getDeviceName(App.getContext(), !App.getInstance().transferActive))
                    .put("caps", caps).put("trial", trialMode)
                    .put("free", StorageUtils.getAvailableExternalBytes() / (1024.0 * 1024.0));
            send(TransferClient.ACCEPT, info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the phone with this key away: it hears "busy" while a transfer runs. The statsHolder
     * then hears onResumed.
     */
    public void requestPause(String key) {
        SocketConnection connection;
        synchronized (requests) {
            connection = requests.remove(key);
        }
        if (connection != null) {
            connection.sendWhenReady(TransferClient.packet(TransferClient.REJECT, isLinkActive ? "busy" : ""));
            new Thread(() -> {
                sleep(300);
                connection.disconnect();
            }).start();
        }
        post(l -> l.onResumed());
    }

    public void cancelResumeTimer() {
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
    }

    /** Tells the sender every 5 seconds that this side is still there. */
    public void startHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel();
        }
        heartbeat = new Timer("TransferHeartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isConnectedNow()) {
                    send(TransferClient.HEARTBEAT, "");
                }
            }
        }, 5000, 5000);
    }

    // Answers to the sender

    /** This phone's time estimates for the sender's categories. */
    public void sendAppMessage() {
        try {
            String detail = App.getInstance().detailJson == null ? "" : App.getInstance().detailJson;
            send(TransferClient.APP_MESSAGE, new JSONObject().put("detail", detail).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendWaitRequest(boolean wait, String message) {
        sendJson(TransferClient.WAIT, "wait", wait, "msg", message);
    }

    public void sendRemainingTime(double seconds) {
        sendJson(TransferClient.REMAINING, "s", seconds, null, null);
    }

    public void sendTimeLeft(String category, double millis) {
        sendJson(TransferClient.TIME_LEFT, "cap", category, "ms", millis);
    }

    public void sendTimeTaken(long millis) {
        sendJson(TransferClient.TIME_TAKEN, "ms", millis, null, null);
    }

    public void sendEndPacket() {
        send(TransferClient.END_TRANSFER, "");
    }

    /** Acknowledges the sender's pause. */
    public void sendEmptyPacket() {
        send(TransferClient.PAUSED, "");
    }

    /** The progress rows, so the sender knows where a broken transfer stood. */
    public void sendNotifications(ArrayList<HashMap<String, Object>> rows) {
        try {
            send(TransferClient.NOTIFY, app.util.JsonUtils.toJsonString(rows));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether this phone may write text messages (it is the default SMS app). */
    public void sendFlag(boolean flag) {
        sendJson(TransferClient.SMS_FLAG, "flag", flag, null, null);
    }

    public void sendInAppStatus(boolean waiting, int code) {
        sendJson(TransferClient.IN_APP, "waiting", waiting, "code", code);
    }

    public void sendStoredDeviceKey(String reason) {
        send(TransferClient.STORED_KEY, reason);
    }

    /** Answers the sender's category list: the categories this phone has no permission to write. */
    public void sendPermissions(ArrayList<String> categories) {
        ArrayList<String> refused = new ArrayList<>();
        for (String category : categories) {
            String permission = AppUtils.getPermissionName(category, true);
            boolean sms = category.equals(DataCategories.smsCategory) || category.equals(DataCategories.mmsCategory);
            if (!sms && !permission.isEmpty() && !PermissionUtils.isPermissionGranted(App.getContext(), permission)) {
                refused.add(category);
            }
        }
        send(TransferClient.NAMES_ANSWER, android.text.TextUtils.join(DataCategories.separator, refused));
    }

    /** Tells the sender the receiver leaves, then closes the connection. */
    public void sendDisconnectNotice() {
        disconnectRequested = true;
        send(TransferClient.DISCONNECT, "");
        final SocketConnection connection = active;
        if (connection != null) {
            new Thread(() -> {
                sleep(300);
                connection.disconnect();
            }).start();
        }
    }

    /** The category is through (position 1) or skipped (-1): the sender may go on. */
    public void onRequest(String category, int position) {
        sendJson(TransferClient.ACK, "cap", category, "pos", position);
    }

    /** Whether the progress list is the sender's whole list, so it may be saved. */
    public boolean canSendAllData() {
        return listReceived;
    }

    public void recordStats(String category, int stage, long millis) {
        synchronized (statsByKey) {
            Capability capability = statsByKey.get(category);
            if (capability == null) {
                capability = new Capability(category);
                statsByKey.put(category, capability);
            }
            capability.record(stage, millis);
        }
    }

    public Capability getStats(String category) {
        synchronized (statsByKey) {
            return statsByKey.get(category);
        }
    }

    /** The categories the sender offered. */
    public DataCategories getTransferTypes() {
        return transferTypes;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteModel() {
        return remoteModel;
    }

    public String getRemoteOs() {
        return remoteOs;
    }

    public String getRemoteVersion() {
        return remoteVersion;
    }

    public String getRemoteBrand() {
        return deviceName;
    }

    public String getRemoteSerial() {
        return remoteId;
    }

    // Packets

    private interface ListenerCall {
        void call(TransferListener listener);
    }

    private void post(final ListenerCall call) {
        handler.post(() -> {
            TransferListener listener = statsHolder;
            if (listener != null) {
                call.call(listener);
            }
        });
    }

    private void send(byte type, String payload) {
        SocketConnection connection = active;
        if (connection != null) {
            connection.sendWhenReady(TransferClient.packet(type, payload));
        }
    }

    private void sendJson(byte type, String key, Object value, String key2, Object value2) {
        try {
            JSONObject json = new JSONObject().put(key, value);
            if (key2 != null) {
                json.put(key2, value2);
            }
            send(type, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean onPacket(DiscoveryPacket packet) {
        SocketConnection connection = connectionOf(packet);
        try {
            if (packet.type == TransferClient.FILE) {
                onFile(packet.payload);
            } else {
                String text = packet.payload == null ? "" : new String(packet.payload, StandardCharsets.UTF_8);
                handlePacket(packet.type, text);
            }
        } catch (JSONException | RuntimeException e) {
            Log.e("ConnectionManager", "bad packet " + (char) packet.type.byteValue(), e);
        }
        return true;
    }

    /** Packets carry no sender, so this only tells whether the peer is the accepted one. */
    private SocketConnection connectionOf(DiscoveryPacket packet) {
        return active;
    }

    private void handlePacket(byte type, String text) throws JSONException {
        switch (type) {
            case TransferClient.HELLO:
                onHello(text);
                break;
            case TransferClient.NAMES: {
                final String[] names = text.isEmpty() ? new String[0] : text.split(DataCategories.separatorRegex);
                transferTypes = new DataCategories(names);
                post(l -> l.onListUpdated(names));
                if (text.contains(DataCategories.smsCategory) || text.contains(DataCategories.mmsCategory)) {
                    post(TransferListener::onReady);
                }
                break;
            }
            case TransferClient.SMS_QUESTION:
                post(TransferListener::onReady);
                break;
            case TransferClient.START:
                listReceived = true;
                isPauseRequested = false;
                post(l -> l.onCapabilitiesReceived(text));
                break;
            case TransferClient.RESUME_LIST:
                listReceived = true;
                isPauseRequested = false;
                post(l -> l.onStatusText(text));
                break;
            case TransferClient.BEGIN:
                onBegin(new JSONObject(text));
                break;
            case TransferClient.ITEM:
                onItem(new JSONObject(text));
                break;
            case TransferClient.END:
                onEnd(new JSONObject(text).getString("cap"));
                break;
            case TransferClient.SKIP: {
                final String category = new JSONObject(text).getString("cap");
                post(l -> l.onLabelChanged(category));
                break;
            }
            case TransferClient.PAUSE:
                isPauseRequested = true;
                post(TransferListener::onCancelled);
                break;
            case TransferClient.REPORT:
                post(l -> l.onNotice(text));
                break;
            case TransferClient.TIMING: {
                JSONObject timing = new JSONObject(text);
                recordStats(timing.getString("cap"), timing.getInt("stage"), timing.getLong("ms"));
                break;
            }
            case TransferClient.BYE:
                disconnectRequested = true;
                post(l -> l.onErrorText(remoteAddress));
                break;
            default:
                // HEARTBEAT needs no answer.
                break;
        }
    }

    /** "id|name|os|version" of a phone asking to connect. */
    private void onHello(String text) {
        String[] parts = text.split("\\|", -1);
        final String name = parts.length > 1 ? parts[1] : "";
        final int version = parts.length > 3 ? AppUtils.parseInt(parts[3], 1) : 1;
        final String key;
        synchronized (requests) {
            String last = null;
            for (String k : requests.keySet()) {
                last = k;
            }
            key = last == null ? "" : last;
        }
        if (!isLinkActive) {
            remoteId = parts.length > 0 ? parts[0] : "";
            deviceName = name;
            remoteOs = parts.length > 2 ? parts[2] : "";
            remoteVersion = String.valueOf(version);
            remoteAddress = key;
            remoteModel = name;
            post(l -> l.onDeviceNameChanged(remoteOs));
            post(l -> l.onTitleChanged(name));
        }
        post(l -> l.onItemAdded(key, name, version));
    }

    private void onBegin(JSONObject begin) throws JSONException {
        final String category = begin.getString("cap");
        final int count = begin.getInt("count");
        final long size = begin.getLong("size");
        startWriter(category);
        if (category.equals(DataCategories.contactsCategory)) post(l -> l.onPercentChanged(count));
        else if (category.equals(DataCategories.calendarsCategory)) post(l -> l.onCountUpdated(count));
        else if (category.equals(DataCategories.smsCategory)) post(l -> l.onRetryCount(count));
        else if (category.equals(DataCategories.mmsCategory)) post(l -> l.onRank(count));
        else if (category.equals(DataCategories.callLogsCategory)) post(l -> l.onCallLogCount(count));
        else if (category.equals(DataCategories.bookmarksCategory)) post(l -> l.onIndexChanged3(count));
        else if (category.equals(DataCategories.applicationsCategory)) post(l -> l.onStepChanged(count));
        else if (category.equals(DataCategories.settingsCategory)) post(l -> l.onCodeChanged(count));
        else post(l -> l.onFileProgress(category, size));
    }

    private void startWriter(String category) {
        if (category.equals(DataCategories.contactsCategory)) {
            contactWorker = new ContactSyncWorker(App.getContext(), TransferConfig.code10, this);
            contactWorker.run();
        } else if (category.equals(DataCategories.calendarsCategory)) {
            // Records arrive one by one (a count below code10), so each is wrapped into a batch of one.
            calendarWorker = new CalendarSyncWorker(1, this);
            calendarWorker.run();
        } else if (category.equals(DataCategories.smsCategory)) {
            smsWorker = new SmsSyncWorker(1, this);
            smsWorker.run();
        } else if (category.equals(DataCategories.mmsCategory)) {
            mmsWorker = new MmsSyncWorker(1, this);
            mmsWorker.run();
        } else if (mediaType(category) != null) {
            AssetScanWorker worker = new AssetScanWorker(App.getContext(), category, this);
            worker.run();
            synchronized (scanWorkers) {
                scanWorkers.put(category, worker);
            }
        }
    }

    private void onItem(JSONObject item) throws JSONException {
        final String category = item.getString("cap");
        final String key = item.getString("key");
        String data = item.getString("data");
        if (category.equals(DataCategories.contactsCategory) && contactWorker != null) {
            SecureSession task = new SecureSession(key);
            task.store = Contact.fromJson(data);
            contactWorker.enqueueTask(task);
        } else if (category.equals(DataCategories.calendarsCategory) && calendarWorker != null) {
            calendarWorker.enqueue(data);
        } else if (category.equals(DataCategories.smsCategory) && smsWorker != null) {
            smsWorker.enqueue(data);
        } else if (category.equals(DataCategories.mmsCategory) && mmsWorker != null) {
            mmsWorker.enqueue(data);
        } else if (category.equals(DataCategories.callLogsCategory)) {
            boolean saved = !CallLogHelper.insertFromJson(new JSONArray().put(data)).isEmpty();
            onItemDone(category, saved, key, false);
        } else if (category.equals(DataCategories.applicationsCategory)) {
            final GRApplication app = new GRApplication();
            if (app.setValuesWithJson(data)) {
                post(l -> l.onAppReady(app));
            } else {
                onItemDone(category, false, key, false);
            }
        } else if (category.equals(DataCategories.settingsCategory)) {
            boolean saved;
            try {
                saved = ScreenSettings.applySetting(key, data);
            } catch (RuntimeException e) {
                saved = false;
            }
            onItemDone(category, saved, key, false);
        } else {
            // No writer takes this category here (bookmarks).
            onItemDone(category, false, key, false);
        }
    }

    /** A chunk of a file: [4-byte header length][header JSON][bytes]. */
    private void onFile(byte[] payload) throws JSONException {
        int headerLength = ByteBuffer.wrap(payload, 0, 4).getInt();
        JSONObject header = new JSONObject(new String(payload, 4, headerLength, StandardCharsets.UTF_8));
        String category = header.getString("cap");
        String key = header.getString("key");
        AssetWriter writer;
        synchronized (files) {
            writer = files.get(key);
            if (writer == null) {
                writer = new AssetWriter(header.getString("name"), category);
                writer.startReceivingData();
                files.put(key, writer);
            }
        }
        int dataLength = payload.length - 4 - headerLength;
        byte[] data = new byte[dataLength];
        System.arraycopy(payload, 4 + headerLength, data, 0, dataLength);
        writer.writeData(data);
        totalBytes += dataLength;
        if (header.getBoolean("last")) {
            synchronized (files) {
                files.remove(key);
            }
            writer.markFull();
            String received = writer.closeAndGetFilePath();
            long size = header.getLong("size");
            post(l -> l.onFileSizeKnown(category, size));
            storeFile(category, key, received, header.optString("folder"), header.getString("name"));
        }
    }

    /** Moves a received file where its category keeps such files; media are also scanned in. */
    private void storeFile(String category, String key, String received, String folder, String name) {
        MediaCollection.MediaType type = mediaType(category);
        AssetScanWorker worker;
        synchronized (scanWorkers) {
            worker = scanWorkers.get(category);
        }
        if (type != null && worker != null) {
            worker.enqueue(new AssetScanWorker.ScanTask(category, received, null, folder + "/" + name, type, key, name));
            return;
        }
        boolean saved;
        try {
            if (category.equals(DataCategories.whatsAppBackupCategory)) {
                saved = BackupFileScanner.moveBackupFile(received, key);
            } else if (category.equals(DataCategories.lineBackupCategory)) {
                saved = BackupFolder.moveFile(received, key);
            } else if (category.equals(DataCategories.memosCategory)) {
                saved = MemoStorage.moveFileToMemo(received, key);
            } else {
                saved = LogFileScanner.moveToAppFolder(received, key);
            }
        } catch (RuntimeException e) {
            saved = false;
        }
        onItemDone(category, saved, key, false);
    }

    private static MediaCollection.MediaType mediaType(String category) {
        if (category.equals(DataCategories.picturesCategory)) return MediaCollection.MediaType.kASSET_PHOTO;
        if (category.equals(DataCategories.videosCategory)) return MediaCollection.MediaType.kASSET_VIDEO;
        if (category.equals(DataCategories.audioCategory)) return MediaCollection.MediaType.kASSET_AUDIO;
        return null;
    }

    /** The writers finish what they hold, then the statsHolder hears the category is done. */
    private void onEnd(final String category) {
        Thread finish = new Thread(() -> {
            if (category.equals(DataCategories.contactsCategory) && contactWorker != null) {
                contactWorker.drainAndStop(false);
            } else if (category.equals(DataCategories.calendarsCategory) && calendarWorker != null) {
                calendarWorker.shutdown();
            } else if (category.equals(DataCategories.smsCategory) && smsWorker != null) {
                smsWorker.shutdown();
            } else if (category.equals(DataCategories.mmsCategory) && mmsWorker != null) {
                mmsWorker.shutdown();
            } else {
                AssetScanWorker worker;
                synchronized (scanWorkers) {
                    worker = scanWorkers.remove(category);
                }
                if (worker != null) {
                    worker.shutdown();
                }
            }
            if (category.equals(DataCategories.contactsCategory)) post(TransferListener::onRetry);
            else if (category.equals(DataCategories.calendarsCategory)) post(TransferListener::onResetDone);
            else if (category.equals(DataCategories.smsCategory)) post(TransferListener::onTransferStarted);
            else if (category.equals(DataCategories.mmsCategory)) post(TransferListener::onShowDialog);
            else if (category.equals(DataCategories.callLogsCategory)) post(TransferListener::onWaiting);
            else if (category.equals(DataCategories.bookmarksCategory)) post(TransferListener::onDismissed);
            else if (category.equals(DataCategories.applicationsCategory)) post(TransferListener::onPaused);
            else if (category.equals(DataCategories.settingsCategory)) post(TransferListener::onFinished);
            else post(l -> l.onMessageShown(category));
        });
        finish.setName("FinishCategory");
        finish.start();
    }

    // The writers' results

    @Override
    public void onItemDone(final String category, final boolean success, final String key, final boolean duplicate) {
        post(l -> l.onConnectionChanged(category, success, key, duplicate));
    }

    @Override
    public void onBatchDone(final String category, final boolean success, final ArrayList<String> keys,
                            final boolean duplicate, boolean doReport) {
        final ArrayList<String> copy = new ArrayList<>(keys);
        post(l -> l.onCapabilitiesBatchReceived(category, success, copy, duplicate, false));
    }

    @Override
    public void onLoadReport(String category, int priority, long totalLoad) {
        recordStats(category, priority, totalLoad);
    }

    // The connection's end

    /** SocketConnection reports a lost connection here. */
    @Override
    public void onConnected(final String host, SocketConnection lost) {
        synchronized (requests) {
            requests.values().remove(lost);
        }
        if (lost != active) {
            return;
        }
        active = null;
        isLinkActive = false;
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
        final ArrayList<AssetWriter> open;
        synchronized (files) {
            open = new ArrayList<>(files.values());
            files.clear();
        }
        for (AssetWriter writer : open) {
            writer.closeAndGetFilePath();
        }
        final ArrayList<AssetScanWorker> workers;
        synchronized (scanWorkers) {
            workers = new ArrayList<>(scanWorkers.values());
            scanWorkers.clear();
        }
        final ContactSyncWorker contacts = contactWorker;
        final CalendarSyncWorker calendars = calendarWorker;
        final SmsSyncWorker sms = smsWorker;
        final MmsSyncWorker mms = mmsWorker;
        new Thread(() -> {
            if (contacts != null) contacts.drainAndStop(false);
            if (calendars != null) calendars.shutdown();
            if (sms != null) sms.shutdown();
            if (mms != null) mms.shutdown();
            for (AssetScanWorker worker : workers) {
                worker.shutdown();
            }
        }).start();
        if (!disconnectRequested) {
            post(l -> l.onErrorText(host));
        }
    }

    @Override
    public void onHostChanged(String host) {
    }
}
