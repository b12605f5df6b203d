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
        addTransferEndpoints();
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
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
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
