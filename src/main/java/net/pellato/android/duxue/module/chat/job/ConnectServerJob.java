/*
 * Runs as a queued background job that checks whether the chat connection needs setting up, and
 * marks the shared chat server status as connecting when the client is offline or login is not yet
 * checked. It acts only for a logged-in user with the online feature enabled. Token fetching goes
 * through a Volley request. Its listener stores the token on success; on error it marks the status
 * disconnected and sets a shared pending flag. setConnectStatus gates each status write on the
 * login-checked flag.
 */
package net.pellato.android.duxue.module.chat.job;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.http.xmpp.ChatClient;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.OauthAccessTokenRequest;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;

public class ConnectServerJob extends Job {

    private final static String TAG = ConnectServerJob.class.getSimpleName();

    private int reconnectCount = 0;

    public ConnectServerJob() {
        // Priority 100. The "chat" group makes the queue run chat jobs one at a time in order, and
        // tagging with the current user id lets jobs be found or cancelled per user.
        super(new Params(100).groupBy("chat").addTags(String.valueOf(Common.getInstance().getCurrentUserId()),
                "login", "chat"));

        LogUtil.e(TAG, "ConnectServerJob: ");
    }

    @Override
    public void onAdded() {
        LogUtil.e(TAG, "onAdded: ");
    }

    @Override
    public void onRun() throws Throwable {

        // Returns normally, so the job counts as finished rather than failed, when no user is
        // logged in or the online feature is off.
        if (!NormalUtil.isLoggedIn() || !FragmentOnline.enabled) {
            return;
        }

        if (!ChatClient.isOnline() || !MyApplication.isLoginChecked) {
            Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTING);

            // A cached non-empty token is reused; a null or empty one means a fresh token is
            // needed.
            if (!TextUtils.isEmpty(Common.getInstance().getAccessToken())) {
                LogUtil.e(TAG, "loginOnlineTalk(): " + "使用缓存的token");
            } else {
                LogUtil.e(TAG, "loginOnlineTalk(): " + "getAccessTokenAndConnectServer(): ");
            }
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job instead of retrying it.
        return RetryConstraint.CANCEL;
    }

    private void getAccessTokenAndConnectServer() {
        OauthAccessTokenRequest mOauthAccessTokenRequest = new OauthAccessTokenRequest(
                new OauthAccessTokenResponseListener());
        // Response caching is off, so each call asks the server for a current token.
        mOauthAccessTokenRequest.setShouldCache(false);
        LogUtil.debug(TAG, "requestAccessToken()");
        VolleyUtil.addRequest(mOauthAccessTokenRequest, TAG);
    }

    private class OauthAccessTokenResponseListener implements ResponseListener<OauthAccessTokenResponse> {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onCache(OauthAccessTokenResponse response) {
        }

        @Override
        public void onError(VolleyError error) {
            LogUtil.error(TAG, "error: ", error);
            setConnectStatus(Common.ChatServerStatus.DISCONNECTED);
            // Sets the shared pending flag after the failed token request.
            Common.getInstance().setPending(true);
        }

        @Override
        public void onSuccess(OauthAccessTokenResponse response) {
            Common.getInstance().saveAccessToken(response);
        }
    }

    private void setConnectStatus(Common.ChatServerStatus status) {
        // CONNECTING and DISCONNECTED are written only while login is unchecked, and CONNECTED
        // only once it is checked. Any other combination leaves the stored status as it was.
        switch (status) {
            case CONNECTING: {
                if (!MyApplication.isLoginChecked) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTING);
                }
                break;
            }
            case CONNECTED: {
                if (MyApplication.isLoginChecked) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.CONNECTED);
                }
                break;
            }
            case DISCONNECTED: {
                if (!MyApplication.isLoginChecked) {
                    Common.getInstance().setChatServerStatus(Common.ChatServerStatus.DISCONNECTED);
                }
                break;
            }
        }
    }


}
