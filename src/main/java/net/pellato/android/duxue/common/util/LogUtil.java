/*
 * Static wrappers that pass a tag and message to android.util.Log at error, debug, info or verbose
 * level. Each group of names is an alias set: e, error, logException and logError log at error
 * level. debug, d and log log at debug level, and info and i log at info level.
 */
package net.pellato.android.duxue.common.util;

import android.util.Log;

/**
 * Logging facade over android.util.Log. The code calls one level under several names; each name
 * below is such an alias.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The forms that take a Throwable also log its stack trace.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
