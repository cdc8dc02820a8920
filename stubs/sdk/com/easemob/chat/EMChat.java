// Stand-in for the Easemob chat SDK 2.x EMChat (not served by any registry).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /** The relay needs no setup; kept for the app's start-up call. */
    public void init(Context context) {
    }

    /** True from a successful login until logout. */
    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
