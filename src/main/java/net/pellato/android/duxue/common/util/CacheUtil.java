package net.pellato.android.duxue.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvenia.application.MyApplication;

/**
 * Object cache keyed by String. Values are stored as Gson JSON in a private preferences file, so
 * they survive a restart. A null value removes the key. The get, put and remove names each have
 * the aliases the callers use.
 */
public class CacheUtil {
    private static final String TAG = CacheUtil.class.getSimpleName();

    private static final Gson gson = new Gson();

    private static SharedPreferences store() {
        return MyApplication.getInstance().getSharedPreferences("object_cache", Context.MODE_PRIVATE);
    }

    /** The cached value, or null when there is none or it no longer reads as the class. */
    public static <T> T get(String key, Class<T> clazz) {
        String json = store().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.error(TAG, "get: " + key, e);
            return null;
        }
    }

    public static <T> T getCache(String key, Class<T> clazz) {
        return get(key, clazz);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        return get(key, clazz);
    }

    public static <T> T read(String key, Class<T> clazz) {
        return get(key, clazz);
    }

    public static void put(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            store().edit().putString(key, gson.toJson(value)).commit();
        }
    }

    public static void putCache(String key, Object value) {
        put(key, value);
    }

    public static void putObject(String key, Object value) {
        put(key, value);
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    public static void remove(String key) {
        store().edit().remove(key).commit();
    }
}
