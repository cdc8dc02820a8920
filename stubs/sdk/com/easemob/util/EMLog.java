// Stand-in for the Easemob chat SDK 2.x EMLog (not served by any registry).
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
