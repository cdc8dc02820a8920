package net.pellato.android.duxue.common.huanxin;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.service.ChatService;

/**
 * The app's chat SDK helper: received messages go to FragmentOnline, connection changes to the
 * chat screens' banners, and a conflict or a removed account to MainActivity's dialogs.
 */
public class MyHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    @Override
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        super.logout(unbindDeviceToken, callback);
        ChatService.stop();
    }

    @Override
    protected void onMessageReceived(EMMessage message) {
        FragmentOnline.receiveTextMessage(appContext, message);
    }

    /**
     * The chat screens read the last state back from Common.getRetryCount() when they resume.
     */
    @Override
    protected void onConnectionConnected() {
        Common.getInstance().setChatConnected(true);
        Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTED);
        postConnectionState(Constant.CHAT_CONNECTION_STATE.state2);
    }

    /**
     * The SDK keeps trying, so the screens show "connecting" (state 4).
     */
    @Override
    protected void onConnectionDisconnected(int error) {
        Common.getInstance().setChatConnected(false);
        Common.getInstance().setChatServerStatus(Common.ChatServerStatus.DISCONNECTED);
        postConnectionState(Constant.CHAT_CONNECTION_STATE.state4);
    }

    @Override
    protected void onConnectionConflict() {
        openMainActivity("conflict");
    }

    @Override
    protected void onCurrentAccountRemoved() {
        openMainActivity("account_removed");
    }

    private void postConnectionState(int state) {
        Common.getInstance().setRetryCount(state);
        EventBus.getDefault().post(new ChatConnectionEvent(state));
    }

    /**
     * MainActivity shows the dialog for the given extra, logs out and leads to the login screen.
     */
    private void openMainActivity(String extra) {
        Common.getInstance().setChatConnected(false);
        if (!NormalUtil.isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(extra, true);
        appContext.startActivity(intent);
    }
}
