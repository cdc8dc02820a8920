/*
 * Keeps the receiver for incoming Smack chat messages and declares the callback interfaces for
 * message delivery, room creation, login and login from another platform; construction stores the
 * receiver and then calls init.
 */
package com.renvenia.http.xmpp;

import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.Room;

import net.pellato.android.duxue.common.util.LogUtil;

import org.jivesoftware.smack.packet.Message;

public class ChatClient {
    private static String TAG = ChatClient.class.getSimpleName();
	private IReceiveMessage messageReceiver;

	public ChatClient(IReceiveMessage messageReceiver) {
		LogUtil.e(TAG, "ChatClient");
		this.messageReceiver = messageReceiver;
		init();
	}

	public void init() {

	}

	/**
	 * 用户是否在线
	 *
	 * @return true在线 false不在线
	 */
	public static boolean isOnline() {
		// Returns a constant false, so every caller sees the user as offline.
		return false;
	}


    public interface IReceiveMessage {
		public void onMessageReceived(Message msg);
	}

	public interface IRoomCreateListener {
		public void onRoomCreated(boolean success, Room room);
	}

	public interface ILoginListener {
		public void onLogin(boolean success);
	}

	public interface ILoginAtOtherPlatformListener {
		public void onLoginAtOtherPlatform(boolean result, String thread);
	}

    public static void checkLaunchCount() {
        if (MyApplication.unreadCount.intValue() < 2) {
        }
    }
}
