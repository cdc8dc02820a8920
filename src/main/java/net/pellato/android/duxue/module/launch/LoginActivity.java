/*
 * Drives the sign-in screen: it restores the saved account, checks the typed input, and runs a
 * chain of network calls that ends in the main screen. A tap on the login button encrypts the
 * credentials on a worker thread, posts a sign-in request, and on success decrypts the returned
 * app credentials on another worker thread before asking for the access configuration. The
 * configuration step stores domain and IM settings, then fetches the current user, then the user's
 * classes, and only then logs into chat and opens MainActivity. The username and password fields
 * and the userId and accessToken fields are shared state carried between these steps, so each
 * request relies on the one before it having set them. Worker threads hand control back through
 * runOnUiThread before the next request is queued.
 */
package net.pellato.android.duxue.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.db.UserDao;
import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.AppUserSignInRequest;
import net.pellato.android.duxue.entity.request.OauthAccessConfigRequest;
import net.pellato.android.duxue.entity.request.UsersClassesRequest;
import net.pellato.android.duxue.entity.request.UsersShowMeRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.UsersClassesResponse;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.launch.register.RegisterChooseStatus;
import net.pellato.android.duxue.module.launch.register.VerifyStatusActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.service.ChatService;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity {

    /**
     * Used as the tag for the sign-in, configuration and user-info requests and in error logs; the
     * class-list request is queued without a tag.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Copied from the inputs by checkInput. loadUserInfo later writes these same values into
     * preferences, and the 31006 and 31007 error paths pass username on as the mobile extra.
     */
    protected String username;
    protected String password;

    /**
     * Default shared preferences holding the savepassword, username, password and isloginsuccess
     * entries used by this screen.
     */
    protected SharedPreferences prefs;

    private CheckBox savePasswordBox;

    /**
     * Opens the login screen as the root of a fresh task: NEW_TASK plus CLEAR_TASK removes any
     * activities already in the task. With a null activity it falls back to the application
     * context, where NEW_TASK is required because a non-activity context has no task to start
     * into.
     */
    public static void start3(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The theme has to be applied before inflation, because the layout itself is picked from
        // the loginContentLayout theme attribute on the next line.
        ThemeUtils.applyTheme(this);
        setContentView(ThemeUtils.resolveThemeAttr(this, R.attr.loginContentLayout).resourceId);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to true, so on first launch the box starts checked and a stored password would
        // be shown.
        boolean isRemember = prefs.getBoolean("savepassword", true);

        usernameInput = (EditText) findViewById(R.id.username);
        // The top-bar right item leads to RegisterChooseStatus.
        findViewById(R.id.tv_top_bar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterChooseStatus.class);
                startActivity(intent);
            }
        });
        // Restricts the account field to numeric input.
        usernameInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        passwordInput = (EditText) findViewById(R.id.password);

        savePasswordBox = (CheckBox) findViewById(R.id.savepassword);
        savePasswordBox.setChecked(isRemember);
        // Writes the new choice at once with a synchronous commit, so it persists even if no login
        // is attempted.
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean savePasswordChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("savepassword", savePasswordChecked);
                editor.commit();
            }
        });

        // The username is always restored; the saved password is only filled in when the box is
        // checked. loadUserInfo stores the password on every successful login whatever the box
        // says, so this branch only decides whether it appears in the field.
        if (isRemember) {
            // 保存密码
            String lastLoginUsername = prefs.getString("username", "");
            String lastLoginPassword = prefs.getString("password", "");

            usernameInput.setText(lastLoginUsername);
            passwordInput.setText(lastLoginPassword);
        } else {
            String lastLoginUsername = prefs.getString("username", "");
            usernameInput.setText(lastLoginUsername);
        }

        // Closes the soft keyboard raised by the inputs before RegisterActivity opens.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                View view = getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        TextView losePwdTxt = (TextView) findViewById(R.id.losepassword);
        losePwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordStep1Activity.class);
                // The mode travels as the enum constant's string name, a String extra rather than
                // an enum value.
                intent.putExtra("mode", ResetPasswordStep1Activity.Mode.CAPTCHA.toString());
                startActivity(intent);
            }
        });

        // 登录
        loginButton = (TextView) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only valid input starts the chain; the progress dialog shown here stays up until
                // a later step's error or finish handler dismisses it.
                if (checkInput()) {
                    // 密码需要先加密
                    ProgressDialog.getInstance().show(LoginActivity.this, R.string.loginning);
                    // Encryption runs off the main thread; EncryptRunnable then posts signIn back
                    // to it.
                    new Thread(new EncryptRunnable(username, password)).start();
                }
            }
        });
    }

    /**
     * Copies both fields into username and password before validating, so those fields change even
     * when the check fails. Rules are tried in order and only the first failing one shows a toast
     * and takes focus: empty account, then an account that splits into more than two parts on '@'
     * (for example "a@b@c" gives three parts and is rejected, "a@b" gives two and passes), then
     * empty password.
     */
    public boolean checkInput() {

        boolean b = false;

        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();

        if (usernameInput.getText().toString().equals("")) {
            Toast.makeText(MyApplication.getInstance(), R.string.account_not_be_null, Toast.LENGTH_SHORT).show();
            usernameInput.requestFocus();
        } else if (usernameInput.getText().toString().split("@").length > 2) {
            Toast.makeText(MyApplication.getInstance(), R.string.account_not_be_rull, Toast.LENGTH_SHORT).show();
            usernameInput.requestFocus();
        } else if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(MyApplication.getInstance(), R.string.password_not_be_null, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
        } else {
            b = true;
        }

        return b;
    }

    /**
     * appId and appSecret here receive the encrypted username and encrypted password from
     * EncryptRunnable. The result goes to OauthAccessTokenResponseListener; Volley caching is
     * turned off so every attempt reaches the server.
     */
    private void signIn(String appId, String appSecret) {
        AppUserSignInRequest request = new AppUserSignInRequest(appId, appSecret, new OauthAccessTokenResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Requires userId and accessToken, which handleTokenResponse sets earlier in the chain. On
     * success it persists the credentials and an isloginsuccess flag, makes the contact the
     * current user, enables sound and moves on to the class list.
     */
    private void loadUserInfo() {
        UsersShowMeRequest request = new UsersShowMeRequest(userId, accessToken, new ResponseAdapter<Contact>() {
            @Override
            public void onSuccess(Contact contact) {
                // 保存用户名和密码
                SharedPreferences.Editor editor = prefs.edit();
                // These are the raw values captured by checkInput, not the encrypted forms sent to
                // the server.
                editor.putString("username", username);
                editor.putString("password", password);
                editor.putBoolean("isloginsuccess", true);
                editor.commit();
                // 保存用户信息
                Common.getInstance().setCurrentUser(contact);
                MyApplication.isSoundEnabled = true;

                loadUserClasses();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Last network step of the login chain. Success stores the classes and calls onLoginSuccess;
     * onFinish2 dismisses the progress dialog.
     */
    final void loadUserClasses() {
        UsersClassesRequest request = new UsersClassesRequest(new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCache(Object o) {
                // Forwards to an empty handler, so cached data is ignored; caching is off for this
                // request anyway.
                onClassesResponse((UsersClassesResponse) o);
            }

            @Override
            public void onSuccess(Object classesResponse) {
                handleClasses((UsersClassesResponse) classesResponse);
            }

            @Override
            public void onError(VolleyError error) {
                // A server message is shown when one is present; anything else, including failures
                // that are not a CustomError, gets the generic network-error toast.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogUtil.e("error", "getUserClassInfo");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            public void onClassesResponse(UsersClassesResponse data) {

            }

            // A null response returns without navigating, leaving the user on this screen. The
            // first class in the list becomes the current class; an empty or null list leaves the
            // current class as it was.
            public void handleClasses(UsersClassesResponse data) {
                if (data == null) {
                    return;
                }
                Common.getInstance().setSchoolClasses(data);
                if (data.getClasses() != null && !data.getClasses().isEmpty()) {
                    Common.getInstance().setCurrentClass((SchoolClass) data.getClasses().get(0));
                }

                NormalUtil.updateFootPrintBadge();
                // The cast fixes the static type of the null argument.
                NormalUtil.updateWechatMessageBadge((Integer) null);
                NormalUtil.updateMineBadge();
                Toast.makeText(MyApplication.getInstance(), R.string.login_is_successful, Toast.LENGTH_SHORT).show();
                onLoginSuccess();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Starts the chat login, then leaves for MainActivity. The login button is disabled so a
     * second tap cannot start another chain before finish takes effect. The dialog is only
     * dismissed while the activity is not already finishing.
     */
    final void onLoginSuccess() {
        loginChat2();

		// getCurrentUser is non-null here because loadUserInfo set it before the class list was
		// requested.
		Logger.d("ScreenName: " + Common.getInstance().getCurrentUser().getScreenName());

        if (!isFinishing())
            ProgressDialog.getInstance().dismiss();

        loginButton.setEnabled(false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Static: it reads everything it needs from Common's current user, not from this activity.
     * Nothing happens unless that user exists and has a non-empty uuid. The chat id is the numeric
     * current user id as a string and the chat password is the MD5 of the uuid, so neither is
     * typed by the user.
     */
    public static void loginChat2() {
		Logger.d("loginChat()");
        if (Common.getInstance().getCurrentUser() != null && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {

            final String uid = String.valueOf(Common.getInstance().getCurrentUserId());
            final String pw = MD5Util.toMd5(Common.getInstance().getCurrentUser().getUuid());

			Logger.d("EMChatManager.getInstance().login: uid: " + uid);

            EMChatManager.getInstance().login(uid, pw, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
					Logger.d("loginChat(): 登录成功");

                    // If loading groups or conversations throws, the callback returns early, so
                    // neither the nickname update nor ChatService starts for this login.
                    try {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // The nickname update runs on its own thread with the current screen name; its
                    // result is only logged.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
							Logger.d("updatenick: " + EMChatManager.getInstance().updateCurrentUserNick(Common.getInstance().getCurrentUser().getScreenName()));
                        }
                    };
                    thread.start();

                    //启动服务
                    ChatService.start();
                }

                @Override
                public void onProgress(final int code, final String message) {
					Logger.d("loginChat(): " + code + ", status: " + message);
                }

                @Override
                public void onError(int arg0, String arg1) {
					Logger.e("loginChat(): " + arg1);
                }
            });
        }
    }

	/**
	 * 保存特殊联系人
	 */
	private void saveSpecialContacts(Context context) {

		// Builds three placeholder contacts keyed by their usernames item_new_friends, item_groups
		// and item_robots, with nicknames from string resources, and stores them both in the
		// helper's in-memory contact list and in the database through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = context.getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = context.getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"ROBOT"
		User robotUser = new User();
		String strRobot = context.getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
        MyHXSDKHelper myHXSDKHelper = (MyHXSDKHelper) HXSDKHelper.getInstance();
        // The cast requires HXSDKHelper.getInstance to return a MyHXSDKHelper; any other type
        // throws ClassCastException.
        myHXSDKHelper.setContactList(userlist);
        // 存入db
		UserDao dao = new UserDao(context);
		// The map's values become the list saved to the database, so the three entries arrive in
		// HashMap iteration order.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

    /**
     * Receives the sign-in result. Success records userId and accessToken and hands the returned
     * app credentials to DecryptRunnable; failure clears both and routes by the server's error
     * code.
     */
    private class OauthAccessTokenResponseListener implements ResponseListener<OauthAccessTokenResponse> {
        @Override
        public void onStart() {

        }

        @Override
        public void onCache(OauthAccessTokenResponse response) {
            // Cached responses go to an empty handler; signIn disables caching.
            onTokenResponse(response);
        }

        @Override
        public void onSuccess(OauthAccessTokenResponse response) {
            handleTokenResponse(response);
        }

        @Override
        public void onError(VolleyError error) {
            // Reset so no id or token from an earlier attempt survives a failed sign-in.
            userId = 0;
            accessToken = null;
            ProgressDialog.getInstance().dismiss();
            LogUtil.e(TAG, "AppUserSignInRequest");
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError.getResponse() != null && customError.getResponse().getError() != null && customError.getResponse().getError().getErrorCode() != 0) {
                    // 31006 and 31007 both open VerifyStatusActivity in mode 1 with the student id
                    // as audit_id, the account info and the typed username as mobile; they differ
                    // only in verify_status, "verify_ing" versus "verify_fail". When the error
                    // body is not an OauthAccessTokenResponse, each shows its own toast instead.
                    // Any other non-zero code shows the server's message text.
                    switch (customError.getResponse().getError().getErrorCode()) {
                        case 31006:
                            if (customError.getResponse() instanceof OauthAccessTokenResponse) {
                                OauthAccessTokenResponse curResponse = (OauthAccessTokenResponse) customError.getResponse();
                                Intent intent = new Intent(LoginActivity.this, VerifyStatusActivity.class);
                                intent.putExtra("mode", 1);
                                intent.putExtra("audit_id", curResponse.getInfo().getStudent().getId());
                                intent.putExtra("info", curResponse.getInfo());
                                intent.putExtra("mobile", username);
                                intent.putExtra("verify_status", "verify_ing");
                                startActivity(intent);
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.account_is_checking, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 31007:
                            if (customError.getResponse() instanceof OauthAccessTokenResponse) {
                                OauthAccessTokenResponse curResponse = (OauthAccessTokenResponse) customError.getResponse();
                                Intent intent = new Intent(LoginActivity.this, VerifyStatusActivity.class);
                                intent.putExtra("mode", 1);
                                intent.putExtra("audit_id", curResponse.getInfo().getStudent().getId());
                                intent.putExtra("info", curResponse.getInfo());
                                intent.putExtra("mobile", username);
                                intent.putExtra("verify_status", "verify_fail");
                                startActivity(intent);
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.account_is_not_pass_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    // A CustomError without a non-zero error code falls back to the generic
                    // network message.
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
        }

        public void onTokenResponse(OauthAccessTokenResponse response) {

        }

        /**
         * A response without an access token counts as failure: the dialog is dismissed, a toast
         * is shown and the chain stops.
         */
        public void handleTokenResponse(OauthAccessTokenResponse response) {
            //收集信息,调用userinfo
            if (response != null && response.getAccessToken() != null) {
                userId = response.getUid();
                accessToken = response.getAccessToken();

                // Decryption goes to a worker thread; DecryptRunnable continues the chain with
                // getAccessConfig on the main thread.
                new Thread(new DecryptRunnable(response.getAppId(), response.getAppSecret(), response)).start();
            } else {
                ProgressDialog.getInstance().dismiss();
                Toast.makeText(MyApplication.getInstance(), R.string.get_user_detail_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the access configuration. account and password are the decrypted app id and secret,
     * kept so onSuccess can store them as client credentials. onSuccess installs the configuration
     * in AppConfig before saveAccessConfig reads it back, so that order must hold.
     */
    private class AccessConfigResponseListener implements ResponseListener<AccessConfig> {

        String account;

        String password;

        public AccessConfigResponseListener(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCache(AccessConfig result) {
            LogUtil.e(TAG, "onCacheResponse: " + result);

        }

        @Override
        public void onSuccess(AccessConfig result) {
            AppConfig.getInstance().setAccessConfig(result);

            // Also cached under a key per app id: app id "42" gives the key
            // "access_config_new_42".
            CacheUtil.put("access_config_new_" + account, result);

            //存储appkey,appsingle 等信息
            saveAccessConfig(account, password);

            // Next step of the chain; it needs the userId and accessToken set by
            // handleTokenResponse.
            loadUserInfo();

        }

        @Override
        public void onError(VolleyError error) {
            LogUtil.e("error", "getAccessConfig");
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }
    }

    private void saveAccessConfig(String clientId, String clientSecret) {

        AppConfig.getInstance().setClientId(clientId);

        AppConfig.getInstance().setClientSecret(clientSecret);

        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();

        String domain = accessConfig.getDomain();

        if (!domain.endsWith("/")) {
            domain += "/";
        }
        AppConfig.getInstance().setDomain(domain);

        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        if (accessConfig.getIm() != null) {
            AppConfig.getInstance().setImSuffix("@" + accessConfig.getIm().getServerName());
            AppConfig.getInstance().setConferenceSuffix("@dxconference." + accessConfig.getIm().getServerName());
        }
    }

    /**
     * Set from the sign-in response and read by loadUserInfo; reset to 0 and null when sign-in
     * fails.
     */
    private int userId;
    private String accessToken;
    /**
     * Assigned in onCreate and disabled by onLoginSuccess.
     */
    TextView loginButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both the request and its listener get the decrypted app id and secret; the listener keeps
     * them to store in AppConfig later.
     */
    final void getAccessConfig(String appId, String appSecret) {
        OauthAccessConfigRequest request = new OauthAccessConfigRequest(appId, appSecret, new AccessConfigResponseListener(appId, appSecret));
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Worker-thread step between sign-in and configuration. It decrypts the app id and secret from
     * the sign-in response, saves the access token together with the decrypted app id, and then
     * returns to the main thread through runOnUiThread to queue the configuration request.
     */
    public class DecryptRunnable implements Runnable {
        private String appId;
        private String appSecret;

        String decryptedAppId;
        String decryptedAppSecret;
        private OauthAccessTokenResponse response;

        public DecryptRunnable(String appId, String appSecret, OauthAccessTokenResponse response) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.response = response;
        }

        @Override
        public void run() {
            decryptedAppId = AesCrypt.decrypt("YOUR_AES_KEY", appId);
            decryptedAppSecret = AesCrypt.decrypt("YOUR_AES_KEY", appSecret);
            // Runs on the worker thread, before the configuration request is queued.
            Common.getInstance().saveAccessToken(response, decryptedAppId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAccessConfig(decryptedAppId, decryptedAppSecret);
                }
            });
        }
    }

    /**
     * Prepares sign-in credentials on a worker thread. The username is encrypted as is; the
     * password is first joined to the username and hashed, so for username "123" and password
     * "abc" the value encrypted is the MD5 of "123abc". The pair is then passed to signIn on the
     * main thread.
     */
    public class EncryptRunnable implements Runnable {
        private String username;
        private String password;

        public EncryptRunnable(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void run() {
            final String encryptedUsername = AesCrypt.encrypt("YOUR_AES_KEY", username);
            final String encryptedPassword = AesCrypt.encrypt("YOUR_AES_KEY", MD5Util.toMd5(username + password));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    signIn(encryptedUsername, encryptedPassword);
                }
            });
        }
    }

}
