/*
 * Shows the launch screen and sends the user on to registration or the main screen. onCreate
 * applies the theme and the saved language, then loads the splash image: a disk-cached remote
 * image if there is one, otherwise the theme's drawable, faded in by AnimateDisplayListener.
 * Logged-out users go to RegisterActivity. Logged-in users get a chat login if needed, and
 * initSession then picks MainActivity or RegisterActivity from the stored access config. Every
 * move to the next screen goes through goToActivity2, which waits on navigationReady; a delayed
 * post sets that flag one second after onCreate, so the splash stays up for about that long.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.OauthAccessConfigRequest;
import net.pellato.android.duxue.entity.request.OauthAccessTokenRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.main.MainActivity;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private Context context;

    private SharedPreferences preferences;

    private ImageView backgroundImage;

    /**
     * Starts false and is set true only by the 1000 ms post at the end of onCreate. goToActivity2
     * reads it on the same main thread, so no synchronisation is involved.
     */
    boolean navigationReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        // A stored 1 selects Chinese and 2 selects English. Any other value, including the default
        // 0, falls back to the device locale.
        switch (PreferencesUtil.getInt("language", 0)) {
            case 1:
                configuration.locale = Locale.CHINESE;
                break;
            case 2:
                configuration.locale = Locale.ENGLISH;
                break;
            default:
                configuration.locale = Locale.getDefault();
                break;
        }

        // This runs before setContentView, so the inflated layout and its strings already use the
        // chosen locale.
        resources.updateConfiguration(configuration, displaymetrics);

        preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        setContentView(R.layout.activity_welcome);
        context = SplashActivity.this;

        backgroundImage = (ImageView) findViewById(R.id.bg_welcome);

        String url = PreferenceUtils.getString(this, "splash_url", "");

        // Only an image already in the disk cache is used, so the splash never waits on a network
        // download. findInCache returns null when the URL has no cached file.
        boolean isSplashExists = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null;

        if (isSplashExists) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(url, backgroundImage, options, new AnimateDisplayListener());
        } else {
            TypedValue typedValue = ThemeUtils.resolveThemeAttr(this, R.attr.splashActivityBackground);
            int bgResId = typedValue.resourceId;

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage("drawable://" + bgResId, backgroundImage, options, new AnimateDisplayListener());
        }

        LogUtil.e(TAG, "Common.getInstance().isLogin(): " + Common.getInstance().isLogin());
        if (!Common.getInstance().isLogin()) {
            LogUtil.e(TAG, "goToActivity(LoginActivity.class)");
            // Requested right away but held back by goToActivity2 until navigationReady is true.
            goToActivity2(RegisterActivity.class);
        } else {
            // The chat login runs only if the chat SDK does not already report a logged-in
            // session.
            if (!EMChat.getInstance().isLoggedIn()) {
                LoginActivity.loginChat2();
            }
            // Passes the client id and secret read from AppConfig back into it unchanged, then
            // routes on whatever access config AppConfig already holds.
            initSession(AppConfig.getInstance().getClientId(), AppConfig.getInstance().getClientSecret());

        }

        // The Handler binds to the main thread's looper, so the flag is set on the thread that
        // polls it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationReady = true;
            }
        }, 1000L);
    }

    /**
     * Sends a fresh request, because caching is off, while a progress dialog is shown. The dialog
     * is dismissed in onFinish2.
     */
    public void requestAccessConfig() {
        ProgressDialog.getInstance().show(SplashActivity.this, R.string.getting_data);

        // On success this listener stores the config and opens MainActivity; its onFinish2 closes
        // the dialog.
        OauthAccessConfigRequest request = new OauthAccessConfigRequest(new AccessConfigResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void requestAccessToken() {
        if (preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (NormalUtil.isLoggedIn()) {
            MD5Util.toMd5(preferences.getString("username", "") + preferences.getString("password", ""));
        }

        OauthAccessTokenRequest request = new OauthAccessTokenRequest(new OauthAccessTokenResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private class OauthAccessTokenResponseListener implements ResponseListener<OauthAccessTokenResponse> {

        @Override
        public void onStart() {

        }

        @Override
        public void onCache(OauthAccessTokenResponse response) {

        }

        @Override
        public void onSuccess(OauthAccessTokenResponse response) {
            // A missing response or a missing token is reported to the user as a connectivity
            // problem.
            if (response == null || response.getAccessToken() == null) {
                Toast.makeText(context, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onError(VolleyError volleyError) {
            // A toast appears only for a CustomError that carries a non-empty error message. All
            // other failures pass silently.
            if (volleyError instanceof CustomError) {

                InterfaceResponse response = ((CustomError) volleyError).getResponse();
                if (response != null && response.getError() != null && !TextUtils.isEmpty(response.getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class AnimateDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The 750 ms fade runs only when a bitmap was actually decoded, for both the
                // cached URL and the drawable fallback.
                FadeInBitmapDisplayer.animate((ImageView) view, 750);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Retries itself every 100 ms until navigationReady is set. For example, if it is called right
     * away, it checks at about 0, 100, 200 … ms and starts the activity on the first check after
     * the 1000 ms flag post. Finishing the splash keeps Back from returning to it.
     */
    private void goToActivity2(final Class activityClass) {
        if (navigationReady) {
            startActivity(new Intent(SplashActivity.this, activityClass));
            SplashActivity.this.finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToActivity2(activityClass);
                }
            }, 100L);
        }
    }

    /**
     * Reads the access config already held in AppConfig, not a fresh request. A present config
     * means a usable session, so it goes to MainActivity; a null config sends the user to
     * RegisterActivity.
     */
    private void initSession(String clientId, String clientSecret) {

        AppConfig.getInstance().setClientId(clientId);
        AppConfig.getInstance().setClientSecret(clientSecret);

        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();
        if (accessConfig != null) {
            String domain = accessConfig.getDomain();
            // Adds a trailing slash to the domain so paths can be appended directly. For example,
            // "host/api" becomes "host/api/", and a value that already ends in "/" is left alone.
            if (!domain.endsWith("/")) {
                domain += "/";
            }
            AppConfig.getInstance().setDomain(domain);
            AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());

            if (accessConfig.getIm() != null) {
                // For an IM server name of "im1", the suffixes become "@im1" and
                // "@dxconference.im1". Both suffixes are left unchanged when the config has no IM
                // section.
                AppConfig.getInstance().setImSuffix("@" + accessConfig.getIm().getServerName());
                AppConfig.getInstance().setConferenceSuffix("@dxconference." + accessConfig.getIm().getServerName());
            }

            goToActivity2(MainActivity.class);
        } else {
            goToActivity2(RegisterActivity.class);
        }
    }

    private class AccessConfigResponseListener implements ResponseListener<AccessConfig> {


        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(AccessConfig accessConfig) {
            // Stores the config in memory and caches it under a key that includes the client id,
            // so configs for different clients do not overwrite each other.
            AppConfig.getInstance().setAccessConfig(accessConfig);
            CacheUtil.putCache("access_config_" + AppConfig.getInstance().getClientId(), accessConfig);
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

            // Opens MainActivity directly, not through goToActivity2, so this path does not wait
            // for the one-second minimum.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(VolleyError volleyError) {
            if (volleyError instanceof CustomError) {
                InterfaceResponse response = ((CustomError) volleyError).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCache(AccessConfig accessConfig) {
            LogUtil.e(TAG, "onCacheResponse: " + accessConfig);
        }

        @Override
        public void onFinish2() {
            // Closes the dialog that requestAccessConfig opened.
            ProgressDialog.getInstance().dismiss();
        }
    }

}
