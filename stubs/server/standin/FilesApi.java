/*
 * Serves the files side of the backend: upload configs with signed tokens, a socket listener on
 * ports 8888 and 80 that takes Qiniu form, block and file uploads, downloads of stored files,
 * simple HTML pages, and a chat relay that queues messages per user until they poll. Uploads are
 * checked against an HMAC-SHA1 token, and each stored upload is added to the row that its x:id
 * field names, in the table that the token's kind picks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import standin.StandInServer.Api;
import standin.StandInServer.ApiError;
import standin.StandInServer.Raw;

import static standin.StandInServer.ok;
import static standin.Store.arr;
import static standin.Store.i;
import static standin.Store.s;

/**
 * Stand-in backend: files. Upload tokens, the Qiniu upload host the qiniu-android-sdk 7.0.6.1 posts to
 * (upload.qiniu.com / up.qiniu.com, form upload on port 8888, resumable mkblk/mkfile on port 80 and bput on 8888;
 * it answers with the X-Reqid header the SDK requires, which the JDK HttpServer can't spell, hence a plain socket
 * listener on its own loopback address), downloads of stored files, the wap pages and the chat relay.
 */
final class FilesApi {

    /**
     * The signing key is random for each run, so every token from an earlier run is rejected after
     * a restart, unlike Qiniu, whose tokens are signed with the account's fixed secret key.
     */
    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    // ---- upload tokens: "standin:<signature>:<policy>", policy {"scope":"<kind>:<uid>","deadline":...}

    static String uptoken(String kind, int uid) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", kind + ":" + uid);
        policy.addProperty("deadline", Store.now() + 3600);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return "standin:" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** The policy of a valid, unexpired token, else null. */
    static JsonObject policy(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[1].equals(b64(hmac(parts[2])))) {
            return null;
        }
        JsonObject p = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return p.get("deadline").getAsLong() < Store.now() ? null : p;
    }

    static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static JsonObject uploadConfig(StandInServer.Req q, String kind) throws ApiError {
        int uid = q.uid();
        JsonObject c = new JsonObject();
        c.addProperty("attach_domain", q.store.base + "files/");
        c.addProperty("key_prefix", kind + "/" + uid + "/" + Store.now() + "-");
        c.addProperty("uptoken", uptoken(kind, uid));
        c.addProperty("expires", 3600);
        return ok("upload_config", c);
    }

    /** Qiniu's etag of the data: 0x16 + SHA-1 (one 4 MB block) or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        if (data.length <= block) {
            return b64(concat(new byte[]{0x16}, MessageDigest.getInstance("SHA-1").digest(data)));
        }
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        for (int off = 0; off < data.length; off += block) {
            MessageDigest one = MessageDigest.getInstance("SHA-1");
            one.update(data, off, Math.min(block, data.length - off));
            all.update(one.digest());
        }
        return b64(concat(new byte[]{(byte) 0x96}, all.digest()));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Stores an uploaded file and links it to what it belongs to, as the real backend's upload callback did:
     * x:id names the post, homework, notice, growth-file entry, mail or video of the token's kind.
     */
    static JsonObject stored(Store st, JsonObject policy, String key, byte[] data, Map<String, String> x) throws Exception {
        st.putFile(key, data, null);
        String kind = s(policy, "scope").replaceAll(":.*", "");
        int id = i(toJson(x), "x:id");
        String url = st.fileUrl(key);
        JsonObject att = new JsonObject();
        att.addProperty("id", st.nextId());
        att.addProperty("photo", url);
        att.addProperty("display_order", i(toJson(x), "x:order_num"));
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ignored) {
        }
        att.addProperty("width", img == null ? 0 : img.getWidth());
        att.addProperty("height", img == null ? 0 : img.getHeight());
        att.addProperty("savepath", url);
        att.addProperty("savename", x.containsKey("x:fname") ? x.get("x:fname") : key.replaceAll(".*/", ""));
        att.addProperty("size", data.length);
        String[][] targets = {{"footprint", "footprints", "attachs"}, {"student_footprint", "student_footprints", "attachs"},
                {"homework", "homeworks", "attachs"}, {"classmessage", "messages", "attachs"}, {"mail", "mails", "attach_list"}};
        for (String[] t : targets) {
            JsonObject row = t[0].equals(kind) ? st.get(t[1], id) : null;
            if (row != null) {
                arr(row, t[2]).add(att);
            }
        }
        JsonObject flip = "flip".equals(kind) ? st.get("flips", id) : null;
        if (flip != null) {
            flip.getAsJsonObject("attach").addProperty("url", url);
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", etag(data));
        o.addProperty("name", key);
        o.addProperty("fsize", data.length);
        return o;
    }

    static JsonObject toJson(Map<String, String> m) {
        JsonObject o = new JsonObject();
        m.forEach(o::addProperty);
        return o;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String date(long t) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(t * 1000));
    }

    static void register(Map<String, Api> r) {
        r.put("users/get_footprint_uptoken", q -> uploadConfig(q, "footprint"));
        r.put("users/get_homework_uptoken", q -> uploadConfig(q, "homework"));
        r.put("users/get_student_footprint_uptoken", q -> uploadConfig(q, "student_footprint"));
        r.put("users/get_classmessage_uptoken", q -> uploadConfig(q, "classmessage"));
        r.put("users/get_student_mail_token", q -> uploadConfig(q, "mail"));
        r.put("room/get_upload_config", q -> uploadConfig(q, "chat"));
        r.put("users/get_flipupload_token", q -> {
            int uid = q.uid();
            JsonObject t = new JsonObject();
            t.addProperty("key", "flip/" + uid + "/" + Store.now() + "." + (q.has("ext") ? q.s("ext") : "mp4"));
            t.addProperty("uptoken", uptoken("flip", uid));
            return ok("token", t);
        });

        r.put("files", q -> {
            String key = q.path.substring("files/".length());
            byte[] data = q.store.files.get(key);
            return data == null ? new Raw(404, "text/plain", ("No such file: " + key).getBytes(StandardCharsets.UTF_8))
                    : new Raw(200, q.store.fileTypes.get(key), data);
        });

        // ---- wap pages (plain HTML)
        r.put("wap/school_activity", q -> {
            JsonObject m = q.store.get("messages", q.i("activity_id"));
            if (m == null) {
                return html("Activity", "<p>This activity was deleted.</p>");
            }
            JsonObject view = ClassApi.message(q.store, m, q.i("uid"));
            StringBuilder b = new StringBuilder("<p>" + esc(s(m, "detail")) + "</p><ul>");
            b.append("<li>Where: ").append(esc(s(m, "location"))).append("</li>");
            b.append("<li>When: ").append(date(i(m, "start_time"))).append(" – ").append(date(i(m, "end_time"))).append("</li>");
            b.append("<li>Sign-up until: ").append(date(i(m, "expires_time"))).append("</li>");
            b.append("<li>Signed up: ").append(s(view, "register_num")).append("</li></ul>");
            b.append(view.get("is_enter").getAsInt() == 1 ? "<p>You have signed up.</p>" : "");
            return html(s(m, "title"), b.toString());
        });
        r.put("wap/invite_student", q -> {
            String[] parts = q.path.split("/");
            JsonObject c = parts.length > 2 ? q.store.classOf(Integer.parseInt(parts[2])) : null;
            JsonObject teacher = parts.length > 3 ? q.store.find("users", "uuid", parts[3]) : null;
            if (c == null || teacher == null) {
                return html("Invitation", "<p>This invitation is not valid.</p>");
            }
            JsonObject school = q.store.get("schools", i(c, "school"));
            return html("Join " + s(c, "class_name"), "<p>" + esc(s(teacher, "screen_name")) + " invites you to join "
                    + esc(s(c, "class_name")) + " of " + esc(s(school, "school_name"))
                    + ".</p><p>Install the school app, choose this school and class, and register with your phone number.</p>");
        });
        r.put("wap/show_health", q -> {
            String[] parts = q.path.split("/", 3);
            String text = parts.length > 2 ? new String(Base64.getMimeDecoder().decode(parts[2]), StandardCharsets.UTF_8) : "";
            return html("Health", "<p>" + esc(text).replace("\n", "<br>") + "</p>");
        });
        r.put("wap/shoe", q -> {
            JsonObject u = q.store.userOf(q.token);
            StringBuilder b = new StringBuilder("<p>Smart shoes count steps and tell you when your child arrives at or "
                    + "leaves a fence. Bind a pair by scanning the QR code inside the tongue.</p>");
            if (u != null) {
                List<JsonObject> shoes = q.store.where("shoes", "student_id", i(u, "id"));
                b.append("<p>").append(esc(s(u, "screen_name"))).append(" has ").append(shoes.size()).append(" pair(s) bound.</p>");
            }
            return html("Smart shoes", b.toString());
        });
        r.put("wap/category", q -> {
            String[] parts = q.path.split("/");
            JsonObject c = parts.length > 2 ? q.store.get("categories", Integer.parseInt(parts[2])) : null;
            if (c == null) {
                return html("Page", "<p>This page was deleted.</p>");
            }
            StringBuilder b = new StringBuilder();
            for (JsonObject a : q.store.newest(q.store.where("articles", "category_id", i(c, "id")))) {
                b.append("<h2>").append(esc(s(a, "title"))).append("</h2><p>").append(esc(s(a, "detail"))).append("</p>");
            }
            return html(s(c, "name"), b.length() == 0 ? "<p>Nothing here yet.</p>" : b.toString());
        });

        // ---- chat relay for the Easemob stand-in (contract: top comment of stubs/sdk/com/easemob/chat/EMChatManager)
        r.put("im/send", q -> {
            JsonObject m = new JsonParser().parse(q.body).getAsJsonObject();
            List<String> to = new ArrayList<>();
            if ("groupchat".equals(s(m, "chat_type"))) {
                JsonObject room = q.store.find("rooms", "easemob_id", s(m, "to"));
                if (room == null) {
                    return new Raw(404, "application/json", "{\"error\":\"no such group\"}".getBytes(StandardCharsets.UTF_8));
                }
                for (JsonElement member : arr(room, "members")) {
                    if (!member.getAsString().equals(s(m, "from"))) {
                        to.add(member.getAsString());
                    }
                }
            } else {
                to.add(s(m, "to"));
            }
            for (String user : to) {
                q.store.inbox.computeIfAbsent(user, k -> new ArrayList<>()).add(m);
            }
            JsonObject o = new JsonObject();
            o.addProperty("queued", to.size());
            return o;
        });
        r.put("im/poll", q -> {
            String user = q.need("user");
            if (q.has("login")) {
                q.store.chatSessions.put(user, q.need("session"));
            } else if (q.has("session") && !q.s("session").equals(q.store.chatSessions.get(user))) {
                return new Raw(409, "application/json", "{\"error\":\"logged in elsewhere\"}".getBytes(StandardCharsets.UTF_8));
            }
            List<JsonObject> waiting = q.store.inbox.remove(user);
            JsonArray a = new JsonArray();
            if (waiting != null) {
                waiting.forEach(a::add);
            }
            return ok("messages", a);
        });
    }

    /**
     * The Qiniu upload host: a plain HTTP/1.1 listener (one request per connection) on standin.qiniu.address
     * (default 127.0.0.2), ports 8888 and 80.
     */
    static final class QiniuHost {
        private final Store store;
        private final List<ServerSocket> sockets = new ArrayList<>();
        /** resumable uploads: block context → bytes so far */
        private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

        QiniuHost(Store store) {
            this.store = store;
            String address = System.getProperty("standin.qiniu.address", "127.0.0.2");
            for (int port : new int[]{8888, 80}) {
                try {
                    ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(address));
                    sockets.add(ss);
                    Thread t = new Thread(() -> accept(ss), "qiniu-stand-in-" + port);
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    System.err.println("Qiniu upload stand-in can't listen on " + address + ":" + port + ": " + e);
                }
            }
        }

        void close() {
            for (ServerSocket ss : sockets) {
                try {
                    ss.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void accept(ServerSocket ss) {
            while (!ss.isClosed()) {
                try (Socket s = ss.accept()) {
                    serve(s);
                } catch (Exception e) {
                    if (!ss.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void serve(Socket s) throws Exception {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0;
                     n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    bos.write(in.readNBytes(n));
                    line(in);
                }
                body = bos.toByteArray();
            } else {
                body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            }
            int code = 200;
            JsonObject reply;
            try {
                synchronized (store) {
                    reply = handle(request.length > 1 ? request[1] : "/", headers, body);
                }
            } catch (ApiError e) {
                code = e.code;
                reply = new JsonObject();
                reply.addProperty("error", e.getMessage());
            }
            byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\n"
                    + "X-Reqid: " + UUID.randomUUID().toString().replace("-", "") + "\r\nContent-Length: " + json.length
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(json);
            out.flush();
        }

        private static String line(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    sb.append((char) c);
                }
            }
            return sb.toString();
        }

        private JsonObject handle(String path, Map<String, String> headers, byte[] body) throws Exception {
            String[] p = path.replaceFirst("^/", "").split("/");
            if (path.equals("/") || path.startsWith("/?")) {
                Map<String, String> fields = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                StandInServer.parseMultipart(body, headers.getOrDefault("content-type", ""), fields, files, new HashMap<>());
                JsonObject policy = check(fields.get("token"));
                byte[] data = files.get("file");
                if (data == null) {
                    throw new ApiError(400, "file is missing");
                }
                String key = fields.containsKey("key") ? fields.get("key") : etag(data);
                return stored(store, policy, key, data, xvars(fields));
            }
            JsonObject policy = check(headers.getOrDefault("authorization", "").replaceFirst("^UpToken ", ""));
            // Qiniu's bput path carries the chunk's offset after the ctx; that offset is not read
            // here, so chunks are appended to the block in the order they arrive.
            if ("mkblk".equals(p[0]) || "bput".equals(p[0])) {
                ByteArrayOutputStream block = "mkblk".equals(p[0]) ? new ByteArrayOutputStream() : blocks.get(p[1]);
                if (block == null) {
                    throw new ApiError(701, "no such block");
                }
                block.write(body);
                String ctx = "mkblk".equals(p[0]) ? UUID.randomUUID().toString() : p[1];
                blocks.put(ctx, block);
                CRC32 crc = new CRC32();
                crc.update(body);
                JsonObject o = new JsonObject();
                o.addProperty("ctx", ctx);
                // The checksum is always empty here, unlike Qiniu, which returns a checksum of the
                // block.
                o.addProperty("checksum", "");
                o.addProperty("crc32", crc.getValue());
                o.addProperty("offset", block.size());
                o.addProperty("host", "http://upload.qiniu.com");
                return o;
            }
            // Qiniu's mkfile path carries the file size in its second segment; that size is not
            // read here or checked against the joined blocks.
            if ("mkfile".equals(p[0])) {
                Map<String, String> x = new HashMap<>();
                String key = null;
                for (int k = 2; k + 1 < p.length; k += 2) {
                    String value = new String(Base64.getUrlDecoder().decode(p[k + 1]), StandardCharsets.UTF_8);
                    if ("key".equals(p[k])) {
                        key = value;
                    } else if (p[k].startsWith("x:")) {
                        x.put(p[k], value);
                    }
                }
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream block = blocks.remove(ctx.trim());
                    if (block == null) {
                        throw new ApiError(701, "no such block");
                    }
                    block.writeTo(file);
                }
                byte[] data = file.toByteArray();
                return stored(store, policy, key != null ? key : etag(data), data, x);
            }
            throw new ApiError(404, "no such path");
        }

        private static JsonObject check(String token) throws ApiError {
            JsonObject policy = policy(token);
            if (policy == null) {
                throw new ApiError(401, "bad or expired token");
            }
            return policy;
        }

        private static Map<String, String> xvars(Map<String, String> fields) {
            Map<String, String> x = new HashMap<>();
            fields.forEach((k, v) -> {
                if (k.startsWith("x:")) {
                    x.put(k, v);
                }
            });
            return x;
        }
    }

    private FilesApi() {
    }
}
