package app.transfer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.greenrobot.GRApplication;

import app.config.AppUtils;
import app.config.TransferConfig;
import app.model.CalendarEvent;
import app.model.CallLogEntry;
import app.model.Capability;
import app.model.Contact;
import app.util.BackupFileScanner;
import app.util.BackupFolder;
import app.util.BitmapUtils;
import app.util.CalendarHelper;
import app.util.CallLogHelper;
import app.util.ContactManager;
import app.util.DeviceChecks;
import app.util.InstalledAppsLister;
import app.util.JsonUtils;
import app.util.LoadState;
import app.util.LogFileScanner;
import app.util.MediaCollection;
import app.util.MemoStorage;
import app.util.ScreenSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sending phone's side of a transfer. It connects to the receiver's ConnectionManager over
 * TCP (SocketConnection), learns what the receiver can take, and sends one category at a time:
 * BEGIN with the count and size, then every item (records as JSON, files in chunks), then END.
 * startTransfer blocks until the receiver acknowledges the category. The delegate hears the
 * outcome of each step.
 */
public class TransferClient implements ConnectionListener {
    /** The TCP port the receiver listens on. */
    public static final int PORT = 5566;
    static final int CHUNK_SIZE = 512 * 1024;

    // Packet types, sender to receiver. HELLO and RESUME are SocketConnection's handshake.
    public static final byte HELLO = 'P', RESUME = ')', NAMES = 'N', START = 'S', RESUME_LIST = 'R', BEGIN = 'B',
            ITEM = 'I', FILE = 'D', END = 'E', SKIP = 'K', PAUSE = 'X', REPORT = 'O', TIMING = 'T', BYE = 'Z',
            SMS_QUESTION = '?', HEARTBEAT = '0';
    // Packet types, receiver to sender.
    public static final byte ACCEPT = 'A', REJECT = 'J', NAMES_ANSWER = 'U', APP_MESSAGE = 'M', WAIT = 'W',
            TIME_LEFT = 'L', REMAINING = 'G', TIME_TAKEN = 'H', END_TRANSFER = 'Y', ACK = 'C', SMS_FLAG = 'V',
            IN_APP = '$', STORED_KEY = '+', PAUSED = ',', NOTIFY = '-', DISCONNECT = '.';

    private static TransferClient instance;

    public AppCallbacks delegate;
    public boolean usingSession;
    public boolean webSession;
    public boolean paused;
    public boolean closeRequested;
    public String lastCategory;
    public HashMap<String, Capability> capabilityTimes = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SocketConnection connection;
    private volatile boolean accepted;
    private volatile boolean connected;
    private boolean trial;
    private boolean complete;
    private boolean remoteWaiting;
    private Boolean smsFlag;
    private String remoteName = "";
    private String remoteId = "";
    private String remoteModel = "";
    private String remoteOs = "";
    private String remoteInfo = "{}";
    private double remoteFreeMb = Double.MAX_VALUE;
    private long totalBytesSent;
    private final ArrayList<String> remoteCapabilities = new ArrayList<>();
    private final HashSet<String> unsupported = new HashSet<>();
    private final HashSet<String> pending = new HashSet<>();
    private final HashMap<String, Integer> acks = new HashMap<>();

    public static synchronized TransferClient getInstance() {
        if (instance == null) {
            instance = new TransferClient();
        }
        return instance;
    }

    // Connection

    /** Opens a fresh connection object; requestConnection then connects it. */
    public synchronized void start() {
        if (connection != null) {
            connection.disconnect();
        }
        connection = new SocketConnection(handler, this);
        connection.start2();
        closeRequested = false;
    }

    /**
     * Asks the receiver at the address to take a transfer. In a web session the id names the
     * receiver's relay channel instead. True means the request went out; the answer comes through
     * the delegate (onChannelChanged or onSubmit).
     */
    public boolean requestConnection(String address) {
        if (webSession) {
            new RequestQueue().queueChannelUpdate(address);
            return true;
        }
        if (connection == null) {
            start();
        }
        accepted = false;
        return connection.requestConnect(address, PORT, 1);
    }

    /** The same request for a receiver found by its connect info; hotspot is 1 on the hotspot. */
    public void sendConnectionRequest(String address, int hotspot) {
        requestConnection(address);
    }

    /** Ends the connection; the receiver is told unless it ended it. */
    public synchronized void stopSession() {
        if (connection != null) {
            if (accepted && connected) {
                send(BYE, "");
            }
            SocketConnection old = connection;
            connection = null;
            new Thread(old::disconnect).start();
        }
        accepted = false;
        connected = false;
        usingSession = false;
        webSession = false;
        synchronized (acks) {
            acks.notifyAll();
        }
    }

    /** A web (relay) session, or for a connected receiver a fresh estimate of the transfer. */
    public void startSession() {
        usingSession = true;
        if (!accepted) {
            webSession = true;
        }
    }

    /** Readies the counters for a transfer from the dashboard. */
    public void prepareSession() {
        if (!paused) {
            totalBytesSent = 0;
            complete = false;
            synchronized (acks) {
                acks.clear();
            }
            pending.clear();
        }
    }

    public void setRemoteName(String name) {
        remoteName = name;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connected and accepted by the receiver. */
    public boolean isConnectionReady() {
        return connected && accepted;
    }

    /** The receiver runs the transfer as a trial, which carries at most 2 items of a category. */
    public boolean isActive() {
        return trial;
    }

    public boolean isEstimating() {
        return App.getInstance().settingsManager != null && App.getInstance().settingsManager.isRunning();
    }

    public boolean isTransferComplete() {
        return complete;
    }

    /** The receiver could take the category when it answered the name list. */
    public boolean isSupported(String category) {
        return !unsupported.contains(category);
    }

    public boolean isRemoteSupportsPause() {
        return accepted;
    }

    public boolean isRemoteSupportsSkip() {
        return accepted;
    }

    /**
     * Text messages wait for the receiver to become the default SMS app. When its answer came
     * already, it is told to the delegate again, since the caller now waits for it.
     */
    public boolean isTrialUsedCheck() {
        final Boolean flag = smsFlag;
        if (flag != null) {
            handler.post(() -> {
                if (delegate != null) {
                    delegate.onSmsPermissionResponse(flag);
                }
            });
        }
        return true;
    }

    /** A phone that sent everything may be wiped. */
    public boolean canFactoryReset() {
        return complete && !trial;
    }

    public String getRemoteDeviceId() {
        return remoteId;
    }

    public String getRemoteModel() {
        return remoteModel;
    }

    /** The receiver's model, as shown on the dashboard. */
    public String getDeviceModel() {
        return remoteModel;
    }

    /** The receiver's operating system. */
    public String getDeviceType() {
        return remoteOs;
    }

    public String getRemoteInfo() {
        return remoteInfo;
    }

    public String getLocalInfo() {
        return app.util.DeviceInfo.toJson();
    }

    /** The categories this phone can send. */
    public ArrayList<String> getCapabilities() {
        ArrayList<String> names = DataCategories.getAvailableNames();
        names.add(DataCategories.smsCategory);
        names.add(DataCategories.mmsCategory);
        names.add(DataCategories.callLogsCategory);
        return names;
    }

    /** The categories the receiver can take; a copy the caller may change. */
    public ArrayList<String> getRemoteCapabilities() {
        return new ArrayList<>(remoteCapabilities);
    }

    public Capability getCapability(String category) {
        Capability capability = capabilityTimes.get(category);
        return capability == null ? new Capability(category) : capability;
    }

    /** Free space on the receiver, in megabytes. */
    public Number getProgress() {
        return remoteFreeMb;
    }

    public long getTotalBytesSent() {
        return totalBytesSent;
    }

    public void setContactsLoading(boolean waitForSmsAnswer) {
        if (waitForSmsAnswer) {
            smsFlag = null;
            send(SMS_QUESTION, "");
        }
    }

    // Messages to the receiver

    /**
     * Offers the picked categories. True means the answer is awaited (onPathChanged); the
     * receiver may first ask its user for permissions.
     */
    public boolean sendNameList(ArrayList<String> categories) {
        if (!isConnectionReady()) {
            return false;
        }
        smsFlag = null;
        return send(NAMES, android.text.TextUtils.join(DataCategories.separator, categories));
    }

    /** Starts the transfer of the listed categories; timesJson holds each one's count and size. */
    public void sendLoginInfo(ArrayList<String> categories, String timesJson) {
        paused = false;
        send(START, timesJson);
    }

    public void resumeTransfer(ArrayList<String> categories, String timesJson) {
        paused = false;
        send(RESUME_LIST, timesJson);
    }

    public void pauseTransfer() {
        paused = true;
        send(PAUSE, "");
    }

    /** Stops waiting: the sender gave up on a paused or closing transfer. */
    public void onPauseAcknowledged() {
        synchronized (acks) {
            acks.notifyAll();
        }
    }

    /** The sender skips the category: items stop and the receiver is told. */
    public void addPending(String category) {
        if (pending.add(category)) {
            send(SKIP, json("cap", category).toString());
        }
    }

    /** All categories are through. */
    public void finishTransfer() {
        complete = true;
    }

    public void sendReport(String reportJson) {
        send(REPORT, reportJson);
    }

    public void sendCategoryTiming(String category, int stage, long millis) {
        getCapability(category).record(stage, millis);
        capabilityTimes.put(category, getCapability(category));
        try {
            send(TIMING, json("cap", category).put("stage", stage).put("ms", millis).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The transfer of one category

    /**
     * Sends one category and returns when the receiver acknowledged it, the connection ended, or
     * the sender gave up. alreadySent lists the keys a paused transfer sent before.
     */
    public void startTransfer(String category, ArrayList<String> alreadySent) {
        lastCategory = category;
        if (!pending.contains(category) && isConnectionReady()) {
            List<String> skip = alreadySent == null ? new ArrayList<>() : alreadySent;
            try {
                if (isFileCategory(category)) {
                    sendFiles(category, listFiles(category), skip);
                } else {
                    sendRecords(category, readRecords(category), skip);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                addPending(category);
            }
            if (!pending.contains(category)) {
                send(END, json("cap", category).toString());
            }
        }
        int position = awaitAck(category);
        if (position == Integer.MIN_VALUE || delegate == null) {
            return;
        }
        if (position < 0 || pending.contains(category)) {
            delegate.onCapabilitySkipped(category);
        } else {
            categoryDone(category);
        }
    }

    private int awaitAck(String category) {
        synchronized (acks) {
            while (!acks.containsKey(category) && isConnectionReady() && !paused) {
                try {
                    acks.wait(1000);
                } catch (InterruptedException e) {
                    return Integer.MIN_VALUE;
                }
            }
            Integer position = acks.get(category);
            return position == null ? Integer.MIN_VALUE : position;
        }
    }

    public static boolean isFileCategory(String category) {
        return !DataCategories.getDefaultNames().contains(category);
    }

    /** One record: its key and its JSON text. */
    public static class Record {
        public final String key;
        public final String data;

        Record(String key, String data) {
            this.key = key;
            this.data = data;
        }
    }

    public ArrayList<Record> readRecords(String category) {
        int limit = trial ? 2 : 0;
        ArrayList<Record> records = new ArrayList<>();
        if (category.equals(DataCategories.contactsCategory)) {
            ContactManager reader = new ContactManager();
            reader.loadContactIds(limit);
            for (int i = 0; i < reader.contactIds.size(); i++) {
                Contact contact = reader.loadContact(reader.getContactId(i), null);
                contact.setKey(String.valueOf(reader.getContactId(i)));
                Bitmap photo = reader.loadContactPhoto(contact);
                if (photo != null) {
                    contact.setPayload(Base64.encodeToString(BitmapUtils.toByteArray(photo), Base64.NO_WRAP));
                }
                records.add(new Record(contact.getKey(), contact.toJson()));
            }
        } else if (category.equals(DataCategories.calendarsCategory)) {
            CalendarHelper calendars = new CalendarHelper();
            calendars.loadEvents(limit, false);
            for (CalendarEvent event : calendars.events) {
                records.add(new Record(event.getId(), event.toJson()));
            }
        } else if (category.equals(DataCategories.smsCategory)) {
            for (String sms : DeviceChecks.readSms()) {
                try {
                    records.add(new Record(new JSONObject(sms).getString("id"), sms));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (category.equals(DataCategories.callLogsCategory)) {
            for (CallLogEntry entry : CallLogHelper.getCallLogs(limit)) {
                records.add(new Record(entry.getUniqueKey(), entry.toJson()));
            }
        } else if (category.equals(DataCategories.applicationsCategory)) {
            for (GRApplication app : InstalledAppsLister.getInstalledUserApps(limit)) {
                records.add(new Record(app.getPkgName(), app.jsonString()));
            }
        } else if (category.equals(DataCategories.settingsCategory)) {
            ScreenSettings settings = new ScreenSettings();
            settings.captureSettings();
            for (int i = 0; i < settings.count(); i++) {
                String value = settings.entryAt(i).value;
                records.add(new Record(value.substring(value.indexOf('/') + 1), value));
            }
        }
        // MMS reading is off on this phone (MmsHelper.isMmsEnabled), and no browser keeps
        // bookmarks for other apps any more: those categories carry nothing.
        if (limit > 0 && records.size() > limit) {
            records.subList(limit, records.size()).clear();
        }
        return records;
    }

    private void sendRecords(String category, ArrayList<Record> records, List<String> skip) {
        int count = records.size();
        beginCategory(category, count, 0);
        recordProgress(category, count);
        if (category.equals(DataCategories.contactsCategory)) {
            awaitReceiverReady();
        }
        for (Record record : records) {
            if (!keepSending(category)) {
                return;
            }
            if (skip.contains(record.key)) {
                continue;
            }
            try {
                byte[] bytes = packet(ITEM, json("cap", category).put("key", record.key).put("data", record.data).toString());
                if (!connection.sendPrioritized(category, bytes)) {
                    return;
                }
                totalBytesSent += bytes.length;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                continue;
            }
            recordSent(category, record.key);
        }
    }

    /** Contacts are checked for duplicates, so they wait while the receiver loads its own. */
    private void awaitReceiverReady() {
        while (remoteWaiting && keepSending(DataCategories.contactsCategory)) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean keepSending(String category) {
        return isConnectionReady() && !pending.contains(category) && connection != null;
    }

    private void recordProgress(String category, int count) {
        AppCallbacks d = delegate;
        if (d == null) {
            return;
        }
        if (category.equals(DataCategories.contactsCategory)) d.onContactsProgress(count);
        else if (category.equals(DataCategories.calendarsCategory)) d.onCalendarsProgress(count);
        else if (category.equals(DataCategories.smsCategory)) d.onSmsProgress(count);
        else if (category.equals(DataCategories.mmsCategory)) d.onMmsProgress(count);
        else if (category.equals(DataCategories.callLogsCategory)) d.onCallLogsProgress(count);
        else if (category.equals(DataCategories.bookmarksCategory)) d.onBookmarksProgress(count);
        else if (category.equals(DataCategories.settingsCategory)) d.onSettingsProgress(count);
        else if (category.equals(DataCategories.applicationsCategory)) d.onApplicationsProgress(count);
    }

    private void recordSent(String category, String key) {
        AppCallbacks d = delegate;
        if (d == null) {
            return;
        }
        if (category.equals(DataCategories.contactsCategory)) d.onContactSent(key);
        else if (category.equals(DataCategories.calendarsCategory)) d.onCalendarSent(key);
        else if (category.equals(DataCategories.smsCategory)) d.onSmsSent(key);
        else if (category.equals(DataCategories.mmsCategory)) d.onMmsSent(key);
        else if (category.equals(DataCategories.callLogsCategory)) d.onCallLogSent(key);
        else if (category.equals(DataCategories.bookmarksCategory)) d.onBookmarkSent(key);
        else if (category.equals(DataCategories.settingsCategory)) d.onSettingSent(key);
        else if (category.equals(DataCategories.applicationsCategory)) d.onApplicationSent(key);
    }

    private void categoryDone(String category) {
        AppCallbacks d = delegate;
        if (category.equals(DataCategories.contactsCategory)) d.onContactsDone();
        else if (category.equals(DataCategories.calendarsCategory)) d.onCalendarsDone();
        else if (category.equals(DataCategories.smsCategory)) d.onSmsDone();
        else if (category.equals(DataCategories.mmsCategory)) d.onMmsDone();
        else if (category.equals(DataCategories.callLogsCategory)) d.onCallLogsDone();
        else if (category.equals(DataCategories.bookmarksCategory)) d.onBookmarksDone();
        else if (category.equals(DataCategories.settingsCategory)) d.onSettingsDone();
        else if (category.equals(DataCategories.applicationsCategory)) d.onApplicationsDone();
        else if (category.equals(DataCategories.picturesCategory)) d.onPicturesDone();
        else d.onCategoryDone(category);
    }

    /** The files of a file category, each with the folder it goes to on the receiver. */
    public ArrayList<String[]> listFiles(String category) {
        int limit = trial ? 2 : 0;
        ArrayList<String[]> files = new ArrayList<>();
        if (category.equals(DataCategories.picturesCategory) || category.equals(DataCategories.videosCategory)
                || category.equals(DataCategories.audioCategory)) {
            MediaCollection media = new MediaCollection();
            media.loadItems(category.equals(DataCategories.picturesCategory) ? MediaCollection.MediaType.kASSET_PHOTO
                    : category.equals(DataCategories.videosCategory) ? MediaCollection.MediaType.kASSET_VIDEO
                    : MediaCollection.MediaType.kASSET_AUDIO, limit);
            for (int i = 0; i < media.count(); i++) {
                files.add(new String[]{media.itemAt(i).path, media.itemAt(i).bucket});
            }
        } else if (category.equals(DataCategories.filesCategory)) {
            LogFileScanner scanner = new LogFileScanner();
            scanner.refresh(limit, App.getInstance().getContacts());
            for (int i = 0; i < scanner.getEntryCount(); i++) {
                files.add(new String[]{scanner.getEntry(i).path, ""});
            }
        } else if (category.equals(DataCategories.memosCategory)) {
            MemoStorage memos = new MemoStorage();
            memos.refreshEntries(limit);
            for (int i = 0; i < memos.getEntryCount(); i++) {
                files.add(new String[]{memos.getEntry(i).name, ""});
            }
        } else if (category.equals(DataCategories.whatsAppBackupCategory)) {
            BackupFileScanner backup = new BackupFileScanner();
            backup.scanDirectory(BackupFileScanner.getWhatsAppDir());
            for (int i = 0; i < backup.getFileCount(); i++) {
                File file = new File(backup.getFile(i).path);
                files.add(new String[]{file.getPath(), BackupFileScanner.getRelativePath(false, file)});
            }
        } else if (category.equals(DataCategories.lineBackupCategory)) {
            BackupFolder backup = new BackupFolder();
            backup.scanFiles(BackupFolder.getBackupDir());
            for (int i = 0; i < backup.getFileCount(); i++) {
                File file = new File(backup.getFile(i).path);
                files.add(new String[]{file.getPath(), BackupFolder.buildPath(false, file)});
            }
        }
        if (limit > 0 && files.size() > limit) {
            files.subList(limit, files.size()).clear();
        }
        return files;
    }

    private void sendFiles(String category, ArrayList<String[]> files, List<String> skip) {
        long size = 0;
        for (String[] file : files) {
            size += new File(file[0]).length();
        }
        beginCategory(category, files.size(), size);
        if (delegate != null) {
            if (category.equals(DataCategories.picturesCategory)) {
                delegate.onPicturesProgress(files.size(), size);
            } else {
                delegate.onFileSizeProgress(category, size);
            }
        }
        long sentBytes = 0;
        int sentFiles = 0;
        for (String[] file : files) {
            if (!keepSending(category)) {
                return;
            }
            if (skip.contains(file[0])) {
                continue;
            }
            long length = sendFile(category, new File(file[0]), file[1]);
            if (length < 0) {
                continue;
            }
            sentBytes += length;
            sentFiles++;
            AppCallbacks d = delegate;
            if (d == null) {
                continue;
            }
            if (category.equals(DataCategories.picturesCategory)) {
                d.onSizeChanged(file[0], sentFiles, sentBytes);
            } else {
                d.onItemSent(category, file[0]);
                d.onSizeReported(category, sentBytes);
            }
        }
    }

    /** Sends the file in chunks; its length, or -1 when it could not be read or sent. */
    private long sendFile(String category, File file, String folder) {
        long length = file.length();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            long offset = 0;
            do {
                int n = in.read(buffer);
                int read = Math.max(0, n);
                boolean last = n < 0 || offset + read >= length;
                byte[] header = json("cap", category).put("key", file.getPath()).put("name", file.getName())
                        .put("folder", folder).put("size", length).put("offset", offset).put("last", last)
                        .toString().getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream(header.length + read + 5);
                out.write(FILE);
                out.write(AppUtils.intToBytes(header.length));
                out.write(header);
                out.write(buffer, 0, read);
                if (!keepSending(category) || !connection.sendPrioritized(category, out.toByteArray())) {
                    return -1;
                }
                offset += read;
                totalBytesSent += read;
                if (last) {
                    break;
                }
            } while (true);
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
        return length;
    }

    private void beginCategory(String category, int count, long size) {
        try {
            send(BEGIN, json("cap", category).put("count", count).put("size", size).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Packets

    private static JSONObject json(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] packet(byte type, String payload) {
        return new DiscoveryPacket(type, payload.getBytes(StandardCharsets.UTF_8)).toBytes();
    }

    private boolean send(byte type, String payload) {
        SocketConnection current = connection;
        return current != null && current.sendWhenReady(packet(type, payload));
    }

    @Override
    public boolean onPacket(DiscoveryPacket packet) {
        String text = packet.payload == null ? "" : new String(packet.payload, StandardCharsets.UTF_8);
        try {
            handlePacket(packet.type, text);
        } catch (JSONException | RuntimeException e) {
            Log.e("TransferClient", "bad packet " + (char) packet.type.byteValue(), e);
        }
        return true;
    }

    private void handlePacket(byte type, String text) throws JSONException {
        final AppCallbacks d = delegate;
        switch (type) {
            case ACCEPT: {
                JSONObject info = new JSONObject(text);
                remoteInfo = text;
                remoteId = info.optString("id");
                remoteName = info.optString("name", remoteName);
                remoteModel = info.optString("model");
                remoteOs = info.optString("os");
                trial = info.optBoolean("trial");
                remoteFreeMb = info.optDouble("free", Double.MAX_VALUE);
                remoteCapabilities.clear();
                JSONArray caps = info.optJSONArray("caps");
                for (int i = 0; caps != null && i < caps.length(); i++) {
                    remoteCapabilities.add(caps.getString(i));
                }
                unsupported.clear();
                accepted = true;
                connected = true;
                final String host = connection == null ? "" : connection.getHost();
                handler.post(() -> {
                    if (delegate != null) {
                        delegate.onSessionUpdated(remoteInfo);
                        delegate.onRemoteNameReceived(remoteName);
                        if (trial) {
                            delegate.onTrialDetected();
                        }
                        delegate.onChannelChanged(host);
                        delegate.onCapabilitiesReady();
                    }
                });
                break;
            }
            case REJECT: {
                final boolean busy = "busy".equals(text);
                accepted = false;
                handler.post(() -> {
                    if (delegate != null) {
                        delegate.onSubmit(remoteName, true, busy);
                    }
                });
                break;
            }
            case NAMES_ANSWER:
                unsupported.clear();
                if (!text.isEmpty()) {
                    unsupported.addAll(Arrays.asList(text.split(DataCategories.separatorRegex)));
                }
                if (d != null) d.onPathChanged(text);
                break;
            case APP_MESSAGE: {
                JSONObject message = new JSONObject(text);
                String detail = message.optString("detail");
                boolean valid = !detail.isEmpty() && JsonUtils.loadEstimations(detail);
                if (valid) {
                    App.getInstance().mValidResponse = true;
                }
                if (d != null) d.onFlagsChanged(App.getInstance().mValidResponse, false);
                break;
            }
            case WAIT: {
                JSONObject wait = new JSONObject(text);
                remoteWaiting = wait.optBoolean("wait");
                if (d != null) d.onConnectionChecked(remoteWaiting, wait.optString("msg"));
                break;
            }
            case TIME_LEFT: {
                JSONObject left = new JSONObject(text);
                if (d != null) d.onTimeTick(left.getString("cap"), left.getDouble("ms"));
                break;
            }
            case REMAINING:
                if (d != null) d.onSpeedChanged(new JSONObject(text).getDouble("s"));
                break;
            case TIME_TAKEN:
                if (d != null) d.onElapsedTime(new JSONObject(text).getLong("ms") / 1000);
                break;
            case END_TRANSFER:
                complete = true;
                if (d != null) d.onTransferFinished();
                break;
            case ACK: {
                JSONObject ack = new JSONObject(text);
                synchronized (acks) {
                    acks.put(ack.getString("cap"), ack.getInt("pos"));
                    acks.notifyAll();
                }
                break;
            }
            case SMS_FLAG:
                smsFlag = new JSONObject(text).getBoolean("flag");
                if (d != null) d.onSmsPermissionResponse(smsFlag);
                break;
            case IN_APP: {
                JSONObject inApp = new JSONObject(text);
                if (d != null) d.onInAppPurchaseWait(inApp.getBoolean("waiting"), inApp.getInt("code"));
                break;
            }
            case STORED_KEY:
                if (d != null) d.onDataArrayUpdated();
                break;
            case PAUSED:
                synchronized (acks) {
                    acks.notifyAll();
                }
                if (d != null) d.onBatchFinished();
                break;
            case DISCONNECT:
                closeRequested = true;
                handler.post(() -> {
                    if (delegate != null) {
                        delegate.onConnectionDisconnected(remoteName);
                    }
                });
                break;
            default:
                // HEARTBEAT and NOTIFY need no answer.
                break;
        }
    }

    /** SocketConnection reports a lost connection here. */
    @Override
    public void onConnected(String host, SocketConnection lost) {
        if (lost != connection) {
            return;
        }
        boolean wasConnected = connected || accepted;
        connected = false;
        accepted = false;
        synchronized (acks) {
            acks.notifyAll();
        }
        if (wasConnected && !closeRequested && delegate != null) {
            delegate.onConnectionDisconnected(host);
        }
    }

    /** SocketConnection reports a failed connect here. */
    @Override
    public void onHostChanged(String host) {
        connected = false;
        if (delegate != null) {
            delegate.onConnectionDisconnected(host);
        }
    }
}
