package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (the real one can't be had): a small HTTP server over an in-memory store seeded
 * from stubs/server/seed.json. It answers every endpoint of the app's API with the app's envelope, takes the
 * Qiniu-style uploads (see {@link FilesApi}), serves stored files, the wap pages and the chat relay.
 * Run alone: {@code java standin.StandInServer [port] [seed.json]} (port 80 by default, on 127.0.0.1).
 */
public final class StandInServer {

    /** One endpoint: returns a JsonObject (JSON reply), a String (HTML page) or a {@link Raw} body. */
    interface Api {
        Object call(Req q) throws Exception;
    }

    /** A reply that is not JSON: bytes with their content type. */
    static final class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** An error the app shows: sent as the envelope {"error": {"error_code", "error"}} with HTTP 200. */
    static final class ApiError extends Exception {
        final int code;
        final JsonObject extra;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JsonObject extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }
    }

    private static StandInServer running;

    final Store store;
    final int port;
    final Map<String, Api> routes = new HashMap<>();
    private final HttpServer http;
    private final FilesApi.QiniuHost qiniu;

    private StandInServer(int port, Store store) throws IOException {
        this.port = port;
        this.store = store;
        AccountApi.register(routes);
        ClassApi.register(routes);
        CircleApi.register(routes);
        SchoolApi.register(routes);
        FilesApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        qiniu = new FilesApi.QiniuHost(store);
    }

    /** Starts the stand-in on 127.0.0.1:port with a fresh store from the seed file; returns it. */
    public static synchronized StandInServer start(int port) throws IOException {
        return start(port, System.getProperty("standin.seed", "stubs/server/seed.json"));
    }

    public static synchronized StandInServer start(int port, String seedFile) throws IOException {
        stop();
        running = new StandInServer(port, new Store(Paths.get(seedFile), port));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.qiniu.close();
            running = null;
        }
    }

    /** The last verify code "sent by SMS" to this phone number (the stand-in prints it; tests read it here). */
    public static synchronized String smsCode(String mobile) {
        return running == null ? null : running.store.smsCodes.get(mobile);
    }

    /** The rows of a table in the running store, as the app's requests left them (tests read them here). */
    public static synchronized java.util.List<JsonObject> rows(String table) {
        synchronized (running.store) {
            return running.store.rows(table);
        }
    }

    /**
     * Publishes a new release of the app, as the school's admin would: the package is stored under
     * app/, and every school's home names it (android_update: 0 optional, 1 forced). Without a
     * package the download URL names a file that isn't there.
     */
    public static synchronized void release(int versionCode, String versionName, String changelog, int update,
                                            byte[] apk) {
        synchronized (running.store) {
            String key = "app/school-app-" + versionName + ".apk";
            if (apk != null) {
                running.store.putFile(key, apk, "application/vnd.android.package-archive");
            }
            for (JsonObject school : running.store.rows("schools")) {
                JsonObject v = new JsonObject();
                v.addProperty("android_update", update);
                v.addProperty("android_version_code", versionCode);
                v.addProperty("android_version", versionName);
                v.addProperty("android_changelog", changelog);
                v.addProperty("android_download_url", running.store.fileUrl(key));
                school.add("version", v);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        StandInServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/ (" + s.routes.size() + " endpoints)");
    }

    private void handle(HttpExchange ex) throws IOException {
        Req q;
        Object out;
        try {
            q = Req.of(ex, store);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Api api = route(q.path);
            if (api == null) {
                send(ex, 404, "text/plain", ("No such endpoint: " + q.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (store) {
                out = api.call(q);
            }
        } catch (ApiError e) {
            out = error(e);
        } catch (Exception e) {
            e.printStackTrace();
            out = error(new ApiError(10000, "Server error: " + e));
        }
        if (out instanceof JsonObject) {
            JsonObject o = (JsonObject) out;
            if (!o.has("error") && !o.has("status") && !q.multipart) {
                o.addProperty("status", true);
            }
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } else if (out instanceof Raw) {
            Raw r = (Raw) out;
            send(ex, r.code, r.type, r.body);
        } else {
            send(ex, 200, "text/html; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Exact path first, then ever shorter prefixes, so "wap/invite_student/5/uuid" finds "wap/invite_student". */
    Api route(String path) {
        for (String p = path; ; p = p.substring(0, p.lastIndexOf('/'))) {
            Api api = routes.get(p);
            if (api != null || p.indexOf('/') < 0) {
                return api;
            }
        }
    }

    static JsonObject error(ApiError e) {
        JsonObject o = e.extra != null ? e.extra : new JsonObject();
        JsonObject err = new JsonObject();
        err.addProperty("error_code", e.code);
        err.addProperty("error", e.getMessage());
        o.add("error", err);
        o.addProperty("status", false);
        return o;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Decodes "a=1&b=2" into the map. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: text fields into params, file parts into files (by field name). */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files,
                               Map<String, String> fileNames) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                files.put(name, data);
                fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One request: its path (no leading "/", no ".honggu"), all parameters, uploaded files and the caller's token. */
    static final class Req {
        final Store store;
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token;
        String body = "";
        boolean multipart;

        Req(Store store) {
            this.store = store;
        }

        static Req of(HttpExchange ex, Store store) throws IOException {
            Req q = new Req(store);
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            q.path = path.endsWith(".honggu") ? path.substring(0, path.length() - 7) : path;
            parseForm(ex.getRequestURI().getRawQuery(), q.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                q.multipart = true;
                parseMultipart(body, type, q.p, q.files, q.fileNames);
            } else if (body.length > 0) {
                q.body = new String(body, StandardCharsets.UTF_8);
                if (type == null || !type.contains("json")) {
                    parseForm(q.body, q.p);
                }
            }
            // the token also travels as a header; the parameter wins (sign-in passes the new one explicitly)
            q.token = q.p.containsKey("access_token") ? q.p.get("access_token")
                    : ex.getRequestHeaders().getFirst("access_token");
            return q;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** A parameter the endpoint can't do without; missing → the error envelope the app toasts. */
        String need(String k) throws ApiError {
            if (!has(k)) {
                throw new ApiError(10000, "Missing parameter: " + k);
            }
            return s(k);
        }

        int needInt(String k) throws ApiError {
            need(k);
            return i(k);
        }

        /**
         * The signed-in user of the token, or error 30001 (the app sends the user to the login screen); a token
         * replaced by a sign-in elsewhere: error 21314 (the app logs out).
         */
        JsonObject user() throws ApiError {
            JsonObject u = store.userOf(token);
            if (u == null && store.replacedTokens.contains(token)) {
                throw new ApiError(21314, "Your account has signed in on another device");
            }
            if (u == null) {
                throw new ApiError(30001, "Please sign in first");
            }
            return u;
        }

        int uid() throws ApiError {
            return Store.i(user(), "id");
        }

        /** The school of the token (device or user token), else the first school. */
        JsonObject school() {
            return store.schoolOf(token);
        }

        /** page/count (default 1/10) applied to a list. */
        <T> java.util.List<T> page(java.util.List<T> all) {
            int count = has("count") ? i("count") : has("page_size") ? i("page_size") : 10;
            int page = Math.max(1, has("page") ? i("page") : 1);
            int from = Math.min(all.size(), (page - 1) * count);
            return all.subList(from, Math.min(all.size(), from + Math.max(count, 0)));
        }

        /** The update_time/is_sync protocol: the client's update_time equals this payload's version → no payload. */
        JsonObject sync(JsonObject body) {
            long version = Store.version(body);
            if (l("update_time") == version) {
                JsonObject o = new JsonObject();
                o.addProperty("update_time", version);
                o.addProperty("is_sync", 0);
                return o;
            }
            body.addProperty("update_time", version);
            body.addProperty("is_sync", 1);
            return body;
        }
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
