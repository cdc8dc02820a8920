package net.pellato.android.duxue.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson wrapper. The class is named by its full name (Class.getName()); empty or malformed JSON and
 * an unknown class give null, which the requests turn into a ParseError.
 */
public class JsonUtil<T> {
    private static final String TAG = JsonUtil.class.getSimpleName();

    private static final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public T fromJson(String json, String className) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return (T) gson.fromJson(json, Class.forName(className));
        } catch (Exception e) {
            LogUtil.error(TAG, "fromJson: " + className, e);
            return null;
        }
    }

    /** Parses a JSON array into a list of the named class; null when it cannot be read. */
    @SuppressWarnings("unchecked")
    public List<T> parseList(String json, String className) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            List<T> list = new ArrayList<T>();
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                list.add((T) gson.fromJson(element, clazz));
            }
            return list;
        } catch (Exception e) {
            LogUtil.error(TAG, "parseList: " + className, e);
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
