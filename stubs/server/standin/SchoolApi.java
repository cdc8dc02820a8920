package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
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
 * Stand-in backend: the school — home screen categories, cities and schools, channels and articles, school news,
 * mail to the principal, feedback, the cookbook, read marks, the QR sign-in, and the smart shoes ("yunduo").
 */
final class SchoolApi {

    /** Channel and article-list links carry this prefix; the app strips it and asks its own domain. */
    static final String PORTAL = "http://www.learning-portal.example/";

    static String articleLink(Store st, int id) {
        return st.base + "app/show_article.honggu?article_id=" + id;
    }

    /**
     * A home/channel category (Category). Its link follows its type or template: 11 web page, 13 the school's page
     * list (a full URL), template 3001 article list, 4001 one article, 0 channel list; screens (12, 14-28) need none.
     */
    static JsonObject category(Store st, JsonObject c) {
        JsonObject o = Store.without(c, "home", "parent_id", "school", "display_order", "user_type");
        String template = s(c, "template");
        int id = i(c, "id");
        if (s(c, "link").isEmpty()) {
            String type = s(c, "type");
            String link = "";
            if ("11".equals(type)) {
                link = st.base + "wap/category/" + id;
            } else if ("13".equals(type)) {
                link = st.base + "app/show_categorys.honggu?category_id=" + id;
            } else if ("3001".equals(template)) {
                link = PORTAL + "app/show_articles.honggu?category_id=" + id;
            } else if ("4001".equals(template)) {
                link = st.base + "app/show_article.honggu?category_id=" + id;
            } else if ("0".equals(template)) {
                link = PORTAL + "app/show_categorys.honggu?category_id=" + id;
            }
            o.addProperty("link", link);
        }
        o.addProperty("template", template);
        o.addProperty("is_last", st.where("categories", "parent_id", id).isEmpty());
        if (!o.has("is_browser")) {
            o.addProperty("is_browser", 0);
        }
        return o;
    }

    static JsonArray categories(Store st, List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt(c -> i(c, "display_order")));
        JsonArray a = new JsonArray();
        for (JsonObject c : rows) {
            a.add(category(st, c));
        }
        return a;
    }

    static List<JsonObject> homeCategories(Store st, JsonObject school, String home) {
        List<JsonObject> l = st.where("categories", "home", home);
        l.removeIf(c -> i(c, "school") != i(school, "id"));
        return l;
    }

    static JsonObject article(Store st, JsonObject a) {
        JsonObject o = Store.without(a, "category_id");
        o.addProperty("link", articleLink(st, i(a, "id")));
        if (!o.has("display_time")) {
            o.addProperty("display_time", new java.text.SimpleDateFormat("yyyy-MM-dd")
                    .format(new java.util.Date(a.get("dateline").getAsLong() * 1000)));
        }
        return o;
    }

    /** A mail as the list shows it; status 1 waits for the school's reply, 2 has one (ParkManagerMailAdapter). */
    static JsonObject mailRow(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "detail", "dateline"}) {
            o.add(k, m.get(k));
        }
        boolean answered = false;
        for (JsonElement reply : arr(m, "reply_list")) {
            answered |= i(reply.getAsJsonObject(), "user_id") != i(m, "uid");
        }
        o.addProperty("status", answered ? 2 : 1);
        return o;
    }

    /** The daily exercise summary of a student (StudentYunduoSummary) as the viewer sees it. */
    static JsonObject summary(Store st, JsonObject u, int viewer) {
        JsonObject sum = st.find("exercise", "student_id", i(u, "id"));
        JsonObject o = sum == null ? new JsonObject() : Store.copy(sum);
        o.addProperty("student_id", i(u, "id"));
        o.addProperty("student_name", s(u, "screen_name"));
        o.addProperty("student_avatar", AccountApi.avatarSmall(st, i(u, "id")));
        JsonArray classes = arr(u, "classes");
        o.addProperty("class_name", classes.size() == 0 ? "" : s(st.classOf(classes.get(0).getAsInt()), "class_name"));
        for (String k : new String[]{"steps", "miles", "calorific"}) {
            if (!o.has(k)) {
                o.addProperty(k, 0);
            }
        }
        List<JsonObject> praises = CircleApi.praises(st, "exercise", i(u, "id"));
        o.addProperty("praise_count", praises.size());
        o.addProperty("is_praise", praises.stream().anyMatch(p -> i(p, "uid") == viewer));
        return o;
    }

    static JsonObject student(Req q) throws ApiError {
        q.user();
        JsonObject u = q.store.get("users", q.needInt("student_id"));
        if (u == null) {
            throw new ApiError(10000, "No such student");
        }
        return u;
    }

    static void register(Map<String, Api> r) {
        // ---- home
        r.put("app/show_app_home", q -> {
            Store st = q.store;
            JsonObject u = st.userOf(q.token);
            JsonObject school = u == null ? q.school() : st.get("schools", i(u, "school"));
            JsonObject o = new JsonObject();
            o.add("adverts", arr(school, "adverts"));
            // a category with a user_type (1 teacher, 2 parent) goes to those users only
            List<JsonObject> rows = homeCategories(st, school, "app");
            rows.removeIf(c -> c.has("user_type") && i(c, "user_type") != i(u, "type"));
            o.add("categorys", categories(st, rows));
            for (String k : new String[]{"version", "app_info", "boot_photo", "home_template", "theme_style", "config_version"}) {
                if (school.has(k)) {
                    o.add(k, school.get(k));
                }
            }
            return o;
        });
        r.put("app/show_home", q -> ok("version", q.school().get("version")));
        r.put("app/show_visitor_home", q -> ok("categorys", categories(q.store, homeCategories(q.store, q.school(), "visitor"))));
        r.put("app/show_categorys", q -> {
            List<JsonObject> rows = q.store.where("categories", "parent_id", q.needInt("category_id"));
            return ok("categorys", categories(q.store, q.page(rows)));
        });
        r.put("app/show_articles", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : q.page(q.store.newest(q.store.where("articles", "category_id", q.needInt("category_id"))))) {
                a.add(article(q.store, x));
            }
            return ok("articles", a);
        });
        r.put("app/show_article", q -> {
            JsonObject a = q.has("article_id") ? q.store.get("articles", q.i("article_id"))
                    : q.store.find("articles", "category_id", q.needInt("category_id"));
            if (a == null) {
                throw new ApiError(10000, "This article was deleted");
            }
            return ok("article", article(q.store, a));
        });

        // ---- cities and schools
        r.put("app/show_school_citys", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : q.store.rows("cities")) {
                if (!q.store.where("schools", "city_location", i(c, "area_number")).isEmpty()) {
                    a.add(c);
                }
            }
            return ok("companyareas", a);
        });
        Api schools = q -> {
            JsonArray a = new JsonArray();
            List<JsonObject> rows = q.store.where("schools", "city_location", q.needInt("area_number"));
            rows.removeIf(x -> !s(x, "school_name").contains(q.s("school_name")));
            for (JsonObject x : q.page(rows)) {
                a.add(AccountApi.listedSchool(q.store, x, "school_list"));
            }
            return ok("schools", a);
        };
        r.put("app/show_city_schools_bypage", schools);
        r.put("app/show_city_schools_byname", schools);
        r.put("app/show_citys", q -> {
            String prefix = q.s("area_num").replaceAll("0+$", "");
            JsonArray a = new JsonArray();
            for (JsonObject c : q.store.rows("cities")) {
                if (s(c, "area_number").startsWith(prefix)) {
                    a.add(c);
                }
            }
            return ok("citys", a);
        });
        r.put("school/show_cities", q -> {
            JsonArray a = new JsonArray();
            q.store.rows("cities").forEach(a::add);
            return ok("citys", a);
        });
        r.put("app/show_school_classes", q -> {
            JsonObject school = q.store.find("schools", "app_id", q.need("school_id"));
            if (school == null) {
                throw new ApiError(10000, "No such school");
            }
            JsonArray ids = new JsonArray();
            for (JsonObject c : q.store.where("classes", "school", i(school, "id"))) {
                ids.add(new JsonPrimitive(i(c, "id")));
            }
            return ok("classes", ClassApi.clazzes(q.store, ids));
        });

        // ---- school news
        r.put("app/show_school_message_list", q -> {
            JsonObject u = q.user();
            List<JsonObject> rows = q.store.newest(q.store.where("school_messages", "school", i(u, "school")));
            return ok("messages", ClassApi.messages(q.store, q.page(rows), i(u, "id")));
        });
        r.put("app/show_school_message_detail", q -> {
            int me = q.uid();
            JsonObject m = q.store.get("school_messages", q.needInt("id"));
            if (m == null) {
                throw new ApiError(10000, "This news was deleted");
            }
            return q.sync(ok("message", ClassApi.message(q.store, m, me)));
        });
        r.put("badge/update_read_message", q -> {
            int me = q.uid();
            int id = q.needInt("relate_id");
            JsonObject m = "school_message".equals(q.s("message_type")) ? q.store.get("school_messages", id)
                    : q.store.get("messages", id);
            if (m == null) {
                m = q.store.get("articles", id);
            }
            if (m != null && !Store.contains(arr(m, "readers"), me)) {
                arr(m, "readers").add(new JsonPrimitive(me));
            }
            return ok();
        });

        // ---- feedback, cookbook
        r.put("app/create_idea", q -> {
            JsonObject idea = new JsonObject();
            idea.addProperty("uid", q.uid());
            idea.addProperty("detail", q.need("detail"));
            idea.addProperty("dateline", Store.now());
            return ok("idea", q.store.add("ideas", idea));
        });
        r.put("school/show_cookbook", q -> {
            JsonObject u = q.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : q.store.where("cookbooks", "school", i(u, "school"))) {
                a.add(Store.without(c, "school"));
            }
            return ok("cookbooks", a);
        });

        // ---- mail to the principal
        r.put("app/show_school_student_mail_list", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : q.page(q.store.newest(q.store.where("mails", "uid", q.uid())))) {
                a.add(mailRow(m));
            }
            return ok("schoolPrincipalMailResults", a);
        });
        r.put("app/show_school_student_mail_detail", q -> {
            q.user();
            JsonObject m = q.store.get("mails", q.needInt("mail_id"));
            if (m == null) {
                throw new ApiError(10000, "This mail was deleted");
            }
            JsonObject o = Store.copy(m);
            o.addProperty("user_name", s(q.store.get("users", i(m, "uid")), "screen_name"));
            o.addProperty("is_attach", arr(m, "attach_list").size() > 0 ? 1 : 0);
            return ok("schoolPrincipalMail", o);
        });
        r.put("app/create_school_student_mail", q -> {
            JsonObject u = q.user();
            JsonObject m = new JsonObject();
            m.addProperty("uid", i(u, "id"));
            m.addProperty("school", i(u, "school"));
            m.addProperty("title", q.need("title"));
            m.addProperty("detail", q.need("detail"));
            m.addProperty("dateline", Store.now());
            m.add("attach_list", new JsonArray());
            m.add("reply_list", new JsonArray());
            return ok("schoolPrincipalMail", mailRow(q.store.add("mails", m)));
        });
        r.put("app/create_school_student_mail_reply", q -> {
            int me = q.uid();
            JsonObject m = q.store.get("mails", q.needInt("first_relate_id"));
            if (m == null) {
                throw new ApiError(10000, "This mail was deleted");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("user_id", me);
            reply.addProperty("detail", q.need("detail"));
            arr(m, "reply_list").add(reply);
            return ok("schoolPrincipalMailReply", reply);
        });
        r.put("app/delete_school_student_mail", q -> {
            JsonObject m = q.store.get("mails", q.needInt("mail_id"));
            if (m == null || i(m, "uid") != q.uid()) {
                throw new ApiError(10000, "No such mail of yours");
            }
            q.store.remove("mails", m);
            return ok();
        });

        // ---- QR sign-in on a school terminal. The terminal asks wap/use_qrcode for a session and shows its
        // sign-in URL as a QR code; the app scans it and opens the URL with the user's token, which confirms
        // the session; the terminal asks wap/use_qrcode?scene_id= again to learn who signed in.
        r.put("wap/use_qrcode", q -> {
            JsonObject t = q.has("scene_id") ? q.store.find("terminal_signins", "scene_id", q.s("scene_id")) : null;
            if (q.has("scene_id") && t == null) {
                throw new ApiError(10000, "No such sign-in code");
            }
            if (t == null) {
                t = new JsonObject();
                t.addProperty("scene_id", java.util.UUID.randomUUID().toString().replace("-", ""));
                t.addProperty("school", i(q.school(), "id"));
                t.addProperty("uid", 0);
                t.addProperty("dateline", Store.now());
                q.store.add("terminal_signins", t);
            }
            JsonObject o = Store.without(t, "school");
            o.addProperty("qrcode", q.store.base + "wap/signin_qrcode?scene_id=" + s(t, "scene_id"));
            o.addProperty("expires_in", Math.max(0, i(t, "dateline") + 300 - Store.now()));
            return ok("terminal_signin", o);
        });
        r.put("wap/signin_qrcode", q -> {
            JsonObject u = q.user();
            JsonObject t = q.store.find("terminal_signins", "scene_id", q.need("scene_id"));
            if (t == null || i(t, "dateline") + 300 < Store.now()) {
                throw new ApiError(10000, "This sign-in code has expired");
            }
            if (i(t, "uid") != 0) {
                throw new ApiError(10000, "This sign-in code has been used");
            }
            if (i(t, "school") != i(u, "school")) {
                throw new ApiError(10000, "This terminal belongs to another school");
            }
            t.addProperty("uid", i(u, "id"));
            t.addProperty("confirm_time", Store.now());
            return ok();
        });

        // ---- smart shoes
        r.put("yunduo/show_student_summary", q -> {
            JsonArray a = new JsonArray();
            a.add(summary(q.store, student(q), q.uid()));
            return ok("studentYunduoSummarys", a);
        });
        r.put("yunduo/show_class_summary", q -> {
            int me = q.uid();
            List<JsonObject> kids = AccountApi.members(q.store, q.needInt("class_id"), 2);
            JsonArray a = new JsonArray();
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject u : kids) {
                rows.add(summary(q.store, u, me));
            }
            rows.sort((x, y) -> y.get("steps").getAsInt() - x.get("steps").getAsInt());
            rows.forEach(a::add);
            return ok("studentYunduoSummary", a);
        });
        r.put("yunduo/create_student_praise", q -> {
            JsonObject u = student(q);
            int me = q.uid();
            if (CircleApi.praises(q.store, "exercise", i(u, "id")).stream().noneMatch(p -> i(p, "uid") == me)) {
                JsonObject p = new JsonObject();
                p.addProperty("relate_type", "exercise");
                p.addProperty("relate_id", i(u, "id"));
                p.addProperty("uid", me);
                p.addProperty("dateline", Store.now());
                q.store.add("praises", p);
            }
            return ok();
        });
        r.put("yunduo/show_student_range", q -> {
            JsonArray a = new JsonArray();
            q.store.where("ranges", "student_id", i(student(q), "id")).forEach(a::add);
            return ok("studentYunduoRanges", a);
        });
        r.put("yunduo/add_student_range", q -> {
            JsonObject u = student(q);
            JsonObject bind = q.store.find("shoes", "student_id", i(u, "id"));
            JsonObject range = new JsonObject();
            range.addProperty("student_id", i(u, "id"));
            range.addProperty("baby_id", s(bind, "baby_id"));
            range.addProperty("range_name", q.need("range_name"));
            range.addProperty("range_radius", q.need("range_radius"));
            range.addProperty("coor", q.need("coor"));
            range.addProperty("address", q.s("address"));
            range.addProperty("dateline", Store.now());
            range.addProperty("expires_time", 0);
            range.addProperty("is_del", 0);
            range.addProperty("sign_count", 0);
            return ok("studentYunduoRange", q.store.add("ranges", range));
        });
        r.put("yunduo/delete_student_range", q -> {
            q.user();
            if (!q.store.remove("ranges", q.store.get("ranges", q.needInt("id")))) {
                throw new ApiError(10000, "No such fence");
            }
            return ok();
        });
        r.put("yunduo/show_student_shoe_list", q -> {
            JsonObject u = student(q);
            JsonObject row = new JsonObject();
            row.addProperty("student_avatar", AccountApi.avatarSmall(q.store, i(u, "id")));
            JsonArray shoes = new JsonArray();
            long latest = 0;
            for (JsonObject b : q.store.where("shoes", "student_id", i(u, "id"))) {
                JsonObject shoe = new JsonObject();
                shoe.addProperty("shoe_code", s(b, "shoe_code"));
                shoe.addProperty("battery", s(b, "battery"));
                shoes.add(shoe);
                latest = Math.max(latest, b.get("dateline").getAsLong());
                row.addProperty("address", s(b, "address"));
            }
            row.addProperty("dateline", latest);
            row.add("student_shoe", shoes);
            JsonArray a = new JsonArray();
            a.add(row);
            return ok("studentYunduoBinds", a);
        });
        r.put("yunduo/student_shoe_bind", q -> {
            JsonObject u = student(q);
            String qr = q.need("dev_qr").trim();
            String code = qr.replaceAll(".*[=/]", "");
            if (code.isEmpty() || q.store.find("shoes", "shoe_code", code) != null) {
                throw new ApiError(10000, code.isEmpty() ? "Not a shoe's QR code" : "This shoe is already bound");
            }
            JsonObject b = new JsonObject();
            b.addProperty("student_id", i(u, "id"));
            b.addProperty("baby_id", "baby" + i(u, "id"));
            b.addProperty("shoe_code", code);
            b.addProperty("code", qr);
            b.addProperty("shoe_expire", Store.now() + 365L * 86400);
            b.addProperty("is_bind", 1);
            b.addProperty("battery", "100");
            b.addProperty("address", "");
            b.addProperty("dateline", Store.now());
            JsonObject o = Store.without(q.store.add("shoes", b), "battery", "address");
            o.addProperty("dateline", s(b, "dateline"));
            return ok("studentYunduoBind", o);
        });
        r.put("yunduo/student_shoe_unbind", q -> {
            JsonObject u = student(q);
            JsonObject b = q.store.find("shoes", "shoe_code", q.need("shoe_code"));
            if (b == null || i(b, "student_id") != i(u, "id")) {
                throw new ApiError(10000, "This shoe is not bound to the student");
            }
            q.store.remove("shoes", b);
            return ok();
        });
        r.put("yunduo/show_student_locus", q -> {
            JsonObject u = student(q);
            // is_today 1 with a start: the points after the newest one the app keeps (its start time)
            long start = q.l("start_time") > 0 ? q.l("start_time") + q.i("is_today") : ClassApi.todayStart();
            long end = q.l("end_time") > 0 ? q.l("end_time") : Long.MAX_VALUE;
            JsonArray a = new JsonArray();
            for (JsonObject p : q.store.where("locus", "student_id", i(u, "id"))) {
                long t = p.get("start").getAsLong();
                if (t >= start && t <= end) {
                    a.add(Store.without(p, "id", "student_id"));
                }
            }
            JsonObject o = ok("studentYunduoLocuses", a);
            o.addProperty("dateline", Store.now());
            return o;
        });
        r.put("yunduo/show_student_message", q -> {
            JsonObject u = student(q);
            JsonArray a = new JsonArray();
            for (JsonObject m : q.page(q.store.newest(q.store.where("shoe_messages", "student_id", i(u, "id"))))) {
                JsonObject o = Store.without(m, "id", "student_id");
                o.addProperty("student_avatar", AccountApi.avatarSmall(q.store, i(u, "id")));
                a.add(o);
            }
            return ok("messages", a);
        });
    }

    private SchoolApi() {
    }
}
