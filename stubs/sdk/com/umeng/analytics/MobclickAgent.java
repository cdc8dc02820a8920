// Stand-in for the Umeng analytics agent (an analytics service, not rebuilt): the app reports each resume and pause; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
