package net.pellato.android.duxue.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NormalUtil;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.module.launch.LoginActivity;

/**
 * Keeps the chat login while the user is logged in. The check action logs the chat user in again
 * when needed; the disconnect action, or a check after the app logout, logs it out and stops.
 */
public class ChatService extends Service {
    private static final String TAG = ChatService.class.getSimpleName();

    public static void start() {
        send(Constant.ACTION.checkChatConnectionAction);
    }

    public static void stop() {
        send(Constant.ACTION.disconnectChatAction);
    }

    private static void send(String action) {
        Intent intent = new Intent(MyApplication.getInstance(), ChatService.class);
        intent.setAction(action);
        MyApplication.getInstance().startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent and counts as a check.
        String action = intent != null && intent.getAction() != null ? intent.getAction()
                : Constant.ACTION.checkChatConnectionAction;
        LogUtil.e(TAG, "onStartCommand: " + action);

        if (Constant.ACTION.disconnectChatAction.equals(action) || !NormalUtil.isLoggedIn()) {
            if (EMChat.getInstance().isLoggedIn()) {
                EMChatManager.getInstance().logout(null);
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        // A successful chat login calls start() again, and that check finds the user logged in.
        if (!EMChat.getInstance().isLoggedIn()) {
            LoginActivity.loginChat2();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
