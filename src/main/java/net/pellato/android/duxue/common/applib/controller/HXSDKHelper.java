package net.pellato.android.duxue.common.applib.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;

import net.pellato.android.duxue.common.util.LogUtil;

/**
 * Base of the chat SDK helper. The application makes the one instance at start and calls onInit;
 * getInstance() returns it. onInit starts the SDK and registers the connection and message
 * listeners, whose events go to the subclass.
 */
public abstract class HXSDKHelper {
    private static final String TAG = HXSDKHelper.class.getSimpleName();

    private static HXSDKHelper instance;

    protected Context appContext;

    private boolean initialized;

    protected HXSDKHelper() {
        instance = this;
    }

    public static HXSDKHelper getInstance() {
        return instance;
    }

    /**
     * A second call does nothing, so the listeners are registered once.
     */
    public synchronized boolean onInit(Context context) {
        if (initialized) {
            return true;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EMChat.getInstance().init(appContext);

        // The SDK reports from its own threads; the subclass hears of the connection on the main
        // thread, where it may touch screens.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionConnected();
                    }
                });
            }

            @Override
            public void onDisconnected(final int error) {
                LogUtil.e(TAG, "onDisconnected: " + error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == EMError.USER_REMOVED) {
                            onCurrentAccountRemoved();
                        } else if (error == EMError.CONNECTION_CONFLICT) {
                            onConnectionConflict();
                        } else {
                            onConnectionDisconnected(error);
                        }
                    }
                });
            }
        });
        EMChatManager.getInstance().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(EMMessage message) {
                HXSDKHelper.this.onMessageReceived(message);
            }
        });
        initialized = true;
        return true;
    }

    /**
     * Logs the chat user out. The stand-in SDK binds no push device token, so unbindDeviceToken
     * changes nothing; the callback may be null.
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        LogUtil.e(TAG, "logout: unbindDeviceToken: " + unbindDeviceToken);
        EMChatManager.getInstance().logout(callback);
    }

    protected abstract void onMessageReceived(EMMessage message);

    protected abstract void onConnectionConnected();

    protected abstract void onConnectionDisconnected(int error);

    /**
     * The same account logged in on another device.
     */
    protected abstract void onConnectionConflict();

    protected abstract void onCurrentAccountRemoved();
}
