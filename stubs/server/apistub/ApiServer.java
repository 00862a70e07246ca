/*
 * Stand-in for the app's API server, for runs and tests (not part of the app).
 *
 * A small HTTP server (the JDK's com.sun.net.httpserver) that answers the actions the app posts to
 * ApiUrls.appUrl ("http://stage.service.example/app_2/<action>", JSON body, login token in the
 * header "token", reply {code, message, data}) from an in-memory store seeded from
 * stubs/server/seed.json. Writes change the store, so later reads show them. It also serves the
 * files under ApiUrls.hostUrl (placeholder PNGs, uploaded images), tool/downloadApk and, over plain
 * http only, admin/Monitor/uploadMobileLog.
 *
 * In tests: ApiServer.start() (binds 127.0.0.1:80; the JVM's -Djdk.net.hosts.file=stubs/hosts
 * points stage.service.example there), ApiServer.reset() to reseed, ApiServer.lastCode(phone) for
 * the SMS code a login needs. Standalone: java ... apistub.ApiServer [port] (or -Dapistub.port).
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    /** What an action answers: the reply's data (a JSONObject, JSONArray or null). */
    interface Action {
        Object run(Req r) throws Req.ApiError;
    }

    /** Name of the thread that owns a running server: interrupting it stops that server. A start
     * from another class loader (a new Robolectric sandbox) uses it to take the port over. */
    private static final String OWNER = "apistub-owner";

    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static ExecutorService executor;
    private static Thread owner;
    private static volatile Store store;
    private static volatile Map<String, Action> actions;
    /** How often each action (lower case) was called since the last reset. */
    private static final Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<>();

    private ApiServer() {
    }

    // ---- lifecycle ----

    /** Starts the server once (later calls do nothing) on -Dapistub.port (default 80). */
    public static synchronized void start() {
        if (server != null && owner.isAlive()) {
            return;
        }
        if (store == null) {
            reset();
        }
        int port = Integer.getInteger("apistub.port", 80);
        String host = System.getProperty("apistub.host", "127.0.0.1");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (OWNER.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress(host, port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("apistub: cannot bind " + host + ":" + port + ": " + e, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiServer::handle);
        server.start();
        try {
            tlsServer = startTls(host);
        } catch (RuntimeException e) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            throw e;
        }
        final HttpServer running = server;
        final HttpsServer runningTls = tlsServer;
        final ExecutorService workers = executor;
        owner = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                running.stop(0);
                if (runningTls != null) {
                    runningTls.stop(0);
                }
                workers.shutdownNow();
            }
        }, OWNER);
        owner.setDaemon(true);
        owner.start();
        log("listening on http://" + host + ":" + port + "/");
    }

    /**
     * With -Dapistub.tls.keystore=PKCS12 file (password -Dapistub.tls.password, default
     * "changeit") the same answers are served over https on -Dapistub.tls.port (default 443), for
     * ApiUrls.adminUrl (https://stage.service.example/admin/). The client JVM must trust that
     * certificate (javax.net.ssl.trustStore). Without the property there is no https listener.
     */
    private static HttpsServer startTls(String host) {
        String keystore = System.getProperty("apistub.tls.keystore");
        if (keystore == null || keystore.isEmpty()) {
            return null;
        }
        int port = Integer.getInteger("apistub.tls.port", 443);
        char[] password = System.getProperty("apistub.tls.password", "changeit").toCharArray();
        try (FileInputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host, port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(executor);
            https.createContext("/", ApiServer::handle);
            https.start();
            log("listening on https://" + host + ":" + port + "/");
            return https;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("apistub: cannot serve https on " + host + ":" + port + ": " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            owner.interrupt();
            try {
                owner.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
            tlsServer = null;
        }
    }

    /** Reseeds the store from seed.json and forgets all sessions and codes. */
    public static synchronized void reset() {
        Store fresh = Store.load();
        Map<String, Action> map = new HashMap<>();
        new AccountActions(fresh).register(map);
        new ContentActions(fresh).register(map);
        new CatalogActions(fresh).register(map);
        new ToolActions(fresh).register(map);
        store = fresh;
        actions = map;
        calls.clear();
    }

    /** Standalone: starts and blocks. The first argument, if any, is the port. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("apistub.port", args[0]);
        }
        start();
        Thread.currentThread().join();
    }

    // ---- helpers for tests ----

    /** The last SMS (or voice) code made for phone by user/getVerifyCode, or null. */
    public static String lastCode(String phone) {
        synchronized (current()) {
            String[] code = store.smsCodes.get(phone);
            return code == null ? null : code[0];
        }
    }

    /** The last image captcha text made for phone by user/getImageCode, or null. */
    public static String lastImageCode(String phone) {
        synchronized (current()) {
            return store.imageCodes.get(phone);
        }
    }

    /** Logs the user with this phone in without the SMS round trip and returns a token. */
    public static String tokenFor(String phone) {
        synchronized (current()) {
            JSONObject u = store.userByPhone(phone);
            if (u == null) {
                throw new IllegalArgumentException("no user with phone " + phone);
            }
            return AccountActions.newSession(store, u.optString("uuid"));
        }
    }

    /** A copy of one record: collection is users, tags, topics, articles, comments, notices, ... */
    public static JSONObject record(String collection, String id) {
        synchronized (current()) {
            JSONObject o = collection(collection).get(id);
            return o == null ? null : copy(o);
        }
    }

    private static List<JSONObject> copies(Iterable<JSONObject> items) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            out.add(copy(o));
        }
        return out;
    }

    /** Copies of all records of a collection, in store order. */
    public static List<JSONObject> records(String collection) {
        synchronized (current()) {
            return copies(collection(collection).values());
        }
    }

    /**
     * Adds (or replaces) a record of a collection, shaped as in seed.json ('ago' in minutes), for
     * a test's own data, e.g. more news or ranks than the seed holds.
     */
    public static void put(String collection, JSONObject record) {
        synchronized (current()) {
            JSONObject o = copy(record);
            Store.put(o, "time", Store.now() - o.optLong("ago", 0) * 60);
            o.remove("ago");
            String key = collection.equals("users") ? "uuid" : collection.equals("news") ? "news_id"
                    : collection.equals("deliveries") ? "delivery_id"
                    : List.of("tags", "companies", "industries", "functions").contains(collection) ? "tag_id"
                    : collection.substring(0, collection.length() - 1) + "_id";
            collection(collection).put(o.optString(key), o);
        }
    }

    /** How often the app called action (any case) since the last reset. */
    public static int calls(String action) {
        return calls.getOrDefault(action.toLowerCase(Locale.ROOT), 0);
    }

    /** Copies of the reported shares (tool/shareTotal: its parameters and "by", the sharer's uuid), oldest first. */
    public static List<JSONObject> shares() {
        synchronized (current()) {
            return copies(store.shares);
        }
    }

    /** Makes tool/getLastVersion offer this version with this update_model (0 none, 1 forced, 2 optional). */
    public static void offerVersion(String version, int updateModel) {
        synchronized (current()) {
            Store.put(store.version, "version", version);
            Store.put(store.version, "update_model", updateModel);
        }
    }

    /** The uploaded analytics lines (admin/Monitor/uploadMobileLog), oldest first. */
    public static List<String> mobileLogs() {
        synchronized (current()) {
            return new ArrayList<>(store.mobileLogs);
        }
    }

    /** Copies of the push registrations (user/registration: reg_id, uuid, time), oldest first. */
    public static List<JSONObject> registrations() {
        synchronized (current()) {
            return copies(store.registrations);
        }
    }

    /** The uploaded files (avatars, article images) by the path the server gave them. */
    public static Map<String, byte[]> uploads() {
        synchronized (current()) {
            return new HashMap<>(store.uploads);
        }
    }

    private static Map<String, JSONObject> collection(String name) {
        switch (name) {
            case "users": return store.users;
            case "tags": return store.tags;
            case "companies": return store.companies;
            case "industries": return store.industries;
            case "functions": return store.functions;
            case "ranks": return store.ranks;
            case "news": return store.news;
            case "topics": return store.topics;
            case "articles": return store.articles;
            case "comments": return store.comments;
            case "notices": return store.notices;
            case "letters": return store.letters;
            case "deliveries": return store.deliveries;
            default: throw new IllegalArgumentException("no collection " + name);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Store current() {
        if (store == null) {
            reset();
        }
        return store;
    }

    static void log(String line) {
        System.out.println("[apistub] " + line);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/app_2/")) {
                String action = path.substring("/app_2/".length());
                if (action.equalsIgnoreCase("tool/downloadApk")) {
                    log(ex.getRequestMethod() + " " + action);
                    send(ex, 200, "application/vnd.android.package-archive", apkBytes());
                } else {
                    api(ex, action, body);
                }
            } else if (path.startsWith("/admin/")) {
                api(ex, "admin/" + path.substring("/admin/".length()), body);
            } else {
                file(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("apistub: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String action, byte[] body) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JSONObject params;
        List<Req.Part> parts = Collections.emptyList();
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            params = new JSONObject();
            parts = Req.parseMultipart(contentType, body);
            text = parts.size() + " part(s)";
        } else {
            try {
                params = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                reply(ex, action, text, error(1000, "请求格式错误"));
                return;
            }
        }
        Action handler = actions.get(action.toLowerCase(Locale.ROOT));
        calls.merge(action.toLowerCase(Locale.ROOT), 1, Integer::sum);
        if (handler == null) {
            log("UNKNOWN ACTION " + action + " " + text);
            send(ex, 404, "application/json; charset=utf-8",
                    error(1404, "未知接口 " + action).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        Store s = store;
        synchronized (s) {
            String token = ex.getRequestHeaders().getFirst("token");
            String uuid = token == null || token.isEmpty() ? null : s.sessions.get(token);
            Req r = new Req(params, parts, token == null ? "" : token, uuid,
                    token != null && !token.isEmpty() && uuid == null);
            try {
                answer = Store.obj("code", 0, "message", "success", "data", handler.run(r));
            } catch (Req.ApiError e) {
                answer = error(e.code, e.getMessage());
            }
        }
        reply(ex, action, text, answer);
    }

    private static JSONObject error(int code, String message) {
        return Store.obj("code", code, "message", message);
    }

    private static void reply(HttpExchange ex, String action, String request, JSONObject answer) throws IOException {
        log(action + " " + shorten(request) + " -> " + answer.optInt("code")
                + (answer.optInt("code") == 0 ? "" : " " + answer.optString("message")));
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files, placeholder PNGs for image paths, a plain page for anything else. */
    private static void file(HttpExchange ex, String path) throws IOException {
        byte[] uploaded = store.uploads.get(path);
        String lower = path.toLowerCase(Locale.ROOT);
        if (uploaded != null) {
            send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", uploaded);
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            send(ex, 200, "image/png", Png.placeholder(path, 64));
        } else {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stand-in page</title></head>"
                    + "<body><p>Stand-in page for " + path.replace("<", "&lt;") + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] apkBytes() {
        // the bytes of an empty zip archive, padded: enough for a download to run to its end
        byte[] apk = new byte[64 * 1024];
        byte[] emptyZip = {0x50, 0x4b, 0x05, 0x06};
        System.arraycopy(emptyZip, 0, apk, apk.length - 22, emptyZip.length);
        return apk;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        }
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String shorten(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
