/*
 * Stands in for the browser's backend service (layer A of the app's outside servers): the
 * JSON-over-HTTP endpoints the factory classes call at str_yxt_andress_ip:str_yxt_port.
 * Accounts, device bindings, bookmarks, feedback and relayed SMS texts are kept in memory; site
 * lists, home navigation, logo, block list and the newest release come from data.json beside
 * this file, and their images and APK are served by this server.
 * It also answers the older calls (layer B) that name the hosts service.example and
 * ic.browser.example: pointed at this server as their HTTP proxy, they arrive in absolute form,
 * and are answered by path like the others: the skin list from data.json, and each device's
 * log-in state as last reported.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Map<Integer, JsonArray> bookmarks = new HashMap<Integer, JsonArray>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<String[]> texts = new ArrayList<String[]>();
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    private int nextBindId = 1001;

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend listening on port " + s.port());
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/data.json"));
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Feedback received, each as sent (option, contact, contact_way, contact_type). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    /** The last SMS text the app asked to send to this phone, or null. */
    public synchronized String lastText(String phone) {
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i)[0].equals(phone)) {
                return texts.get(i)[1];
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port());
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                JsonElement color = data.getAsJsonObject("images").get(path.substring(5, path.length() - 4));
                send(ex, color == null ? 404 : 200, "image/png", color == null ? new byte[0] : png(color.getAsString()));
                return;
            }
            JsonObject up = data.getAsJsonObject("upgrade");
            if (path.equals("/apk/" + up.get("apk").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            JsonObject r = answer(path, params(ex), base);
            if (r == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, JsonObject p, String base) {
        if (path.equals("/system/connect")) {
            // The body is RSA-encrypted with the app's own key and cannot be read here.
            return ret(0, "Connected", "token", UUID.randomUUID().toString().replace("-", ""));
        }
        if (path.equals("/user/manage/register")) {
            String name = str(p, "user_name");
            if (name.isEmpty() || str(p, "password").isEmpty()) {
                return ret(-24, "User name and password are required");
            }
            if (users.containsKey(name)) {
                return ret(-44, "This account already exists");
            }
            JsonObject u = new JsonObject();
            u.addProperty("user_name", name);
            u.addProperty("password", str(p, "password"));
            u.addProperty("bind_id", nextBindId++);
            u.addProperty("age_group", 1);
            users.put(name, u);
            return ret(0, "Registered");
        }
        if (path.equals("/user/manage/checkuser")) {
            JsonObject u = users.get(str(p, "user_name"));
            if (u == null) {
                return ret(-23, "No such account");
            }
            return ret(0, "Account exists", "phone", str(u, "user_name"), "email", "", "user_id", str(u, "bind_id"));
        }
        if (path.equals("/user/authorize/login")) {
            JsonObject u = users.get(str(p, "user_name"));
            if (u == null) {
                return ret(-23, "No such account");
            }
            if (!str(u, "password").equals(str(p, "password"))) {
                return ret(-24, "Wrong password");
            }
            if (p.has("age_group")) {
                u.addProperty("age_group", num(p, "age_group", 1));
            }
            if (!str(p, "device_id").isEmpty()) {
                devices.put(str(p, "device_id"), str(u, "user_name"));
            }
            JsonArray list = new JsonArray();
            list.add(str(u, "user_name"));
            return ret(0, "Signed in", "user_list", list, "nick_name", str(u, "user_name"), "bind_id", str(u, "bind_id"),
                    "mark", str(p, "device_id").isEmpty() ? "0" : "1", "bind_phone", 1);
        }
        if (path.equals("/user/manage/changepswd")) {
            JsonObject u = users.get(str(p, "user_name"));
            if (u == null) {
                return ret(-23, "No such account");
            }
            if (str(p, "new_passwd").isEmpty()) {
                return ret(-24, "The new password is empty");
            }
            u.addProperty("password", str(p, "new_passwd"));
            return ret(0, "Password changed");
        }
        if (path.equals("/user/verifycode/sendphone")) {
            texts.add(new String[] {str(p, "phone"), str(p, "content")});
            System.out.println("SMS to " + str(p, "phone") + ": " + str(p, "content"));
            return ret(0, "The code has been sent");
        }
        if (path.equals("/device/manage/bindcheck")) {
            String name = devices.get(str(p, "device_id"));
            if (name == null) {
                return ret(-35, "This device is not bound");
            }
            JsonObject u = users.get(name);
            return ret(0, "Signed in as " + name, "bind_id", num(u, "bind_id", 0), "user_name", name,
                    "password", str(u, "password"), "age_group", num(u, "age_group", 1), "mark", 1);
        }
        if (path.equals("/browser/bookmark/update")) {
            int bindId = num(p, "bind_id", 0);
            JsonArray sent = JsonParser.parseString(str(p, "list")).getAsJsonArray();
            JsonArray list = bookmarks.get(bindId);
            if (list == null || num(p, "clean_all", 0) == 1) {
                list = new JsonArray();
                bookmarks.put(bindId, list);
            }
            list.addAll(sent);
            return ret(0, "Bookmarks saved", "all_count", list.size());
        }
        if (path.equals("/browser/bookmark/get")) {
            JsonArray list = bookmarks.get(num(p, "bind_id", 0));
            list = list == null ? new JsonArray() : list;
            // list goes back as a string holding a JSON array, the form the app uploads
            return ret(0, "OK", "all_count", list.size(),
                    "list", page(list, num(p, "page_size", 500), num(p, "cur_page", 0)).toString());
        }
        if (path.equals("/api/feedback/add")) {
            if (str(p, "option").isEmpty()) {
                return ret(-24, "The feedback is empty");
            }
            feedback.add(p);
            return ret(0, "Thank you for your feedback");
        }
        if (path.equals("/browser/urls/get")) {
            JsonElement sites = data.getAsJsonObject("urls").get(str(p, "key"));
            JsonArray all = new JsonArray();
            if (sites != null) {
                for (JsonElement e : sites.getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject();
                    String img = base + "/img/" + str(s, "icon") + ".png";
                    all.add(obj("name", str(s, "name"), "url", str(s, "url"), "local_pic_url", img, "remote_pic_url", img));
                }
            }
            return ret(0, "OK", "count", all.size(), "list", page(all, num(p, "page_size", 10), num(p, "cur_page", 0)));
        }
        if (path.equals("/explorer/get")) {
            int type = num(p, "type", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("navigation")) {
                JsonObject s = e.getAsJsonObject();
                if (type == 0 || num(s, "type", 0) == type) {
                    list.add(obj("name", str(s, "name"), "url", str(s, "url"),
                            "remotepic_url", base + "/img/" + str(s, "icon") + ".png", "type", num(s, "type", 2),
                            "top_sort", num(s, "top_sort", 0), "recom_sort", num(s, "recom_sort", 0)));
                }
            }
            return ret(0, "OK", "list", list);
        }
        if (path.equals("/logo/get")) {
            return ret(0, "OK", "logo_img", base + "/img/" + data.get("logo").getAsString() + ".png");
        }
        if (path.equals("/system/upgradebrowser")) {
            // The app sends no version and compares version_code itself; a caller that sends
            // version_code learns here whether it is already the newest.
            JsonObject up = data.getAsJsonObject("upgrade");
            String newest = str(up, "version_code");
            if (!str(p, "version_code").isEmpty() && compare(str(p, "version_code"), newest) >= 0) {
                return ret(-38, "Already the latest version");
            }
            return ret(0, "A new version is available", "version_code", newest, "update_type", str(up, "update_type"),
                    "patch_desc", str(up, "patch_desc"), "path", base + "/apk/" + str(up, "apk"));
        }
        if (path.equals("/browser/skinlist")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("skins")) {
                JsonObject s = e.getAsJsonObject();
                list.add(obj("skin_id", num(s, "skin_id", 0), "skin_name", str(s, "skin_name"),
                        "standard_color", argb(str(s, "standard_color")), "light_color", argb(str(s, "light_color")),
                        "deep_color", argb(str(s, "deep_color"))));
            }
            return ret(0, "OK", "count", list.size(), "list", list);
        }
        if (path.equals("/browser/checkstate")) {
            // request_status 1 logs the device in, 0 out; status is its state afterwards
            int status = num(p, "request_status", -1);
            if (status != 0 && status != 1) {
                return ret(-24, "request_status must be 0 or 1");
            }
            states.put(str(p, "equipment_id"), status);
            return ret(0, status == 1 ? "Logged in" : "Logged out", "status", status);
        }
        if (path.equals("/url/rule/check2")) {
            String url = str(p, "url");
            String host = URI.create(url.contains("://") ? url : "http://" + url).getHost();
            JsonArray blocked = data.getAsJsonArray("blocked_hosts");
            for (int i = 0; host != null && i < blocked.size(); i++) {
                String b = blocked.get(i).getAsString();
                if (host.equalsIgnoreCase(b) || host.toLowerCase().endsWith("." + b)) {
                    return ret(0, "Blocked", "flag", 0, "prevent_id", i + 1);
                }
            }
            return ret(0, "Allowed", "flag", 1);
        }
        return null;
    }

    private static JsonArray page(JsonArray all, int size, int page) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, page * size); i < all.size() && i < (page + 1) * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** "#rrggbb" as the opaque ARGB int the app stores. */
    private static int argb(String color) {
        return 0xff000000 | Integer.parseInt(color.substring(1), 16);
    }

    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        if (type != null && type.startsWith("application/json") && body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                p = e.getAsJsonObject();
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        String s = str(o, key).trim();
        return s.isEmpty() ? def : Integer.parseInt(s);
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package (a compiled manifest under the newest release) that build/android.sh puts beside this class. */
    private static byte[] apk() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("update.apk")) {
            return read(in);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static JsonObject ret(int ret, String msg, Object... more) {
        return put(obj("ret", ret, "msg", msg), more);
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }
}
