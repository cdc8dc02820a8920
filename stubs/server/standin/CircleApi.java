/*
 * Maps request paths to handlers that keep the class circle's posts, comments, praises, favorites
 * and chat rooms as JSON rows in the shared Store. Comments and praises are looked up by relate_id
 * and then filtered by relate_type, so one table serves posts, articles and flips. Post views are
 * rebuilt on each read from those rows, together with the viewer's own praise and favorite. A new
 * comment or first praise on a post queues a cmd message in the store's inbox for the post's
 * author, unless the author is the one acting. Rooms keep their member ids in an array, and a room
 * is removed once it is empty or its owner leaves.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import standin.StandInServer.Api;
import standin.StandInServer.ApiError;
import standin.StandInServer.Req;

import static standin.StandInServer.ok;
import static standin.Store.arr;
import static standin.Store.i;
import static standin.Store.s;

/**
 * Stand-in backend: the class circle (posts, comments, praises), favorites and chat rooms. A comment or praise on
 * a post is pushed to its author through the chat relay, as the backend's notifications were.
 */
final class CircleApi {

    static final String FOOTPRINT_LINK = "http://www.school.example/footprints/show_footprint.honggu?footprint_id=";
    static final String FLIP_LINK = "http://www.flips.example/teachers/show_class_flip.honggu?flip_id=";

    static JsonObject comment(Store st, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        o.add("user", AccountApi.brief(st, i(c, "uid")));
        if (i(c, "reply_uid") > 0) {
            o.add("reply_user", AccountApi.brief(st, i(c, "reply_uid")));
        }
        o.addProperty("detail", s(c, "detail"));
        o.addProperty("dateline", c.get("dateline").getAsLong());
        return o;
    }

    static List<JsonObject> comments(Store st, String type, int relateId) {
        List<JsonObject> l = st.where("comments", "relate_id", relateId);
        l.removeIf(c -> !type.equals(s(c, "relate_type")));
        return l;
    }

    static List<JsonObject> praises(Store st, String type, int relateId) {
        List<JsonObject> l = st.where("praises", "relate_id", relateId);
        l.removeIf(p -> !type.equals(s(p, "relate_type")));
        return l;
    }

    /** A class-circle post (Footprint) as the viewer sees it. */
    static JsonObject footprint(Store st, JsonObject f, int viewer) {
        JsonObject o = Store.without(f, "uid");
        o.add("user", AccountApi.brief(st, i(f, "uid")));
        JsonArray praises = new JsonArray();
        boolean praised = false;
        for (JsonObject p : praises(st, "footprint", i(f, "id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", i(p, "id"));
            row.add("user", AccountApi.brief(st, i(p, "uid")));
            praises.add(row);
            praised |= i(p, "uid") == viewer;
        }
        o.add("praises", praises);
        o.addProperty("is_praise", praised);
        JsonArray comments = new JsonArray();
        for (JsonObject c : comments(st, "footprint", i(f, "id"))) {
            comments.add(comment(st, c));
        }
        o.add("comments", comments);
        o.addProperty("is_favorite", favorite(st, "footprint", i(f, "id"), viewer) != null);
        o.addProperty("is_share", i(f, "is_share") == 1);
        o.addProperty("is_attach", arr(f, "attachs").size() > 0 ? 1 : 0);
        o.addProperty("short_url", FOOTPRINT_LINK + i(f, "id"));
        o.addProperty("update_time", f.get("dateline").getAsLong());
        return o;
    }

    static JsonObject footprints(Store st, List<JsonObject> rows, int viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject f : rows) {
            a.add(footprint(st, f, viewer));
        }
        return ok("footpoints", a);
    }

    static JsonObject favorite(Store st, String type, int relateId, int uid) {
        for (JsonObject fav : st.where("favorites", "relate_id", relateId)) {
            if (type.equals(s(fav, "type")) && i(fav, "uid") == uid) {
                return fav;
            }
        }
        return null;
    }

    /** A favorite (link, title, cover, author) computed from the thing it points at. */
    static JsonObject favoriteView(Store st, JsonObject fav) {
        JsonObject o = new JsonObject();
        String type = s(fav, "type");
        int rel = i(fav, "relate_id");
        o.addProperty("id", i(fav, "id"));
        o.addProperty("type", type);
        o.addProperty("dateline", fav.get("dateline").getAsLong());
        JsonObject cover = new JsonObject();
        int author = 0;
        if ("footprint".equals(type)) {
            JsonObject f = st.get("footprints", rel);
            o.addProperty("link", FOOTPRINT_LINK + rel);
            o.addProperty("subtitle", s(f, "detail"));
            JsonObject first = f == null || arr(f, "attachs").size() == 0 ? null : arr(f, "attachs").get(0).getAsJsonObject();
            cover.addProperty("photo", s(first, "photo"));
            author = i(f, "uid");
        } else if ("class_flip".equals(type)) {
            JsonObject f = st.get("flips", rel);
            o.addProperty("link", FLIP_LINK + rel);
            o.addProperty("subtitle", s(f, "detail"));
            cover.addProperty("photo", s(f, "cover_url"));
            author = i(f, "uid");
        } else {
            JsonObject a = st.get("articles", rel);
            o.addProperty("link", SchoolApi.articleLink(st, rel));
            o.addProperty("subtitle", s(a, "title"));
            cover.addProperty("photo", a != null && a.has("cover") ? s(a.getAsJsonObject("cover"), "photo") : "");
        }
        o.add("cover", cover);
        JsonObject user = new JsonObject();
        JsonObject u = st.get("users", author);
        user.addProperty("screen_name", u == null ? s(st.rows("schools").get(0), "school_name") : s(u, "screen_name"));
        user.add("avatar", u != null && u.has("avatar") ? u.get("avatar") : new JsonObject());
        o.add("user", user);
        return o;
    }

    static JsonObject addFavorite(Req q, String type, int relateId, boolean exists) throws ApiError {
        int me = q.uid();
        if (!exists) {
            throw new ApiError(10000, "It was deleted");
        }
        JsonObject fav = favorite(q.store, type, relateId, me);
        if (fav == null) {
            fav = new JsonObject();
            fav.addProperty("uid", me);
            fav.addProperty("type", type);
            fav.addProperty("relate_id", relateId);
            fav.addProperty("dateline", Store.now());
            q.store.add("favorites", fav);
        }
        return ok("favorite", favoriteView(q.store, fav));
    }

    static JsonObject addComment(Req q, String type) throws ApiError {
        int me = q.uid();
        JsonObject c = new JsonObject();
        c.addProperty("relate_type", type);
        c.addProperty("relate_id", q.needInt("relate_id"));
        c.addProperty("uid", me);
        JsonObject replied = q.store.get("comments", q.i("reply_id"));
        c.addProperty("reply_uid", replied == null ? 0 : i(replied, "uid"));
        c.addProperty("detail", q.need("detail"));
        c.addProperty("dateline", Store.now());
        return comment(q.store, q.store.add("comments", c));
    }

    /**
     * The push the backend sends a post's author when someone else comments on it or praises it: an Easemob
     * command from user "1" whose "body" attribute is the notification (the app keeps it for the circle's inbox).
     */
    static void notifyAuthor(Req q, JsonObject f, String type, int id, String text) throws ApiError {
        JsonObject from = q.user();
        JsonObject author = q.store.get("users", i(f, "uid"));
        if (author == null || i(author, "id") == i(from, "id")) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("id", id);
        n.addProperty("relate_id", i(f, "id"));
        n.addProperty("app_id", q.store.appId(author));
        n.addProperty("to_classid", i(f, "class_id"));
        n.addProperty("dateline", Store.now());
        n.addProperty("to_footprintid", i(f, "id"));
        n.addProperty("from_uid", i(from, "id"));
        n.addProperty("from_uname", s(from, "screen_name"));
        n.add("from_uavatar", from.has("avatar") ? from.get("avatar") : new JsonObject());
        JsonObject custom = new JsonObject();
        custom.add("from_uavatar", n.get("from_uavatar"));
        n.add("custom_content", custom);
        if (arr(f, "attachs").size() > 0) {
            n.add("to_footprintattach", arr(f, "attachs").get(0));
        }
        JsonObject attributes = new JsonObject();
        attributes.addProperty("body", n.toString());
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", "n" + q.store.nextId());
        m.addProperty("from", "1");
        m.addProperty("to", String.valueOf(i(author, "id")));
        m.addProperty("chat_type", "chat");
        m.addProperty("type", "cmd");
        m.addProperty("action", s(from, "screen_name") + " " + text);
        m.add("attributes", attributes);
        m.addProperty("time", System.currentTimeMillis());
        q.store.inbox.computeIfAbsent(m.get("to").getAsString(), k -> new java.util.ArrayList<>()).add(m);
    }

    static void removeOwn(Req q, String table, JsonObject row) throws ApiError {
        JsonObject u = q.user();
        if (row == null || (i(row, "uid") != i(u, "id") && i(u, "type") != 1)) {
            throw new ApiError(10000, "You can't delete this");
        }
        q.store.remove(table, row);
    }

    static JsonObject addPraise(Req q, String type, boolean exists) throws ApiError {
        int me = q.uid();
        int rel = q.needInt("relate_id");
        if (!exists) {
            throw new ApiError(10000, "It was deleted");
        }
        JsonObject p = null;
        for (JsonObject x : praises(q.store, type, rel)) {
            p = i(x, "uid") == me ? x : p;
        }
        if (p == null) {
            p = new JsonObject();
            p.addProperty("relate_type", type);
            p.addProperty("relate_id", rel);
            p.addProperty("uid", me);
            p.addProperty("dateline", Store.now());
            q.store.add("praises", p);
            if ("footprint".equals(type)) {
                notifyAuthor(q, q.store.get("footprints", rel), "praise", i(p, "id"), "praised your post");
            }
        }
        JsonObject o = Store.copy(p);
        o.addProperty("praise_id", i(p, "id"));
        return ok("praise", o);
    }

    static JsonObject removePraise(Req q, String type) throws ApiError {
        int me = q.uid();
        for (JsonObject p : praises(q.store, type, q.needInt("relate_id"))) {
            if (i(p, "uid") == me) {
                q.store.remove("praises", p);
            }
        }
        return ok();
    }

    /** A chat room as the app keeps it (a Contact of type 3). */
    static JsonObject room(Store st, JsonObject room, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(room, "id"));
        o.addProperty("type", 3);
        o.addProperty("room_name", s(room, "room_name"));
        o.addProperty("room_uuid", s(room, "room_uuid"));
        o.addProperty("intro", s(room, "intro"));
        o.addProperty("easemob_id", s(room, "easemob_id"));
        o.addProperty("is_owner", i(room, "owner") == viewer);
        o.addProperty("class_id", i(room, "class_id"));
        o.addProperty("app_id", st.appId(st.get("users", viewer)));
        return o;
    }

    static JsonObject roomOf(Req q, int id) throws ApiError {
        JsonObject room = q.store.get("rooms", id);
        if (room == null) {
            throw new ApiError(10000, "No such group");
        }
        return room;
    }

    static void register(Map<String, Api> r) {
        // ---- posts
        r.put("footprints/public_timeline", q -> {
            int me = q.uid();
            return footprints(q.store, q.page(q.store.newest(q.store.where("footprints", "class_id", q.needInt("class_id")))), me);
        });
        r.put("footprints/home_timeline", q -> {
            JsonObject u = q.user();
            List<JsonObject> rows = q.store.newest(q.store.rows("footprints"));
            rows.removeIf(f -> !Store.contains(arr(u, "classes"), i(f, "class_id")));
            return footprints(q.store, q.page(rows), i(u, "id"));
        });
        r.put("footprints/user_timeline", q -> {
            int me = q.uid();
            List<JsonObject> rows = q.store.newest(q.store.where("footprints", "uid", q.needInt("user_id")));
            rows.removeIf(f -> q.i("class_id") > 0 && i(f, "class_id") != q.i("class_id"));
            return footprints(q.store, q.page(rows), me);
        });
        r.put("footprints/create_footprint", q -> {
            int me = q.uid();
            JsonObject f = new JsonObject();
            f.addProperty("uid", me);
            f.addProperty("class_id", q.needInt("class_id"));
            f.addProperty("detail", q.s("detail"));
            f.addProperty("come_from", q.s("come_from"));
            f.addProperty("is_share", q.i("is_share"));
            f.addProperty("attach_num", q.i("attach_num"));
            f.addProperty("dateline", Store.now());
            f.add("attachs", new JsonArray());
            if (q.s("detail").isEmpty() && q.i("attach_num") == 0) {
                throw new ApiError(10000, "Write something or add a picture");
            }
            return ok("footprint", footprint(q.store, q.store.add("footprints", f), me));
        });
        r.put("footprints/destroy_footprint", q -> {
            removeOwn(q, "footprints", q.store.get("footprints", q.needInt("footprint_id")));
            return ok();
        });
        r.put("footprints/upload_attach", q -> {
            JsonObject f = q.store.get("footprints", q.needInt("footprint_id"));
            if (f == null || i(f, "uid") != q.uid()) {
                throw new ApiError(10000, "No such post of yours");
            }
            JsonObject a = new JsonObject();
            a.addProperty("photo", q.need("pic"));
            a.addProperty("display_order", q.i("order_num"));
            a.addProperty("width", q.i("width"));
            a.addProperty("height", q.i("height"));
            a.addProperty("id", q.store.nextId());
            arr(f, "attachs").add(a);
            return ok();
        });
        r.put("footprints/delete_message", q -> {
            q.user();
            return ok();
        });
        r.put("footprints/show_footprint", q -> {
            int me = q.uid();
            JsonObject f = q.store.get("footprints", q.needInt("footprint_id"));
            if (f == null) {
                throw new ApiError(10000, "This post was deleted");
            }
            return ok("footpoint", footprint(q.store, f, me));
        });

        // ---- comments
        r.put("comments/show_footprint_comments", q -> {
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : q.page(comments(q.store, "footprint", q.needInt("relate_id")))) {
                a.add(comment(q.store, c));
            }
            return ok("comments", a);
        });
        r.put("comments/create_footprint_comment", q -> {
            if (q.store.get("footprints", q.needInt("relate_id")) == null) {
                throw new ApiError(10000, "This post was deleted");
            }
            JsonObject c = addComment(q, "footprint");
            notifyAuthor(q, q.store.get("footprints", q.needInt("relate_id")), "comment", i(c, "id"), "commented: " + s(c, "detail"));
            return ok("comment", c);
        });
        r.put("comments/destroy_footprint_comment", q -> {
            removeOwn(q, "comments", q.store.get("comments", q.needInt("comment_id")));
            return ok();
        });
        r.put("comments/show_article_comments", q -> {
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : q.page(comments(q.store, "article", q.needInt("relate_id")))) {
                a.add(comment(q.store, c));
            }
            return ok("comments", a);
        });
        r.put("comments/create_article_comment", q -> {
            if (q.has("homework_id")) {
                return ClassApi.checkHomework(q);
            }
            return ok("comment", addComment(q, "article"));
        });
        r.put("comments/destroy_article_comment", q -> {
            removeOwn(q, "comments", q.store.get("comments", q.needInt("comment_id")));
            return ok();
        });

        // ---- praises
        r.put("praises/create_footprint_praise", q -> addPraise(q, "footprint", q.store.get("footprints", q.i("relate_id")) != null));
        r.put("praises/destroy_footprint_praise", q -> removePraise(q, "footprint"));
        r.put("praises/create_flip_praise", q -> addPraise(q, "flip", q.store.get("flips", q.i("relate_id")) != null));
        r.put("praises/destroy_flip_praise", q -> removePraise(q, "flip"));

        // ---- favorites
        r.put("favorites/show_favorites", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject fav : q.store.newest(q.store.where("favorites", "uid", q.uid()))) {
                a.add(favoriteView(q.store, fav));
            }
            return ok("favorite", a);
        });
        r.put("favorites/destroy_favorites", q -> {
            int me = q.uid();
            for (int id : Store.ids(q.need("favorite_sid"))) {
                JsonObject fav = q.store.get("favorites", id);
                if (fav != null && i(fav, "uid") == me) {
                    q.store.remove("favorites", fav);
                }
            }
            return ok();
        });
        r.put("favorites/create_footprint_favorite", q ->
                addFavorite(q, "footprint", q.needInt("relate_id"), q.store.get("footprints", q.i("relate_id")) != null));
        r.put("favorites/create_flip_favorite", q ->
                addFavorite(q, "class_flip", q.needInt("relate_id"), q.store.get("flips", q.i("relate_id")) != null));
        r.put("favorites/create_article_favorite", q ->
                addFavorite(q, "article", q.needInt("article_id"), q.store.get("articles", q.i("article_id")) != null));
        r.put("favorites/create_class_article_favorite", q ->
                addFavorite(q, "class_article", q.needInt("relate_id"), q.store.get("articles", q.i("relate_id")) != null));

        // ---- chat rooms (the messages themselves go through the relay, see FilesApi)
        r.put("room/show_class_rooms", q -> {
            int me = q.uid();
            JsonArray a = new JsonArray();
            for (JsonObject room : q.store.where("rooms", "class_id", q.needInt("class_id"))) {
                if (Store.contains(arr(room, "members"), me)) {
                    a.add(room(q.store, room, me));
                }
            }
            return ok("rooms", a);
        });
        r.put("room/room_members", q -> {
            q.user();
            JsonObject room = roomOf(q, q.needInt("room_id"));
            JsonArray a = new JsonArray();
            for (int uid : Store.ints(arr(room, "members"))) {
                JsonObject u = q.store.get("users", uid);
                if (u != null) {
                    a.add(AccountApi.contact(q.store, u));
                }
            }
            JsonObject o = ok("members", a);
            o.addProperty("update_time", Store.version(o));
            o.addProperty("is_sync", 1);
            return o;
        });
        Api showRoom = q -> {
            int me = q.uid();
            JsonObject room = q.has("room_uuid") ? q.store.find("rooms", "room_uuid", q.s("room_uuid"))
                    : q.store.find("rooms", "easemob_id", q.need("easemob_id"));
            if (room == null) {
                throw new ApiError(10000, "No such group");
            }
            return ok("room", room(q.store, room, me));
        };
        r.put("room/show_room_uuid", showRoom);
        r.put("room/show_room_easemobid", showRoom);
        r.put("room/create_room", q -> {
            JsonObject u = q.user();
            int classId = q.needInt("class_id");
            JsonObject room = new JsonObject();
            room.addProperty("class_id", classId);
            room.addProperty("owner", i(u, "id"));
            room.addProperty("room_name", "");
            room.addProperty("intro", "");
            JsonArray members = new JsonArray();
            members.add(new JsonPrimitive(i(u, "id")));
            room.add("members", members);
            q.store.add("rooms", room);
            room.addProperty("room_uuid", "room-" + i(room, "id"));
            room.addProperty("easemob_id", "group" + i(room, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", i(room, "id"));
            o.addProperty("rome_uuid", s(room, "room_uuid"));
            o.addProperty("room_name", "");
            o.addProperty("intro", "");
            o.addProperty("is_owner", true);
            o.addProperty("roomMembers", String.valueOf(i(u, "id")));
            o.addProperty("class_id", classId);
            o.addProperty("easemob_id", s(room, "easemob_id"));
            return ok("room", o);
        });
        r.put("room/add_members", q -> {
            q.user();
            JsonObject room = roomOf(q, q.needInt("room_id"));
            for (int uid : Store.ids(q.need("uids"))) {
                if (q.store.get("users", uid) != null && !Store.contains(arr(room, "members"), uid)) {
                    arr(room, "members").add(new JsonPrimitive(uid));
                }
            }
            return ok();
        });
        r.put("room/destroy_member", q -> {
            JsonObject room = roomOf(q, q.needInt("room_id"));
            if (i(room, "owner") != q.uid()) {
                throw new ApiError(10000, "Only the group owner can remove members");
            }
            Store.removeValue(arr(room, "members"), q.needInt("user_id"));
            return ok();
        });
        r.put("room/exit_room", q -> {
            int me = q.uid();
            JsonObject room = q.store.get("rooms", q.needInt("room_id"));
            if (room == null || !Store.contains(arr(room, "members"), me)) {
                throw new ApiError(10035, "You are not in this group");
            }
            Store.removeValue(arr(room, "members"), me);
            // the owner's exit dissolves the group (the app calls it so)
            if (arr(room, "members").size() == 0 || i(room, "owner") == me) {
                q.store.remove("rooms", room);
            }
            return ok();
        });
        r.put("room/update_room", q -> {
            q.user();
            JsonObject room = roomOf(q, q.needInt("room_id"));
            if (q.has("room_name")) {
                room.addProperty("room_name", q.s("room_name"));
            }
            if (q.has("room_intro")) {
                room.addProperty("intro", q.s("room_intro"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("natural_name", s(room, "room_name"));
            o.addProperty("intro", s(room, "intro"));
            return ok("room", o);
        });
    }

    private CircleApi() {
    }
}
