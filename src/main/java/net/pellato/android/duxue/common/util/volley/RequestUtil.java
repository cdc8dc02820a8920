/*
 * Builds the form-parameter maps that the app's Volley requests send, plus two helpers that put a
 * configured host in front of a relative path. Each builder makes a new TreeMap, so keys come out
 * in ascending String order whatever order the put calls use, and a caller can change the returned
 * map without affecting any other map. Values come from the arguments and from the AppConfig and
 * Common singletons, read at the moment of the call: most maps carry Common's current access
 * token, and some also read its channel name or current class id. Some builders leave a key out
 * when its argument is zero, negative or empty, and many store update_time with a null value,
 * which TreeMap accepts. Many builders return maps with identical content under different names.
 */
package net.pellato.android.duxue.common.util.volley;

import android.text.TextUtils;

import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;

import java.util.Map;
import java.util.TreeMap;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.config.AppConfig;

/**
 * Holds only static methods and no fields, so nothing is cached between calls; two calls made on
 * either side of a token change return maps with different access_token values.
 */
public class RequestUtil {

    /**
     * Joins the domain from AppConfig's getDomain2 and the given path by plain concatenation, with
     * no separator added or removed; a null url is appended as the text "null".
     */
    public static String withBaseUrl(String url) {
        return AppConfig.getInstance().getDomain2() + url;
    }

    /**
     * Picks the Yunduo API domain when io is true and the Yunduo app domain when it is false, then
     * appends url as it stands. For example, io false with url "/a" gives the app domain followed
     * directly by "/a".
     */
    public static String withYunduoDomain(String url, boolean io) {
        if (io) {
            return AppConfig.getInstance().getAccessConfig().getYunduo().getApiDomain() + url;
        }

        return AppConfig.getInstance().getAccessConfig().getYunduo().getAppDomain() + url;
    }


    // The client id is sent AES-encrypted.
    public static Map<String, String> clientParams() {
        // Returns two entries, client_id and device_token, in that order; device_token is Common's
        // channel name, the same value the login, register and device builders send under that
        // key.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("client_id", AesCrypt.encrypt("AES_KEY_PLACEHOLDER", AppConfig.getInstance().getClientId()));
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }

    /**
     * Same two keys as clientParams, but the caller's clientId is encrypted with the same key
     * string instead of the id held by AppConfig.
     */
    public static Map<String, String> clientIdParams(String clientId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("client_id", AesCrypt.encrypt("AES_KEY_PLACEHOLDER", clientId));
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }


    /**
     * school_level is AppConfig's app type as decimal text, so app type 2 gives "2"; because
     * "access_token" sorts before "school_level", the token entry comes first when the map is
     * iterated.
     */
    public static Map<String, String> schoolLevelParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("school_level", String.valueOf(AppConfig.getInstance().getAppType()));
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * schoolId is stored as given, so a null argument becomes a null value under school_id rather
     * than a missing key. schoolIdOnlyParams builds the same two entries.
     */
    public static Map<String, String> schoolIdParams(String schoolId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("school_id", schoolId);
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Paging within an area: the three ints go through String.valueOf, so areaNum 310, page 1 and
     * count 20 become "310", "1" and "20". The key here is area_number, while areaNumParams uses
     * area_num.
     */
    public static Map<String, String> areaPageParams(int areaNum, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("school_level", String.valueOf(AppConfig.getInstance().getAppType()));
        params.put("area_number", String.valueOf(areaNum));
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * Same entries as areaPageParams plus school_name, which is stored unchanged even when it is
     * null or empty.
     */
    public static Map<String, String> areaSchoolSearchParams(int areaNum, String name, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("school_level", String.valueOf(AppConfig.getInstance().getAppType()));
        params.put("area_number", String.valueOf(areaNum));
        params.put("school_name", name);
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * grant_type starts as "device" and becomes "password" only when NormalUtil reports a
     * logged-in user; only in that case are username and a hashed password added. Both are read
     * from NormalUtil's preferences and fall back to "" when the entry is missing, so a logged-in
     * state with nothing stored still sends an empty username. Here client_id is the plain
     * AppConfig value and goes out with the client secret, unlike clientParams, which encrypts it.
     */
    public static Map<String, String> loginParams() {
        Map<String, String> params = new TreeMap<String, String>();

        String grantType = "device";
        if (NormalUtil.isLoggedIn()) {
            grantType = "password";
            String username = NormalUtil.getPreferences().getString("username", "");
            String password = NormalUtil.getPreferences().getString("password", "");
            // The hash input is the username followed directly by the password, so username "amy"
            // with password "pw" hashes the string "amypw"; the stored plain password is never put
            // into the map.
            password = MD5Util.toMd5(username + password);
            params.put("username", username);
            params.put("password", password);
        }

        // These five entries are added in both branches, so a device grant carries exactly
        // client_id, client_secret, grant_type, come_from and device_token.
        params.put("client_id", AppConfig.getInstance().getClientId());
        params.put("client_secret", AppConfig.getInstance().getClientSecret());
        params.put("grant_type", grantType);
        params.put("come_from", "android");
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }

    /**
     * Takes credentials from the caller instead of preferences and always uses grant_type
     * "password", matching loginParams' logged-in branch key for key. The password argument is
     * replaced by MD5Util.toMd5 of username + password before it is stored, so the caller passes
     * plain text.
     */
    public static Map<String, String> passwordLoginParams(String username, String password) {
        Map<String, String> params = new TreeMap<String, String>();
        password = MD5Util.toMd5(username + password);
        params.put("username", username);
        params.put("password", password);
        params.put("client_id", AppConfig.getInstance().getClientId());
        params.put("client_secret", AppConfig.getInstance().getClientSecret());
        params.put("grant_type", "password");
        params.put("come_from", "android");
        params.put("device_token", Common.getInstance().getChannelName());
        return params;
    }

    /**
     * user_id is added only for a positive userId, so 0 or a negative id gives a map with
     * access_token alone, while userIdParams always sends user_id from a String.
     */
    public static Map<String, String> userParams(int userId) {
        Map<String, String> params = new TreeMap<String, String>();
        if (userId > 0) {
            params.put("user_id", String.valueOf(userId));
        }
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * id is sent without a range check, so 0 or a negative id still appears under student_id.
     * studentOnlyParams builds the same two entries.
     */
    public static Map<String, String> studentParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", String.valueOf(id));
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Same entries as studentPageCountParams; the put order differs, but the TreeMap gives both
     * maps the same iteration order.
     */
    public static Map<String, String> studentPageParams(int id, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * The first argument is sent as type_id and studentId as student_id; title and detail are
     * strings stored unchanged, including null.
     */
    public static Map<String, String> studentNoteParams(int id, int studentId, String title, String detail) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", String.valueOf(studentId));
        params.put("type_id", String.valueOf(id));
        params.put("title", title);
        params.put("detail", detail);
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Here title and detail are ints sent as decimal text, so title 3 becomes "3", unlike
     * studentNoteParams where they are strings.
     */
    public static Map<String, String> studentRecordParams(int studentId, int title, int detail) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("student_id", String.valueOf(studentId));
        params.put("title", String.valueOf(title));
        params.put("detail", String.valueOf(detail));
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Sends the argument under the generic key id; idOnlyParams builds the same two entries.
     */
    public static Map<String, String> idParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * height_num and weight_num are added only for values above zero, so passing 0 leaves a
     * measurement out, while blood_type, medical_condition, allergy, drug_condition and telephone
     * are always present, even when null. physiqueStatus goes under medical_condition and disease
     * under drug_condition.
     */
    public static Map<String, String> studentMedicalParams(int id, String bloodType, int height, String physiqueStatus, String allergy, String disease, String phone, int weight) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("student_id", String.valueOf(id));
        params.put("blood_type", bloodType);
        if (height > 0) {
            params.put("height_num", String.valueOf(height));
        }
        if (weight > 0) {
            params.put("weight_num", String.valueOf(weight));
        }
        params.put("medical_condition", physiqueStatus);
        params.put("allergy", allergy);
        params.put("drug_condition", disease);
        params.put("telephone", phone);
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * detail is stored as given; contentParams uses the same key but turns a null into the text
     * "null".
     */
    public static Map<String, String> detailParams(String detail) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("detail", detail);
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * user_id comes from a String and is always present, in contrast to userParams, which omits it
     * for ids below 1.
     */
    public static Map<String, String> userIdParams(String id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("user_id", id);
        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }


    /**
     * Holds only access_token. accessOnlyParams, accessTokenOnlyParams, tokenOnlyParams,
     * tokenParams, sessionParams and the other single-key builders further down return the same
     * content.
     */
    public static Map<String, String> accessTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * update_time is stored with a null value, so containsKey("update_time") is true while get
     * returns null. classUpdateTimeParams, classUpdateAltParams and classRefreshParams build the
     * same three entries.
     */
    public static Map<String, String> classUpdateParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("update_time", null);

        return params;
    }

    /**
     * classId is a String here and the times are ints; nothing checks that startTime comes before
     * endTime. classTimeSpanParams is the int-classId form.
     */
    public static Map<String, String> classTimeRangeParams(String classId, int startTime, int endTime) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", classId);
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));

        return params;
    }

    /**
     * access_token, first_type_id, type_ids, type_data and class_id are always present; each other
     * key is added only when its String is non-empty or its int is non-zero. For example,
     * startTime 0 with endTime 1700 leaves start_time out and adds end_time "1700".
     */
    public static Map<String, String> leaveApplyParams(String id, String typeId, String ids, String typeData, String disease, String wakeDisease
            , int classId, String reason, int startTime, int endTime, String backTime, int onsetTime, int hospitalTime, int diagnoseTime
            , String diagnoseName, String position, String duty, String workplace) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        // TextUtils.isEmpty treats null and "" alike, so either leaves student_id out.
        if (!TextUtils.isEmpty(id)) {
            params.put("student_id", id);
        }
        params.put("first_type_id", typeId);
        params.put("type_ids", ids);
        params.put("type_data", typeData);
        if (!TextUtils.isEmpty(disease)) {
            params.put("disease_ids", disease);
        }
        // wakeDisease goes under the key disease, while the disease argument above goes under
        // disease_ids.
        if (!TextUtils.isEmpty(wakeDisease)) {
            params.put("disease", wakeDisease);
        }
        params.put("class_id", String.valueOf(classId));
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        // The time checks use != 0, so a negative time is still sent as its decimal text.
        if (startTime != 0) {
            params.put("start_time", String.valueOf(startTime));
        }
        if (endTime != 0) {
            params.put("end_time", String.valueOf(endTime));
        }
        // backTime is already a String, so String.valueOf returns the same text; it is sent under
        // the key flag.
        if (!TextUtils.isEmpty(backTime)) {
            params.put("flag", String.valueOf(backTime));
        }
        // onsetTime is sent as morbidity_date, hospitalTime as see_date and diagnoseTime as
        // confirmed_date, each only when non-zero.
        if (onsetTime != 0) {
            params.put("morbidity_date", String.valueOf(onsetTime));
        }
        if (hospitalTime != 0) {
            params.put("see_date", String.valueOf(hospitalTime));
        }
        if (diagnoseTime != 0) {
            params.put("confirmed_date", String.valueOf(diagnoseTime));
        }
        // diagnoseName goes under confirmed_hospital, position under place, duty under temperature
        // and workplace under address, each only when non-empty.
        if (!TextUtils.isEmpty(diagnoseName)) {
            params.put("confirmed_hospital", diagnoseName);
        }
        if (!TextUtils.isEmpty(position)) {
            params.put("place", position);
        }
        if (!TextUtils.isEmpty(duty)) {
            params.put("temperature", duty);
        }
        if (!TextUtils.isEmpty(workplace)) {
            params.put("address", workplace);
        }

        return params;
    }

    /**
     * Both ints go out as decimal text; status is not checked against any set of values.
     */
    public static Map<String, String> leaveStatusParams(int id, int status) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("leave_id", String.valueOf(id));
        params.put("status", String.valueOf(status));

        return params;
    }


    /**
     * Single access_token entry, the same content as accessTokenParams.
     */
    public static Map<String, String> accessOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Same keys as classTimeRangeParams, but classId arrives as an int and is converted with
     * String.valueOf.
     */
    public static Map<String, String> classTimeSpanParams(int classId, int startTime, int endTime) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));

        return params;
    }


    /**
     * All three password fields go out exactly as given, without the MD5Util step the login
     * builders apply, and nothing checks that newOne equals confirmNewOne.
     */
    public static Map<String, String> changePasswordParams(String oldOne, String newOne, String confirmNewOne) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("old_password", oldOne);
        params.put("new_password", newOne);
        params.put("verify_new_password", confirmNewOne);

        return params;
    }

    /**
     * Like changePasswordParams but keyed by mobile and verify_code instead of the old password;
     * the new password is likewise sent unhashed.
     */
    public static Map<String, String> resetPasswordParams(String phone, String veryCode, String newOne, String confirmNewOne) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mobile", phone);
        params.put("verify_code", veryCode);
        params.put("new_password", newOne);
        params.put("verify_new_password", confirmNewOne);

        return params;
    }

    /**
     * Pairs the mobile number with Common's channel name as device_token, as deviceTokenParams
     * does without the number.
     */
    public static Map<String, String> mobileDeviceParams(String phone) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mobile", phone);
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }


    /**
     * Adds school_id to the entries of mobileDeviceParams.
     */
    public static Map<String, String> schoolMobileParams(String schoolId, String mobile) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mobile", mobile);
        params.put("school_id", schoolId);
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }

    /**
     * access_token and device_token only, both read from Common at call time.
     */
    public static Map<String, String> deviceTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("device_token", Common.getInstance().getChannelName());

        return params;
    }

    /**
     * mobileVerifyCodeParams plus device_token; the two differ only in that entry.
     */
    public static Map<String, String> mobileVerifyParams(String phone, String veryCode) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mobile", phone);
        params.put("device_token", Common.getInstance().getChannelName());
        params.put("verify_code", veryCode);

        return params;
    }

    /**
     * Same as mobileVerifyParams without device_token.
     */
    public static Map<String, String> mobileVerifyCodeParams(String phone, String veryCode) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mobile", phone);
        params.put("verify_code", veryCode);

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> accessTokenOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }


    /**
     * curriculum_id is added only for a positive id, so 0 asks with the token alone.
     */
    public static Map<String, String> curriculumParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        if (id > 0) {
            params.put("curriculum_id", String.valueOf(id));
        }

        return params;
    }

    /**
     * class_id is not an argument: it is Common's current class id at call time, converted with
     * String.valueOf.
     */
    public static Map<String, String> classPageParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));

        return params;
    }

    /**
     * homework_id with a null update_time; the key is present with no value.
     */
    public static Map<String, String> homeworkUpdateParams(int homeworkId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_id", String.valueOf(homeworkId));
        params.put("update_time", null);

        return params;
    }

    /**
     * Same entries and values as classPageParams; the different put order has no effect on the
     * TreeMap.
     */
    public static Map<String, String> classPageCountParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));
        params.put("count", String.valueOf(count));

        return params;
    }


    /**
     * curriculum_id is added only for a positive id and title only when homeworkName is not "";
     * homeworkName must be non-null because equals is called on it. detail and finish_time are
     * always added, so time 0 is sent as "0".
     */
    public static Map<String, String> homeworkPublishParams(String classIds, String homeworkName, int curriculumId, String remark, int time) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("classids", classIds);
        if (curriculumId > 0) {
            params.put("curriculum_id", String.valueOf(curriculumId));
        }
        if (!homeworkName.equals("")) {
            params.put("title", homeworkName);
        }
        params.put("detail", remark);
        params.put("finish_time", String.valueOf(time));

        return params;
    }

    /**
     * mark is stored as given; orderNum and size go out as decimal text.
     */
    public static Map<String, String> homeworkMarkParams(int homeworkId, String mark, int orderNum, int size) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_id", String.valueOf(homeworkId));
        params.put("mark", mark);
        params.put("order_num", String.valueOf(orderNum));
        params.put("size", String.valueOf(size));

        return params;
    }

    /**
     * isRemoveAll is passed through as a number, and class_id is Common's current class id rather
     * than an argument.
     */
    public static Map<String, String> homeworkRemoveParams(int homeworkId, int isRemoveAll) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_id", String.valueOf(homeworkId));
        params.put("is_remove_all", String.valueOf(isRemoveAll));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));

        return params;
    }

    /**
     * classIds is one String sent under classids unchanged, the same key homeworkPublishParams and
     * uploadFileParams use.
     */
    public static Map<String, String> classNoticeParams(String classIds, String title, String detail) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("classids", classIds);
        params.put("title", title);
        params.put("detail", detail);

        return params;
    }

    /**
     * Same shape as homeworkRemoveParams for a message: class_id from Common, is_remove_all passed
     * through.
     */
    public static Map<String, String> messageRemoveParams(int messageId, int isRemoveAll) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_id", String.valueOf(messageId));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));
        params.put("is_remove_all", String.valueOf(isRemoveAll));

        return params;
    }

    /**
     * Page and count with the current class id from Common; the same entries as classPageParams.
     */
    public static Map<String, String> messagePageParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));

        return params;
    }

    /**
     * everyone is sent as class_id and Official as is_pub, both as decimal text.
     */
    public static Map<String, String> publicPageParams(int everyone, int Official, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("class_id", String.valueOf(everyone));
        params.put("is_pub", String.valueOf(Official));

        return params;
    }

    /**
     * length goes under size and fileSize under length; fileName is sent as detail, classId as
     * classids and flag as is_share.
     */
    public static Map<String, String> uploadFileParams(String path, int length, int fileSize, String fileName, String classId, int flag) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("savepath", path);
        params.put("size", String.valueOf(length));
        params.put("length", String.valueOf(fileSize));
        params.put("detail", fileName);
        params.put("classids", classId);
        params.put("is_share", String.valueOf(flag));

        return params;
    }

    /**
     * flip_id with Common's current class id and the is_remove_all flag, following the homework
     * and message removal builders.
     */
    public static Map<String, String> flipRemoveParams(int flipId, int isRemoveAll) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("flip_id", String.valueOf(flipId));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));
        params.put("is_remove_all", String.valueOf(isRemoveAll));

        return params;
    }

    /**
     * type is sent as decimal text next to flip_id.
     */
    public static Map<String, String> flipTypeParams(int flipId, int type) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("flip_id", String.valueOf(flipId));
        params.put("type", String.valueOf(type));

        return params;
    }

    /**
     * class_id is added only when classId is non-zero, so negative ids are still sent;
     * message_type is the String as given.
     */
    public static Map<String, String> relateMessageParams(int relateId, int classId, String type) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        if (classId != 0) {
            params.put("class_id", String.valueOf(classId));
        }
        params.put("message_type", type);

        return params;
    }

    /**
     * ext is sent under the key ext; extensionParams uses the key extension instead.
     */
    public static Map<String, String> extParams(String ext) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("ext", ext);

        return params;
    }

    /**
     * The room uuid is a String here; roomUuidIntParams sends the same key from an int.
     */
    public static Map<String, String> roomUuidParams(String uuid) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_uuid", uuid);

        return params;
    }

    /**
     * easemobId is stored unchanged under easemob_id.
     */
    public static Map<String, String> easemobIdParams(String easemobId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("easemob_id", easemobId);

        return params;
    }

    /**
     * Same three entries as classUpdateParams: the token, class_id and a null update_time.
     */
    public static Map<String, String> classUpdateTimeParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("update_time", null);

        return params;
    }

    /**
     * Adds is_group to the class update entries, with update_time again null.
     */
    public static Map<String, String> classGroupUpdateParams(int classId, int isGroup) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("is_group", String.valueOf(isGroup));
        params.put("update_time", null);

        return params;
    }

    /**
     * Same as classGroupUpdateParams without update_time; classGroupFlagParams builds the same
     * entries.
     */
    public static Map<String, String> classGroupParams(int classId, int isGroup) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("is_group", String.valueOf(isGroup));

        return params;
    }


    /**
     * The first argument is sent as class_id, the second as page and the third as count; filter_me
     * is always "1".
     */
    public static Map<String, String> classPageFilterParams(int page, int count1, int count2) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(page));
        params.put("page", String.valueOf(count1));
        params.put("filter_me", String.valueOf(1));
        params.put("count", String.valueOf(count2));

        return params;
    }

    /**
     * Combines the given id with Common's current class id and a null update_time.
     */
    public static Map<String, String> idClassUpdateParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("id", String.valueOf(id));
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));
        params.put("update_time", null);

        return params;
    }

    /**
     * Page and count with the token; pagingParams and rawPagingParams build the same entries.
     */
    public static Map<String, String> pageParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * String.valueOf on a String resolves to the Object overload, so a null content becomes the
     * four-character text "null" instead of a null value.
     */
    public static Map<String, String> contentParams(String content) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("detail", String.valueOf(content));

        return params;
    }

    /**
     * categoryId, page and count go out as decimal text alongside the token.
     */
    public static Map<String, String> categoryPageParams(int categoryId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("category_id", String.valueOf(categoryId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> tokenOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }


    /**
     * Same entries as classGroupParams.
     */
    public static Map<String, String> classGroupFlagParams(int classId, int isGroup) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("is_group", String.valueOf(isGroup));

        return params;
    }

    /**
     * room_id is the int id as decimal text.
     */
    public static Map<String, String> roomIdParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(id));

        return params;
    }

    /**
     * uid is sent under user_id next to room_id.
     */
    public static Map<String, String> roomUserParams(int roomId, int uid) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(roomId));
        params.put("user_id", String.valueOf(uid));

        return params;
    }

    /**
     * uids is one String stored unchanged, and flag goes under is_group.
     */
    public static Map<String, String> roomUidsParams(int roomId, String uids, int flag) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(roomId));
        params.put("uids", uids);
        params.put("is_group", String.valueOf(flag));

        return params;
    }

    /**
     * room_name and room_intro are added only when non-empty, so a call with both empty sends just
     * the token and room_id.
     */
    public static Map<String, String> roomInfoParams(int id, String name, String description) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(id));
        if (!TextUtils.isEmpty(name)) {
            params.put("room_name", name);
        }
        if (!TextUtils.isEmpty(description)) {
            params.put("room_intro", description);
        }

        return params;
    }

    /**
     * Token plus a null update_time; updateTimeOnlyParams, updateOnlyParams,
     * updateTimeSimpleParams and updateTimeBareParams build the same entries.
     */
    public static Map<String, String> updateTimeParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);

        return params;
    }

    /**
     * room_id with a null update_time; roomUpdateTimeParams and roomUpdateSimpleParams build the
     * same entries.
     */
    public static Map<String, String> roomUpdateParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(id));
        params.put("update_time", null);

        return params;
    }

    /**
     * Identical content to roomUpdateParams.
     */
    public static Map<String, String> roomUpdateTimeParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(id));
        params.put("update_time", null);

        return params;
    }

    /**
     * Same key as roomUuidParams but built from an int, so uuid 42 becomes "42".
     */
    public static Map<String, String> roomUuidIntParams(int uuid) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_uuid", String.valueOf(uuid));

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> tokenParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Single access_token entry, the same as tokenParams.
     */
    public static Map<String, String> sessionParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * type_id is left out only for exactly -1, so 0 and other negatives are still sent; photo_ids
     * is added only for a non-empty attach.
     */
    public static Map<String, String> messageEditParams(int id, String subject, String text, int categoryId, String attach) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("id", String.valueOf(id));
        params.put("title", subject);
        params.put("detail", text);
        if (categoryId != -1) {
            params.put("type_id", String.valueOf(categoryId));
        }
        if (!TextUtils.isEmpty(attach)) {
            params.put("photo_ids", attach);
        }

        return params;
    }

    /**
     * lastReadTime is a long, so values beyond int range pass through intact, for example
     * 5000000000 becomes "5000000000".
     */
    public static Map<String, String> publicTimeParams(String classId, long lastReadTime) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", classId);
        params.put("public_time", String.valueOf(lastReadTime));

        return params;
    }

    /**
     * classId is a String stored unchanged; classPagedParams is the int form of the same entries.
     */
    public static Map<String, String> classPagingParams(String classId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", classId);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * type is sent as decimal text with no check on its value.
     */
    public static Map<String, String> showClassMessageUserListParams(int messageId, int type) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_id", String.valueOf(messageId));
        params.put("type", String.valueOf(type));
        return params;
    }

    /**
     * isSignUp is sent under the key type, next to activity_id.
     */
    public static Map<String, String> showClassActivityUserListParams(int activityId, int isSignUp) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("activity_id", String.valueOf(activityId));
        params.put("type", String.valueOf(isSignUp));
        return params;
    }

    /**
     * subjectId is a String sent as curriculum_id, while time is a long sent as public_time.
     */
    public static Map<String, String> homeworkPublicParams(String classId, long time, int homeworkId, String subjectId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", classId);
        params.put("homework_id", String.valueOf(homeworkId));
        params.put("public_time", String.valueOf(time));
        params.put("curriculum_id", subjectId);

        return params;
    }

    /**
     * Int classId form of classPagingParams.
     */
    public static Map<String, String> classPagedParams(int classId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * Same entries as pageParams.
     */
    public static Map<String, String> pagingParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * classId is a String passed through String.valueOf, so a null becomes the text "null"; id
     * goes out as user_id.
     */
    public static Map<String, String> userClassPageParams(int id, String classId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("user_id", String.valueOf(id));
        params.put("class_id", String.valueOf(classId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }


    /**
     * Single access_token entry.
     */
    public static Map<String, String> accessTokenSimpleParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * is_sync is added only for isSync >= 0, so -1 leaves it out while 0 is sent. come_from comes
     * from the argument here instead of being fixed to "android".
     */
    public static Map<String, String> classDetailParams(int classId, String text, String fromSource, int isShare, int isSync, int attachNum) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("detail", text);
        params.put("come_from", fromSource);
        params.put("is_share", String.valueOf(isShare));
        if (isSync >= 0) {
            params.put("is_sync", String.valueOf(isSync));
        }
        params.put("attach_num", String.valueOf(attachNum));

        return params;
    }

    /**
     * footprint_id is the int id as decimal text.
     */
    public static Map<String, String> footprintParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("footprint_id", String.valueOf(id));

        return params;
    }

    /**
     * path is sent as pic, address as mark, latitude as width, longitude as height, date as
     * order_num and bigDate as attach_size, the ints as decimal text.
     */
    public static Map<String, String> footprintEditParams(int id, String path, String address, int latitude, int longitude, int date, int bigDate) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("footprint_id", String.valueOf(id));
        params.put("pic", path);
        params.put("mark", address);
        params.put("width", String.valueOf(latitude));
        params.put("height", String.valueOf(longitude));
        params.put("order_num", String.valueOf(date));
        params.put("attach_size", String.valueOf(bigDate));

        return params;
    }


    /**
     * Token plus a null update_time.
     */
    public static Map<String, String> updateTimeOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);

        return params;
    }

    /**
     * The only builder here that takes the token from its argument instead of from Common;
     * update_time is stored as null.
     */
    public static Map<String, String> accessStringUpdateParams(String token) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", token);
        params.put("update_time", null);

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> plainTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> onlyTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Token plus a null update_time.
     */
    public static Map<String, String> updateOnlyParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);

        return params;
    }

    /**
     * code is stored unchanged under area_num.
     */
    public static Map<String, String> areaNumParams(String code) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("area_num", code);

        return params;
    }

    public static Map<String, String> optionalUpdateTimeParams(int time) {
        Map<String, String> params = new TreeMap<String, String>();

        // update_time is first stored as null and then replaced when time is non-zero; the second
        // put reuses the same key, so the map keeps two entries. time 0 leaves null, time 1700
        // gives "1700".
        params.put("update_time", null);
        params.put("access_token", Common.getInstance().getAccessToken());
        if (time != 0) {
            params.put("update_time", String.valueOf(time));
        }

        return params;
    }

    /**
     * Same pattern as optionalUpdateTimeParams with curriculum_id added: date 0 keeps the null
     * update_time, any other date replaces it.
     */
    public static Map<String, String> curriculumUpdateParams(int id, int date) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);
        params.put("curriculum_id", String.valueOf(id));
        if (date != 0) {
            params.put("update_time", String.valueOf(date));
        }

        return params;

    }

    /**
     * Entries identical to relateListParams.
     */
    public static Map<String, String> relatePagingParams(int relateId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * Same entries as relatePagingParams.
     */
    public static Map<String, String> relateListParams(int relateId, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        return params;
    }

    /**
     * type becomes reply_id only when positive; otherwise only the token, relate_id and detail are
     * sent.
     */
    public static Map<String, String> relateReplyParams(int relateId, int type, String content) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        if (type > 0) {
            params.put("reply_id", String.valueOf(type));
        }
        params.put("detail", content);

        return params;
    }

    /**
     * comment_id as decimal text; commentDeleteParams builds the same entries.
     */
    public static Map<String, String> commentIdParams(int commentId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("comment_id", String.valueOf(commentId));

        return params;
    }

    /**
     * Unlike relateReplyParams, reply_id is always present here, so commentId 0 is sent as "0".
     */
    public static Map<String, String> relateReplyDetailParams(int relateId, int commentId, String content) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        params.put("reply_id", String.valueOf(commentId));
        params.put("detail", content);

        return params;
    }

    /**
     * Same entries as commentIdParams.
     */
    public static Map<String, String> commentDeleteParams(int commentId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("comment_id", String.valueOf(commentId));

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> plainAccessParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Token and relate_id; relateIdOnlyParams, relateOnlyParams, relateRefParams and the later
     * relate builders return the same entries.
     */
    public static Map<String, String> relateIdParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));

        return params;
    }


    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relateIdOnlyParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));

        return params;
    }

    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relateOnlyParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));

        return params;
    }

    /**
     * favorite_sid from an int; favoriteSidParams sends the same key from a String.
     */
    public static Map<String, String> favoriteParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("favorite_sid", String.valueOf(id));

        return params;
    }


    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relateRefParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));

        return params;
    }

    /**
     * homework_id as decimal text; homeworkOnlyParams builds the same entries.
     */
    public static Map<String, String> homeworkIdParams(int homeworkId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_id", String.valueOf(homeworkId));

        return params;
    }

    /**
     * Paging fixed at page "1" and count "10", so every call asks for the same first page.
     */
    public static Map<String, String> defaultPagingParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", String.valueOf(1));
        params.put("count", String.valueOf(10));

        return params;
    }


    /**
     * Single access_token entry.
     */
    public static Map<String, String> authParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Concatenating an int with "" yields the same decimal text as String.valueOf, so page 3
     * becomes "3" here too.
     */
    public static Map<String, String> rawPagingParams(int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("page", page + "");
        params.put("count", count + "");

        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> tokenBareParams() {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());

        return params;
    }

    /**
     * Same entries as homeworkIdParams.
     */
    public static Map<String, String> homeworkOnlyParams(int homeworkId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_id", String.valueOf(homeworkId));

        return params;
    }

    /**
     * sentence is stored unchanged under phrase.
     */
    public static Map<String, String> phraseParams(String sentence) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("phrase", sentence);

        return params;
    }

    /**
     * The argument order differs from the put order, and the TreeMap sorts keys anyway:
     * access_token, audit_id, class_id, school_id.
     */
    public static Map<String, String> auditParams(int auditId, int schoolId, int classId) {
        Map<String, String> params = new TreeMap<String, String>();

        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("school_id", String.valueOf(schoolId));
        params.put("audit_id", String.valueOf(auditId));

        return params;
    }

    /**
     * Token plus a null update_time.
     */
    public static Map<String, String> updateTimeSimpleParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);
        return params;
    }

    /**
     * phrase_id as decimal text.
     */
    public static Map<String, String> phraseIdParams(int phraseId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("phrase_id", String.valueOf(phraseId));
        return params;
    }

    /**
     * platformUid and type are stored unchanged under platform_uid and platform_type.
     */
    public static Map<String, String> platformParams(String platformUid, String type) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("platform_uid", platformUid);
        params.put("platform_type", type);
        return params;
    }

    /**
     * String form of favoriteParams; a null id is kept as a null value.
     */
    public static Map<String, String> favoriteSidParams(String id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("favorite_sid", id);
        return params;
    }

    /**
     * ids is one String stored unchanged under flip_ids.
     */
    public static Map<String, String> flipIdsParams(String ids) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("flip_ids", ids);
        return params;
    }

    /**
     * ids is one String stored unchanged under message_ids.
     */
    public static Map<String, String> messageIdsParams(String ids) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_ids", ids);
        return params;
    }

    /**
     * ids is one String stored unchanged under homework_ids.
     */
    public static Map<String, String> homeworkIdsParams(String ids) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("homework_ids", ids);
        return params;
    }

    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relateRecordParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        return params;
    }

    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relateItemParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        return params;
    }

    /**
     * flip_id with a null update_time, like the class and room update builders.
     */
    public static Map<String, String> flipUpdateParams(int flipId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("flip_id", String.valueOf(flipId));
        params.put("update_time", null);
        return params;
    }

    /**
     * ext is sent under extension, not the ext key of extParams.
     */
    public static Map<String, String> extensionParams(String ext) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("extension", ext);
        return params;
    }

    /**
     * Same entries as relateIdParams.
     */
    public static Map<String, String> relatedIdParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(relateId));
        return params;
    }

    /**
     * corId is sent as relate_id, the same entries as relateIdParams.
     */
    public static Map<String, String> relatedRecordParams(int corId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("relate_id", String.valueOf(corId));
        return params;
    }

    /**
     * The first argument is sent as class_id and sid as student_id, both Strings stored unchanged.
     */
    public static Map<String, String> studentClassParams(String id, String sid) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", sid);
        params.put("class_id", id);
        return params;
    }

    /**
     * password is sent exactly as passed, without the MD5Util step of passwordLoginParams, and the
     * map carries no client id, secret or access token; school_level is fixed at "2".
     */
    public static Map<String, String> schoolLoginParams(String username, String password) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("school_level", String.valueOf(2));
        params.put("come_from", "android");
        params.put("device_token", Common.getInstance().getChannelName());
        return params;
    }

    /**
     * String form of the class update entries; String.valueOf turns a null id into the text
     * "null".
     */
    public static Map<String, String> classUpdateStringParams(String id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(id));
        params.put("update_time", null);
        return params;
    }

    /**
     * sid is sent as class_id and id as exam_id, with a null update_time; examClassUpdateParams
     * builds the same entries.
     */
    public static Map<String, String> examUpdateParams(String sid, int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", sid);
        params.put("exam_id", String.valueOf(id));
        params.put("update_time", null);
        return params;
    }

    /**
     * class_id, curriculum_id and a null update_time together.
     */
    public static Map<String, String> curriculumClassUpdateParams(String id, int curId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(id));
        params.put("curriculum_id", String.valueOf(curId));
        params.put("update_time", null);
        return params;
    }

    /**
     * Same entries as examUpdateParams.
     */
    public static Map<String, String> examClassUpdateParams(String locId, int recId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", locId);
        params.put("exam_id", String.valueOf(recId));
        params.put("update_time", null);
        return params;
    }

    /**
     * before_exam_id is added only for a positive recId, and chart_flag is "allow" when flag is
     * true and "not_allow" otherwise; update_time stays null.
     */
    public static Map<String, String> examChartParams(String sid, int id, int recId, boolean flag) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(sid));
        params.put("exam_id", String.valueOf(id));
        params.put("update_time", null);
        if (recId > 0) {
            params.put("before_exam_id", String.valueOf(recId));
        }
        params.put("chart_flag", flag ? "allow" : "not_allow");
        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> accessBareParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }

    /**
     * Same entries as classUpdateParams.
     */
    public static Map<String, String> classUpdateAltParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(id));
        params.put("update_time", null);
        return params;
    }

    /**
     * relateId is sent as room_id, the same entries as roomUpdateParams.
     */
    public static Map<String, String> roomUpdateSimpleParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("room_id", String.valueOf(relateId));
        params.put("update_time", null);
        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> bareTokenParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }

    /**
     * The first argument is sent as class_id, the second as status, the third as page and the
     * fourth as count.
     */
    public static Map<String, String> classStatusPageParams(int page, int page1, int page2, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(page));
        params.put("status", String.valueOf(page1));
        params.put("page", String.valueOf(page2));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> accessBare2Params() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }

    /**
     * type_id is added only for a positive flag and reason only when non-empty, but start_time and
     * end_time are always sent, even as "0", unlike leaveApplyParams.
     */
    public static Map<String, String> studentLeaveParams(int id, int flag, int classId, String reason, int startTime, int endTime) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        if (flag > 0) {
            params.put("type_id", String.valueOf(flag));
        }
        params.put("class_id", String.valueOf(classId));
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        return params;
    }

    /**
     * relateId is sent as article_id.
     */
    public static Map<String, String> articleParams(int relateId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("article_id", String.valueOf(relateId));
        return params;
    }

    /**
     * Same entries as studentPageParams.
     */
    public static Map<String, String> studentPageCountParams(int id, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * attach_ids is always present, even when att is null, and class_id is Common's current class
     * id.
     */
    public static Map<String, String> messageAttachEditParams(int id, String title, String detail, String att) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_id", String.valueOf(id));
        params.put("title", title);
        params.put("detail", detail);
        params.put("attach_ids", att);
        params.put("class_id", String.valueOf(Common.getInstance().getCurrentClassId()));
        return params;
    }

    /**
     * app_id, page and count as decimal text.
     */
    public static Map<String, String> appPagingParams(int id, int page, int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("app_id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    /**
     * title and detail stored unchanged next to app_id.
     */
    public static Map<String, String> appEditParams(int id, String title, String detail) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("app_id", String.valueOf(id));
        params.put("title", title);
        params.put("detail", detail);
        return params;
    }

    /**
     * mail_id as decimal text; mailIdParams builds the same entries.
     */
    public static Map<String, String> mailParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mail_id", String.valueOf(id));
        return params;
    }

    /**
     * relatedId is sent as relate_id and relateId as first_relate_id.
     */
    public static Map<String, String> appRelateParams(int id, int relatedId, int relateId, String detail) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("app_id", String.valueOf(id));
        params.put("relate_id", String.valueOf(relatedId));
        params.put("first_relate_id", String.valueOf(relateId));
        params.put("detail", detail);
        return params;
    }

    /**
     * Same entries as mailParams.
     */
    public static Map<String, String> mailIdParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("mail_id", String.valueOf(id));
        return params;
    }

    /**
     * come_from is fixed to "android" next to the mobile number.
     */
    public static Map<String, String> mobileParams(String phone) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("come_from", "android");
        params.put("mobile", phone);
        return params;
    }

    /**
     * password is sent as given, without hashing, and the argument veryName goes under
     * verify_code; device_token and come_from are added as in the login builders.
     */
    public static Map<String, String> registerParams(String id, String loginName, String password, String realName, String veryName) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("school_id", id);
        params.put("login_name", loginName);
        params.put("password", password);
        params.put("realname", realName);
        params.put("verify_code", veryName);
        params.put("come_from", "android");
        params.put("device_token", Common.getInstance().getChannelName());
        return params;
    }


    /**
     * Same entries as schoolIdParams.
     */
    public static Map<String, String> schoolIdOnlyParams(String id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("school_id", id);
        return params;
    }

    /**
     * school_level is fixed at "2" here, as in schoolLoginParams, rather than read from AppConfig
     * as in schoolLevelParams.
     */
    public static Map<String, String> schoolLevelTwoParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("school_level", String.valueOf(2));
        return params;
    }

    /**
     * name is sent as school_id, id as grade_id, gradeRequestInfo as class_name and
     * instituteStartTime as start_date.
     */
    public static Map<String, String> classCreateParams(String name, int id, String gradeRequestInfo, String instituteStartTime) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("school_id", name);
        params.put("grade_id", String.valueOf(id));
        params.put("class_name", gradeRequestInfo);
        params.put("start_date", instituteStartTime);
        return params;
    }

    /**
     * The int argument token is sent as class_id and data as reason.
     */
    public static Map<String, String> classRejectParams(String id, int token, String data) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("school_id", id);
        params.put("class_id", String.valueOf(token));
        params.put("reason", data);
        return params;
    }

    /**
     * Single access_token entry.
     */
    public static Map<String, String> accessBare3Params() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }

    /**
     * username1 is sent as telephone and password as detail, next to audit_id.
     */
    public static Map<String, String> auditDetailParams(int indId, String username1, String password) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("audit_id", String.valueOf(indId));
        params.put("telephone", username1);
        params.put("detail", password);
        return params;
    }

    /**
     * id is sent as city_location, schoolAccount as email, mobile as contact_phone and contactName
     * as address.
     */
    public static Map<String, String> schoolRegisterParams(int id, String schoolName, String schoolAccount, String mobile, String contactName) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("city_location", String.valueOf(id));
        params.put("school_name", schoolName);
        params.put("email", schoolAccount);
        params.put("contact_phone", mobile);
        params.put("address", contactName);
        return params;
    }

    /**
     * class_id as decimal text.
     */
    public static Map<String, String> classIdParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(id));
        return params;
    }

    /**
     * The argument status is sent under id and the argument id under status; gradeRequestId goes
     * under reason.
     */
    public static Map<String, String> auditStatusParams(int status, int id, String gradeRequestId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("id", String.valueOf(status));
        params.put("status", String.valueOf(id));
        params.put("reason", gradeRequestId);
        return params;
    }

    /**
     * Same swap as auditStatusParams: status goes under id and id under status, without reason.
     */
    public static Map<String, String> statusParams(int status, int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("id", String.valueOf(status));
        params.put("status", String.valueOf(id));
        return params;
    }

    /**
     * uuid is put first, but the TreeMap iterates access_token before uuid.
     */
    public static Map<String, String> uuidParams(String uuid) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("uuid", uuid);
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }

    /**
     * message_id and class_id as decimal text.
     */
    public static Map<String, String> messageClassParams(int id, int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_id", String.valueOf(id));
        params.put("class_id", String.valueOf(classId));
        return params;
    }

    /**
     * studentId is sent as class_id, parentName as name, phoneNumber as telephone and count as
     * register_num; remark is always present.
     */
    public static Map<String, String> activitySignupParams(int activityId, int studentId, String parentName, String phoneNumber, String count, String remark) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("activity_id", String.valueOf(activityId));
        params.put("class_id", String.valueOf(studentId));
        params.put("name", parentName);
        params.put("telephone", phoneNumber);
        params.put("register_num", count);
        params.put("remark", remark);
        return params;
    }

    /**
     * groupsheStudent is sent as expires_time, activityTitle as classids, seq as title and
     * classList as detail; all values are Strings stored unchanged.
     */
    public static Map<String, String> heightNumParams(String beginTimeString, String endTimeString, String groupsheStudent, String location, String activityTitle, String seq, String classList) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("start_time", beginTimeString);
        params.put("end_time", endTimeString);
        params.put("expires_time", groupsheStudent);
        params.put("location", location);
        params.put("classids", activityTitle);
        params.put("title", seq);
        params.put("detail", classList);
        return params;
    }

    /**
     * Same time, location, title and detail keys as heightNumParams, but with message_id instead
     * of classids.
     */
    public static Map<String, String> updateAltParams(int publishId, String startTime, String endTime, String expiresTime, String location, String title, String content) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("message_id", String.valueOf(publishId));
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("expires_time", expiresTime);
        params.put("location", location);
        params.put("title", title);
        params.put("detail", content);
        return params;
    }

    /**
     * Same entries as classUpdateParams.
     */
    public static Map<String, String> classRefreshParams(int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("update_time", null);
        return params;
    }

    /**
     * student_id with a null update_time; studentUpdateParams builds the same entries.
     */
    public static Map<String, String> studentUpdateAltParams(int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(studentId));
        params.put("update_time", null);
        return params;
    }

    /**
     * Token plus a null update_time.
     */
    public static Map<String, String> updateTimeBareParams() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("update_time", null);
        return params;
    }

    /**
     * transfer_id as decimal text.
     */
    public static Map<String, String> transferParams(int transferId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("transfer_id", String.valueOf(transferId));
        return params;
    }

    /**
     * Same entries as studentUpdateAltParams.
     */
    public static Map<String, String> studentUpdateParams(int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(studentId));
        params.put("update_time", null);
        return params;
    }

    /**
     * Both ids as decimal text, with update_time null.
     */
    public static Map<String, String> classStudentUpdateParams(int studentId, int classId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", String.valueOf(classId));
        params.put("student_id", String.valueOf(studentId));
        params.put("update_time", null);
        return params;
    }

    /**
     * radius is sent as range_radius and latLng as coor; rangeName and address are stored
     * unchanged.
     */
    public static Map<String, String> rangeParams(int id, String rangeName, int radius, String latLng, String address) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        params.put("range_radius", String.valueOf(radius));
        params.put("range_name", rangeName);
        params.put("coor", latLng);
        params.put("address", address);
        return params;
    }

    /**
     * qrCode is stored unchanged under dev_qr.
     */
    public static Map<String, String> devQrParams(int id, String qrCode) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        params.put("dev_qr", qrCode);
        return params;
    }

    /**
     * shoeCode is stored unchanged under shoe_code.
     */
    public static Map<String, String> shoeCodeParams(int id, String shoeCode) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        params.put("shoe_code", shoeCode);
        return params;
    }

    /**
     * Uses page_size instead of the count key the other paging builders send.
     */
    public static Map<String, String> studentPageSizeParams(int sid, int page, int pageSize) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(sid));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        return params;
    }

    /**
     * type is sent under is_today with the student and time range.
     */
    public static Map<String, String> studentTimeParams(int sid, int startTime, int endTime, int type) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(sid));
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("is_today", String.valueOf(type));
        return params;
    }

    /**
     * The argument count is sent under id, the same entries as idParams.
     */
    public static Map<String, String> idOnlyParams(int count) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("id", String.valueOf(count));
        return params;
    }

    /**
     * uid and student_id as decimal text.
     */
    public static Map<String, String> uidStudentParams(int studentId, int uid) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("uid", String.valueOf(uid));
        params.put("student_id", String.valueOf(studentId));
        return params;
    }

    /**
     * The last argument is sent as student_id, with isToday, page and count as decimal text.
     */
    public static Map<String, String> todayPageParams(int isToday, int page, int count, int page1) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("is_today", String.valueOf(isToday));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("student_id", String.valueOf(page1));
        return params;
    }

    /**
     * inequality is sent as transfer_card and flag as student_id.
     */
    public static Map<String, String> transferCardParams(String inequality, int flag) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("transfer_card", inequality);
        params.put("student_id", String.valueOf(flag));
        return params;
    }

    /**
     * Same entries as studentParams.
     */
    public static Map<String, String> studentOnlyParams(int id) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(id));
        return params;
    }

    /**
     * Pairs transfer_id with student_id, both as decimal text.
     */
    public static Map<String, String> transferStudentParams(int transferId, int studentId) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("transfer_id", String.valueOf(transferId));
        params.put("student_id", String.valueOf(studentId));
        return params;
    }

    /**
     * Single access_token entry, the same content as accessTokenParams.
     */
    public static Map<String, String> accessBare4Params() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_token", Common.getInstance().getAccessToken());
        return params;
    }
}
