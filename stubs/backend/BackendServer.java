package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server that keeps its
 * state in memory and answers the form POSTs the app makes, by the last segment of the path
 * (e.g. "connection_activation_code.php"). The app is pointed at it with the system property
 * tellalix.server=http://127.0.0.1:PORT/ (see TransferConfig.baseHost).
 * Run alone: java -cp ... backend.BackendServer PORT
 */
public class BackendServer {

    public interface Endpoint {
        String answer(Map<String, String> form) throws JSONException;
    }

    private static final SecureRandom random = new SecureRandom();
    private static BackendServer running;

    public final HttpServer server;
    public final String base;
    public final Map<String, Endpoint> endpoints = new HashMap<>();
    /** activation code -> the receiver's connect info. */
    public final Map<String, String> connectCodes = new HashMap<>();
    /** channel e-mail -> the receivers registered on it, each {"id","name","os"}. */
    public final Map<String, JSONArray> channels = new HashMap<>();
    /** username -> {"password" (md5 hex), "id", "type", "limited"}; only a test's own call adds accounts. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    /** promo code -> {"iap_id", "consumed", "id"}; only a test's own call adds codes. */
    public final Map<String, JSONObject> promoCodes = new HashMap<>();
    /** user_login_id of each purchase registered by a device -> its imei. */
    public final Map<String, String> purchases = new HashMap<>();
    /** voucher -> the push registration sent with it. */
    public final Map<String, JSONObject> pushRegistrations = new HashMap<>();
    /** cloud e-mail -> {"email", "username", "password" (md5 hex), "token", "type", "subscriptions"}. */
    public final Map<String, JSONObject> cloudAccounts = new HashMap<>();
    /** activation codes for employee and agent users; only a test's own call adds them. */
    public final java.util.Set<String> activationCodes = new java.util.HashSet<>();
    /** Whether the payment service takes payments: it answers unpaid unless a test says so. */
    public volatile boolean paymentsAccepted;
    /** device token -> category -> file name -> content: each device's backup bucket. */
    public final Map<String, Map<String, Map<String, byte[]>>> buckets = new HashMap<>();
    /** The operations the app reported (log). */
    public final JSONArray operations = new JSONArray();
    /** For tests: while set, each file upload and download waits until it opens; held counts them. */
    public volatile java.util.concurrent.CountDownLatch gate;
    public final java.util.concurrent.atomic.AtomicInteger held = new java.util.concurrent.atomic.AtomicInteger();
    /** user_transfer_id -> the reports posted for that transfer. */
    public final Map<Integer, JSONArray> transfers = new HashMap<>();

    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + port + "/";
        addTransferEndpoints();
        addCloudEndpoints();
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring(7).split("/"));
            return;
        }
        Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
        int status = 200;
        String body;
        try {
            body = endpoint == null ? null : endpoint.answer(parseForm(exchange));
        } catch (Exception e) {
            body = null;
            status = 500;
        }
        if (body == null) {
            status = status == 200 ? 404 : status;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A backup file, as FileDownloader fetches it (a Range header continues a partial file). */
    private void serveFile(HttpExchange exchange, String[] parts) throws IOException {
        pass();
        byte[] content = null;
        if (parts.length == 3) {
            synchronized (buckets) {
                Map<String, Map<String, byte[]>> bucket = buckets.get(URLDecoder.decode(parts[0], "UTF-8"));
                Map<String, byte[]> files = bucket == null ? null : bucket.get(URLDecoder.decode(parts[1], "UTF-8"));
                content = files == null ? null : files.get(URLDecoder.decode(parts[2], "UTF-8"));
            }
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(content.length, parseInt(range.substring(6, range.indexOf('-')), 0));
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, content.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, from, content.length - from);
        }
    }

    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = buffer.toString("UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String success(int value) throws JSONException {
        return new JSONObject().put("success", value).toString();
    }

    static String newCode(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** Seconds per item (per megabyte for the media) that a category takes between two phones. */
    static int secondsPerItem(String category) {
        switch (category) {
            case "Contacts": return 20;
            case "Calendars": return 15;
            case "MMS": return 50;
            case "Pictures": case "Videos": case "Audio": case "Files": return 2;
            case "Applications": return 10;
            default: return 5;
        }
    }

    private void addTransferEndpoints() {
        // The receiver posts its connect info and gets a code; the sender posts the code back.
        endpoints.put("connection_activation_code.php", form -> {
            synchronized (connectCodes) {
                if (form.containsKey("qr_code")) {
                    String code = newCode(6);
                    while (connectCodes.containsKey(code)) {
                        code = newCode(6);
                    }
                    connectCodes.put(code, form.get("qr_code"));
                    return new JSONObject().put("success", 1).put("code", code).toString();
                }
                String qr = connectCodes.get(String.valueOf(form.get("activation_code")).trim().toUpperCase());
                return qr == null ? success(-2) : new JSONObject().put("success", 1).put("qr_code", qr).toString();
            }
        });
        endpoints.put("transfer_estimation.php", form -> {
            JSONArray detail = new JSONArray();
            String list = form.get("capability_list");
            JSONArray categories = list == null ? new JSONArray() : new JSONArray(list);
            for (int i = 0; i < categories.length(); i++) {
                Object item = categories.get(i);
                String name = item instanceof JSONObject ? ((JSONObject) item).optString("name") : item.toString();
                detail.put(new JSONObject().put("name", name).put("est_time", secondsPerItem(name)).put("count", 1));
            }
            return new JSONObject().put("success", 1).put("detail", detail).toString();
        });
        endpoints.put("user_transfer_new.php", form -> {
            synchronized (transfers) {
                int id = parseInt(form.get("user_transfer_id"), 0);
                if (!transfers.containsKey(id)) {
                    id = transfers.size() + 1;
                    transfers.put(id, new JSONArray());
                }
                transfers.get(id).put(new JSONObject(form));
                return new JSONObject().put("success", 1).put("user_transfer_id", id).toString();
            }
        });
        endpoints.put("transfer_details.php", form -> {
            synchronized (transfers) {
                int id = parseInt(form.get("user_transfer_id"), 0);
                transfers.computeIfAbsent(id, k -> new JSONArray()).put(new JSONObject(form));
            }
            return success(1);
        });
        // Receivers register on their channel (type 1); senders list the channel's receivers (type 2).
        endpoints.put("channel.php", form -> {
            synchronized (channels) {
                String email = String.valueOf(form.get("channel_email"));
                JSONArray receivers = channels.computeIfAbsent(email, k -> new JSONArray());
                if ("1".equals(form.get("type"))) {
                    String id = newCode(8);
                    receivers.put(new JSONObject().put("id", id).put("name", form.get("channel_name")).put("os", form.get("os")));
                    return new JSONObject().put("success", 1).put("id", id).toString();
                }
                return new JSONObject().put("success", 1).put("list", receivers).toString();
            }
        });
        endpoints.put("permission_ads.php", form -> success(1));
        // Sign-in: a known username with its password's md5; the app reads "false" as a wrong login.
        endpoints.put("auth.php", form -> {
            synchronized (accounts) {
                JSONObject account = accounts.get(String.valueOf(form.get("username")));
                if (account == null || !account.getString("password").equalsIgnoreCase(String.valueOf(form.get("password")))) {
                    return "false";
                }
                boolean limited = account.optBoolean("limited");
                if (limited) {
                    // A limited licence is a bought number of transfers, refundable from this phone.
                    synchronized (purchases) {
                        purchases.put(account.getString("id"), String.valueOf(form.get("imei")));
                    }
                }
                return new JSONObject().put("success", "1").put("user_login_id", account.getString("id"))
                        .put("user_type", account.getString("type")).put("internet_use", false).put("show_warning", false)
                        .put("is_limited", limited).put("dont_calculate_space", false).put("token", account.getString("id"))
                        .put("cap_list", new JSONArray(account.getString("caps"))).toString();
            }
        });
        endpoints.put("getProductId.php", form -> {
            synchronized (promoCodes) {
                JSONObject promo = promoCodes.get(String.valueOf(form.get("code")));
                if (promo == null) {
                    return "false";
                }
                return new JSONObject(promo.toString()).put("success", "1").put("user_type", "transfer").toString();
            }
        });
        // A purchase made on the phone is registered under a new login id.
        endpoints.put("inapp_users.php", form -> {
            synchronized (purchases) {
                String id = String.valueOf(1000 + purchases.size());
                purchases.put(id, String.valueOf(form.get("imei")));
                return new JSONObject().put("success", "1").put("user_login_id", id).put("user_type", "transfer").toString();
            }
        });
        // Refunds the listed purchases that the server knows for this phone.
        endpoints.put("auth_refund.php", form -> {
            synchronized (purchases) {
                JSONArray asked = new JSONArray(form.containsKey("refund_ids") ? form.get("refund_ids") : "[]");
                JSONArray refunded = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    String imei = purchases.get(asked.getString(i));
                    if (imei != null && imei.equals(form.get("imei"))) {
                        purchases.remove(asked.getString(i));
                        refunded.put(asked.getString(i));
                    }
                }
                if (refunded.length() == 0) {
                    return new JSONObject().put("success", "0").put("description", "").toString();
                }
                return new JSONObject().put("success", "1").put("refunded_count", String.valueOf(refunded.length()))
                        .put("refund_ids", refunded).toString();
            }
        });
        endpoints.put("register_push_notification.php", form -> {
            String voucher = String.valueOf(form.get("voucher")).trim();
            if (voucher.isEmpty() || String.valueOf(form.get("token")).isEmpty()) {
                return new JSONObject().put("success", "0").put("description", "A voucher and a push token are needed").toString();
            }
            synchronized (pushRegistrations) {
                pushRegistrations.put(voucher, new JSONObject(form));
            }
            return success(1);
        });
        endpoints.put("tellalix_error_logs.php", form -> success(1));
        endpoints.put("log_event.php", form -> success(1));
    }

    private JSONObject cloudAccountByToken(String token) {
        for (JSONObject account : cloudAccounts.values()) {
            if (account.optString("token").equals(token)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A protected device of the account: a subscription with its own bucket token, on the plan
     * that was bought (cost is null for a device protected with an activation code).
     */
    private JSONObject addSubscription(JSONObject account, Map<String, String> form, String planId, String cost) throws JSONException {
        JSONArray subscriptions = account.getJSONArray("subscriptions");
        JSONObject plan = plan(planId);
        int gigabytes = parseInt(plan.getString("storage"), 0);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Calendar expiry = java.util.Calendar.getInstance();
        expiry.add(planId.startsWith("y") ? java.util.Calendar.YEAR : java.util.Calendar.MONTH, 1);
        String now = format.format(new java.util.Date()), ends = format.format(expiry.getTime());
        JSONObject subscription = new JSONObject().put("id", subscriptions.length() + 1).put("user_plan_id", subscriptions.length() + 1)
                .put("instance_token", newCode(12)).put("subscription_token", newCode(12))
                .put("phone_info", String.valueOf(form.get("phone_info"))).put("device_name", form.get("device_name"))
                .put("protected_storage", (long) gigabytes << 30).put("active", 0).put("expiration_date", ends)
                .put("date_time", System.currentTimeMillis() / 1000).put("user_id", account.optLong("id")).put("source", "android")
                .put("plan_id", planId).put("package_id", java.util.Arrays.asList(PLANS).indexOf(planId) + 1).put("status", 1)
                .put("status_details", cost == null ? "Activated with a code" : "Paid").put("num_devices", 1)
                .put("storage_purchased", gigabytes + " GB").put("storage_balance", gigabytes + " GB").put("cost", cost == null ? "0.00" : cost)
                .put("created_at", now).put("last_update", now).put("start_date", now).put("expiry_date", ends)
                .put("last_payment", cost == null ? "" : now);
        subscriptions.put(subscription);
        return subscription;
    }

    /** The plans on sale, monthly (m) and yearly (y) by size in GB; a plan's package id is its place here, from 1. */
    static final String[] PLANS = {"m5", "m50", "m200", "m1000", "y5", "y50", "y200", "y1000"};

    /** A plan by its id, priced by its period and size. */
    static JSONObject plan(String id) throws JSONException {
        int gigabytes = parseInt(id.substring(1), 0);
        String price = String.format("%.2f", id.startsWith("y") ? gigabytes * 0.5 + 9.99 : gigabytes * 0.05 + 0.99);
        return new JSONObject().put("id", id).put("name", gigabytes + " GB").put("price", price).put("storage", String.valueOf(gigabytes));
    }

    private void addCloudEndpoints() {
        endpoints.put("create_account", form -> {
            synchronized (cloudAccounts) {
                String email = String.valueOf(form.get("email")).trim().toLowerCase();
                if (!email.contains("@") || String.valueOf(form.get("password")).length() < 4) {
                    return new JSONObject().put("success", "0").put("description", "An e-mail and a password of 4 or more characters are needed").toString();
                }
                if (cloudAccounts.containsKey(email)) {
                    return new JSONObject().put("success", "0").put("description", "This e-mail has an account").toString();
                }
                cloudAccounts.put(email, new JSONObject().put("id", cloudAccounts.size() + 1).put("email", email).put("username", form.get("username"))
                        .put("password", app.config.AppUtils.md5Hex(String.valueOf(form.get("password")))).put("token", newCode(16)).put("type", "in-app")
                        .put("subscriptions", new JSONArray()));
                return new JSONObject().put("success", "1").put("description", "Your account is ready: log in with it").toString();
            }
        });
        endpoints.put("auth_c", form -> {
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccounts.get(String.valueOf(form.get("username")).trim().toLowerCase());
                if (account == null || !account.getString("password").equalsIgnoreCase(String.valueOf(form.get("password")))) {
                    return new JSONObject().put("success", "0").put("description", "Wrong e-mail or password").toString();
                }
                String api = base + "sandbox_tellalix_c/api/v3/";
                return new JSONObject().put("success", "1").put("user_token", account.getString("token")).put("email", account.getString("email"))
                        .put("login_id", account.getString("token")).put("user_type", account.getString("type"))
                        .put("base_url", api).put("base_url_backend", api).put("user_subscriptions", account.getJSONArray("subscriptions")).toString();
            }
        });
        endpoints.put("sync", form -> {
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccountByToken(form.get("user_token"));
                return account == null ? success(0) : new JSONObject().put("success", "1").put("user_subscriptions", account.getJSONArray("subscriptions")).toString();
            }
        });
        // Plans sized to the storage used: the smallest that holds it is recommended.
        endpoints.put("storage_calculations", form -> {
            long used = parseLong(form.get("storage"));
            int[] sizes = {5, 50, 200, 1000};
            JSONArray monthly = new JSONArray(), yearly = new JSONArray();
            JSONObject recommendedMonthly = null, recommendedYearly = null;
            for (int size : sizes) {
                JSONObject month = plan("m" + size), year = plan("y" + size);
                monthly.put(month);
                yearly.put(year);
                if (recommendedMonthly == null && (long) size << 30 >= used) {
                    recommendedMonthly = month;
                    recommendedYearly = year;
                }
            }
            return new JSONObject().put("success", "1")
                    .put("message", String.format("This phone holds %.1f GB; a plan of that size or more protects it all.", used / 1073741824.0))
                    .put("recommended_monthly", recommendedMonthly == null ? monthly.get(3) : recommendedMonthly)
                    .put("recommended_yearly", recommendedYearly == null ? yearly.get(3) : recommendedYearly)
                    .put("custom_storage_monthly", monthly).put("custom_storage_yearly", yearly).toString();
        });
        endpoints.put("storage_package_details", form -> {
            int index = parseInt(form.get("pkg_id"), 0);
            if (index < 1 || index > PLANS.length) {
                return new JSONObject().put("success", "0").put("description", "No such package").toString();
            }
            return new JSONObject().put("success", "1").put("package_detail", plan(PLANS[index - 1])).toString();
        });
        // Employee and agent users protect a device with an activation code.
        endpoints.put("account_update_c", form -> {
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccountByToken(form.get("token"));
                if (account == null || !activationCodes.remove(String.valueOf(form.get("code")))) {
                    return new JSONObject().put("success", "0").put("description", "The activation code is not valid").toString();
                }
                JSONObject subscription = addSubscription(account, form, "y50", null);
                return new JSONObject().put("success", "1").put("user_device_token", subscription.getString("instance_token"))
                        .put("user_subscriptions", account.getJSONArray("subscriptions")).toString();
            }
        });
        // The payment page: the plan is paid only when the payment service takes payments.
        endpoints.put("index.php", form -> {
            String back = base + "sandbox_tellalix_c/web/success.php";
            if (!paymentsAccepted) {
                return "<html><body><p>The payment was declined.</p><a href=\"" + back + "\">Back</a></body></html>";
            }
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccountByToken(form.get("user_token"));
                if (account == null) {
                    return "<html><body><p>Please log in again.</p><a href=\"" + back + "\">Back</a></body></html>";
                }
                String plan = String.valueOf(form.get("plan_id"));
                if (!java.util.Arrays.asList(PLANS).contains(plan)) {
                    return "<html><body><p>No such plan.</p><a href=\"" + back + "\">Back</a></body></html>";
                }
                JSONObject subscription = addSubscription(account, form, plan, plan(plan).getString("price"));
                return "<html><body><p>Paid.</p><a href=\"" + back + "?u_d_id=" + subscription.getString("instance_token") + "\">Continue</a></body></html>";
            }
        });
        endpoints.put("success.php", form -> "<html><body><p>Done.</p></body></html>");
        endpoints.put("delete_bucket", form -> {
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccountByToken(form.get("user_token"));
                if (account == null) {
                    return success(0);
                }
                JSONArray kept = new JSONArray(), subscriptions = account.getJSONArray("subscriptions");
                for (int i = 0; i < subscriptions.length(); i++) {
                    if (!subscriptions.getJSONObject(i).optString("subscription_token").equals(form.get("subscription_token"))) {
                        kept.put(subscriptions.get(i));
                    } else {
                        synchronized (buckets) {
                            buckets.remove(subscriptions.getJSONObject(i).getString("instance_token"));
                        }
                    }
                }
                account.put("subscriptions", kept);
                return new JSONObject().put("success", "1").put("user_subscriptions", kept).toString();
            }
        });
        endpoints.put("empty_bucket", form -> {
            synchronized (buckets) {
                buckets.remove(String.valueOf(form.get("device_token")));
            }
            return success(1);
        });
        endpoints.put("delete_account", form -> {
            synchronized (cloudAccounts) {
                JSONObject account = cloudAccountByToken(form.get("token"));
                if (account == null) {
                    return new JSONObject().put("success", "0").put("description", "No such account").toString();
                }
                cloudAccounts.remove(account.getString("email"));
                return new JSONObject().put("success", "1").put("description", "Your account and its backups are deleted").toString();
            }
        });
        endpoints.put("unschedule_backup", form -> success(1));
        endpoints.put("update_push_token", form -> success(1));
        endpoints.put("log", form -> {
            synchronized (operations) {
                operations.put(new JSONObject(form));
            }
            return success(1);
        });
        // Backup and restore: the device's bucket, its categories and their files.
        endpoints.put("bucket_verify", form -> {
            String api = base + "sandbox_tellalix_c/api/v3/";
            return cloudAccountByToken(form.get("user_token")) == null
                    ? new JSONObject().put("success", "-3").put("description", "Please log in to the cloud again").toString()
                    : new JSONObject().put("success", "1").put("base_url", api).put("base_url_backend", api).toString();
        });
        endpoints.put("file_upload", form -> {
            pass();
            byte[] content = java.util.Base64.getDecoder().decode(String.valueOf(form.get("content")));
            synchronized (buckets) {
                buckets.computeIfAbsent(String.valueOf(form.get("device_token")), k -> new HashMap<>())
                        .computeIfAbsent(String.valueOf(form.get("path")), k -> new java.util.TreeMap<>()).put(String.valueOf(form.get("name")), content);
            }
            return success(1);
        });
        endpoints.put("restore_options", form -> {
            JSONArray categories = new JSONArray();
            synchronized (buckets) {
                Map<String, Map<String, byte[]>> bucket = buckets.get(String.valueOf(form.get("device_token")));
                for (String category : bucket == null ? new java.util.TreeSet<String>() : bucket.keySet()) {
                    categories.put(category);
                }
            }
            return new JSONObject().put("success", 1).put("data", categories).toString();
        });
        // The files of a category (path) that the phone's own entries (files: "size/path") lack,
        // as addresses to fetch, with their total size.
        endpoints.put("file_download", form -> {
            JSONArray list = new JSONArray(), local = new JSONArray(form.containsKey("files") ? form.get("files") : "[]");
            long size = 0;
            String device = String.valueOf(form.get("device_token")), category = String.valueOf(form.get("path"));
            synchronized (buckets) {
                Map<String, Map<String, byte[]>> bucket = buckets.get(device);
                Map<String, byte[]> files = bucket == null ? null : bucket.get(category);
                entries:
                for (Map.Entry<String, byte[]> file : files == null ? new HashMap<String, byte[]>().entrySet() : files.entrySet()) {
                    for (int i = 0; i < local.length(); i++) {
                        if (local.getString(i).endsWith("/" + file.getKey())) {
                            continue entries;
                        }
                    }
                    list.put(base + "files/" + encode(device) + "/" + encode(category) + "/" + encode(file.getKey()));
                    size += file.getValue().length;
                }
            }
            return new JSONObject().put("success", 1).put("list", list).put("size", size).toString();
        });
        // Which of the listed files the bucket has already.
        endpoints.put("check_file_exist_c", form -> {
            JSONArray asked = new JSONArray(form.containsKey("files") ? form.get("files") : "[]"), existing = new JSONArray();
            synchronized (buckets) {
                Map<String, Map<String, byte[]>> bucket = buckets.get(String.valueOf(form.get("device_token")));
                Map<String, byte[]> files = bucket == null ? null : bucket.get(String.valueOf(form.get("path")));
                for (int i = 0; i < asked.length(); i++) {
                    if (files != null && files.containsKey(asked.getString(i))) {
                        existing.put(asked.getString(i));
                    }
                }
            }
            return new JSONObject().put("success", 1).put("list", existing).toString();
        });
    }

    void pass() {
        java.util.concurrent.CountDownLatch wait = gate;
        if (wait != null) {
            held.incrementAndGet();
            try {
                wait.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A cloud account of the given type (in-app, employee, d-agent), as a test sets one up. */
    public void addCloudAccount(String email, String password, String type) throws JSONException {
        synchronized (cloudAccounts) {
            cloudAccounts.put(email, new JSONObject().put("id", cloudAccounts.size() + 1).put("email", email).put("username", email).put("password", app.config.AppUtils.md5Hex(password))
                    .put("token", newCode(16)).put("type", type).put("subscriptions", new JSONArray()));
        }
    }

    /** A transfer account, as a test sets one up. */
    public void addAccount(String username, String passwordMd5, String type, JSONArray categories) throws JSONException {
        synchronized (accounts) {
            accounts.put(username, new JSONObject().put("password", passwordMd5).put("id", String.valueOf(accounts.size() + 1))
                    .put("type", type).put("caps", categories.toString()));
        }
    }

    static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
