/*
 * Keeps process-wide app state behind one lazily created singleton: the OAuth access token, device
 * metrics, notification preferences, the logged-in user, that user's classes and selected class,
 * per-class contacts, and chat and login flags. Most values are loaded on first use, first from
 * memory, then from CacheUtil keys such as "current_user", "current_user_classes", "current_class"
 * and "access_token_<id>", and for the user and classes from CacheEduUserInfo and
 * CacheEduUserClassInfo. getAccessToken depends on isLogin, which depends on getCurrentUser, so
 * the token key follows whoever is currently signed in. logout clears caches, notifications,
 * preferences and in-memory state. The static LoginAtOtherPlatformListener calls logout on the
 * main thread when the chat client reports a login elsewhere.
 */
package net.pellato.android.duxue.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.EduUser;
import com.renvenia.bean.data.EduUserClass;
import com.renvenia.cache.CacheEduUserClassInfo;
import com.renvenia.cache.CacheEduUserInfo;
import com.renvenia.floatwindow.MyWindowManager;
import com.renvenia.http.xmpp.ChatClient;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.renvenia.util.PreferenceUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.PushNotification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.UsersUserLogoutRequest;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.UsersClassesResponse;
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;
import net.pellato.android.duxue.module.chat.ContactsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private and getInstance creates the only instance; schoolClasses,
 * currentClass and currentUser are static while the other state lives on that instance, so both
 * are reached through getInstance().
 */
public class Common {
    private static final String TAG = Common.class.getSimpleName();
    /**
     * Null until the first getInstance call.
     */
    private static Common instance;
    /**
     * Null until loaded from CacheUtil or the class-info cache, or set by setSchoolClasses; logout
     * sets it back to null.
     */
    private static List<SchoolClass> schoolClasses;
    /**
     * Null until restored from the "current_class" cache entry or chosen by getCurrentClass; a
     * stale value is replaced there when its id is not in schoolClasses.
     */
    private static SchoolClass currentClass;
    /**
     * Only ever holds a Contact with a positive id or null, because both setCurrentUser and
     * getCurrentUser reject ids of zero or less.
     */
    private static Contact currentUser;

    /**
     * The token last resolved, together with the app id and user id it was loaded for;
     * getAccessToken compares those two against the current ones to decide whether to reload from
     * the cache.
     */
    private AccessToken accessToken;

    /**
     * Zero means not read yet; each getter asks BaseInfoUtil once and keeps the value, but if
     * BaseInfoUtil returns 0 it is asked again on every call.
     */
    private int screenWidth;
    private int screenHeight;
    private float density;
    private int statusBarHeight;

    /**
     * Null means not read yet; each getter fills its field from BaseInfoUtil on first use and then
     * returns the stored string.
     */
    private String deviceId;
    private String deviceModel;
    private String osVersion;
    private String appVersion;
    private String manufacturer;
    private String imei;
    /**
     * Cached on the first non-zero value, so a later change of network type is not picked up by
     * getNetworkType once it is set.
     */
    private int networkType;
    private String macAddress;
    private String ipAddress;
    private int memorySize;
    private String channelName;

    /**
     * Held until replaced through the setter; nothing in this class clears it.
     */
    private ContactsActivity contactsActivity;

    /** 记录通知表 */
    private HashMap<String, PushNotification> pushNotifications;

    /**
     * A plain holder; no method here reads or updates it except its getter and setter.
     */
    private long lastSyncTime;

    public HashMap<String, List<Contact>> getContactsMap() {
        return contactsMap;
    }

    public void setContactsMap(HashMap<String, List<Contact>> contactsMap) {
        this.contactsMap = contactsMap;
    }

    /**
     * Keyed by string and only read and written through the getter and setter above, unlike
     * classContacts, which getContactsByClass fills.
     */
    private HashMap<String, List<Contact>> contactsMap;
    /**
     * Contacts by class
     */
    private HashMap<Integer, List<Contact>> classContacts = new HashMap<Integer, List<Contact>>();
    /**
     * A plain counter with no logic here; callers set and read it.
     */
    private int unreadCount = 0;
    /**
     * Chat server connection status
     */
    private Common.ChatServerStatus chatServerStatus;
    private ChatStatus chatStatus;
    private boolean chatConnected;
    /**
     * Login status
     */
    private int loginStatus = -1;
    /**
     * pending and retryCount are plain holders; no method in this class changes them on its own.
     */
    private boolean pending;
    private int retryCount;
    /**
     * The getters below return these collections themselves, so callers that add or remove entries
     * change the shared state directly.
     */
    private List<Footprint> footprints = new ArrayList<>();

    private HashSet<Integer> blockedUserIds = new HashSet<>();

    /**
     * Like blockedUserIds, a mutable set shared through its getter and replaced whole by its
     * setter.
     */
    private HashSet<Integer> mutedUserIds = new HashSet<>();

    /**
     * Whether the account was logged in at another platform
     */
    private static boolean loginAtOtherPlatform = false;

    /**
     * Set once the singleton has been created
     */
    private static boolean initialized = false;

    /**
     * One listener created when the class loads and handed out by getLoginAtOtherPlatformListener,
     * so every caller registers the same object.
     */
    private static LoginAtOtherPlatformListener loginAtOtherPlatformListener = new LoginAtOtherPlatformListener();

    /**
     * synchronized, so two threads racing on the first call still end up with a single instance.
     */
    public static synchronized Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }

        return instance;
    }

    /**
     * Initialize common class
     *
     */
    private Common() {
        // Logs the flag before setting it, so it prints false on this first and only construction.
        LogUtil.e(TAG, "Common(): " + initialized);

        // Initialized
        initialized = true;
    }

    /**
     * Builds a cache key from the configured client id plus "_<userId>" when logged in, e.g.
     * client "abc" and user 42 give "access_token_abc_42", and returns the token stored under it
     * or null when nothing is cached.
     */
    public String getAccessToken() {
        LogUtil.e(TAG, "getAccessToken: ");

        String appId = AppConfig.getInstance().getClientId();
        String userId = "";
        // When not logged in userId stays "", so the key is just the client id, matching what
        // saveAccessToken writes for a response with uid 0.
        if (isLogin()) {
            userId = String.valueOf(getInstance().getCurrentUserId());
        }
        LogUtil.e(TAG, "getAccessToken: userId: " + userId);

        // Reloads when there is no token yet, the client id changed, or the stored user id differs
        // from the current one; a stored user id of null never counts as changed.
        if (accessToken == null || !accessToken.getAppId().equals(appId) || isUserChanged(accessToken, userId)) {
            String id = appId;
            if (!TextUtils.isEmpty(userId)) {
                id += ("_" + userId);
            }
            LogUtil.e(TAG, "getAccessToken: id: " + id);

            // A cache miss clears accessToken, so this call returns null instead of the previous
            // user's or app's token.
            OauthAccessTokenResponse response = CacheUtil.get("access_token_" + id,
                    OauthAccessTokenResponse.class);
            if (response != null) {
                accessToken = new AccessToken(response.getAccessToken(), appId, userId);
                LogUtil.e(TAG, "response.getAccessToken() != null: " + (response.getAccessToken() != null));
            } else {
                accessToken = null;
                LogUtil.e(TAG, "response == null");
            }
        }

        if (accessToken != null) {
            LogUtil.e(TAG, "return accessToken.getToken()");
            return accessToken.getToken();
        } else {
            LogUtil.e(TAG, "return null;");
            return null;
        }
    }

    /**
     * Compares as strings, e.g. stored "42" against current "" after logout counts as changed and
     * forces a reload.
     */
    private boolean isUserChanged(AccessToken accessToken, String userId) {
        return accessToken.getUserId() != null && !accessToken.getUserId().equals(userId);
    }

    public void saveAccessToken(OauthAccessTokenResponse response) {
        saveAccessToken(response, null);
    }

    /**
     * fromClientId lets a caller store the token under another app id; when it is null or empty
     * the configured client id is used.
     */
    public void saveAccessToken(OauthAccessTokenResponse response, String fromClientId) {
        LogUtil.e(TAG, "setAccessToken: ");

        String appId = fromClientId;
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfig.getInstance().getClientId();
        }
        // userId is always String.valueOf(uid), so uid 0 stores "0" while the key gets no suffix;
        // when logged out, getAccessToken then sees "0" against "" and reloads from
        // "access_token_<app>", which is the entry written here.
        String userId = String.valueOf(response.getUid());
        String id = appId;
        if (response.getUid() > 0) {
            id += ("_" + userId);
        }
        LogUtil.e(TAG, "setAccessToken: id: " + id);

        // Persisted first, so a later getAccessToken that reloads from the cache finds the same
        // response.
        CacheUtil.put("access_token_" + id, response);

        // An existing token object is updated in place rather than replaced.
        if (accessToken == null) {
            accessToken = new AccessToken(response.getAccessToken(), appId, userId);
        } else {
            accessToken.setToken(response.getAccessToken());
            accessToken.setAppId(appId);
            accessToken.setUserId(userId);
        }
    }

    public int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = BaseInfoUtil.getScreenWidth();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = BaseInfoUtil.getScreenHeight();
        }
        return screenHeight;
    }

    public float getDensity() {
        if (density == 0) {
            density = BaseInfoUtil.getDensity();
        }
        return density;
    }

    /**
     * The Activity is needed only for the first read; later calls return the stored height and
     * ignore the argument.
     */
    public int getStatusBarHeight(Activity context) {
        if (statusBarHeight == 0) {
            statusBarHeight = BaseInfoUtil.getStatusBarHeight(context);
        }

        return statusBarHeight;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            deviceId = BaseInfoUtil.getDeviceId();
        }

        return deviceId;
    }

    public String getDeviceModel() {
        if (deviceModel == null) {
            deviceModel = BaseInfoUtil.getDeviceModel();
        }

        return deviceModel;
    }

    public String getOsVersion() {
        if (osVersion == null) {
            osVersion = BaseInfoUtil.getOsVersion();
        }
        return osVersion;
    }

    public String getAppVersion() {
        if (appVersion == null) {
            appVersion = BaseInfoUtil.getAppVersion();
        }
        return appVersion;
    }

    /**
     * The app's own version code, compared with the server's android_version_code for updates.
     */
    public int getVersionCode() {
        try {
            return MyApplication.getInstance().getPackageManager()
                    .getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = BaseInfoUtil.getManufacturer();
        }
        return manufacturer;
    }

    public String getImei() {
        if (imei == null) {
            imei = BaseInfoUtil.getImei();
        }
        return imei;
    }

    public int getNetworkType() {
        if (networkType == 0) {
            networkType = BaseInfoUtil.getNetworkType();
        }
        return networkType;
    }

    public String getMacAddress() {
        if (macAddress == null) {
            macAddress = BaseInfoUtil.getMacAddress();
        }
        return macAddress;
    }

    public String getIpAddress() {
        if (ipAddress == null) {
            ipAddress = BaseInfoUtil.getIpAddress();
        }
        return ipAddress;
    }

    public int getMemorySize() {
        if (memorySize == 0) {
            memorySize = BaseInfoUtil.getMemorySize();
        }
        return memorySize;
    }

    /**
     * Uses isEmpty rather than a null check, so both null and "" trigger another read from
     * BaseInfoUtil.
     */
    public String getChannelName() {
        if (TextUtils.isEmpty(channelName)) {
            channelName = BaseInfoUtil.getChannelName();
        }
        return channelName;
    }

    public ContactsActivity getContactsActivity() {
        return contactsActivity;
    }

    public void setContactsActivity(ContactsActivity contactsActivity) {
        this.contactsActivity = contactsActivity;
    }

    /**
     * This and the sound and vibrate switches default to true until the user saves a value.
     */
    public boolean isNewMessageNotification() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "new_message_notification", true);
    }

    public void setNewMessageNotification(boolean enabled) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "new_message_notification", enabled);
    }

    public boolean isNotificationSound() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "notification_sound", true);
    }

    public void setNotificationSound(boolean enabled) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "notification_sound", enabled);
    }

    public boolean isNotificationVibrate() {
        return PreferenceUtils.getBoolean(MyApplication.getInstance(), "notification_vibrate", true);
    }

    public void setNotificationVibrate(boolean enabled) {
        PreferenceUtils.putBoolean(MyApplication.getInstance(), "notification_vibrate", enabled);
    }

    /**
     * "notification_rooms" holds a JSON object mapping room ids to booleans, e.g. {"r1":false}
     * gives false for "r1" and true for "r2"; an empty preference, unparsable JSON or a missing
     * room all give true.
     */
    public boolean isRoomNotificationEnabled(String roomId) {
        boolean enabled = true;
        String notificationRooms = PreferenceUtils.getString(MyApplication.getInstance(), "notification_rooms",
                "");
        if (!TextUtils.isEmpty(notificationRooms)) {
            try {
                JSONObject rooms = new JSONObject(notificationRooms);
                if (rooms.has(roomId)) {
                    // getBoolean throws JSONException for a value it cannot read as a boolean; the
                    // catch below then leaves the default true in place.
                    enabled = rooms.getBoolean(roomId);
                }
            } catch (JSONException e) {
            }
        }

        return enabled;
    }

    /**
     * Read-modify-write of the whole JSON object; if the stored text cannot be parsed it is
     * replaced by a new object holding only this room.
     */
    public void setRoomNotificationEnabled(String roomId, boolean enabled) {
        String notificationRooms = PreferenceUtils.getString(MyApplication.getInstance(), "notification_rooms",
                "");
        JSONObject rooms;
        if (TextUtils.isEmpty(notificationRooms)) {
            rooms = new JSONObject();
        } else {
            try {
                rooms = new JSONObject(notificationRooms);
            } catch (JSONException e) {
                rooms = new JSONObject();
            }
        }

        try {
            // If put fails the method returns without writing, so the stored preference keeps its
            // previous text.
            rooms.put(roomId, enabled);
        } catch (JSONException e) {
            return;
        }

        PreferenceUtils.putString(MyApplication.getInstance(), "notification_rooms", rooms.toString());
    }

    private long lastLoginTime;

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * All three must hold: a current user object, a positive id and NormalUtil's own login flag;
     * getCurrentUser may load the user from cache as a side effect.
     */
    public boolean isLogin() {
        LogUtil.e(TAG, "isLogin: " + (getInstance().getCurrentUser() != null) +
                ", " + NormalUtil.isLoggedIn());
        return getInstance().getCurrentUser() != null && getInstance().getCurrentUserId() > 0 &&
                NormalUtil.isLoggedIn();
    }

    /**
     * Tries the in-memory list, then the "current_user_classes" cache entry, then the class info
     * of the education user cache, stopping once a non-empty list is found; it returns null or an
     * empty list when none has classes.
     */
    public List<SchoolClass> getSchoolClasses() {
        if (schoolClasses == null || schoolClasses.size() == 0) {
            UsersClassesResponse response = CacheUtil.get("current_user_classes",
                    UsersClassesResponse.class);
            if (response != null && response.getClasses() != null) {
                schoolClasses = response.getClasses();
            }
        }

        if (schoolClasses == null || schoolClasses.size() == 0) {
            // 缓存中没有班级时，从用户信息读取班级
            CacheEduUserClassInfo classInfoCache = new CacheEduUserClassInfo();
            // loadClassInfo is called again for each check and for the loop below, so each call
            // reads the class cache anew.
            if (classInfoCache != null && classInfoCache.loadClassInfo() != null &&
                    classInfoCache.loadClassInfo().classes !=
                    null && classInfoCache.loadClassInfo().classes.size() > 0) {
                // Only id and className are copied into each SchoolClass; this list is kept in
                // memory but not written to "current_user_classes".
                schoolClasses = new ArrayList<>();
                for (EduUserClass userClass : classInfoCache.loadClassInfo().classes) {
                    SchoolClass schoolClass = new SchoolClass();
                    schoolClass.setId(userClass.id);
                    schoolClass.setClassName(userClass.className);
                    schoolClasses.add(schoolClass);
                }
            }
        }

        return schoolClasses;
    }

    /**
     * Static and accepts null, in which case the list is cleared and null is written under the
     * cache key.
     */
    public static void setSchoolClasses(UsersClassesResponse response) {
        schoolClasses = response != null ? response.getClasses() : null;

        CacheUtil.put("current_user_classes", response);
    }

    /**
     * Restores the saved class, returns it only if its id is still in the class list, and
     * otherwise falls back to the first class, e.g. saved id 7 with class ids 3 and 5 returns
     * class 3.
     */
    public SchoolClass getCurrentClass() {
        if (currentClass == null) {
            currentClass = CacheUtil.get("current_class", SchoolClass.class);
        }

        // Calling getSchoolClasses() here loads the static list, which the loop then reads
        // directly; with no classes the result is null even if a class was saved.
        if (getSchoolClasses() == null || schoolClasses.size() <= 0) {
            return null;
        }

        if (currentClass != null) {
            for (SchoolClass schoolClass : schoolClasses) {
                if (currentClass.getId() == schoolClass.getId()) {
                    return currentClass;
                }
            }
        }

        // 默认选中第一个班级
        currentClass = schoolClasses.get(0);
        // The fallback is kept in memory only; it is not written to "current_class" the way
        // setCurrentClass does.
        return schoolClasses.get(0);
    }

    /**
     * 0 stands for no class, i.e. no class list could be loaded.
     */
    public int getCurrentClassId() {
        return getInstance().getCurrentClass() != null ? getInstance().getCurrentClass().getId() : 0;
    }

    public void setCurrentClass(SchoolClass aSchoolClass) {
        currentClass = aSchoolClass;

        CacheUtil.put("current_class", currentClass);
    }

    /**
     * 0 stands for no user; a loaded user always has a positive id.
     */
    public int getCurrentUserId() {
        return getInstance().getCurrentUser() != null ? getInstance().getCurrentUser().
                getId() : 0;
    }

    public int getCurrentUserType() {
        return getInstance().getCurrentUser() != null ? getInstance().getCurrentUser().getType() : 0;
    }

    /**
     * Looks in the "current_user" cache entry first, then in the education user cache; either
     * source is used only if it yields a positive id, and the result is not written back to
     * "current_user".
     */
    public Contact getCurrentUser() {
        if (currentUser == null) {
            Contact user = CacheUtil.get("current_user", Contact.class);
            if (user != null && user.getId() > 0) {
                currentUser = user;
            }
        }
        if (currentUser == null) {
            EduUser eduUser = new CacheEduUserInfo().loadUserInfo();
            if (eduUser != null && !TextUtils.isEmpty(eduUser.userId)) {
                // Converts EduUser to Contact by a JSON round trip, so fields carry over only
                // where their JSON names match in both classes.
                String userJson = new JsonUtil<EduUser>().toJson(eduUser);
                Contact contact = new JsonUtil<Contact>().fromJson(userJson, Contact.class.getName());
                if (contact != null && contact.getId() > 0) {
                    currentUser = contact;
                }
            }
        }
        return currentUser;
    }

    /**
     * A non-null contact with an id of zero or less is ignored without error; null is accepted and
     * clears the user.
     */
    public void setCurrentUser(Contact aCurrentUser) {
        if (aCurrentUser != null && aCurrentUser.getId() <= 0) {
            return;
        }

        currentUser = aCurrentUser;

        // Called with null during logout, which writes null under "current_user" right after the
        // entry was removed.
        CacheUtil.put("current_user", aCurrentUser);
    }

    /**
     * Order matters: the optional server request is queued first while the current user and token
     * are still in place, then local caches, notifications, preferences and in-memory state are
     * cleared.
     */
    public static void logout(boolean logoutFromServer) {
        if (logoutFromServer) {
            // Only queues a request; cleanup below proceeds at once without waiting for the
            // server.
            logoutFromServer();
        }
        new CacheEduUserInfo().clearCache();
        new CacheEduUserClassInfo().clearCache();

        // 取消所有通知

        new NotificationUtil();
        NotificationUtil.getNotificationManager().cancelAll();

        // 清除登录状态
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance()).edit();
        // commit writes synchronously, so isLoggedIn reads false as soon as logout returns.
        editor.putBoolean("isloginsuccess", false);
        editor.commit();

        // 清除通知表
        getInstance().getPushNotifications().clear();
        // A fresh map means the next getContactsByClass goes back to the database.
        getInstance().classContacts = new HashMap<Integer, List<Contact>>();
        // Resets the MyApplication flags, turning sound back on as well.
        MyApplication.currentUser = null;
        MyApplication.isLoginChecked = false;
        MyApplication.isSoundEnabled = true;

        // 更新角标
        NormalUtil.updateWechatMessageBadge(-1);
        // Badges are refreshed before the user and class caches are cleared below.
        NormalUtil.updateFootPrintBadge();
        NormalUtil.updateMineBadge();

        // 清空缓存
        CacheUtil.remove("current_user");
        // null passes setCurrentUser's id check, so the static field is cleared as well as the
        // cache entry.
        getInstance().setCurrentUser((Contact) null);

        CacheUtil.remove("current_user_classes");
        // Clears the static class list; the cast picks the overload that takes a response.
        setSchoolClasses((UsersClassesResponse) null);

        CacheUtil.remove("current_class");
        // Clears the selected class so getCurrentClass restores or picks one again after the next
        // login.
        getInstance().setCurrentClass((SchoolClass) null);
    }

    /**
     * Sends the logout request without acting on the outcome; every callback body is empty.
     */
    private static void logoutFromServer() {
        UsersUserLogoutRequest logoutRequest = new UsersUserLogoutRequest(new ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish2() {
            }

            @Override
            public void onSuccess(Object object) {
                handleCachedResponse((UsersCreateUserPlatformResponse) object);
            }

            @Override
            public void onCache(Object object) {
                handleResponse((UsersCreateUserPlatformResponse) object);
            }

            public void handleResponse(UsersCreateUserPlatformResponse response) {
            }

            public void handleCachedResponse(UsersCreateUserPlatformResponse response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        // Keeps the logout response out of Volley's response cache.
        logoutRequest.setShouldCache(false);
        VolleyUtil.addRequest(logoutRequest);
    }

    /**
     * Check and disconnect chat status
     *
     */
    public static void checkAndDisconnectOpenfire() {
        LogUtil.e(TAG, "checkAndDisConnectOpenfire");
        if (ChatClient.isOnline()) {
        }
    }

    /**
     * Created on first request and kept for the life of the singleton.
     */
    public ChatStatus getChatStatus() {
        if (chatStatus == null) {
            chatStatus = new ChatStatus();
        }

        return chatStatus;
    }

    /**
     * A static flag with no logic here; other code reads and sets it.
     */
    public static boolean isLoginAtOtherPlatform() {
        return loginAtOtherPlatform;
    }

    public static void setLoginAtOtherPlatform(boolean loginAtOtherPlatform) {
        Common.loginAtOtherPlatform = loginAtOtherPlatform;
    }

    public static LoginAtOtherPlatformListener getLoginAtOtherPlatformListener() {
        return loginAtOtherPlatformListener;
    }

    /**
     * Get contacts by class from current user
     *
     * @param classId
     *            The class id
     *
     * @return Contacts in class, or null if none were found
     *
     */
    public List<Contact> getContactsByClass(int classId) {
        // Returns the in-memory list for the class if present; otherwise queries Contact rows
        // matching the configured client id, the class id and the current user id, e.g. class 5
        // for user 42.
        List<Contact> contacts = null;

        // containsKey alone is not enough, since a key mapped to null must also go to the
        // database.
        if (classContacts != null && classContacts.containsKey(classId) && classContacts.get(classId)
                != null) {
            contacts = classContacts.get(classId);
        } else {
            Dao<Contact, Long> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
            try {
                contacts = contactDao.queryBuilder().where().eq("app_id",
                        AppConfig.getInstance().getClientId()).and()
                        .eq("class_id", classId)
                        .and()
                        .eq("current_user_id", getInstance().getCurrentUserId()).query();
                // Only a non-empty result is stored, so an empty result or a SQLException returns
                // null and every later call queries again.
                if (contacts != null && contacts.size() > 0) {
                    if (classContacts == null) {
                        classContacts = new HashMap<Integer, List<Contact>>();
                    }
                    classContacts.put(classId, contacts);
                    return contacts;
                }
            } catch (SQLException e) {
            }
            contacts = null;
        }

        return contacts;
    }

    /**
     * Created on first access so callers never get null; logout clears it through this getter.
     */
    public HashMap<String, PushNotification> getPushNotifications() {
        if (pushNotifications == null) {
            pushNotifications = new HashMap<String, PushNotification>();
        }

        return pushNotifications;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Common.ChatServerStatus getChatServerStatus() {
        return chatServerStatus;
    }

    public void setChatServerStatus(Common.ChatServerStatus chatServerStatus) {
        this.chatServerStatus = chatServerStatus;
    }

    public boolean isChatConnected() {
        return chatConnected;
    }

    public void setChatConnected(boolean status) {
        this.chatConnected = status;
    }

    /**
     * loginStatus starts at -1, which matches neither constant until isLoggedIn or setLoggedIn
     * first runs.
     */
    private final int loggedIn = 1;
    private final int loggedOut = 0;

    /**
     * Read from the preference each time, so writes to "isloginsuccess" made elsewhere, such as
     * by the login screen or logout(), are seen at once.
     */
    public boolean isLoggedIn() {
        // Rewrites loginStatus from the preference on every call, so the field only mirrors the
        // last read.
        loginStatus = PreferencesUtil.getBoolean("isloginsuccess", false) ? loggedIn :
                loggedOut;
        return loginStatus == loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        // The parameter shadows the constant, so this.loggedIn and this.loggedOut name the
        // constants 1 and 0 here.
        this.loginStatus = loggedIn ? this.loggedIn : this.loggedOut;

        PreferencesUtil.putBoolean("isloginsuccess", loggedIn);
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public List<Footprint> getFootprints() {
        return footprints;
    }

    public void setFootprints(List<Footprint> footprints) {
        this.footprints = footprints;
    }

    public HashSet<Integer> getBlockedUserIds() {
        return blockedUserIds;
    }

    public void setBlockedUserIds(HashSet<Integer> blockedUserIds) {
        this.blockedUserIds = blockedUserIds;
    }

    public HashSet<Integer> getMutedUserIds() {
        return mutedUserIds;
    }

    public void setMutedUserIds(HashSet<Integer> mutedUserIds) {
        this.mutedUserIds = mutedUserIds;
    }

    /**
     * Chat status object for fetching chat status and statics
     */
    public class ChatStatus {
        /**
         * ChatStatus is an inner class tied to the Common instance; its fields are plain holders
         * set by callers.
         */
        private boolean connected;
        private String statusMessage;
        private String statusDetail;

        public boolean getConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public String getStatusDetail() {
            return statusDetail;
        }

        public void setStatusDetail(String statusDetail) {
            this.statusDetail = statusDetail;
        }
    }

    /**
     * Pairs a token with the app id and user id it was issued for, which getAccessToken uses to
     * detect a stale token.
     */
    private class AccessToken {
        /**
         * userId may be "" when the token was loaded while logged out, or "0" when it was saved
         * from a response with uid 0.
         */
        private String token;
        private String appId;
        private String userId;

        public AccessToken(String token, String appId, String userId) {
            this.token = token;
            this.appId = appId;
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Chat server status constants
     */
    public enum ChatServerStatus {
        /**
         * Disconnected
         */
        DISCONNECTED,
        /**
         * Connecting
         */
        CONNECTING,
        /**
         * Connected
         */
        CONNECTED
    }

    /**
     * Static so it can be created at class load, with no Common instance needed; it reaches the
     * singleton through the static logout.
     */
    public static class LoginAtOtherPlatformListener implements ChatClient.ILoginAtOtherPlatformListener {
        @Override
        public void onLoginAtOtherPlatform(boolean loginAtOtherPlatform, String result) {
            LogUtil.e(TAG, "isLoginAtOtherPlatform: " + loginAtOtherPlatform + ", error: " + result);
            // Only a true flag triggers logout; false just reports the result text.
            if (loginAtOtherPlatform) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        MyApplication.getInstance()).edit();
                // Saved before the posted logout runs.
                editor.putBoolean("isWindowShouldBeVisable", true);
                editor.commit();

                // Posting to the main looper runs the cleanup and the window on the UI thread
                // whichever thread delivered the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // false skips the server request and clears only local state.
                        logout(false);
                        checkAndDisconnectOpenfire();

                        // 显示提示窗口
                        if (NormalUtil.isTopActivityInApp()) {
                            // The window is shown only when an activity of this app is on top.
                            MyWindowManager.showWindow(MyApplication.getInstance());
                        }

                    }
                });

            } else {
                // Shows the result text as a toast; the last argument is passed through to
                // NormalUtil unchanged.
                NormalUtil.showToast(MyApplication.getInstance(), result, 2);
            }
        }
    }
}
