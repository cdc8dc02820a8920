/*
 * Registers the account-side endpoints in a map from request path to handler, and supplies the
 * helpers that turn Store rows into the JSON objects the app reads. Every handler works on the one
 * Store reached through its request, so users, schools, classes, audits, tokens and stored
 * verification codes are shared by all of them, and changes take effect for later calls at once.
 * Replies that carry a school's client id and secret are AES-encrypted with the key of one named
 * exchange, which key() resolves. Sign-in and registration decide, through audit_status and the
 * token calls, what later requests see.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renvenia.util.MD5Util;

import net.pellato.android.duxue.common.util.AesCrypt;

import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.StandInServer.Api;
import standin.StandInServer.ApiError;

import static standin.StandInServer.ok;
import static standin.Store.arr;
import static standin.Store.i;
import static standin.Store.s;

/**
 * Stand-in backend: oauth, sign-in and registration, the user's profile, classes and contacts, class audits, the
 * growth file, the health card and teacher phrases. AES and MD5 are the app's own classes (AesCrypt, MD5Util).
 */
final class AccountApi {

    /**
     * One generator is shared by every call to code(), so SMS codes, picture codes, uuids and
     * school secrets all draw from it.
     */
    private static final Random RANDOM = new Random();

    /**
     * The AES key literal the app's call site uses for one exchange: seed "keys" (signin, register, client_id,
     * school_list), or the system property standin.key.&lt;exchange&gt;.
     */
    static String key(Store st, String exchange) {
        // A system property named after the exchange overrides the seed's key for it, e.g.
        // standin.key.signin replaces keys.signin.
        return System.getProperty("standin.key." + exchange, s(st.db.getAsJsonObject("keys"), exchange));
    }

    /** The user object the app reads (Contact): the row without the server-only fields. */
    static JsonObject contact(Store st, JsonObject u) {
        // Password fields, the class list and audit state stay on the row but are left out of the
        // copy sent to the app.
        JsonObject c = Store.without(u, "password", "password_md5", "classes", "school", "audit_status", "curriculums");
        JsonArray classes = arr(u, "classes");
        // The first class in the user's list becomes class_id, or 0 when the list is empty;
        // contacts() may overwrite it with the class being listed.
        c.addProperty("class_id", classes.size() > 0 ? classes.get(0).getAsInt() : 0);
        c.addProperty("app_id", st.appId(u));
        return c;
    }

    /** The short user object embedded in posts, comments and praises (UsersShowResponse). */
    static JsonObject brief(Store st, int uid) {
        // For an unknown uid the result holds only the id, since every other key is copied only
        // from an existing row.
        JsonObject u = st.get("users", uid);
        JsonObject b = new JsonObject();
        b.addProperty("id", uid);
        for (String k : new String[]{"uuid", "screen_name", "type", "avatar", "telephone", "background", "location",
                "location_id"}) {
            if (u != null && u.has(k)) {
                b.add(k, u.get(k));
            }
        }
        return b;
    }

    static String avatarSmall(Store st, int uid) {
        JsonObject u = st.get("users", uid);
        // Returns an empty string when the user is missing or has no avatar object.
        return u == null || !u.has("avatar") ? "" : s(u.getAsJsonObject("avatar"), "small");
    }

    static JsonObject schoolClass(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "id"));
        o.addProperty("class_name", s(c, "class_name"));
        o.addProperty("is_group", i(c, "is_group"));
        o.addProperty("grade_id", i(c, "grade_id"));
        return o;
    }

    static JsonArray classesOf(Store st, JsonObject u) {
        JsonArray a = new JsonArray();
        // Class ids that no longer resolve to a class are skipped, so the array can be shorter
        // than the user's class list.
        for (int id : Store.ints(arr(u, "classes"))) {
            JsonObject c = st.classOf(id);
            if (c != null) {
                a.add(schoolClass(c));
            }
        }
        return a;
    }

    /** Members of a class: users of the given type (1 teachers, 2 students/parents) whose classes hold it. */
    static List<JsonObject> members(Store st, int classId, int type) {
        List<JsonObject> l = new java.util.ArrayList<>();
        for (JsonObject u : st.rows("users")) {
            // A type of 0 accepts every user type; any user who still has audit_status, whether
            // waiting or rejected, is never listed as a member.
            if ((type == 0 || i(u, "type") == type) && Store.contains(arr(u, "classes"), classId) && !u.has("audit_status")) {
                l.add(u);
            }
        }
        return l;
    }

    static JsonArray contacts(Store st, List<JsonObject> users, int classId) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            JsonObject c = contact(st, u);
            if (classId > 0) {
                c.addProperty("class_id", classId);
            }
            a.add(c);
        }
        return a;
    }

    static boolean passwordMatches(JsonObject u, String md5) {
        String login = s(u, "login_name");
        // A row may hold the hash itself (password_md5, as teacher registration stores it) or the
        // plain password, which is hashed together with the login name first: login "a" and
        // password "b" are compared as MD5Util.toMd5("ab"). The comparison ignores case.
        String stored = u.has("password_md5") ? s(u, "password_md5") : MD5Util.toMd5(login + s(u, "password"));
        return stored.equalsIgnoreCase(md5);
    }

    /** The token reply of sign-in and registration, with the school's client id/secret encrypted for the app. */
    static JsonObject tokenReply(Store st, JsonObject u, JsonObject school, String exchange) {
        JsonObject o = new JsonObject();
        // The token pairs the user id with the school id; the same school's app_id and app_secret
        // are encrypted with the key of the named exchange.
        o.addProperty("access_token", st.issueToken(i(u, "id"), i(school, "id")));
        o.addProperty("uid", i(u, "id"));
        o.addProperty("app_id", AesCrypt.encrypt(key(st, exchange), s(school, "app_id")));
        o.addProperty("app_secret", AesCrypt.encrypt(key(st, exchange), s(school, "app_secret")));
        o.add("classes", classesOf(st, u));
        return o;
    }

    /** A school as the school lists show it (AppShowCitySchoolsResponse.School), client id/secret encrypted. */
    static JsonObject listedSchool(Store st, JsonObject school, String exchange) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"school_name", "is_auth", "city_location", "first_location", "last_location"}) {
            // Any of these keys missing from the school row is sent as the number 0.
            o.add(k, school.has(k) ? school.get(k) : new JsonPrimitive(0));
        }
        o.addProperty("app_id", AesCrypt.encrypt(key(st, exchange), s(school, "app_id")));
        o.addProperty("app_secret", AesCrypt.encrypt(key(st, exchange), s(school, "app_secret")));
        return o;
    }

    /** The decrypted access config (AccessConfig): its domains point back at this stand-in. */
    static JsonObject accessConfig(Store st, JsonObject school) {
        JsonObject c = new JsonObject();
        // The base address of this server is used as the main domain and for both yunduo domains,
        // so the app's later requests come back here.
        c.addProperty("domain", st.base);
        c.addProperty("config_version", s(school, "config_version"));
        JsonObject im = new JsonObject();
        im.addProperty("ip", "www.school-app.example");
        im.addProperty("server_name", "school-app.example");
        im.addProperty("port", 5422);
        c.add("im", im);
        JsonArray ims = new JsonArray();
        ims.add(im);
        // The single IM entry is sent twice: as the im object and as the only element of the im0
        // array.
        c.add("im0", ims);
        JsonObject suffix = new JsonObject();
        for (String k : new String[]{"large", "middle", "small", "2g", "wifi", "wifi-middle"}) {
            suffix.addProperty(k, "");
        }
        c.add("photo_suffix", suffix);
        JsonObject yunduo = new JsonObject();
        yunduo.addProperty("appid", s(school, "app_id"));
        yunduo.addProperty("secretkey", "");
        yunduo.addProperty("header", "");
        yunduo.addProperty("appdomain", st.base);
        yunduo.addProperty("apidomain", st.base);
        c.add("yunduo", yunduo);
        JsonObject youmeng = new JsonObject();
        youmeng.addProperty("is_open", 0);
        youmeng.addProperty("ios", "");
        youmeng.addProperty("android", "");
        c.add("youmeng", youmeng);
        // Each third-party platform gets an entry with empty app_id and app_key.
        for (String k : new String[]{"tencent", "sina", "weixin", "baidu_push"}) {
            JsonObject api = new JsonObject();
            api.addProperty("app_id", "");
            api.addProperty("app_key", "");
            c.add(k, api);
        }
        return c;
    }

    /**
     * Builds a string of the given number of random decimal digits; leading zeros are kept, so
     * code(4) may be "0071".
     */
    static String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < digits; k++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** "Sends" an SMS code: the stand-in prints it on its console. */
    static void sendSms(Store st, String mobile) {
        String c = code(6);
        // A new code replaces any earlier one for the same number.
        st.smsCodes.put(mobile, c);
        System.out.println("[stand-in SMS] verify code for " + mobile + ": " + c);
    }

    static void checkSms(Store st, String mobile, String code) throws ApiError {
        // The code must equal the last one stored for this number; it stays stored after a
        // successful check, so it can be used again until replaced. An empty code is refused even
        // before the lookup.
        if (code.isEmpty() || !code.equals(st.smsCodes.get(mobile))) {
            throw new ApiError(31003, "Wrong verification code");
        }
    }

    static JsonObject growthEntry(Store st, JsonObject f) {
        JsonObject o = Store.copy(f);
        JsonObject type = st.get("footprint_types", i(f, "type_id"));
        o.addProperty("type_name", type == null ? "" : s(type, "name"));
        // is_attach is true exactly when the entry has at least one attachment.
        o.addProperty("is_attach", arr(f, "attachs").size() > 0);
        o.addProperty("app_id", st.appId(st.get("users", i(f, "student_id"))));
        return o;
    }

    static JsonObject healthCard(Store st, int studentId) {
        JsonObject u = st.get("users", studentId);
        JsonObject card = st.find("healthcards", "student_id", studentId);
        // A student without a card gets an empty one that is stored, so this read also creates a
        // row on first use.
        if (card == null) {
            card = new JsonObject();
            card.addProperty("student_id", studentId);
            st.add("healthcards", card);
        }
        JsonObject o = Store.copy(card);
        o.addProperty("name", s(u, "screen_name"));
        // Birthday is 0 when the user is missing or has no birthdate.
        o.addProperty("birthday", u == null ? 0 : u.get("birthdate") == null ? 0 : u.get("birthdate").getAsLong());
        JsonArray logs = new JsonArray();
        // Log entries are the student's health logs in the order newest() returns them.
        for (JsonObject l : st.newest(st.where("healthlogs", "student_id", studentId))) {
            logs.add(l);
        }
        o.add("health_logs", logs);
        return o;
    }

    static JsonObject phrase(JsonObject p) {
        JsonObject o = Store.copy(p);
        // teacher_id is replaced by its string form in the copy sent to the app.
        o.addProperty("teacher_id", s(p, "teacher_id"));
        return o;
    }

    static JsonObject audit(Store st, JsonObject a) {
        JsonObject o = Store.copy(a);
        JsonObject c = st.classOf(i(a, "class_id"));
        JsonObject u = st.get("users", i(a, "uid"));
        o.addProperty("class_name", s(c, "class_name"));
        o.addProperty("teacher_name", s(u, "screen_name"));
        o.addProperty("avatar", avatarSmall(st, i(a, "uid")));
        return o;
    }

    /** A student's application as the app reads it (UsersShowResponse): the audit's id, the student's name. */
    static JsonObject auditStudent(JsonObject au) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(au, "id"));
        // The name is read from the audit's studnet_name key, the key create_student_audit writes.
        o.addProperty("screen_name", s(au, "studnet_name"));
        return o;
    }

    /**
     * Each handler receives the request q and returns the reply object, or throws ApiError with a
     * code and message; handlers are looked up in r by path.
     */
    static void register(Map<String, Api> r) {
        // ---- oauth
        r.put("oauth/access_config", q -> {
            Store st = q.store;
            // The client_id arrives encrypted with the client_id key; a null from decryption leads
            // to the same Unknown client error as an unknown app_id.
            String id = AesCrypt.decrypt(key(st, "client_id"), q.need("client_id"));
            JsonObject school = id == null ? null : st.find("schools", "app_id", id);
            if (school == null) {
                throw new ApiError(21316, "Unknown client");
            }
            String secret = s(school, "app_secret");
            // The config key is the school's secret with the plain app id inserted after its 14th
            // character: secret "ABCDEFGHIJKLMNOP" and id "10003" give "ABCDEFGHIJKLMN10003OP".
            // The secret must have at least 14 characters or substring throws; secrets made by
            // create_minisun have 21.
            String key = secret.substring(0, 14) + id + secret.substring(14);
            return ok("config", new JsonPrimitive(AesCrypt.encrypt(key, accessConfig(st, school).toString())));
        });
        r.put("oauth/access_token", q -> {
            Store st = q.store;
            // Here client_id and client_secret are the plain app_id and app_secret, not encrypted,
            // and the secret must match exactly.
            JsonObject school = st.find("schools", "app_id", q.need("client_id"));
            if (school == null || !s(school, "app_secret").equals(q.s("client_secret"))) {
                throw new ApiError(21316, "Unknown client");
            }
            int uid = 0;
            // Only the password grant checks a user; any other grant gets a token with uid 0,
            // bound only to the school.
            if ("password".equals(q.s("grant_type"))) {
                JsonObject u = st.find("users", "login_name", q.need("username"));
                if (u == null || !passwordMatches(u, q.s("password"))) {
                    throw new ApiError(31001, "Wrong account or password");
                }
                uid = i(u, "id");
            }
            JsonObject o = new JsonObject();
            o.addProperty("access_token", st.issueToken(uid, i(school, "id")));
            o.addProperty("uid", uid);
            return o;
        });

        // ---- sign-in, registration, passwords
        r.put("app/user_signin", q -> {
            Store st = q.store;
            // Both login name and password hash arrive encrypted with the signin key; if either
            // cannot be decrypted the reply is the same as for a wrong password.
            String login = AesCrypt.decrypt(key(st, "signin"), q.need("username"));
            String md5 = AesCrypt.decrypt(key(st, "signin"), q.need("password"));
            JsonObject u = login == null ? null : st.find("users", "login_name", login);
            if (u == null || md5 == null || !passwordMatches(u, md5)) {
                throw new ApiError(31001, "Wrong account or password");
            }
            JsonObject school = st.get("schools", i(u, "school"));
            if (u.has("audit_status")) {
                // a registration still under review (31006) or rejected (31007): the app opens the review screen
                JsonObject audit = st.find("student_audits", "uid", i(u, "id"));
                JsonObject info = new JsonObject();
                // The review screen data holds the school's city, the school as listed, the class
                // applied for and the application itself.
                JsonObject city = st.find("cities", "area_number", i(school, "city_location"));
                info.add("company_area", city);
                info.add("school", listedSchool(st, school, "signin"));
                info.add("school_class", schoolClass(st.classOf(i(audit, "class_id"))));
                info.add("student", auditStudent(audit));
                JsonObject extra = new JsonObject();
                extra.add("info", info);
                // audit_status 2 means rejected; any other value still present, such as the 0 set
                // at registration, is reported as under review.
                boolean rejected = i(u, "audit_status") == 2;
                throw new ApiError(rejected ? 31007 : 31006, rejected ? "Your registration was not approved"
                        : "Your registration is being reviewed", extra);
            }
            // This runs only for users past review, before tokenReply issues the new token.
            st.replaceTokens(i(u, "id"));
            return tokenReply(st, u, school, "signin");
        });
        r.put("users/register_teacher", q -> {
            Store st = q.store;
            JsonObject school = st.find("schools", "app_id", q.need("school_id"));
            String login = q.need("login_name");
            if (school == null) {
                throw new ApiError(10000, "Unknown school");
            }
            // The duplicate check runs before the SMS check, so a registered number is refused
            // even with a valid code.
            if (st.find("users", "login_name", login) != null) {
                throw new ApiError(31001, "This phone number is already registered");
            }
            checkSms(st, login, q.s("verify_code"));
            JsonObject u = new JsonObject();
            u.addProperty("login_name", login);
            // The app sends the password already hashed, so it is stored as password_md5 and
            // passwordMatches compares it directly.
            u.addProperty("password_md5", q.need("password"));
            u.addProperty("screen_name", q.need("realname"));
            u.addProperty("type", 1);
            u.addProperty("school", i(school, "id"));
            u.addProperty("telephone", login);
            u.add("classes", new JsonArray());
            st.add("users", u);
            // The id read here exists only after st.add, so the uuid is built after the row is
            // stored, e.g. "u12-" followed by six digits.
            u.addProperty("uuid", "u" + i(u, "id") + "-" + code(6));
            u.addProperty("create_at", Store.now());
            return tokenReply(st, u, school, "register");
        });
        r.put("users/signin_sms_verify_code", q -> {
            JsonObject o = new JsonObject();
            // status 0 means the number is already registered and no code is sent; status 1 means
            // a code was sent.
            if (q.store.find("users", "login_name", q.need("mobile")) != null) {
                o.addProperty("status", 0);
            } else {
                sendSms(q.store, q.s("mobile"));
                o.addProperty("status", 1);
            }
            return o;
        });
        r.put("users/send_sms_verify_code", q -> {
            if (q.store.find("users", "login_name", q.need("mobile")) == null) {
                throw new ApiError(31002, "No account with this phone number");
            }
            sendSms(q.store, q.s("mobile"));
            return ok();
        });
        r.put("users/is_sms_verify_code", q -> {
            checkSms(q.store, q.need("mobile"), q.s("verify_code"));
            return ok();
        });
        r.put("users/create_picture_verify_code", q -> {
            String c = code(4);
            // Picture codes share the SMS code map under a "picture:" prefix keyed by device
            // token, and the app receives the code in the reply.
            q.store.smsCodes.put("picture:" + q.s("device_token"), c);
            return ok("verify_code", new JsonPrimitive(c));
        });
        r.put("users/is_login_name", q -> {
            // Unlike checkSms, the picture code is compared ignoring case.
            if (!q.s("verify_code").equalsIgnoreCase(q.store.smsCodes.get("picture:" + q.s("device_token")))) {
                throw new ApiError(31003, "Wrong verification code");
            }
            if (q.store.find("users", "login_name", q.need("mobile")) == null) {
                throw new ApiError(31002, "No account with this phone number");
            }
            return ok();
        });
        r.put("users/reset_password", q -> {
            JsonObject u = q.store.find("users", "login_name", q.need("mobile"));
            // The SMS code is checked first, so a wrong code fails before an unknown number or a
            // mismatch, both of which give the same error.
            checkSms(q.store, q.s("mobile"), q.s("verify_code"));
            if (u == null || !q.need("new_password").equals(q.s("verify_new_password"))) {
                throw new ApiError(10000, "The passwords differ");
            }
            // Dropping the stored hash and keeping the plain password means later checks hash the
            // login name with it.
            u.remove("password_md5");
            u.addProperty("password", q.s("new_password"));
            return ok();
        });
        r.put("users/update_password", q -> {
            JsonObject u = q.user();
            String old = q.need("old_password");
            // The old password is accepted either as already hashed or as plain text, which is
            // hashed with the login name before comparing.
            if (!passwordMatches(u, old) && !passwordMatches(u, MD5Util.toMd5(s(u, "login_name") + old))) {
                throw new ApiError(31001, "Wrong password");
            }
            if (!q.need("new_password").equals(q.s("verify_new_password"))) {
                throw new ApiError(10000, "The passwords differ");
            }
            u.remove("password_md5");
            u.addProperty("password", q.s("new_password"));
            return ok();
        });
        r.put("users/user_loginout", q -> {
            // Signing out forgets only the token of this request.
            q.store.tokens.remove(q.token);
            return ok();
        });
        r.put("users/create_user_platform", q -> {
            JsonObject p = new JsonObject();
            p.addProperty("uid", q.uid());
            p.addProperty("platform_uid", q.s("platform_uid"));
            p.addProperty("platform_type", q.s("platform_type"));
            return ok("user_platform", q.store.add("user_platforms", p));
        });

        // ---- profile
        r.put("users/show_me", q -> q.sync(contact(q.store, q.user())));
        r.put("users/show", q -> {
            q.user();
            JsonObject u = q.store.get("users", q.needInt("user_id"));
            if (u == null) {
                throw new ApiError(31002, "No such user");
            }
            return contact(q.store, u);
        });
        r.put("users/show_user", q -> {
            q.user();
            JsonObject u = q.store.find("users", "uuid", q.need("uuid"));
            if (u == null) {
                throw new ApiError(31002, "No such user");
            }
            return contact(q.store, u);
        });
        r.put("users/update_user", q -> {
            Store st = q.store;
            JsonObject u = q.user();
            for (String k : new String[]{"sign", "email", "telephone", "mother_telephone", "father_telephone", "address"}) {
                // A key sent with an empty value still overwrites the field, since only its
                // presence is tested.
                if (q.p.containsKey(k)) {
                    u.addProperty(k, q.s(k));
                }
            }
            if (q.has("birthdate")) {
                u.addProperty("birthdate", q.l("birthdate"));
            }
            if (q.has("location")) {
                // The location code is kept as location_id; the shown name comes from the city
                // table, or is the code itself when no city has that area number.
                JsonObject city = st.find("cities", "area_number", q.s("location"));
                u.addProperty("location_id", q.s("location"));
                u.addProperty("location", city == null ? q.s("location") : s(city, "area_name"));
            }
            if (q.files.containsKey("pic")) {
                // One upload is stored once and all three avatar sizes point at the same file URL.
                String key = "avatar/" + i(u, "id") + "-" + Store.now() + ".jpg";
                st.putFile(key, q.files.get("pic"), null);
                JsonObject avatar = new JsonObject();
                for (String size : new String[]{"small", "middle", "large"}) {
                    avatar.addProperty(size, st.fileUrl(key));
                }
                u.add("avatar", avatar);
            }
            return ok("user", contact(st, u));
        });
        r.put("users/update_background", q -> {
            JsonObject u = q.store.userOf(q.token);
            JsonObject o = new JsonObject();
            // This endpoint answers with its own code/message envelope, 4001 for failure and 4000
            // for success, instead of throwing ApiError, and looks up the user from the token
            // itself.
            if (u == null || !q.files.containsKey("pic")) {
                o.addProperty("code", 4001);
                o.addProperty("message", u == null ? "Please sign in first" : "No picture");
                return o;
            }
            String key = "background/" + i(u, "id") + "-" + Store.now() + ".jpg";
            q.store.putFile(key, q.files.get("pic"), null);
            u.addProperty("background", q.store.fileUrl(key));
            o.addProperty("code", 4000);
            o.addProperty("message", "OK");
            JsonObject data = new JsonObject();
            data.addProperty("background", s(u, "background"));
            o.add("data", data);
            return o;
        });

        // ---- classes and contacts
        r.put("users/classes", q -> ok("classes", classesOf(q.store, q.user())));
        r.put("users/change_user_info", q -> {
            q.user();
            int classId = q.needInt("class_id");
            // Type 0 lists teachers and students together; the class id passed in is set as
            // class_id on each contact.
            return q.sync(ok("userinfos", contacts(q.store, members(q.store, classId, 0), classId)));
        });
        r.put("users/students", q -> {
            q.user();
            int classId = q.needInt("class_id");
            return q.sync(ok("students", contacts(q.store, members(q.store, classId, 2), classId)));
        });
        r.put("users/teachers", q -> {
            q.user();
            int classId = q.needInt("class_id");
            return q.sync(ok("teachers", contacts(q.store, members(q.store, classId, 1), classId)));
        });

        // ---- class audits (teachers asking to join a class, students waiting for approval)
        r.put("users/show_school_class_audit", q -> {
            Store st = q.store;
            JsonObject u = q.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : st.where("classes", "school", i(u, "school"))) {
                JsonObject row = new JsonObject();
                row.addProperty("class_id", i(c, "id"));
                row.addProperty("class_name", s(c, "class_name"));
                // Status 10 marks a class with no application; otherwise the status of the last
                // matching application in the list wins, and membership in the class overrides
                // both with 1.
                int status = 10;
                for (JsonObject au : st.where("teacher_audits", "uid", i(u, "id"))) {
                    status = i(au, "class_id") == i(c, "id") ? i(au, "status") : status;
                }
                row.addProperty("status", Store.contains(arr(u, "classes"), i(c, "id")) ? 1 : status);
                row.addProperty("is_check", false);
                a.add(row);
            }
            return ok("schoolClassAudits", a);
        });
        r.put("users/create_school_teacher_audit", q -> {
            JsonObject a = new JsonObject();
            a.addProperty("uid", q.uid());
            a.addProperty("class_id", q.needInt("class_id"));
            a.addProperty("reason", q.s("reason"));
            a.addProperty("status", 0);
            a.addProperty("dateline", Store.now());
            q.store.add("teacher_audits", a);
            return ok();
        });
        r.put("users/show_school_student_audit_check", q -> {
            q.user();
            JsonArray a = new JsonArray();
            // Applications are returned as stored, without the names audit() adds for teacher
            // applications.
            for (JsonObject au : q.store.newest(q.store.where("student_audits", "class_id", q.needInt("class_id")))) {
                a.add(au);
            }
            return ok("schoolStudentAudits", a);
        });
        r.put("users/show_school_teacher_audit_check", q -> {
            q.user();
            JsonArray a = new JsonArray();
            for (JsonObject au : q.store.newest(q.store.where("teacher_audits", "class_id", q.needInt("class_id")))) {
                a.add(audit(q.store, au));
            }
            return ok("schoolTeacherAudits", a);
        });
        r.put("users/update_school_student_audit", q -> {
            q.user();
            JsonObject au = q.store.get("student_audits", q.needInt("id"));
            if (au == null) {
                throw new ApiError(10000, "No such application");
            }
            au.addProperty("status", q.i("status"));
            JsonObject student = q.store.get("users", i(au, "uid"));
            if (student != null) {
                // On approval (status 1) the field is removed right after, so an approved student
                // has no audit_status and counts as a member; any other status leaves 2, which
                // sign-in reports as rejected.
                student.addProperty("audit_status", q.i("status") == 1 ? 1 : 2);
                if (q.i("status") == 1) {
                    student.remove("audit_status");
                    // The class is added only if absent, so approving twice does not duplicate it.
                    if (!Store.contains(arr(student, "classes"), i(au, "class_id"))) {
                        arr(student, "classes").add(new JsonPrimitive(i(au, "class_id")));
                    }
                }
            }
            return ok();
        });
        r.put("users/update_school_teacher_audit", q -> {
            q.user();
            JsonObject au = q.store.get("teacher_audits", q.needInt("id"));
            if (au == null) {
                throw new ApiError(10000, "No such application");
            }
            au.addProperty("status", q.i("status"));
            // A reason is written only when the application is not approved.
            if (q.i("status") != 1) {
                au.addProperty("reason", q.s("reason"));
            }
            JsonObject teacher = q.store.get("users", i(au, "uid"));
            if (q.i("status") == 1 && teacher != null && !Store.contains(arr(teacher, "classes"), i(au, "class_id"))) {
                arr(teacher, "classes").add(new JsonPrimitive(i(au, "class_id")));
            }
            return ok();
        });
        r.put("users/show_school_teacher_audit_log", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject au : q.store.newest(q.store.where("teacher_audits", "uid", q.uid()))) {
                a.add(audit(q.store, au));
            }
            return ok("schoolTeacherAudits", a);
        });
        r.put("users/create_appeal", q -> {
            JsonObject au = q.store.get("teacher_audits", q.needInt("audit_id"));
            // Only the teacher who filed the application may appeal, which puts it back to status
            // 0 with the new reason.
            if (au == null || i(au, "uid") != q.uid()) {
                throw new ApiError(10000, "No such application");
            }
            au.addProperty("status", 0);
            au.addProperty("reason", q.need("detail"));
            au.addProperty("telephone", q.s("telephone"));
            return ok();
        });
        r.put("users/change_student_audit", q -> {
            // The application id comes from audit_id, or from student_id when audit_id is absent.
            JsonObject au = q.store.get("student_audits", q.has("audit_id") ? q.i("audit_id") : q.i("student_id"));
            if (au == null) {
                throw new ApiError(10000, "No such application");
            }
            au.addProperty("status", 0);
            if (q.has("class_id")) {
                au.addProperty("class_id", q.i("class_id"));
            }
            JsonObject u = q.store.get("users", i(au, "uid"));
            if (u != null) {
                // Resetting the user to 0 makes sign-in report the registration as under review
                // again.
                u.addProperty("audit_status", 0);
            }
            return ok();
        });
        r.put("users/create_student_audit", q -> {
            Store st = q.store;
            JsonObject school = st.find("schools", "app_id", q.need("school_id"));
            String mobile = q.need("mobile");
            if (school == null || st.classOf(q.needInt("class_id")) == null) {
                throw new ApiError(10000, "Choose a school and a class");
            }
            if (st.find("users", "login_name", mobile) != null) {
                throw new ApiError(31001, "This phone number is already registered");
            }
            JsonObject u = new JsonObject();
            u.addProperty("login_name", mobile);
            // Students register with a plain password, which passwordMatches hashes with the login
            // name.
            u.addProperty("password", q.need("password"));
            u.addProperty("type", 2);
            u.addProperty("school", i(school, "id"));
            u.add("classes", new JsonArray());
            u.addProperty("screen_name", q.need("student_name"));
            u.addProperty("telephone", mobile);
            // With audit_status 0 the new student cannot sign in and is not a class member until a
            // teacher approves the application.
            u.addProperty("audit_status", 0);
            u.addProperty("create_at", Store.now());
            st.add("users", u);
            u.addProperty("uuid", "u" + i(u, "id") + "-" + code(6));
            JsonObject au = new JsonObject();
            au.addProperty("uid", i(u, "id"));
            au.addProperty("class_id", q.i("class_id"));
            au.addProperty("status", 0);
            au.addProperty("studnet_name", q.s("student_name"));
            au.addProperty("avatar", "");
            st.add("student_audits", au);
            return ok("student", auditStudent(au));
        });
        r.put("users/show_audit_student_info", q -> {
            JsonObject u = q.store.find("users", "login_name", q.need("mobile"));
            JsonObject au = u == null ? null : q.store.find("student_audits", "uid", i(u, "id"));
            if (au == null) {
                throw new ApiError(31002, "No application for this phone number");
            }
            return ok("student", auditStudent(au));
        });
        r.put("users/create_school_class", q -> {
            Store st = q.store;
            JsonObject u = q.user();
            JsonObject c = new JsonObject();
            c.addProperty("class_name", q.need("class_name"));
            c.addProperty("grade_id", q.i("grade_id"));
            c.addProperty("school", i(u, "school"));
            // Classes made here are always marked as groups, and the creator is recorded as head
            // teacher and joins the class at once.
            c.addProperty("is_group", 1);
            c.addProperty("start_date", q.l("start_date"));
            c.addProperty("head_teacher", i(u, "id"));
            st.add("classes", c);
            arr(u, "classes").add(new JsonPrimitive(i(c, "id")));
            return ok("user_class", schoolClass(c));
        });
        r.put("users/create_minisun", q -> {
            JsonObject school = new JsonObject();
            school.addProperty("school_name", q.need("school_name"));
            school.addProperty("city_location", q.i("city_location"));
            school.addProperty("email", q.s("email"));
            school.addProperty("contact_phone", q.s("contact_phone"));
            school.addProperty("address", q.s("address"));
            school.addProperty("is_auth", 0);
            school.addProperty("config_version", "1");
            q.store.add("schools", school);
            // Ids are derived from the row id after st.add: row 3 gets app_id "10003" and a
            // 21-character secret "secret-3-" plus twelve digits.
            school.addProperty("app_id", String.valueOf(10000 + i(school, "id")));
            school.addProperty("app_secret", "secret-" + i(school, "id") + "-" + code(12));
            // a new school starts with the home categories of the seed's first school
            for (JsonObject c : q.store.where("categories", "school", i(q.store.rows("schools").get(0), "id"))) {
                if (c.has("home")) {
                    JsonObject copy = Store.copy(c);
                    copy.addProperty("school", i(school, "id"));
                    q.store.add("categories", copy);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("app_id", s(school, "app_id"));
            o.addProperty("school_name", s(school, "school_name"));
            return ok("school", o);
        });

        // ---- growth file (student footprints)
        r.put("users/show_student_info", q -> {
            q.user();
            JsonObject u = q.store.get("users", q.needInt("student_id"));
            if (u == null) {
                throw new ApiError(31002, "No such student");
            }
            JsonObject o = new JsonObject();
            o.addProperty("avatar", avatarSmall(q.store, i(u, "id")));
            o.addProperty("real_name", s(u, "screen_name"));
            o.addProperty("gender", s(u, "gender"));
            long birth = u.has("birthdate") ? u.get("birthdate").getAsLong() : 0;
            o.addProperty("birth_date", birth);
            // The difference is divided by 31,536,000, the seconds in a 365-day year, and
            // truncated: a difference of 100,000,000 gives 3. Without a birthdate age is 0.
            o.addProperty("age", birth > 0 ? (int) ((Store.now() - birth) / (365L * 24 * 3600)) : 0);
            o.addProperty("school_name", s(q.store.get("schools", i(u, "school")), "school_name"));
            return ok("student_info", o);
        });
        Api timeline = q -> {
            int me = q.uid();
            // One handler serves both timelines; me_timeline keeps only entries written by the
            // caller, public_timeline keeps all entries for the student.
            boolean mine = q.path.endsWith("me_timeline");
            JsonArray a = new JsonArray();
            List<JsonObject> entries = q.store.newest(q.store.where("student_footprints", "student_id", q.needInt("student_id")));
            entries.removeIf(f -> mine && i(f, "uid") != me);
            // Paging is applied after the filter, so pages count only the kept entries.
            for (JsonObject f : q.page(entries)) {
                a.add(growthEntry(q.store, f));
            }
            return ok("schoolStudentFootprints", a);
        };
        r.put("users/public_timeline", timeline);
        r.put("users/me_timeline", timeline);
        r.put("users/show_student_footprint_type", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : q.store.rows("footprint_types")) {
                a.add(t);
            }
            return ok("types", a);
        });
        r.put("users/create_student_footprint", q -> {
            JsonObject f = new JsonObject();
            f.addProperty("student_id", q.needInt("student_id"));
            f.addProperty("uid", q.uid());
            f.addProperty("type_id", q.i("type_id"));
            f.addProperty("title", q.s("title"));
            f.addProperty("detail", q.s("detail"));
            f.addProperty("come_from", "android");
            f.addProperty("dateline", Store.now());
            f.add("attachs", new JsonArray());
            q.store.add("student_footprints", f);
            return ok("schoolStudentFootprint", growthEntry(q.store, f));
        });
        r.put("users/update_student_footprint", q -> {
            q.user();
            JsonObject f = q.store.get("student_footprints", q.needInt("id"));
            if (f == null) {
                throw new ApiError(10000, "No such entry");
            }
            for (String k : new String[]{"title", "detail"}) {
                if (q.p.containsKey(k)) {
                    f.addProperty(k, q.s(k));
                }
            }
            // type_id changes only when a positive value is sent.
            if (q.has("type_id") && q.i("type_id") > 0) {
                f.addProperty("type_id", q.i("type_id"));
            }
            // Each id in photo_ids is removed from the entry's attachments.
            for (int gone : Store.ids(q.s("photo_ids"))) {
                arr(f, "attachs").remove(Store.find(arr(f, "attachs"), gone));
            }
            return ok("schoolStudentFootprint", growthEntry(q.store, f));
        });
        r.put("users/destroy_student_footprint", q -> {
            q.user();
            // A false result from remove, including for an id that get cannot find, is reported as
            // no such entry.
            if (!q.store.remove("student_footprints", q.store.get("student_footprints", q.needInt("id")))) {
                throw new ApiError(10000, "No such entry");
            }
            return ok();
        });

        // ---- health card
        r.put("users/show_student_healthrecord", q -> {
            // A positive user_id selects the student; otherwise the caller's own card is shown.
            int student = q.i("user_id") > 0 ? q.i("user_id") : q.uid();
            q.user();
            return ok("schoolStudentHealthcard", healthCard(q.store, student));
        });
        r.put("users/update_student_healthcard", q -> {
            int student = q.has("student_id") ? q.i("student_id") : q.uid();
            q.user();
            // This first call makes sure the card row exists, so the find below does not return
            // null.
            healthCard(q.store, student);
            JsonObject card = q.store.find("healthcards", "student_id", student);
            for (String k : new String[]{"blood_type", "medical_condition", "allergy", "drug_condition", "telephone"}) {
                if (q.p.containsKey(k)) {
                    card.addProperty(k, q.s(k));
                }
            }
            // Height and weight change only for positive values; height is stored as the sent
            // string, weight as an integer.
            if (q.i("height_num") > 0) {
                card.addProperty("height", q.s("height_num"));
            }
            if (q.i("weight_num") > 0) {
                card.addProperty("weight", q.i("weight_num"));
            }
            return ok("schoolStudentHealthcard", healthCard(q.store, student));
        });
        r.put("users/insert_student_healthlog", q -> {
            JsonObject l = new JsonObject();
            // The log is always recorded for the caller, not for a student named in the request.
            l.addProperty("student_id", q.uid());
            l.addProperty("detail", q.need("detail"));
            l.addProperty("dateline", Store.now());
            return ok("studenthealthlog", q.store.add("healthlogs", l));
        });

        // ---- teacher phrases
        r.put("users/show_teacher_phrases", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : q.store.newest(q.store.where("phrases", "teacher_id", q.uid()))) {
                a.add(phrase(p));
            }
            return q.sync(ok("phrases", a));
        });
        r.put("users/create_teacher_phrase", q -> {
            JsonObject u = q.user();
            JsonObject p = new JsonObject();
            p.addProperty("teacher_id", i(u, "id"));
            p.addProperty("app_id", q.store.appId(u));
            p.addProperty("phrase", q.need("phrase"));
            p.addProperty("dateline", Store.now());
            return ok("phrase", phrase(q.store.add("phrases", p)));
        });
        r.put("users/destroy_phrase", q -> {
            JsonObject p = q.store.get("phrases", q.needInt("phrase_id"));
            // Only the teacher who owns the phrase may delete it; anyone else gets the same error
            // as for a missing phrase.
            if (p == null || i(p, "teacher_id") != q.uid()) {
                throw new ApiError(10000, "No such phrase");
            }
            q.store.remove("phrases", p);
            return ok();
        });
    }
}
