package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Calendar;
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
 * Stand-in backend: class life — notices and activities, homework, the timetable, pick-up persons and cards,
 * leave, the teacher's classes and class videos ("flips"), and exam scores.
 */
final class ClassApi {

    /**
     * Gives the Unix second of today's local midnight in the default time zone; milliseconds are
     * not cleared, but dividing by 1000 drops them. For example, at 15:20:07 the result is the
     * second at 00:00:00 today. It anchors the homework day buckets, the default week in
     * check_class_homework, the is_today flag of transfers and the is_today filter on the card
     * log.
     */
    static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Class ids from "classids" (comma list); only those that are classes. */
    static JsonArray classIds(Store st, String list) {
        // Keeps the ids in the order they first appear and drops repeats and ids for which classOf
        // gives null, so "3,3,99", where 99 is not a class, gives [3]. When the result is empty,
        // the create handlers reject the request with "Choose a class".
        JsonArray a = new JsonArray();
        for (int id : Store.ids(list)) {
            if (st.classOf(id) != null && !Store.contains(a, id)) {
                a.add(new JsonPrimitive(id));
            }
        }
        return a;
    }

    /** [{id, class_name}] for class ids. */
    static JsonArray clazzes(Store st, JsonArray ids) {
        // Does no filtering of its own: each id in the input makes exactly one {id, class_name}
        // entry, in input order, even when classOf finds no class for it.
        JsonArray a = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject c = st.classOf(e.getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getAsInt());
            o.addProperty("class_name", s(c, "class_name"));
            a.add(o);
        }
        return a;
    }

    /** A notice, activity or school news item as the app reads it (MessageDetail), seen by the viewer. */
    static JsonObject message(Store st, JsonObject m, int viewer) {
        // The readers, registers and class_ids lists never reach the app; only the counts and
        // flags derived from them below are sent, plus the class list rebuilt by clazzes.
        JsonObject o = Store.without(m, "readers", "registers", "class_ids");
        long now = Store.now();
        JsonArray readers = arr(m, "readers");
        JsonArray registers = arr(m, "registers");
        // The audience is the sum of AccountApi.members(..., 2) over each of the message's
        // classes, so a member counted in two of those classes adds two.
        int audience = 0;
        for (JsonElement c : arr(m, "class_ids")) {
            audience += AccountApi.members(st, c.getAsInt(), 2).size();
        }
        int signedUp = 0;
        boolean entered = false;
        // Each registration counts at least one place, even when its register_num is 0 or missing,
        // so registrations of 3 and 0 give 4; entered turns true as soon as any registration
        // belongs to the viewer.
        for (JsonElement e : registers) {
            signedUp += Math.max(1, i(e.getAsJsonObject(), "register_num"));
            entered |= i(e.getAsJsonObject(), "uid") == viewer;
        }
        o.addProperty("from_user", s(st.get("users", i(m, "uid")), "screen_name"));
        // is_read and is_click_read both come from the same test, whether the viewer's id is in
        // readers.
        o.addProperty("is_read", Store.contains(readers, viewer));
        o.addProperty("is_click_read", Store.contains(readers, viewer));
        o.addProperty("is_attach", arr(m, "attachs").size() > 0);
        o.addProperty("read_num", readers.size());
        // Clamped at zero, so having more readers than audience members (for example, readers who
        // have since left the class) gives 0 unread rather than a negative number.
        o.addProperty("unread_num", Math.max(0, audience - readers.size()));
        o.addProperty("register_num", String.valueOf(signedUp));
        o.addProperty("is_enter", entered ? 1 : 0);
        // An expires_time of 0 means no deadline; a notice is overdue only when a deadline is set
        // and has already passed.
        o.addProperty("is_overdue", i(m, "expires_time") > 0 && i(m, "expires_time") < now);
        // the app shows an activity of status 1 as over: its sign-up closed or it has ended
        o.addProperty("activity_status", i(m, "is_activity") == 1 && (o.get("is_overdue").getAsBoolean()
                || i(m, "end_time") > 0 && i(m, "end_time") < now) ? 1 : 0);
        // max_order_num is simply the number of attachments.
        o.addProperty("max_order_num", arr(m, "attachs").size());
        o.add("classes", clazzes(st, arr(m, "class_ids")));
        return o;
    }

    static JsonArray messages(Store st, List<JsonObject> rows, int viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject m : rows) {
            a.add(message(st, m, viewer));
        }
        return a;
    }

    /**
     * Filters the given list in place and returns that same list, so the caller's list changes. A
     * classId of 0 or less keeps every row; otherwise only rows whose class_ids contain the class
     * are kept.
     */
    static List<JsonObject> inClass(List<JsonObject> rows, int classId) {
        rows.removeIf(m -> classId > 0 && !Store.contains(arr(m, "class_ids"), classId));
        return rows;
    }

    static JsonObject homework(Store st, JsonObject h, int viewer) {
        // The done list (who marked the homework as done) and class_ids are dropped; is_read and
        // classes below stand in for them.
        JsonObject o = Store.without(h, "done", "class_ids");
        JsonObject cur = st.get("curriculums", i(h, "curriculum_id"));
        String detail = s(h, "detail");
        o.addProperty("curriculum_name", s(cur, "curriculum_name"));
        // Cuts the detail to its first 40 characters for the list preview, so a 55-character
        // detail gives 40 characters and a 30-character one is sent whole.
        o.addProperty("sub_detail", detail.length() > 40 ? detail.substring(0, 40) : detail);
        o.addProperty("publish_user", s(st.get("users", i(h, "uid")), "screen_name"));
        // Done entries are keyed by "id" holding the parent's uid, the form checkHomework writes,
        // so is_read tells whether this viewer has marked the homework as done.
        o.addProperty("is_read", Store.find(arr(h, "done"), viewer) != null);
        o.addProperty("is_attach", arr(h, "attachs").size() > 0);
        o.add("classes", clazzes(st, arr(h, "class_ids")));
        return o;
    }

    static JsonObject flip(Store st, JsonObject f, int viewer) {
        // The row's id is dropped and sent again as flip_id, the name the app reads; uid is
        // replaced by the uploader's name and avatar.
        JsonObject o = Store.without(f, "id", "class_ids", "uid");
        JsonObject u = st.get("users", i(f, "uid"));
        o.addProperty("flip_id", i(f, "id"));
        o.add("classes", clazzes(st, arr(f, "class_ids")));
        o.addProperty("real_name", s(u, "screen_name"));
        // An empty object stands in for the avatar when the uploader is missing or has none, so
        // the app always gets an object.
        o.add("avatar", u != null && u.has("avatar") ? u.get("avatar") : new JsonObject());
        List<JsonObject> praises = CircleApi.praises(st, "flip", i(f, "id"));
        o.addProperty("praise_count", praises.size());
        o.addProperty("is_praise", praises.stream().anyMatch(p -> i(p, "uid") == viewer) ? 1 : 0);
        int favorites = 0;
        boolean mine = false;
        // Only favorites of type class_flip are counted; rows of other types that share the same
        // relate_id are ignored, both for the count and for is_favorite.
        for (JsonObject fav : st.where("favorites", "relate_id", i(f, "id"))) {
            if ("class_flip".equals(s(fav, "type"))) {
                favorites++;
                mine |= i(fav, "uid") == viewer;
            }
        }
        o.addProperty("favorite_count", favorites);
        o.addProperty("is_favorite", mine ? 1 : 0);
        o.addProperty("short_url", st.base + "teachers/show_class_flip.honggu?flip_id=" + i(f, "id"));
        return o;
    }

    static JsonObject transfer(JsonObject t) {
        JsonObject o = Store.without(t, "today");
        // today holds the second at which add_school_student_transfer_today last marked this
        // person, or 0. is_today is 1 only when that stamp falls on or after today's midnight, so
        // the mark lapses at midnight without any reset.
        o.addProperty("is_today", i(t, "today") >= todayStart() ? 1 : 0);
        return o;
    }

    static JsonObject leave(Store st, JsonObject l) {
        // The whole row is copied, so every stored field also reaches the app, with the fields
        // below added on top.
        JsonObject o = Store.copy(l);
        JsonObject u = st.get("users", i(l, "student_id"));
        JsonObject type = st.get("leave_types", i(l, "first_type_id"));
        o.addProperty("leave_id", i(l, "id"));
        o.addProperty("student_name", s(u, "screen_name"));
        o.add("avatar", u != null && u.has("avatar") ? u.get("avatar") : new JsonObject());
        // The name of the leave_types row named by first_type_id is preferred; when no such type
        // exists, the type_data text stored on the leave is used.
        o.addProperty("type_name", type == null ? s(l, "type_data") : s(type, "name"));
        return o;
    }

    /** Removes a class from a row's classes; the row goes when none is left or when all are asked for. */
    static void removeFromClass(Store st, String table, JsonObject row, Req q) throws ApiError {
        // Callers pass the result of store.get directly, so an unknown id arrives here as null and
        // becomes the "No such item" error.
        if (row == null) {
            throw new ApiError(10000, "No such item");
        }
        // Removes the requested class from class_ids, then deletes the whole row when
        // is_remove_all is 1, when no class is left, or when class_id is 0. For example, a
        // homework in classes [3,5] asked to leave class 3 stays with [5]; asked again for class 5
        // it has no class left and is removed.
        Store.removeValue(arr(row, "class_ids"), q.i("class_id"));
        if (q.i("is_remove_all") == 1 || arr(row, "class_ids").size() == 0 || q.i("class_id") == 0) {
            st.remove(table, row);
        }
    }

    // ---- exams

    static List<JsonObject> levels(Store st) {
        // Sorted by level_score from highest to lowest; level relies on this order to take the
        // first band the score reaches.
        List<JsonObject> l = st.rows("exam_levels");
        l.sort((a, b) -> i(b, "level_score") - i(a, "level_score"));
        return l;
    }

    /** The level (band) of a score: the highest level whose level_score the percentage reaches. */
    static JsonObject level(Store st, JsonObject exam, double score) {
        // The score becomes a percentage of full_score, with full_score raised to at least 1 so a
        // zero or missing full mark cannot divide by zero. For example, 120 of 150 is 80.0.
        double pct = score * 100 / Math.max(1, i(exam, "full_score"));
        List<JsonObject> all = levels(st);
        // With bands of 90, 80, 60 and 0, a score of 80.0 passes 90, fails it, then stops at 80. A
        // percentage below every band falls through to the lowest band, the last row. At least one
        // exam_levels row must exist, since all.get(-1) throws otherwise.
        for (JsonObject lv : all) {
            if (pct >= i(lv, "level_score")) {
                return lv;
            }
        }
        return all.get(all.size() - 1);
    }

    static double avg(JsonObject exam) {
        double sum = 0;
        JsonArray scores = arr(exam, "scores");
        for (JsonElement e : scores) {
            sum += e.getAsJsonObject().get("score").getAsDouble();
        }
        // Rounds the mean to one decimal: scores totalling 251 over 3 give 83.666…, then
        // round(836.67) = 837, then 83.7. With no scores the average is 0.
        return scores.size() == 0 ? 0 : Math.round(sum * 10 / scores.size()) / 10.0;
    }

    static JsonObject scoreOf(JsonObject exam, int studentId) {
        // Returns the first score entry for the student, or null when there is none; the "my
        // exams" handlers skip any exam for which this is null.
        for (JsonElement e : arr(exam, "scores")) {
            if (i(e.getAsJsonObject(), "student_id") == studentId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Share of the class that scored at most this score, e.g. "80%". */
    static String percentage(JsonObject exam, double score) {
        // Counts the scores at or below the given one, including the student's own. Integer
        // division truncates, so 2 of 3 gives "66%"; an exam with no scores gives "0%".
        JsonArray scores = arr(exam, "scores");
        int below = 0;
        for (JsonElement e : scores) {
            below += e.getAsJsonObject().get("score").getAsDouble() <= score ? 1 : 0;
        }
        return (scores.size() == 0 ? 0 : below * 100 / scores.size()) + "%";
    }

    static JsonArray phases(Store st, JsonObject exam) {
        JsonArray a = new JsonArray();
        // Makes one entry per band, highest first, including bands no one reached (count 0). Each
        // score is matched to its band by reference (==), so the counts depend on level returning
        // the same row objects that this loop's levels(st) yields.
        for (JsonObject lv : levels(st)) {
            int n = 0;
            for (JsonElement e : arr(exam, "scores")) {
                n += level(st, exam, e.getAsJsonObject().get("score").getAsDouble()) == lv ? 1 : 0;
            }
            JsonObject p = new JsonObject();
            p.addProperty("level_score", i(lv, "level_score"));
            p.addProperty("score_number", n);
            p.addProperty("score_phase", s(lv, "level_name"));
            a.add(p);
        }
        return a;
    }

    static JsonObject examHead(Store st, JsonObject exam) {
        JsonObject o = new JsonObject();
        o.addProperty("exam_id", i(exam, "id"));
        o.addProperty("exam_name", s(exam, "exam_name"));
        // exam_date is read with getAsLong without a check, so every exam row must have it.
        o.addProperty("exam_date", exam.get("exam_date").getAsLong());
        o.addProperty("curriculum_id", i(exam, "curriculum_id"));
        o.addProperty("curriculum_name", s(st.get("curriculums", i(exam, "curriculum_id")), "curriculum_name"));
        o.addProperty("exam_info", s(exam, "exam_info"));
        return o;
    }

    static JsonObject avgScore(Store st, JsonObject exam) {
        JsonObject o = examHead(st, exam);
        double avg = avg(exam);
        JsonObject lv = level(st, exam, avg);
        o.addProperty("avg_score", avg);
        o.addProperty("avg_phase", s(lv, "level_name"));
        // avg_percentage is rounded to a whole percent of full_score: an average of 83.7 out of
        // 100 gives "84%". avg_phase and level_score describe the band the average falls in, not
        // any single student's band.
        o.addProperty("avg_percentage", Math.round(avg * 100 / Math.max(1, i(exam, "full_score"))) + "%");
        o.addProperty("exam_score", i(exam, "full_score"));
        o.addProperty("level_score", i(lv, "level_score"));
        o.addProperty("level_type", i(exam, "level_type"));
        return o;
    }

    static List<JsonObject> exams(Store st, int classId, int curriculumId) {
        List<JsonObject> l = st.rows("exams");
        // A class id or curriculum id of 0 or less means "do not filter on it"; the result is
        // ordered by exam_date, newest first.
        l.removeIf(e -> (classId > 0 && i(e, "class_id") != classId) || (curriculumId > 0 && i(e, "curriculum_id") != curriculumId));
        l.sort((a, b) -> Long.compare(b.get("exam_date").getAsLong(), a.get("exam_date").getAsLong()));
        return l;
    }

    static JsonArray levelList(Store st) {
        JsonArray a = new JsonArray();
        for (JsonObject lv : levels(st)) {
            a.add(lv);
        }
        return a;
    }

    /** A parent marks homework as done. */
    static JsonObject checkHomework(Req q) throws ApiError {
        // Works for any signed-in user: the caller's uid becomes the id of the done entry that
        // homework and the detail handler later look up.
        int me = q.uid();
        JsonObject h = q.store.get("homeworks", q.needInt("homework_id"));
        if (h == null) {
            throw new ApiError(10000, "This homework was deleted");
        }
        // Marking twice has the same effect as marking once: an existing entry keeps its first
        // dateline, and the reply reports that stored time.
        JsonObject done = Store.find(arr(h, "done"), me);
        if (done == null) {
            done = new JsonObject();
            done.addProperty("id", me);
            done.addProperty("dateline", Store.now());
            arr(h, "done").add(done);
        }
        JsonObject o = new JsonObject();
        o.addProperty("dateline", done.get("dateline").getAsLong());
        o.addProperty("homework_id", i(h, "id"));
        o.addProperty("uid", me);
        return ok("schoolStudentHomework", o);
    }

    static void register(Map<String, Api> r) {
        // ---- notices and activities (parents read, teachers write)
        r.put("classes/show_class_message_list", q -> {
            int me = q.uid();
            // The notices are ordered by newest, filtered to the required class, then paged and
            // shaped for the caller so each row carries that caller's is_read and is_enter.
            List<JsonObject> rows = inClass(q.store.newest(q.store.rows("messages")), q.needInt("class_id"));
            return ok("messages", messages(q.store, q.page(rows), me));
        });
        Api messageDetail = q -> {
            int me = q.uid();
            // Accepts either id or message_id; when both are sent, id wins.
            JsonObject m = q.store.get("messages", q.has("id") ? q.i("id") : q.needInt("message_id"));
            if (m == null) {
                throw new ApiError(10000, "This notice was deleted");
            }
            return q.sync(ok("message", message(q.store, m, me)));
        };
        r.put("classes/show_class_message_detail", messageDetail);
        r.put("classes/show_class_message_user_list", q -> {
            q.user();
            // Here message_id wins over id, the reverse of the detail handler.
            JsonObject m = q.store.get("messages", q.has("message_id") ? q.i("message_id") : q.needInt("id"));
            if (m == null) {
                throw new ApiError(10000, "This notice was deleted");
            }
            JsonArray a = new JsonArray();
            // Lists each type-2 member of each class on the notice, with whether they have read
            // it. type 1 keeps only readers, type 0 only non-readers, and no type keeps all. A
            // member of two of the notice's classes is listed twice.
            for (JsonElement c : arr(m, "class_ids")) {
                for (JsonObject u : AccountApi.members(q.store, c.getAsInt(), 2)) {
                    boolean read = Store.contains(arr(m, "readers"), i(u, "id"));
                    if (!q.has("type") || (read ? 1 : 0) == q.i("type")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("uid", i(u, "id"));
                        row.addProperty("uname", s(u, "screen_name"));
                        row.addProperty("avatar", AccountApi.avatarSmall(q.store, i(u, "id")));
                        row.addProperty("read_type", read ? 1 : 0);
                        a.add(row);
                    }
                }
            }
            return ok("classMessageUser", a);
        });
        r.put("classes/show_class_activity_user_list", q -> {
            q.user();
            JsonObject m = q.store.get("messages", q.has("activity_id") ? q.i("activity_id") : q.needInt("id"));
            if (m == null) {
                throw new ApiError(10000, "This activity was deleted");
            }
            JsonArray a = new JsonArray();
            // Every registration is listed as it was stored, with an avatar added and read_type
            // fixed at 1.
            for (JsonElement e : arr(m, "registers")) {
                JsonObject row = Store.copy(e.getAsJsonObject());
                row.addProperty("avatar", AccountApi.avatarSmall(q.store, i(row, "uid")));
                row.addProperty("read_type", 1);
                a.add(row);
            }
            return ok("classMessageUser", a);
        });
        r.put("classes/create_class_activity_register", q -> {
            JsonObject u = q.user();
            JsonObject m = q.store.get("messages", q.needInt("activity_id"));
            if (m == null || i(m, "is_activity") != 1) {
                throw new ApiError(10000, "No such activity");
            }
            // The deadline test matches is_overdue in message: with no deadline (0) sign-up stays
            // open.
            if (i(m, "expires_time") > 0 && i(m, "expires_time") < Store.now()) {
                throw new ApiError(10000, "Sign-up has closed");
            }
            JsonArray registers = arr(m, "registers");
            // Any earlier registration by the same user is removed before the new one is appended,
            // so signing up again replaces the old details and moves the entry to the end. The
            // break right after the removal ends the loop before the iterator steps on through the
            // changed array.
            for (JsonElement e : registers) {
                if (i(e.getAsJsonObject(), "uid") == i(u, "id")) {
                    registers.remove(e);
                    break;
                }
            }
            JsonObject reg = new JsonObject();
            reg.addProperty("uid", i(u, "id"));
            reg.addProperty("uname", q.has("name") ? q.s("name") : s(u, "screen_name"));
            reg.addProperty("telephone", q.s("telephone"));
            // At least one place is booked even when register_num is 0 or missing, matching the
            // count in message.
            reg.addProperty("register_num", Math.max(1, q.i("register_num")));
            reg.addProperty("remark", q.s("remark"));
            reg.addProperty("register_date", Store.now());
            registers.add(reg);
            return ok();
        });

        // ---- homework
        r.put("classes/show_class_homework_list", q -> {
            int me = q.uid();
            // The homework list follows the same pattern as the notice list: newest first,
            // required class, paged, shaped for the caller.
            List<JsonObject> rows = inClass(q.store.newest(q.store.rows("homeworks")), q.needInt("class_id"));
            JsonArray a = new JsonArray();
            for (JsonObject h : q.page(rows)) {
                a.add(homework(q.store, h, me));
            }
            return ok("homeworks", a);
        });
        r.put("classes/show_class_homeworks", q -> {
            int me = q.uid();
            // A TreeMap with reversed order keeps the day buckets with the latest day first.
            Map<Long, JsonObject> days = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
            for (JsonObject h : inClass(q.store.rows("homeworks"), q.needInt("class_id"))) {
                // Rounds start_time down to the local midnight of its day by measuring from
                // today's midnight. For example, with today's midnight at T and a homework at T −
                // 82800 (01:00 yesterday), floorMod(−82800, 86400) = 3600, so the day is T −
                // 86400. floorMod, unlike %, keeps this right for negative offsets.
                long day = i(h, "start_time") - Math.floorMod(i(h, "start_time") - todayStart(), 86400L);
                JsonObject d = days.computeIfAbsent(day, k -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("date", k);
                    o.addProperty("check_flag", true);
                    o.add("homeworks", new JsonArray());
                    return o;
                });
                // class_id comes from the request rather than the row, since a homework may belong
                // to several classes.
                JsonObject row = homework(q.store, h, me);
                row.addProperty("class_id", q.i("class_id"));
                d.getAsJsonArray("homeworks").add(row);
                // A day's check_flag stays true only while every homework in it is marked done by
                // the viewer; the first unread homework makes it false.
                d.addProperty("check_flag", d.get("check_flag").getAsBoolean() && row.get("is_read").getAsBoolean());
            }
            JsonArray a = new JsonArray();
            days.values().forEach(a::add);
            return ok("homeworkdays", a);
        });
        r.put("classes/show_class_homeworkdetails", q -> {
            int me = q.uid();
            JsonObject h = q.store.get("homeworks", q.needInt("homework_id"));
            if (h == null) {
                throw new ApiError(10000, "This homework was deleted");
            }
            JsonObject d = new JsonObject();
            d.addProperty("uid", i(h, "uid"));
            // check_flag tells whether the caller has marked this homework as done;
            // student_homeworks below lists every done mark with the user's name and time.
            d.addProperty("check_flag", Store.find(arr(h, "done"), me) != null);
            JsonArray hs = new JsonArray();
            hs.add(homework(q.store, h, me));
            d.add("homeworks", hs);
            JsonArray done = new JsonArray();
            for (JsonElement e : arr(h, "done")) {
                JsonObject row = new JsonObject();
                row.addProperty("user_name", s(q.store.get("users", i(e.getAsJsonObject(), "id")), "screen_name"));
                row.addProperty("dateline", e.getAsJsonObject().get("dateline").getAsLong());
                done.add(row);
            }
            d.add("student_homeworks", done);
            JsonArray a = new JsonArray();
            a.add(d);
            // A single detail is wrapped in a one-element array under homeworkdetails.
            return ok("homeworkdetails", a);
        });
        r.put("classes/check_student_homework", ClassApi::checkHomework);
        r.put("classes/check_class_homework", q -> {
            q.user();
            // With no start_time, the window starts six days before today's midnight. end must be
            // later than start or it defaults to start plus seven days, so by default the flags
            // cover seven days ending with today.
            long start = q.l("start_time") > 0 ? q.l("start_time") : todayStart() - 6 * 86400L;
            long end = q.l("end_time") > start ? q.l("end_time") : start + 7 * 86400L;
            List<JsonObject> hs = inClass(q.store.rows("homeworks"), q.needInt("class_id"));
            JsonArray a = new JsonArray();
            // Each day gets one flag, set when any homework of the class has a start_time inside
            // [day, day + 86400). For example, start 1000 with no end gives seven entries, at
            // 1000, 87400 and so on.
            for (long day = start; day < end; day += 86400L) {
                boolean any = false;
                for (JsonObject h : hs) {
                    any |= i(h, "start_time") >= day && i(h, "start_time") < day + 86400L;
                }
                JsonObject f = new JsonObject();
                f.addProperty("datetime", day);
                f.addProperty("is_flag", any);
                a.add(f);
            }
            return ok("homeworkFlags", a);
        });
        r.put("classes/show_class_curriculum", q -> {
            q.user();
            JsonArray a = new JsonArray();
            // Lessons are sent exactly as stored, for the required class only.
            for (JsonObject l : q.store.where("lessons", "class_id", q.needInt("class_id"))) {
                a.add(l);
            }
            return q.sync(ok("classcurriculumschedules", a));
        });
        r.put("classes/create_student", q -> {
            JsonObject teacher = q.user();
            int classId = q.needInt("class_id");
            String phone = q.need("telephone");
            // A phone number already used as any user's login_name is refused with code 31001.
            if (q.store.find("users", "login_name", phone) != null) {
                throw new ApiError(31001, "This phone number is already registered");
            }
            JsonObject u = new JsonObject();
            u.addProperty("login_name", phone);
            // The new account gets an empty password hash and type 2, belongs to the teacher's
            // school and starts in the one given class.
            u.addProperty("password_md5", "");
            u.addProperty("type", 2);
            u.addProperty("school", i(teacher, "school"));
            JsonArray classes = new JsonArray();
            classes.add(new JsonPrimitive(classId));
            u.add("classes", classes);
            u.addProperty("screen_name", q.need("screen_name"));
            u.addProperty("telephone", phone);
            u.addProperty("gender", q.s("gender"));
            u.addProperty("create_at", Store.now());
            q.store.add("users", u);
            // The uuid is built only after add, because it includes the id read back from the row
            // once the store has added it.
            u.addProperty("uuid", "u" + i(u, "id") + "-" + AccountApi.code(6));
            return ok("student", AccountApi.contact(q.store, u));
        });
        r.put("classes/remove_student", q -> {
            q.user();
            JsonObject student = q.store.get("users", q.needInt("student_id"));
            // Only the class id is removed from the student's classes; the user row and its other
            // classes stay.
            if (student == null || !Store.contains(arr(student, "classes"), q.needInt("class_id"))) {
                throw new ApiError(10000, "Not in this class");
            }
            Store.removeValue(arr(student, "classes"), q.i("class_id"));
            return ok();
        });

        // ---- pick-up: persons allowed to fetch a student, cards, card log
        Api transfers = q -> {
            // Without student_id the caller's own id is used, so the same handler serves a parent
            // looking at their own child's entries and a teacher naming a student.
            int student = q.has("student_id") ? q.i("student_id") : q.uid();
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject t : q.store.where("transfers", "student_id", student)) {
                a.add(transfer(t));
            }
            return q.sync(ok("schoolStudentTransfers", a));
        };
        r.put("classes/show_school_student_transfer", transfers);
        r.put("classes/show_school_student_transfer_list", transfers);
        r.put("classes/show_school_teacher_transfer_list", q -> {
            q.user();
            JsonArray a = new JsonArray();
            // Lists one name entry per type-2 member of the required class; the persons allowed to
            // fetch each student are fetched separately.
            for (JsonObject u : AccountApi.members(q.store, q.needInt("class_id"), 2)) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", i(u, "id"));
                o.addProperty("student_name", s(u, "screen_name"));
                a.add(o);
            }
            return q.sync(ok("schoolTeacherTransfers", a));
        });
        Api saveTransfer = q -> {
            q.user();
            // One handler serves both paths: the update path loads the row named by transfer_id,
            // and any other path adds a new empty row and fills it in below.
            JsonObject t = q.path.endsWith("update_school_student_transfer") ? q.store.get("transfers", q.needInt("transfer_id"))
                    : q.store.add("transfers", new JsonObject());
            if (t == null) {
                throw new ApiError(10000, "No such person");
            }
            t.addProperty("student_id", q.needInt("student_id"));
            t.addProperty("transfer_name", q.need("transfer_name"));
            t.addProperty("relation", q.s("relation"));
            t.addProperty("telephone", q.s("telephone"));
            // Setting a default first clears is_default on every transfer of the student,
            // including this one when it is updated, so at most one of that student's persons is
            // left as the default.
            if (q.i("is_default") == 1) {
                q.store.where("transfers", "student_id", q.i("student_id")).forEach(o -> o.addProperty("is_default", 0));
            }
            t.addProperty("is_default", q.i("is_default"));
            // An uploaded pic is stored under transfer/<id>-<now>.jpg, and both the small and
            // super avatar sizes point at that one file. Without a pic, an existing avatar is
            // kept, or an empty object is set so avatar is always present.
            if (q.files.containsKey("pic")) {
                String key = "transfer/" + i(t, "id") + "-" + Store.now() + ".jpg";
                q.store.putFile(key, q.files.get("pic"), null);
                JsonObject avatar = new JsonObject();
                avatar.addProperty("small", q.store.fileUrl(key));
                avatar.addProperty("super", q.store.fileUrl(key));
                t.add("avatar", avatar);
            } else if (!t.has("avatar")) {
                t.add("avatar", new JsonObject());
            }
            return ok("schoolStudentTransfer", transfer(t));
        };
        r.put("classes/add_school_student_transfer", saveTransfer);
        r.put("classes/update_school_student_transfer", saveTransfer);
        r.put("classes/add_school_student_transfer_today", q -> {
            q.user();
            JsonObject t = q.store.get("transfers", q.needInt("transfer_id"));
            if (t == null) {
                throw new ApiError(10000, "No such person");
            }
            // Clears the today stamp on every person of the student before stamping this one, so
            // at most one person per student shows is_today.
            for (JsonObject other : q.store.where("transfers", "student_id", i(t, "student_id"))) {
                other.addProperty("today", 0);
            }
            t.addProperty("today", Store.now());
            return ok();
        });
        r.put("classes/update_school_student_transfer_default", q -> {
            q.user();
            JsonObject t = q.store.get("transfers", q.needInt("transfer_id"));
            if (t == null) {
                throw new ApiError(10000, "No such person");
            }
            // Same clearing pattern as the today mark, for the default flag.
            for (JsonObject other : q.store.where("transfers", "student_id", i(t, "student_id"))) {
                other.addProperty("is_default", 0);
            }
            t.addProperty("is_default", 1);
            return ok();
        });
        r.put("classes/delete_school_student_transfer", q -> {
            q.user();
            // Accepts transfer_id or id; an unknown id reaches remove as whatever get returned,
            // and the handler errors when remove does not report success.
            if (!q.store.remove("transfers", q.store.get("transfers", q.has("transfer_id") ? q.i("transfer_id") : q.needInt("id")))) {
                throw new ApiError(10000, "No such person");
            }
            return ok();
        });
        r.put("classes/show_school_student_transfer_card", q -> {
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : q.store.where("cards", "student_id", q.needInt("student_id"))) {
                a.add(c);
            }
            return ok("schoolStudentTransferCards", a);
        });
        r.put("classes/add_school_student_transfer_card", q -> {
            q.user();
            String no = q.need("transfer_card");
            // A card number may be bound only once across all cards, whichever student holds it.
            if (q.store.find("cards", "transfer_card", no) != null) {
                throw new ApiError(10000, "This card is already bound");
            }
            JsonObject c = new JsonObject();
            c.addProperty("student_id", q.needInt("student_id"));
            c.addProperty("transfer_card", no);
            c.addProperty("dateline", Store.now());
            JsonObject u = q.store.get("users", q.i("student_id"));
            // The card carries the student's avatar at bind time, or an empty object when there is
            // none.
            c.add("transfer_avatar", u != null && u.has("avatar") ? u.get("avatar") : new JsonObject());
            return ok("schoolStudentTransferCard", q.store.add("cards", c));
        });
        r.put("classes/delete_school_student_transfer_card", q -> {
            q.user();
            // The card to delete is named by the transfer_id parameter, which is looked up as a
            // card id.
            if (!q.store.remove("cards", q.store.get("cards", q.needInt("transfer_id")))) {
                throw new ApiError(10000, "No such card");
            }
            return ok();
        });
        r.put("classes/show_school_student_transfer_log", q -> {
            q.user();
            List<JsonObject> logs = q.store.newest(q.store.where("transfer_logs", "student_id", q.needInt("student_id")));
            // With is_today=1, only log entries from today's local midnight onward are kept;
            // otherwise the whole log is paged, newest first.
            logs.removeIf(l -> q.i("is_today") == 1 && i(l, "dateline") < todayStart());
            JsonArray a = new JsonArray();
            q.page(logs).forEach(a::add);
            return ok("schoolStudentTransferLogs", a);
        });

        // ---- leave
        r.put("students/show_student_leave_type", q -> {
            q.user();
            List<JsonObject> types = q.store.rows("leave_types");
            // Leave types go out in ascending display_order.
            types.sort((a, b) -> i(a, "display_order") - i(b, "display_order"));
            JsonArray a = new JsonArray();
            types.forEach(a::add);
            return q.sync(ok("schoolClassStudentLeaveTypes", a));
        });
        Api createLeave = q -> {
            JsonObject u = q.user();
            JsonObject l = new JsonObject();
            // Every request parameter except access_token and device_token is copied into the
            // leave row as a string. The typed fields set below then overwrite any parameters of
            // the same name.
            for (Map.Entry<String, String> e : q.p.entrySet()) {
                if (!e.getKey().equals("access_token") && !e.getKey().equals("device_token")) {
                    l.addProperty(e.getKey(), e.getValue());
                }
            }
            // The same handler serves the create and proxy paths: the leave is for student_id when
            // it is sent, otherwise for the caller, while uid always records who filed it.
            int student = q.has("student_id") ? q.i("student_id") : i(u, "id");
            l.addProperty("student_id", student);
            l.addProperty("uid", i(u, "id"));
            l.addProperty("first_type_id", q.has("first_type_id") ? q.i("first_type_id") : q.i("type_id"));
            // With no class_id, the caller's first class from AccountApi.classesOf is used, or 0
            // when the caller has none.
            l.addProperty("class_id", q.has("class_id") ? q.i("class_id") : AccountApi.classesOf(q.store, u).size() > 0
                    ? AccountApi.classesOf(q.store, u).get(0).getAsJsonObject().get("id").getAsInt() : 0);
            l.addProperty("start_time", q.l("start_time"));
            l.addProperty("end_time", q.l("end_time"));
            l.addProperty("status", 0);
            l.addProperty("dateline", Store.now());
            // When the request gave no type_data, the chosen type's name is stored, so
            // show_my_leaves can report it without a lookup.
            if (!l.has("type_data")) {
                l.addProperty("type_data", s(q.store.get("leave_types", i(l, "first_type_id")), "name"));
            }
            q.store.add("leaves", l);
            JsonObject o = new JsonObject();
            o.addProperty("dateline", i(l, "dateline"));
            o.addProperty("reason", s(l, "reason"));
            o.addProperty("status", 0);
            o.addProperty("type_data", s(l, "type_data"));
            return ok("studentleave", o);
        };
        r.put("students/create_student_leave", createLeave);
        r.put("students/create_proxy_student_leave", createLeave);
        r.put("students/show_class_leaves", q -> {
            JsonObject u = q.user();
            int classId = q.needInt("class_id");
            List<JsonObject> leaves = q.store.newest(q.store.where("leaves", "class_id", classId));
            // The status parameter, when sent, keeps only the leaves with that status.
            leaves.removeIf(l -> q.has("status") && i(l, "status") != q.i("status"));
            JsonArray a = new JsonArray();
            for (JsonObject l : q.page(leaves)) {
                a.add(leave(q.store, l));
            }
            JsonObject o = ok("leaves", a);
            // is_charge tells the app whether the caller is the head teacher of the class, the
            // only one update_leave lets change a status.
            o.addProperty("is_charge", i(q.store.classOf(classId), "head_teacher") == i(u, "id"));
            return o;
        });
        r.put("students/show_my_leaves", q -> {
            int me = q.uid();
            JsonArray a = new JsonArray();
            for (JsonObject l : q.store.newest(q.store.rows("leaves"))) {
                // A leave is listed when the caller is either the student it covers or the user
                // who filed it.
                if (i(l, "student_id") == me || i(l, "uid") == me) {
                    JsonObject o = new JsonObject();
                    o.addProperty("dateline", i(l, "dateline"));
                    o.addProperty("reason", s(l, "reason"));
                    o.addProperty("status", i(l, "status"));
                    o.addProperty("type_data", s(l, "type_data"));
                    a.add(o);
                }
            }
            return ok("leaves", a);
        });
        r.put("students/show_leave_statistics", q -> {
            q.user();
            long start = q.l("start_time");
            // With no end_time the query range is open-ended (Long.MAX_VALUE).
            long end = q.l("end_time") > 0 ? q.l("end_time") : Long.MAX_VALUE;
            JsonArray a = new JsonArray();
            for (JsonObject l : q.store.newest(q.store.where("leaves", "class_id", q.needInt("class_id")))) {
                // A leave counts when it overlaps the range: it starts no later than the range's
                // end and has no end or ends no earlier than its start. For a range of 100–200, a
                // leave from 150 with end 0 counts; one from 50 to 90 does not.
                if (i(l, "start_time") <= end && (i(l, "end_time") == 0 || i(l, "end_time") >= start)) {
                    a.add(leave(q.store, l));
                }
            }
            JsonObject st = new JsonObject();
            st.addProperty("leavenum", a.size());
            st.add("leaves", a);
            return ok("statistics", st);
        });
        r.put("students/update_leave", q -> {
            JsonObject u = q.user();
            JsonObject l = q.store.get("leaves", q.needInt("leave_id"));
            if (l == null) {
                throw new ApiError(10000, "No such leave");
            }
            // Only the head teacher of the leave's class may set its status; any value of status
            // is stored as given.
            if (i(q.store.classOf(i(l, "class_id")), "head_teacher") != i(u, "id")) {
                throw new ApiError(10000, "Only the head teacher may approve leave");
            }
            l.addProperty("status", q.i("status"));
            return ok();
        });

        // ---- teachers: classes, curriculums, grades
        r.put("teachers/show_teacher_classes", q -> {
            JsonObject u = q.user();
            // The caller's own classes array is used, without checking that each id still names a
            // class.
            return ok("classes", clazzes(q.store, arr(u, "classes")));
        });
        r.put("teachers/show_charge_classes", q -> {
            JsonArray ids = new JsonArray();
            // Builds the list of classes where the caller is the head teacher, which may differ
            // from the caller's classes array.
            for (JsonObject c : q.store.where("classes", "head_teacher", q.uid())) {
                ids.add(new JsonPrimitive(i(c, "id")));
            }
            return ok("classes", clazzes(q.store, ids));
        });
        r.put("teachers/show_teacher_curriculum", q -> {
            JsonObject u = q.user();
            JsonArray a = new JsonArray();
            for (int id : Store.ints(arr(u, "curriculums"))) {
                JsonObject c = q.store.get("curriculums", id);
                JsonObject o = new JsonObject();
                o.addProperty("curriculum_id", id);
                o.addProperty("curriculum_name", s(c, "curriculum_name"));
                a.add(o);
            }
            return ok("curriculums", a);
        });
        // Lists every grade, with no call to q.uid or q.user.
        r.put("app/show_school_grade", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : q.store.rows("grades")) {
                JsonObject o = new JsonObject();
                o.addProperty("grade_id", i(g, "id"));
                o.addProperty("grade_name", s(g, "grade_name"));
                a.add(o);
            }
            return ok("school_grades", a);
        });

        // ---- teachers: homework
        r.put("teachers/show_teacher_homework_list", q -> {
            int me = q.uid();
            // Only the caller's own homework is listed. class_id is optional here (q.i rather than
            // needInt), so when it is 0 every class is kept.
            List<JsonObject> rows = inClass(q.store.newest(q.store.where("homeworks", "uid", me)), q.i("class_id"));
            JsonArray a = new JsonArray();
            for (JsonObject h : q.page(rows)) {
                a.add(homework(q.store, h, me));
            }
            return ok("homeworks", a);
        });
        r.put("teachers/show_class_homework_detail", q -> {
            int me = q.uid();
            JsonObject h = q.store.get("homeworks", q.needInt("homework_id"));
            if (h == null) {
                throw new ApiError(10000, "This homework was deleted");
            }
            return q.sync(ok("homework", homework(q.store, h, me)));
        });
        r.put("teachers/create_class_homework", q -> {
            int me = q.uid();
            // Unknown and repeated class ids are dropped by classIds; if none are left the
            // homework is refused.
            JsonArray classes = classIds(q.store, q.need("classids"));
            if (classes.size() == 0) {
                throw new ApiError(10000, "Choose a class");
            }
            JsonObject h = new JsonObject();
            h.addProperty("uid", me);
            h.addProperty("title", q.s("title"));
            h.addProperty("curriculum_id", q.i("curriculum_id"));
            h.addProperty("detail", q.need("detail"));
            h.add("class_ids", classes);
            // start_time is the publish moment, which the day buckets and weekly flags group by;
            // the attachs and done lists start empty so the shaping helpers can read them.
            h.addProperty("start_time", Store.now());
            h.addProperty("finish_time", q.l("finish_time"));
            h.add("attachs", new JsonArray());
            h.add("done", new JsonArray());
            return ok("homework", homework(q.store, q.store.add("homeworks", h), me));
        });
        r.put("teachers/destroy_class_homework", q -> {
            q.user();
            removeFromClass(q.store, "homeworks", q.store.get("homeworks", q.needInt("homework_id")), q);
            return ok();
        });
        r.put("teachers/destroy_batch_class_homework", q -> {
            q.user();
            // Batch delete removes whole rows regardless of class and does not check who published
            // them; ids that match nothing are passed on without raising an error.
            for (int id : Store.ids(q.need("homework_ids"))) {
                q.store.remove("homeworks", q.store.get("homeworks", id));
            }
            return ok();
        });

        // ---- teachers: notices and activities
        r.put("teachers/show_class_teacher_message_list", q -> {
            int me = q.uid();
            // Only notices the caller wrote are listed, with class_id optional as in the teacher
            // homework list.
            List<JsonObject> rows = inClass(q.store.newest(q.store.where("messages", "uid", me)), q.i("class_id"));
            return ok("messages", messages(q.store, q.page(rows), me));
        });
        Api createMessage = q -> {
            int me = q.uid();
            JsonArray classes = classIds(q.store, q.need("classids"));
            if (classes.size() == 0) {
                throw new ApiError(10000, "Choose a class");
            }
            JsonObject m = new JsonObject();
            m.addProperty("uid", me);
            m.addProperty("title", q.s("title"));
            m.addProperty("detail", q.need("detail"));
            m.add("class_ids", classes);
            m.addProperty("dateline", Store.now());
            // The path decides the kind: teachers/create_class_activity makes an activity
            // (is_activity 1), teachers/create_class_message a plain notice (0).
            boolean activity = q.path.endsWith("activity");
            m.addProperty("is_activity", activity ? 1 : 0);
            m.addProperty("location", q.s("location"));
            m.addProperty("start_time", q.l("start_time"));
            m.addProperty("end_time", q.l("end_time"));
            m.addProperty("expires_time", q.l("expires_time"));
            m.add("attachs", new JsonArray());
            return ok("message", message(q.store, q.store.add("messages", m), me));
        };
        r.put("teachers/create_class_message", createMessage);
        r.put("teachers/create_class_activity", createMessage);
        Api updateMessage = q -> {
            int me = q.uid();
            JsonObject m = q.store.get("messages", q.needInt("message_id"));
            // Only the author may edit; a missing notice and someone else's notice give the same
            // error.
            if (m == null || i(m, "uid") != me) {
                throw new ApiError(10000, "No such notice of yours");
            }
            // Text fields are replaced whenever the key is present in the parameters, even with an
            // empty value; the time fields below use q.has instead.
            for (String k : new String[]{"title", "detail", "location"}) {
                if (q.p.containsKey(k)) {
                    m.addProperty(k, q.s(k));
                }
            }
            for (String k : new String[]{"start_time", "end_time", "expires_time"}) {
                if (q.has(k)) {
                    m.addProperty(k, q.l(k));
                }
            }
            // attach_ids lists the attachments to remove, each found by its id in attachs.
            for (int gone : Store.ids(q.s("attach_ids"))) {
                arr(m, "attachs").remove(Store.find(arr(m, "attachs"), gone));
            }
            return ok("message", message(q.store, m, me));
        };
        r.put("teachers/update_class_message", updateMessage);
        r.put("teachers/update_class_activity", updateMessage);
        r.put("teachers/destroy_class_message", q -> {
            q.user();
            removeFromClass(q.store, "messages", q.store.get("messages", q.needInt("message_id")), q);
            return ok();
        });
        r.put("teachers/destroy_batch_class_message", q -> {
            q.user();
            for (int id : Store.ids(q.need("message_ids"))) {
                q.store.remove("messages", q.store.get("messages", id));
            }
            return ok();
        });
        r.put("teachers/send_class_user_message", q -> {
            q.user();
            JsonObject m = q.store.get("messages", q.needInt("message_id"));
            if (m == null) {
                throw new ApiError(10000, "No such notice");
            }
            int reminded = 0;
            // Each type-2 member of the given class who has not read the notice is appended to
            // reminded, so repeated reminders add the same ids again. Nothing is sent; the count
            // is only printed.
            for (JsonObject u : AccountApi.members(q.store, q.i("class_id"), 2)) {
                if (!Store.contains(arr(m, "readers"), i(u, "id"))) {
                    arr(m, "reminded").add(new JsonPrimitive(i(u, "id")));
                    reminded++;
                }
            }
            System.out.println("[stand-in push] reminded " + reminded + " unread parents of notice " + i(m, "id"));
            return ok();
        });

        // ---- teachers: class videos ("flips")
        r.put("teachers/show_class_flips", q -> {
            int me = q.uid();
            List<JsonObject> rows = inClass(q.store.newest(q.store.rows("flips")), q.needInt("class_id"));
            // With is_pub=1, a flip is hidden when it names a savepath that is not among the
            // store's files; flips with an empty savepath stay in the list.
            rows.removeIf(f -> q.i("is_pub") == 1 && !s(f, "savepath").isEmpty() && !q.store.files.containsKey(s(f, "savepath")));
            JsonArray a = new JsonArray();
            for (JsonObject f : q.page(rows)) {
                a.add(flip(q.store, f, me));
            }
            return ok("schoolclassflips", a);
        });
        r.put("teachers/show_teacher_flips", q -> {
            int me = q.uid();
            List<JsonObject> rows = inClass(q.store.newest(q.store.where("flips", "uid", me)), q.i("class_id"));
            JsonArray a = new JsonArray();
            for (JsonObject f : q.page(rows)) {
                a.add(flip(q.store, f, me));
            }
            return ok("schoolclassflips", a);
        });
        r.put("teachers/show_class_flip", q -> {
            int me = q.uid();
            JsonObject f = q.store.get("flips", q.needInt("flip_id"));
            if (f == null) {
                throw new ApiError(10000, "This video was deleted");
            }
            return q.sync(ok("schoolclassflip", flip(q.store, f, me)));
        });
        r.put("teachers/create_class_flip", q -> {
            int me = q.uid();
            // savepath is required and becomes the file key; attach.url is built from it whether
            // or not a file is stored under that key yet.
            String key = q.need("savepath");
            JsonObject f = new JsonObject();
            f.addProperty("uid", me);
            f.addProperty("detail", q.s("detail"));
            f.addProperty("savepath", key);
            f.addProperty("size", q.l("size"));
            f.addProperty("length", q.i("length"));
            f.addProperty("is_share", q.i("is_share"));
            // Unlike homework and notices, no class is required here; a flip with no class_ids is
            // left out of every class-filtered list.
            f.add("class_ids", classIds(q.store, q.s("classids")));
            f.addProperty("dateline", Store.now());
            f.addProperty("cover_url", "");
            JsonObject attach = new JsonObject();
            attach.addProperty("url", q.store.fileUrl(key));
            f.add("attach", attach);
            return ok("schoolclassflip", flip(q.store, q.store.add("flips", f), me));
        });
        r.put("teachers/destory_class_flip", q -> {
            q.user();
            removeFromClass(q.store, "flips", q.store.get("flips", q.needInt("flip_id")), q);
            return ok();
        });
        r.put("teachers/destory_batch_class_flip", q -> {
            q.user();
            for (int id : Store.ids(q.need("flip_ids"))) {
                q.store.remove("flips", q.store.get("flips", id));
            }
            return ok();
        });

        // ---- exams
        r.put("exam/show_class_exam_statistics", q -> {
            q.user();
            JsonArray a = new JsonArray();
            // Each of the class's exams, newest first, gets its header and its per-band head count
            // from phases.
            for (JsonObject e : exams(q.store, q.needInt("class_id"), 0)) {
                JsonObject o = examHead(q.store, e);
                o.add("list", phases(q.store, e));
                a.add(o);
            }
            return q.sync(ok("schoolStudentExams", a));
        });
        r.put("exam/show_class_exam_list", q -> {
            q.user();
            JsonArray a = new JsonArray();
            // A curriculum_id of 0 or less leaves the list unfiltered by subject.
            for (JsonObject e : exams(q.store, q.needInt("class_id"), q.i("curriculum_id"))) {
                a.add(examHead(q.store, e));
            }
            return q.sync(ok("schoolStudentExams", a));
        });
        r.put("exam/show_class_exam_avg", q -> {
            q.user();
            JsonObject exam = q.store.get("exams", q.needInt("exam_id"));
            if (exam == null) {
                throw new ApiError(10000, "No such exam");
            }
            JsonArray history = new JsonArray();
            // past holds every exam of the same class and subject. Reversed to oldest first, it is
            // cut to exams dated no later than this one, so this exam is included. The exam named
            // by a positive before_exam_id is skipped.
            List<JsonObject> past = exams(q.store, i(exam, "class_id"), i(exam, "curriculum_id"));
            java.util.Collections.reverse(past); // oldest first: the app lines the history up with its exam list, reversed
            for (JsonObject e : past) {
                if (e.get("exam_date").getAsLong() <= exam.get("exam_date").getAsLong()
                        && (q.i("before_exam_id") <= 0 || i(e, "id") != q.i("before_exam_id"))) {
                    history.add(avgScore(q.store, e));
                }
            }
            JsonObject o = ok("avgScore", avgScore(q.store, exam));
            o.add("historyAvgScores", history);
            o.add("schoolExamLevels", levelList(q.store));
            return q.sync(o);
        });
        r.put("exam/show_class_exam_detail", q -> {
            q.user();
            JsonObject exam = q.store.get("exams", q.needInt("exam_id"));
            if (exam == null) {
                throw new ApiError(10000, "No such exam");
            }
            JsonArray a = new JsonArray();
            // One row per stored score, in stored order, each with the band that score falls in
            // and the student's name.
            for (JsonElement e : arr(exam, "scores")) {
                JsonObject sc = e.getAsJsonObject();
                double score = sc.get("score").getAsDouble();
                JsonObject lv = level(q.store, exam, score);
                JsonObject o = new JsonObject();
                o.addProperty("exam_info", s(sc, "exam_info"));
                o.addProperty("exam_id", i(exam, "id"));
                o.addProperty("exam_score", score);
                o.addProperty("level_score", i(lv, "level_score"));
                o.addProperty("level_type", i(exam, "level_type"));
                o.addProperty("score_phase", s(lv, "level_name"));
                o.addProperty("student_id", i(sc, "student_id"));
                o.addProperty("student_name", s(q.store.get("users", i(sc, "student_id")), "screen_name"));
                o.addProperty("student_number", s(sc, "student_number"));
                a.add(o);
            }
            return q.sync(ok("schoolStudentExams", a));
        });
        r.put("exam/show_class_exam_phase", q -> {
            q.user();
            JsonObject exam = q.store.get("exams", q.needInt("exam_id"));
            if (exam == null) {
                throw new ApiError(10000, "No such exam");
            }
            return q.sync(ok("schoolStudentExams", phases(q.store, exam)));
        });
        r.put("exam/show_my_exam_statistics", q -> {
            int me = q.uid();
            JsonArray a = new JsonArray();
            // Every exam in every class is scanned, and only those where the caller has a score
            // are kept. Unlike show_my_exam_history, level_type is sent here as a string.
            for (JsonObject e : exams(q.store, 0, 0)) {
                JsonObject sc = scoreOf(e, me);
                if (sc != null) {
                    double score = sc.get("score").getAsDouble();
                    JsonObject o = examHead(q.store, e);
                    o.addProperty("avg_score", avg(e));
                    o.addProperty("avg_phase", s(level(q.store, e, avg(e)), "level_name"));
                    // exam_percentage is the share of the class at or below the caller's score, as
                    // built by percentage.
                    o.addProperty("exam_percentage", percentage(e, score));
                    o.addProperty("exam_score", score);
                    o.addProperty("level_type", String.valueOf(i(e, "level_type")));
                    o.addProperty("score_phase", s(level(q.store, e, score), "level_name"));
                    a.add(o);
                }
            }
            return q.sync(ok("schoolStudentExams", a));
        });
        r.put("exam/show_my_exam_history", q -> {
            // Without student_id the caller's own scores are used; class_id and curriculum_id are
            // optional filters, 0 meaning all.
            int me = q.has("student_id") ? q.i("student_id") : q.uid();
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject e : exams(q.store, q.i("class_id"), q.i("curriculum_id"))) {
                JsonObject sc = scoreOf(e, me);
                if (sc != null) {
                    double score = sc.get("score").getAsDouble();
                    JsonObject lv = level(q.store, e, score);
                    JsonObject o = examHead(q.store, e);
                    o.addProperty("exam_score", score);
                    o.addProperty("level_score", i(lv, "level_score"));
                    o.addProperty("level_type", i(e, "level_type"));
                    o.addProperty("score_phase", s(lv, "level_name"));
                    a.add(o);
                }
            }
            // The band table is sent beside the history so the app can draw the levels next to the
            // scores.
            JsonObject o = ok("schoolExamLevels", levelList(q.store));
            o.add("schoolStudentExams", a);
            return q.sync(o);
        });
    }

    private ClassApi() {
    }
}
