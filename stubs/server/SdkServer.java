package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's back end (a game's server that is not part of this project).
 * A small program on the JDK's HTTP server, on the port that assets/tzsdk/SDKURL_config.ini names.
 * It answers in the envelope the SDK parses ({"status":200,"msg":...,"data":...}), with data taken
 * from the request and from what earlier requests stored.
 * Tests start it in-process with {@link #start()}; {@code main} runs it on its own.
 */
public class SdkServer {

    public static final String INI = "src/main/assets/tzsdk/SDKURL_config.ini";
    public static final String GAME_DIR = "stubs/server/game";
    public static final String PAGES_DIR = "stubs/server/pages";

    private static SdkServer running;

    private final HttpServer http;
    private final String baseUrl;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        System.out.println("SDK stand-in server on " + start().baseUrl);
        // the server threads are daemons: wait here so the process stays up
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM, on the ini's port. */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            Properties ini = new Properties();
            try (InputStream in = new FileInputStream(INI)) {
                ini.load(in);
            }
            URI uri = URI.create(ini.getProperty("sdk_url_test"));
            running = new SdkServer(uri.getHost(), uri.getPort());
        }
        return running;
    }

    private SdkServer(String host, int port) throws IOException {
        baseUrl = "http://" + host + ":" + port;
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
        JuheEndpoints.register(this);
        route("/log/button/click", p -> ok(new JSONObject()));
        route("/log/tt", p -> ok(json("oaid", p.get("oaid"), "android_id", p.get("android_id"))));
        route("/redbag/user/gettransferinfo", this::transferInfo);
        route("/api/order/check", p -> orderCheck(p));
        http.createContext("/policy_center/check_img_upload", this::imgUpload);
        http.createContext("/game/", ex -> file(GAME_DIR, "/game/", ex));
        // the plain pages and files that the config names, under their paths in stubs/server/pages
        for (String path : new String[]{"/guide/", "/act/", "/download/", "/ralvenor/cashier.html", "/ralvenor/user_center.html"}) {
            http.createContext(path, ex -> file(PAGES_DIR, "/", ex));
        }
        GuideEndpoints.register(this);
        RalvenorEndpoints.register(this);
        http.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Every request's path and parameters, in order. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> r : requests) {
                if (path.equals(r.get("_path"))) out.add(r);
            }
        }
        return out;
    }

    /** Stores an unpaid order, as the order endpoint does. */
    public JSONObject createOrder(String orderId, int priceFen, String userId) {
        JSONObject order = json("order_id", orderId, "pf_order_id", orderId, "status", 0, "price", priceFen,
                "amount", priceFen, "is_report", 0, "report", 0, "user_id", userId == null ? "" : userId);
        orders.put(orderId, order);
        return order;
    }

    /** The payment provider is a billing service that is not rebuilt: only a test's own call marks an order paid. */
    public void markPaid(String orderId, boolean report) {
        JSONObject order = orders.get(orderId);
        put(order, "status", 1);
        put(order, "is_report", report ? 1 : 0);
        put(order, "report", report ? 1 : 0);
    }

    // ------------------------------------------------------------------ endpoints

    private JSONObject orderCheck(Map<String, String> p) {
        JSONObject order = orders.get(p.getOrDefault("pf_order_id", ""));
        if (order == null) {
            return envelope(404, "订单不存在", new JSONObject());
        }
        return ok(order);
    }

    private JSONObject transferInfo(Map<String, String> p) {
        String orderId = p.getOrDefault("apply_order_id", "");
        if (orderId.isEmpty()) {
            return envelope(400, "缺少提现单号", "");
        }
        JSONObject param;
        String method;
        if (!p.getOrDefault("path", "").isEmpty()) {
            method = "sp";
            param = json("url", p.get("path"), "app_id", p.get("app_id"), "tickid", orderId);
        } else {
            method = "gzh";
            param = json("content", "关注公众号领取红包", "qrcode", baseUrl + "/qrcode/" + orderId,
                    "gzh_name", "游戏公众号", "bind_code", orderId, "gzh_bind", false);
        }
        return ok(json("method", method, "app_id", p.get("app_id"), "param", param));
    }

    private void imgUpload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = new HashMap<>();
        byte[] file = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body, fields);
        record("/policy_center/check_img_upload", fields);
        JSONObject data;
        if (file == null || file.length < 3 || (file[0] & 0xff) != 0xFF || (file[1] & 0xff) != 0xD8) {
            data = json("result", 1, "msg", "图片格式错误");
        } else if (file.length > 1024 * 1024) {
            data = json("result", 2, "msg", "图片过大");
        } else {
            data = json("result", 0, "size", file.length,
                    "url", baseUrl + "/media/" + fields.getOrDefault("_filename", "album.jpg"));
        }
        send(ex, ok(data));
    }

    /** A file of a folder: the game's pages and resources under /game/, the plain pages under their own paths. */
    private void file(String dir, String prefix, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        record(prefix + name, new HashMap<>());
        java.io.File file = new java.io.File(dir, name);
        if (name.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type
                : name.endsWith(".js") ? "application/javascript"
                : name.contains(".") ? "application/octet-stream" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ plumbing

    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** Adds an endpoint; its params are the query and the form body. */
    public void route(String path, Endpoint endpoint) {
        http.createContext(path, ex -> {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            for (String h : new String[]{"uuid", "app_id", "channel_id"}) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null) params.putIfAbsent(h, v);
            }
            record(path, params);
            JSONObject answer;
            try {
                answer = endpoint.answer(params);
            } catch (Exception e) {
                answer = envelope(500, String.valueOf(e.getMessage()), "");
            }
            send(ex, answer);
        });
    }

    private void record(String path, Map<String, String> params) {
        Map<String, String> copy = new HashMap<>(params);
        copy.put("_path", path);
        requests.add(copy);
    }

    public static JSONObject ok(Object data) {
        return envelope(200, "ok", data);
    }

    public static JSONObject envelope(int status, String msg, Object data) {
        return json("status", status, "msg", msg, "data", data);
    }

    /** A JSON object from key, value pairs. */
    public static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    public static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void send(HttpExchange ex, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
