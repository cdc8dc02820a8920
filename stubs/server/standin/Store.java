package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in backend: the in-memory store. Tables are JSON arrays of rows (JsonObject), loaded from the seed file;
 * every row has a unique "id" (one counter for all tables). In the seed, time fields below 10^8 are relative to
 * the start (e.g. -3600 = an hour ago; 0 stays "none") and "{base}" stands for this server's own URL. Also holds the stored files, the sign-in tokens and the chat relay queues.
 */
final class Store {

    private static final Set<String> TIME_KEYS = new HashSet<>(Arrays.asList("dateline", "start_time", "end_time",
            "finish_time", "expires_time", "start", "end", "exam_date", "create_at", "date", "register_date",
            "shoe_expire", "publish_time"));

    final JsonObject db;
    final String base;
    final long started = now();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** token → [user id (0 for a device token), school id] */
    final Map<String, int[]> tokens = new HashMap<>();
    /** tokens of users who signed in again elsewhere since (the app is told 21314 and logs out) */
    final Set<String> replacedTokens = new HashSet<>();
    /** verify codes sent by "SMS" (printed on the console): mobile → code */
    final Map<String, String> smsCodes = new HashMap<>();
    /** chat relay: user → messages waiting */
    final Map<String, List<JsonObject>> inbox = new HashMap<>();
    /** chat relay: user → the session of the user's last chat login */
    final Map<String, String> chatSessions = new HashMap<>();
    private int lastId;

    Store(Path seed, int port) throws IOException {
        base = "http://www.school-app.example" + (port == 80 ? "" : ":" + port) + "/";
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{base}", base);
        db = new JsonParser().parse(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            prepare(e.getKey(), e.getValue());
        }
        JsonElement seededFiles = db.remove("files");
        if (seededFiles != null) {
            for (Map.Entry<String, JsonElement> f : seededFiles.getAsJsonObject().entrySet()) {
                JsonObject spec = f.getValue().getAsJsonObject();
                if (spec.has("color")) {
                    putFile(f.getKey(), png(spec.get("color").getAsString()), "image/png");
                } else {
                    putFile(f.getKey(), s(spec, "text").getBytes(StandardCharsets.UTF_8), s(spec, "type"));
                }
            }
        }
    }

    /** Finds the highest id and turns relative seed times into absolute ones. */
    private void prepare(String key, JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                prepare(key, x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    long n = v.getAsLong();
                    if ("id".equals(f.getKey())) {
                        lastId = Math.max(lastId, (int) n);
                    } else if (TIME_KEYS.contains(f.getKey()) && n != 0 && Math.abs(n) < 100000000L) {
                        f.setValue(new JsonPrimitive(started + n));
                    }
                } else {
                    prepare(f.getKey(), v);
                }
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- tables

    List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        if (!db.has(table)) {
            db.add(table, new JsonArray());
        }
        for (JsonElement e : db.getAsJsonArray(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Rows whose field equals the value (numbers and strings compared as text), in table order. */
    List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                list.add(o);
            }
        }
        return list;
    }

    JsonObject find(String table, String field, Object value) {
        List<JsonObject> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject get(String table, int id) {
        return find(table, "id", id);
    }

    /** Rows newest first (by id). */
    List<JsonObject> newest(List<JsonObject> list) {
        list.sort((a, b) -> i(b, "id") - i(a, "id"));
        return list;
    }

    int nextId() {
        return ++lastId;
    }

    JsonObject add(String table, JsonObject row) {
        row.addProperty("id", nextId());
        rows(table);
        db.getAsJsonArray(table).add(row);
        return row;
    }

    boolean remove(String table, JsonObject row) {
        return row != null && db.getAsJsonArray(table).remove(row);
    }

    // ---- row helpers

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static boolean contains(JsonArray a, Object v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    static void removeValue(JsonArray a, Object v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(String.valueOf(v))) {
                a.remove(e);
                return;
            }
        }
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** A copy without the given (server-only) keys. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = copy(o);
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsInt());
        }
        return l;
    }

    /** The element of an array of rows with this id, or null. */
    static JsonObject find(JsonArray a, int id) {
        for (JsonElement e : a) {
            if (e.isJsonObject() && i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A number parsed from a comma list, e.g. "3,5" → [3, 5]. */
    static List<Integer> ids(String list) {
        List<Integer> l = new ArrayList<>();
        for (String x : list.split(",")) {
            try {
                l.add(Integer.parseInt(x.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return l;
    }

    /** The version the update_time/is_sync protocol sends: a positive number that changes with the payload. */
    static long version(JsonObject body) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(body.toString().getBytes(StandardCharsets.UTF_8));
            long v = 0;
            for (int k = 0; k < 6; k++) {
                v = (v << 8) | (d[k] & 0xff);
            }
            return v + 2;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users, schools, tokens

    JsonObject userOf(String token) {
        int[] t = token == null ? null : tokens.get(token);
        return t == null || t[0] <= 0 ? null : get("users", t[0]);
    }

    JsonObject schoolOf(String token) {
        int[] t = token == null ? null : tokens.get(token);
        JsonObject school = t == null ? null : get("schools", t[1]);
        return school != null ? school : rows("schools").get(0);
    }

    String issueToken(int userId, int schoolId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new int[]{userId, schoolId});
        return token;
    }

    /** A new sign-in of the user: the user's earlier tokens are replaced. */
    void replaceTokens(int userId) {
        tokens.entrySet().removeIf(t -> t.getValue()[0] == userId && replacedTokens.add(t.getKey()));
    }

    /** The numeric client id of a user's school, which the app keeps as "app_id". */
    int appId(JsonObject user) {
        return i(get("schools", i(user, "school")), "app_id");
    }

    JsonObject classOf(int id) {
        return get("classes", id);
    }

    // ---- files

    void putFile(String key, byte[] data, String type) {
        files.put(key, data);
        fileTypes.put(key, type == null || type.isEmpty() ? guessType(key) : type);
    }

    /** The download URL of a stored file. */
    String fileUrl(String key) {
        return base + "files/" + key;
    }

    static String guessType(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                : k.endsWith(".mp4") ? "video/mp4" : k.endsWith(".apk") ? "application/vnd.android.package-archive"
                : k.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    /** A small one-colour PNG for seeded pictures. */
    static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
