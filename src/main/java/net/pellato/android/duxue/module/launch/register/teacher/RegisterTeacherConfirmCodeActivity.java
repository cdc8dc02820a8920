/*
 * Registers a teacher account in a chain of asynchronous requests, then signs the new user in and
 * opens the main screen. Tapping send starts a 61-second countdown on the send button and asks the
 * server for an SMS code; only a success status there allows submitting. Submitting sends the
 * name, phone, hashed password and code; the reply's encrypted app id and secret are decrypted on
 * a worker thread. Back on the UI thread, the code gets the access config (from cache or network),
 * stores it, loads the user profile and then the class list. Each step starts only from the
 * previous step's success callback, and any failure along the way dismisses the progress dialog.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.OauthAccessConfigRequest;
import net.pellato.android.duxue.entity.request.UsersClassesRequest;
import net.pellato.android.duxue.entity.request.UsersRegisterTeacherRequest;
import net.pellato.android.duxue.entity.request.UsersShowMeRequest;
import net.pellato.android.duxue.entity.request.UsersSigninSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.SiginVerifyResponse;
import net.pellato.android.duxue.entity.response.UsersClassesResponse;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * Screen where the teacher enters name, phone, SMS code and password; it handles clicks on the
 * back, send-code and submit views itself.
 */
public class RegisterTeacherConfirmCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    EditText phoneEdit;
    TextView registeredNoticeView;
    /**
     * Becomes true only when the SMS request reports status 1, and validateAndSubmit refuses to
     * register until then.
     */
    boolean codeSent = false;
    SharedPreferences preferences;
    TextView submitView;
    private EditText trueNameEdit;
    private EditText confirmCodeEdit;
    private TextView sendMessageView;
    /**
     * Taken from the launching intent's "app_id" extra and sent with both the SMS and the
     * registration request.
     */
    private String appId;
    EditText passwordEdit;
    /**
     * uid and accessToken are filled from the registration reply and later used by loadUserInfo.
     */
    int uid;
    String accessToken;
    /**
     * Holds the countdown now shown on the send button, so a new send can cancel it and onDestroy
     * can stop it.
     */
    private MyCountTimer verifyCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_teacher_confirm_code);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from writing to the send button after the screen is gone.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        appId = getIntent().getStringExtra("app_id");
        trueNameEdit = (EditText) findViewById(R.id.et_true_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        confirmCodeEdit = (EditText) findViewById(R.id.et_confirm_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        sendMessageView = (TextView) findViewById(R.id.send_message);
        registeredNoticeView = (TextView) findViewById(R.id.tv_registered_notice);
        sendMessageView.setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        // The default preferences are where handleLoginSuccess later saves the login values.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // Only an exactly empty name is rejected here; a name of spaces passes on to
                // validation.
                if (trueNameEdit.getText().toString().equals("")) {
                    showToastResId(R.string.hint_true_name);
                } else {
                    validateAndSubmit();
                }
                break;
            case R.id.send_message:
                // An empty phone shows the notice line instead of sending, so no countdown starts.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    registeredNoticeView.setVisibility(View.VISIBLE);
                    registeredNoticeView.setText(R.string.please_input_your_telephone);
                } else {
                    sendVerifyCode();
                }
                break;
            default:
                break;
        }
    }


    private void validateAndSubmit() {
        // Hides any earlier notice first, so only the message for the current check is shown.
        registeredNoticeView.setVisibility(View.GONE);
        String confirmCode = confirmCodeEdit.getText().toString();
        // The code-sent check comes before the empty-code check, so a user who typed a code
        // without requesting one still sees the get-code-first message.
        if (!codeSent) {
            registeredNoticeView.setVisibility(View.VISIBLE);
            registeredNoticeView.setText(R.string.please_get_check_code_first);
        } else if (TextUtils.isEmpty(confirmCode)) {
            registeredNoticeView.setVisibility(View.VISIBLE);
            registeredNoticeView.setText(R.string.please_input_check_code);
        } else {
            registerTeacher(phoneEdit.getText().toString(), confirmCode);
        }
    }

    private void registerTeacher(String phoneEdit, String confirmCode) {
        // Shows the progress dialog and disables submit so the request cannot be sent twice; later
        // steps in the chain dismiss the dialog on error or when the main screen opens.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        submitView.setText(R.string.submitting);
        submitView.setEnabled(false);

        // All values are read straight from the input fields, and the password is sent as the MD5
        // of phone followed by password, e.g. phone "138" with password "abc" hashes "138abc".
        UsersRegisterTeacherRequest request = new UsersRegisterTeacherRequest(appId, this.phoneEdit.getText().toString(), MD5Util.toMd5(this.phoneEdit.getText().toString() + passwordEdit.getText().toString()), trueNameEdit.getText().toString(), confirmCodeEdit.getText().toString(),
                new ResponseListener<OauthAccessTokenResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(OauthAccessTokenResponse response) {
                        // Stored on the activity because loadUserInfo needs both values after
                        // decryption and config loading have finished.
                        uid = response.getUid();
                        accessToken = response.getAccessToken();
                        // The app id and secret in the reply are encrypted, so they are decrypted
                        // on a new thread; DecryptRunnable continues the chain on the UI thread.
                        new Thread(new DecryptRunnable(response.getAppId(), response.getAppSecret(), response)).start();
                    }

                    @Override
                    public void onCache(OauthAccessTokenResponse response) {

                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        ProgressDialog.getInstance().dismiss();
                        // A CustomError carries the server's error body, and its message is shown
                        // on the notice line; any other failure shows a generic network toast.
                        if (volleyError instanceof CustomError) {
                            CustomError customError = (CustomError) volleyError;
                            InterfaceResponse response = customError.getResponse();
                            registeredNoticeView.setVisibility(View.VISIBLE);
                            registeredNoticeView.setText(response.getError().getError());
                        } else {
                            GravityToast.show(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onFinish2() {
                        // Restores the submit button's text and enabled state that registerTeacher
                        // changed.
                        submitView.setEnabled(true);
                        submitView.setText(R.string.next_step);
                    }
                });
        // Caching is turned off so the registration reply is always fetched from the network.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * 得到列表
     */
    final void loadUserClasses() {
        // Last request in the sign-in chain; its success stores the classes and opens the main
        // screen.
        UsersClassesRequest userClassesRequest = new UsersClassesRequest(
                new ResponseListener<UsersClassesResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(UsersClassesResponse response) {
                        saveClasses(response);
                        // 跳至首区
                    }

                    @Override
                    public void onCache(UsersClassesResponse response) {
                        // A cached reply goes to onClassesLoaded, which does nothing, so only a
                        // network reply moves on to the main screen.
                        onClassesLoaded(response);
                    }

                    public void onClassesLoaded(UsersClassesResponse response) {
                    }

                    public void saveClasses(UsersClassesResponse response) {
                        // With a null reply nothing is stored and the main screen does not open.
                        if (response != null) {
                            Common.getInstance().setSchoolClasses(response);
                            // The first class in the list becomes the current one; an empty or
                            // missing list leaves the current class unchanged.
                            if (response.getClasses() != null
                                    && !response.getClasses().isEmpty()) {
                                Common.getInstance().setCurrentClass(
                                        response.getClasses().get(0));
                            }
                            // Badge counts are refreshed before the main screen is opened.
                            NormalUtil.updateFootPrintBadge();
                            NormalUtil.updateWechatMessageBadge(null);
                            NormalUtil.updateMineBadge();
                            openMainActivity();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ProgressDialog.getInstance().dismiss();
                        // Shows the server's message when the error carries a non-empty one and
                        // returns early; otherwise it logs and shows the generic network toast.
                        if (error instanceof CustomError) {
                            CustomError customError = (CustomError) error;
                            if (customError != null
                                    && customError.getResponse() != null
                                    && customError.getResponse().getError() != null
                                    && !TextUtils.isEmpty(customError.getResponse()
                                    .getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(),
                                        customError.getResponse().getError().getError(),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        LogUtil.e("error", "getUserClassInfo");
                        Toast.makeText(MyApplication.getInstance(),
                                R.string.internet_error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFinish2() {
                        // Dismisses the dialog here as well, so it is also closed on paths that
                        // did not dismiss it.
                        ProgressDialog.getInstance().dismiss();
                    }
                });

        userClassesRequest.setShouldCache(false);
        VolleyUtil.addRequest(userClassesRequest);
    }

    final void openMainActivity() {
        // Starts the online-chat login, and refreshes an existing main activity if one is held,
        // before the new MainActivity starts and this screen closes.
        FragmentOnline.loginOnlineTalk2();
        if (null != MyApplication.mainActivity) {
            MyApplication.mainActivity.loadData();
        }
        ProgressDialog.getInstance().dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void sendVerifyCode() {
        // A fresh timer is made on each send, and any running one is cancelled first so that two
        // countdowns never write to the same button.
        final MyCountTimer countTimer = new MyCountTimer(sendMessageView);
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        verifyCodeTimer = countTimer;
        countTimer.start();
        // "Sending" and disabling the button take effect at once; the timer's ticks then replace
        // the text with the seconds left.
        sendMessageView.setText(R.string.sending);
        sendMessageView.setEnabled(false);
        registeredNoticeView.setVisibility(View.INVISIBLE);
        final UsersSigninSmsVerifyCodeRequest verifyCodeRequest = new UsersSigninSmsVerifyCodeRequest(appId, phoneEdit.getText().toString(), new ResponseListener<SiginVerifyResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SiginVerifyResponse response) {
                // 状态 1--发送成功 -1--发送失败 0--该用户已register
                if (response.getStatus() == 1) {
                    registeredNoticeView.setVisibility(View.VISIBLE);
                    registeredNoticeView.setText(R.string.send_code_success);
                    // Only status 1 sets codeSent; other statuses leave it as it was.
                    codeSent = true;
                } else if (response.getStatus() == -1) {
                    registeredNoticeView.setVisibility(View.VISIBLE);
                    registeredNoticeView.setText(R.string.send_code_fail);
                    // cancel() stops the scheduled finish, so onFinish() is called by hand to
                    // re-enable the button and show the resend text right away.
                    countTimer.cancel();
                    countTimer.onFinish();
                } else if (response.getStatus() == 0) {
                    registeredNoticeView.setVisibility(View.VISIBLE);
                    // Status 0 means the phone is already registered, so the countdown is ended as
                    // with a failed send.
                    registeredNoticeView.setText(R.string.have_done_reg);
                    countTimer.cancel();
                    countTimer.onFinish();
                }
            }

            @Override
            public void onCache(SiginVerifyResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                // As in registration, a CustomError shows the server message on the notice line
                // and other failures show a toast; both paths end the countdown so the user can
                // retry at once.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    InterfaceResponse interfaceResponse = customError.getResponse();
                    registeredNoticeView.setVisibility(View.VISIBLE);
                    registeredNoticeView.setText(interfaceResponse.getError().getError());
                } else {
                    registeredNoticeView.setVisibility(View.GONE);
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                countTimer.cancel();
                countTimer.onFinish();
            }

            @Override
            public void onFinish2() {

            }
        });
        verifyCodeRequest.setShouldCache(false);
        VolleyUtil.addRequest(verifyCodeRequest);
    }

    /**
     * 获取AccessConfig
     */
    final void fetchAccessConfig(final String appId, final String appSecret) {
        // The cache key joins a prefix with the app id, e.g. app id "42" uses
        // "access_config_new_42", so each app id keeps its own config.
        AccessConfig accessConfig = CacheUtil.get("access_config_new_"
                + appId, AccessConfig.class);
        if (accessConfig == null) {
            // With no cached config, the listener below stores the fetched config in AppConfig and
            // in the cache, then continues the same way as the cached branch.
            OauthAccessConfigRequest configRequest = new OauthAccessConfigRequest(
                    appId, appSecret, new AccessConfigResponseListener(appId, appSecret));
            configRequest.setShouldCache(false);
            VolleyUtil.addRequest(configRequest, TAG);
        } else {
            // The cached branch calls saveAccessConfig, which reads the config held by AppConfig,
            // not the object just read from the cache.
            saveAccessConfig(appId, appSecret);
            loadUserInfo();
        }
    }

    /**
     * Carries the decrypted app id and secret into the success callback, which needs them to store
     * the config under the right key and continue the chain.
     */
    private class AccessConfigResponseListener implements
            ResponseListener<AccessConfig> {

        String appId;
        String appSecret;

        public AccessConfigResponseListener(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(AccessConfig response) {
            // The config is set on AppConfig before saveAccessConfig runs, because
            // saveAccessConfig reads it from there.
            AppConfig.getInstance().setAccessConfig(response);
            CacheUtil.put("access_config_new_" + appId,
                    response);
            saveAccessConfig(appId, appSecret);
            loadUserInfo();
        }

        @Override
        public void onCache(AccessConfig response) {
            LogUtil.e(TAG, "onCacheResponse: " + response);
        }

        @Override
        public void onError(VolleyError error) {
            ProgressDialog.getInstance().dismiss();
            LogUtil.e("error", "getAccessConfig");
            // A CustomError with a non-empty server message shows that message; any other error
            // shows the generic network toast.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null
                        && customError.getResponse() != null
                        && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse()
                        .getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(),
                            customError.getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(),
                    R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {

        }
    }

    /**
     * 保存config
     */
    private void saveAccessConfig(String appId, String appSecret) {
        // Sets the client id and secret again, so AppConfig matches the pair used for this config.
        AppConfig.getInstance().setClientId(appId);
        AppConfig.getInstance().setClientSecret(appSecret);
        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();
        // 保存domain
        String domain = accessConfig.getDomain();
        // Ensures exactly one trailing slash, e.g. "abc" becomes "abc/" while "abc/" is kept as
        // is.
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }
        AppConfig.getInstance().setDomain(domain);
        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        // The IM suffixes are set only when the config has an IM section; a server name "im" gives
        // "@im" and "@dxconference.im".
        if (accessConfig.getIm() != null) {
            AppConfig.getInstance().setImSuffix(
                    "@" + accessConfig.getIm().getServerName());
            AppConfig.getInstance().setConferenceSuffix(
                    "@dxconference." + accessConfig.getIm().getServerName());
        }
    }

    private void loadUserInfo() {
        // Loads the new user's profile with the uid and token saved from registration.
        UsersShowMeRequest userInfoRequest = new UsersShowMeRequest(uid, accessToken,
                new ResponseListener<Contact>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Contact contact) {
                        handleLoginSuccess(contact);
                    }

                    @Override
                    public void onCache(Contact response) {
                        // A cached reply goes to onContactLoaded, which does nothing, so only a
                        // network reply saves the login and loads classes.
                        onContactLoaded(response);
                    }

                    public void onContactLoaded(Contact response) {

                    }

                    public void handleLoginSuccess(Contact contact) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // 保存用户名和密码
                        editor.putString("username",
                                phoneEdit.getText().toString());
                        editor.putString("password",
                                passwordEdit.getText().toString());
                        editor.putBoolean("isloginsuccess", true);
                        // commit() writes synchronously, so the saved login is on disk before the
                        // class request starts.
                        editor.commit();
                        // The profile is set as the current user before loadUserClasses, which
                        // continues the chain.
                        Common.getInstance().setCurrentUser(contact);
                        MyApplication.isSoundEnabled = true;
                        loadUserClasses();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ProgressDialog.getInstance().dismiss();
                        Toast.makeText(MyApplication.getInstance(),
                                R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish2() {

                    }
                });

        userInfoRequest.setShouldCache(false);
        VolleyUtil.addRequest(userInfoRequest, TAG);
    }

    public class MyCountTimer extends CountDownTimer {

        /**
         * Countdown length in milliseconds with a one-second interval; the extra second lets the
         * first tick show about 60s.
         */
        public static final int COUNTDOWN_MS = 61000;
        private TextView textView;
        private int finishTextResId;
        private int finishColor, tickColor;

        public MyCountTimer(long millisInFuture, long countDownInterval, TextView textView,
                            int finishTextResId) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            this.finishTextResId = finishTextResId;
        }

        public MyCountTimer(TextView textView, int finishTextResId) {
            super(COUNTDOWN_MS, 1000);
            this.textView = textView;
            this.finishTextResId = finishTextResId;
        }

        public MyCountTimer(TextView textView) {
            super(COUNTDOWN_MS, 1000);
            this.textView = textView;
            finishTextResId = R.string.resend;
        }

        /**
         * Sets colors after the one-argument constructor; a color of 0 or below is never applied
         * by onTick or onFinish.
         */
        public MyCountTimer(TextView textView, int finishColor, int tickColor) {
            this(textView);
            this.finishColor = finishColor;
            this.tickColor = tickColor;
        }

        @Override
        public void onFinish() {
            // With the constructors used here the colors stay 0, so the text color is left
            // unchanged.
            if (finishColor > 0)
                textView.setTextColor(finishColor);
            // Shows the finish text, which defaults to the resend string, and re-enables the view;
            // the code also calls this by hand to end a countdown early.
            textView.setText(finishTextResId);
            textView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tickColor > 0)
                textView.setTextColor(tickColor);
            // Integer division drops the fraction, e.g. 45500 ms left shows "45s"; the view is
            // disabled on every tick.
            textView.setEnabled(false);
            textView.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Decrypts the encrypted credentials from the registration reply off the main thread, then
     * continues the chain on the UI thread.
     */
    public class DecryptRunnable implements Runnable {
        private String encryptedAppId, encryptedSecret;
        String decryptedAppId, decryptedSecret;
        private OauthAccessTokenResponse response;

        public DecryptRunnable(String encryptedAppId, String encryptedSecret, OauthAccessTokenResponse response) {
            this.encryptedAppId = encryptedAppId;
            this.encryptedSecret = encryptedSecret;
            this.response = response;
        }

        @Override
        public void run() {
            // Both values are decrypted with the same key through AesCrypt before anything else
            // uses them.
            decryptedAppId = AesCrypt.decrypt("AES_KEY_PLACEHOLDER", encryptedAppId);
            decryptedSecret = AesCrypt.decrypt("AES_KEY_PLACEHOLDER", encryptedSecret);
            AppConfig.getInstance().setClientId(decryptedAppId);
            AppConfig.getInstance().setClientSecret(decryptedSecret);
            // The access token is saved with the decrypted app id before the config request
            // starts.
            Common.getInstance().saveAccessToken(response, decryptedAppId);
            // fetchAccessConfig and its callbacks update views, so it is posted to the UI thread;
            // the decrypted fields are assigned before the post, so the posted code reads them
            // already set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchAccessConfig(decryptedAppId, decryptedSecret);
                }
            });
        }
    }
}
