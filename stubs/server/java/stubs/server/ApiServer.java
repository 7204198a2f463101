// Stand-in for the app's server (APIConst.mainUrl): its HTTP entry point and routes.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (APIConst.mainUrl), in memory, on the JDK's HTTP server.
 * Contract: the calls the app makes through APIConst. Every reply is HTTP 200 with a JSON object
 * {code, msg, rspdata}; the token travels in the "jwt" header. Pictures are served at
 * {base}files/{name}. Verification codes are printed to standard output.
 */
public final class ApiServer {
    static final String PREFIX = "/api/v1/";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final ThreadLocal<String> BASE = new ThreadLocal<>();

    interface Handler { Object run(Req r) throws Exception; }
    record Route(boolean auth, Handler h) {}

    /** A refused request: code and msg go into the envelope. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }
    static Fail fail(String msg) { return new Fail("400", msg); }

    /** A reply with its own msg and extra top-level fields (e.g. jwt). */
    static final class Out {
        final String msg; final Object data; final Map<String, Object> extra = new LinkedHashMap<>();
        Out(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final JSONObject seed;
    final Accounts accounts;
    final Shop shop;
    final Monitor monitor;
    private long seq = 1000;

    private ApiServer(int port) throws IOException {
        seed = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        accounts = new Accounts(this);
        shop = new Shop(this);
        monitor = new Monitor(this);
        accounts.routes();
        shop.routes();
        monitor.routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static ApiServer start(int port) {
        try { return new ApiServer(port); } catch (IOException e) { throw new RuntimeException(e); }
    }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + PREFIX; }
    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** For tests only: the last code sent to a phone or e-mail address (it is also printed). */
    public String lastCode(String target) {
        synchronized (this) { return accounts.lastCode(target); }
    }

    /** For tests only: marks an order paid (no endpoint can). */
    public void markOrderPaid(String orderId) {
        synchronized (this) { shop.markPaid(orderId); }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer listening at " + s.baseUrl());
    }

    void on(String methodAndAction, boolean auth, Handler h) { routes.put(methodAndAction, new Route(auth, h)); }

    synchronized String nextId() { return String.valueOf(++seq); }
    static String now() { return LocalDateTime.now().format(TS); }
    static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    /** Absolute URL of a served picture ("" for none). */
    static String url(String name) {
        return name.isEmpty() ? "" : BASE.get() + "files/" + name;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Pages a list with pageNum (0 counts as 1) and pageSize; without pageNum every row is returned. */
    static JSONObject page(List<?> rows, Req r) {
        int num = 1, size = Math.max(rows.size(), 1);
        if (r.p("pageNum") != null) {
            num = Math.max(1, parseInt(r.p("pageNum"), 1));
            size = parseInt(r.p("pageSize"), 10);
        }
        int from = Math.min((num - 1) * size, rows.size()), to = Math.min(from + size, rows.size());
        return obj("records", new JSONArray(new ArrayList<>(rows.subList(from, to))), "total", rows.size());
    }

    static int parseInt(String s, int def) {
        try { return s == null ? def : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        BASE.set(host == null ? baseUrl() : "http://" + host + PREFIX);
        try {
            if (path.startsWith(PREFIX + "files/")) { serveFile(ex, path.substring(PREFIX.length() + 6)); return; }
            if (path.equals(PREFIX + "share-page")) { sharePage(ex); return; }
            JSONObject reply = dispatch(ex, path);
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.getString("code"));
            send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(reply,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            BASE.remove();
        }
    }

    private JSONObject dispatch(HttpExchange ex, String path) {
        String action = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        Route route = routes.get(ex.getRequestMethod() + " " + action);
        if (route == null) return envelope("404", "接口不存在", new JSONObject());
        try {
            Req r = new Req(ex);
            synchronized (this) {
                if (route.auth) {
                    r.user = accounts.userByToken(r.jwt);
                    if (r.user == null) return envelope("401", "请先登录", new JSONObject());
                }
                Object res = route.h.run(r);
                if (res instanceof Out o) {
                    JSONObject e = envelope("200", o.msg, o.data == null ? new JSONObject() : o.data);
                    e.putAll(o.extra);
                    return e;
                }
                return envelope("200", "操作成功", res == null ? new JSONObject() : res);
            }
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), new JSONObject());
        } catch (JSONException | NumberFormatException | ClassCastException e) {
            return envelope("400", "请求格式错误", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            return envelope("500", "服务器内部错误", new JSONObject());
        }
    }

    static JSONObject envelope(String code, String msg, Object data) { return obj("code", code, "msg", msg, "rspdata", data); }

    /** An uploaded picture, else a picture beside the seed. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b;
        synchronized (this) { b = files.get(name); }
        if (b == null && name.matches("[a-z0-9-]+\\.png")) b = resource(name);
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    private void sharePage(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        JSONObject c;
        synchronized (this) { c = shop.commodityOrNull(r.p("commodityId")); }
        String html = c == null ? "<html><body>商品不存在</body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + c.getString("commodityName") + "</title></head><body><h3>"
                + c.getString("commodityName") + "</h3><p>￥" + c.getString("realPrice") + "</p><img src=\""
                + url(c.getString("commodityCover")) + "\"></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A file beside the seed, or null. */
    static byte[] resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** One request: query, form, JSON and multipart (the avatar's "pic") bodies, the jwt header, and the caller. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final String jwt;
        byte[] pic;
        Object json;
        Accounts.User user;

        Req(HttpExchange ex) throws IOException {
            jwt = ex.getRequestHeaders().getFirst("jwt");
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.contains("multipart/form-data")) pic = filePart(body);
            else if (type.contains("x-www-form-urlencoded")) parseQuery(text);
            else if (!text.isEmpty()) json = JSON.parse(text);
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        /** The bytes of the body's one file part: between its blank line and the closing boundary line. */
        private static byte[] filePart(byte[] body) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            int from = all.indexOf("\r\n\r\n", all.indexOf("filename=")) + 4, to = all.lastIndexOf("\r\n--");
            return from < 4 || to < from ? null : all.substring(from, to).getBytes(StandardCharsets.ISO_8859_1);
        }

        /** A field from the query, the form or a JSON object body (null when absent). */
        String p(String k) {
            if (params.containsKey(k)) return params.get(k);
            if (json instanceof JSONObject o && o.get(k) != null) return o.get(k).toString();
            return null;
        }

        String need(String k, String msg) {
            String v = p(k);
            if (blank(v)) throw fail(msg);
            return v.trim();
        }

        /** A list field of a JSON object body, values as strings. */
        List<String> ids(String k) {
            List<String> out = new ArrayList<>();
            JSONArray a = json instanceof JSONObject o ? o.getJSONArray(k) : null;
            if (a != null) for (Object x : a) out.add(String.valueOf(x));
            return out;
        }

        /** The body as a JSON array of objects (check-order, order-detail). */
        List<JSONObject> array() {
            if (!(json instanceof JSONArray a)) throw fail("请求格式错误");
            return a.toJavaList(JSONObject.class);
        }
    }
}
