/*
 * Static wrappers that read and write boolean, string and int values in the app's default
 * SharedPreferences, opening the file anew from the given context on every call.
 */
package com.renvenia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Context-first access to the same default SharedPreferences as common.util.PreferencesUtil
 * (kept apart because its getString(Context, key, default) differs from PreferencesUtil's
 * getString(Context, file, key)).
 */
public class PreferenceUtils {

    private static SharedPreferences preferences(Context context) {
        // The application context makes every caller, whether an Activity or a Service, reach the
        // same default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A key stored with a different type throws ClassCastException here; the default is
        // returned only when the key is absent.
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes to disk on the calling thread before it returns; its success result is
        // ignored.
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }
}
