package com.zenvira.tellalix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * One phone of a transfer test: this Robolectric host's Wi-Fi, screens and clock, and the other
 * phone, a second JVM running its own Robolectric host, whose "PEER ..." lines are read here.
 */
public class Phone {
    public static final String SSID = "\"TestNet\"";

    /**
     * This host is on the Wi-Fi SSID at 127.0.0.1, with shared storage mounted, location on and
     * the permissions granted, and the phone's contacts provider.
     */
    public static void joinWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("phone").resolve("storage/emulated/0");
        java.nio.file.Files.createDirectories(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
        Robolectric.setupContentProvider(com.zenvira.tellalix.host.HostContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        for (String authority : new String[]{android.provider.CallLog.AUTHORITY, android.provider.CalendarContract.AUTHORITY, "sms", "mms", android.provider.MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(com.zenvira.tellalix.host.HostTableProvider.class, authority);
        }
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS);
    }

    /** Runs the main looper while real threads and the network work, until the condition holds. */
    public static <T> T await(Supplier<T> condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts the screen that the activity asked for, if it asked for one of the class. */
    public static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        return null;
    }

    /** The other phone: a JVM running the named Robolectric test class, given arguments as properties. */
    public static class Peer {
        public final Process process;
        public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        public Peer(String testClass, String... properties) throws Exception {
            List<String> command = new ArrayList<>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("-Drobolectric.usePreinstrumentedJars=false");
            command.add("-Dtellalix.server=" + System.getProperty("tellalix.server"));
            if (System.getProperty("robolectric.logging") != null) {
                command.add("-Drobolectric.logging=" + System.getProperty("robolectric.logging"));
            }
            for (String property : properties) {
                command.add("-D" + property);
            }
            command.add("org.junit.runner.JUnitCore");
            command.add(testClass);
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.startsWith("PEER ")) {
                            lines.add(line.substring(5));
                        }
                        if (Boolean.getBoolean("peer.log")) {
                            System.out.println("peer| " + line);
                        }
                    }
                } catch (Exception ignored) {
                }
                lines.add("EXIT");
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** The next line the peer reported that starts with the word, waiting while this host runs. */
        public String expect(String word, long seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                String line = lines.poll(20, TimeUnit.MILLISECONDS);
                if (line != null && (line.startsWith(word) || line.equals("EXIT"))) {
                    return line;
                }
            }
            return null;
        }

        /** Waits for the exact line; the lines before it are passed over. */
        public boolean expectExactly(String line, long seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000;
            String next;
            while ((next = expect(line.split(" ")[0], Math.max(1, (end - System.currentTimeMillis()) / 1000))) != null && !next.equals("EXIT")) {
                if (next.equals(line)) {
                    return true;
                }
            }
            return false;
        }

        /** A line for the peer, which reads them from its standard input. */
        public void tell(String line) {
            try {
                process.getOutputStream().write((line + "\n").getBytes());
                process.getOutputStream().flush();
            } catch (java.io.IOException ended) {
                // The peer has ended already.
            }
        }

        public void stop() {
            process.destroy();
        }
    }

    /** The backend stand-in, on the port that the tellalix.server setting names. */
    public static backend.BackendServer server() throws java.io.IOException {
        return backend.BackendServer.start(java.net.URI.create(System.getProperty("tellalix.server")).getPort());
    }

    /** Types the receiver's code into the sender's six boxes and goes on. */
    public static void enterCode(Activity source, String code) {
        int[] boxes = {R.id.inputFirstCode, R.id.inputSecondCode, R.id.inputThirdCode, R.id.inputFourthCode, R.id.inputFifthCode, R.id.inputSixCode};
        for (int i = 0; i < 6; i++) {
            ((android.widget.EditText) source.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        source.findViewById(R.id.btnContinue).performClick();
    }

    /** Taps the view of the screen that shows the text and takes taps, as a user would. */
    public static void tap(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows " + text);
        }
        view.performClick();
    }

    /** Lays the screen out at 1080x1920, as the Launcher draws it, and tells whether the view lies wholly inside. */
    public static boolean insideWindow(Activity activity, int id) {
        Launcher.layOut(activity.getWindow().getDecorView());
        android.view.View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1920;
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isClickable() && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A contact in this phone's provider, with a name and a mobile number. */
    public static void addContact(String given, String family, String phone) {
        android.content.ContentValues raw = new android.content.ContentValues();
        raw.putNull(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME);
        android.net.Uri rawUri = RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, raw);
        long id = Long.parseLong(rawUri.getLastPathSegment());
        android.content.ContentValues name = new android.content.ContentValues();
        name.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given);
        name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, name);
        android.content.ContentValues number = new android.content.ContentValues();
        number.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, id);
        number.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        number.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        number.put(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, number);
    }

    /** A call in this phone's call log. */
    public static void addCall(String number, String name, int type, long date, long seconds) {
        android.content.ContentValues call = new android.content.ContentValues();
        call.put(android.provider.CallLog.Calls.NUMBER, number);
        call.put(android.provider.CallLog.Calls.CACHED_NAME, name);
        call.putNull(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL);
        call.put(android.provider.CallLog.Calls.TYPE, type);
        call.put(android.provider.CallLog.Calls.DATE, date);
        call.put(android.provider.CallLog.Calls.DURATION, seconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, call);
    }

    /** A received text message on this phone. */
    public static void addSms(String address, String body, long date) {
        android.content.ContentValues sms = new android.content.ContentValues();
        sms.put(android.provider.Telephony.Sms.ADDRESS, address);
        sms.put(android.provider.Telephony.Sms.BODY, body);
        sms.put(android.provider.Telephony.Sms.DATE, date);
        sms.put(android.provider.Telephony.Sms.TYPE, android.provider.Telephony.Sms.MESSAGE_TYPE_INBOX);
        sms.put(android.provider.Telephony.Sms.READ, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.Telephony.Sms.CONTENT_URI, sms);
    }

    /** An event in a local calendar of this phone, which is made on first use. */
    public static void addEvent(String title, long start, long end, String rule) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (rowCount(android.provider.CalendarContract.Calendars.CONTENT_URI) == 0) {
            android.content.ContentValues calendar = new android.content.ContentValues();
            calendar.put(android.provider.CalendarContract.Calendars.NAME, "Personal");
            calendar.put(android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
            calendar.put(android.provider.CalendarContract.Calendars.CALENDAR_COLOR, 0xff2e7d32);
            calendar.put(android.provider.CalendarContract.Calendars.ACCOUNT_TYPE, android.provider.CalendarContract.ACCOUNT_TYPE_LOCAL);
            calendar.put(android.provider.CalendarContract.Calendars.ACCOUNT_NAME, "Personal");
            resolver.insert(android.provider.CalendarContract.Calendars.CONTENT_URI, calendar);
        }
        android.content.ContentValues event = new android.content.ContentValues();
        event.put(android.provider.CalendarContract.Events.CALENDAR_ID, 1);
        event.put(android.provider.CalendarContract.Events.TITLE, title);
        event.put(android.provider.CalendarContract.Events.EVENT_LOCATION, "Home");
        event.put(android.provider.CalendarContract.Events.DESCRIPTION, title);
        event.put(android.provider.CalendarContract.Events.DTSTART, start);
        event.put(android.provider.CalendarContract.Events.DTEND, end);
        event.putNull(android.provider.CalendarContract.Events.DURATION);
        event.put(android.provider.CalendarContract.Events.RRULE, rule);
        event.put(android.provider.CalendarContract.Events.ALL_DAY, 0);
        event.put(android.provider.CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        resolver.insert(android.provider.CalendarContract.Events.CONTENT_URI, event);
    }

    /** A file of the given size on this phone's shared storage, under the relative path. */
    public static java.io.File addFile(String relativePath, int size) throws java.io.IOException {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        byte[] content = new byte[size];
        new java.util.Random(size).nextBytes(content);
        java.nio.file.Files.write(file.toPath(), content);
        return file;
    }

    /** A picture in this phone's camera folder, known to the media store. */
    public static void addPicture(String name, int size) throws java.io.IOException {
        addMedia(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", name, size);
    }

    /** A media file in a folder of this phone, known to the media store under that album. */
    public static void addMedia(android.net.Uri table, String folder, String name, int size) throws java.io.IOException {
        java.io.File file = addFile(folder + "/" + name, size);
        android.content.ContentValues media = new android.content.ContentValues();
        media.put(android.provider.MediaStore.MediaColumns.DATA, file.getPath());
        media.put(android.provider.MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        media.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
        media.put(android.provider.MediaStore.MediaColumns.SIZE, size);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, media);
    }

    /** An app the user installed on this phone. */
    public static void addApp(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The files under a folder of this phone's shared storage. */
    public static long fileCount(String relativeFolder) {
        java.nio.file.Path folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), relativeFolder).toPath();
        if (!java.nio.file.Files.exists(folder)) {
            return 0;
        }
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(folder)) {
            return files.filter(java.nio.file.Files::isRegularFile).count();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The rows of one of this phone's providers. */
    public static int rowCount(android.net.Uri uri) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** The raw contacts in this phone's provider. */
    public static int contactCount() {
        return rowCount(android.provider.ContactsContract.RawContacts.CONTENT_URI);
    }

    /** In the peer: a line for the test that started it. */
    public static void report(String line) {
        System.out.println("PEER " + line);
        System.out.flush();
    }
}
