/*
 * Hosts a WebView screen that loads a URL passed in the starting Intent and keeps its own top bar,
 * progress bar, error panel and back/forward buttons in step with the page. onCreate reads the
 * extras, builds the views, wires listeners and settings, then loads the URL, adding an
 * access_token header when the URL shares scheme, host and port with the configured domain. Link
 * clicks are routed back through loadUrl by the WebViewClient, while the chrome client drives the
 * title, the progress and fullscreen custom views. The hasError flag ties the error callback, the
 * retry controls and the progress callback that hides the error panel.
 */
package net.pellato.android.duxue.module.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TextUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.config.AppConfig;

public class BrowserActivity extends BaseActivity{
    /**
     * TYPE_NORMAL keeps the top-bar menu and the bottom navigation bar; TYPE_SIMPLE hides both in
     * initViews.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SIMPLE = 2;
    private static final String TAG = BrowserActivity.class.getSimpleName();
    /**
     * views
     */
    private ImageView goButton;
    private EditText addressInput;
    private RelativeLayout addressBar;
    private ImageView goForwardButton;
    private ImageView goBackButton;
    private RelativeLayout errorLayout;
    private ProgressBar progressBar;
    private ImageView refreshButton;
    private TextView titleView;
    private ImageView backButton;
    WebView webView;
    PopupWindow menuPopup;
    /**
     * temp variables
     */
    String currentUrl;
    /**
     * URL from the starting Intent; the menu's copy and open actions use this one, not the page
     * currently shown.
     */
    String initialUrl;
    /**
     * Set by onReceivedError and cleared before each retry or link load; while it is true,
     * progress updates leave the error panel visible.
     */
    boolean hasError;
    /**
     * Only a positive "type" extra replaces this default, so a missing or zero extra keeps the
     * full layout.
     */
    private int type = TYPE_NORMAL;
    private ConnectivityManager connectivityManager;
    private boolean addToken;
    private String[] extraUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_browser);
        /**
         * 1. get initial url 2. load
         */
        Intent intent = getIntent();
        // The extras must be read before initViews, because initViews chooses the layout variant
        // from type.
        if (intent != null && intent.hasExtra("url")) {
            if (intent.hasExtra("url")) {
                currentUrl = initialUrl = intent.getStringExtra("url");
            }
            if (intent.getIntExtra("type", 0) > 0) {
                type = intent.getIntExtra("type", 0);
            }
            addToken = intent.getBooleanExtra("is_add_token",false);
            Logger.d("初始URL：" + initialUrl);
        }
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sync started here is stopped in onDestroy.
        CookieSyncManager.createInstance(this).startSync();
        // initViews must run first: the listeners, the settings and the chrome client's container
        // all read view fields that stay null until found.
        initViews();
        initListeners();
        // initListeners has already started loading currentUrl; this request replaces it, and only
        // this one carries the token header, since later loads go through loadUrl without headers.
        if (isSameOrigin(currentUrl, AppConfig.getInstance().getDomain2())){
            Map<String,String> map = new HashMap<String,String>();
            map.put("access_token", Common.getInstance().getAccessToken());
            webView.loadUrl(currentUrl, map);
        }else {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * True only when url starts with base and both parse to the same host (case-insensitive),
     * scheme and port; null or empty input gives false.
     */
    private static boolean isSameOrigin(String url, String base) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base) || !url.startsWith(base)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        String host = origin.getHost();
        return host != null
                && host.equalsIgnoreCase(target.getHost())
                && TextUtils.equals(origin.getScheme(), target.getScheme())
                && origin.getPort() == target.getPort();
    }

    private void loadUrl(String url){
        // A null or empty URL is ignored and leaves currentUrl unchanged.
        if (!TextUtils.isEmpty(url)){
            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ib_browser_back);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        refreshButton = (ImageView) findViewById(R.id.ib_browser_refresh);
        webView = (WebView) findViewById(R.id.wv_browser);
        progressBar = (ProgressBar) findViewById(R.id.pb_browser);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_browser_error);
        goBackButton = (ImageView) findViewById(R.id.ib_browser_go_back);
        goForwardButton = (ImageView) findViewById(R.id.ib_browser_go_forward);
        addressBar = (RelativeLayout) findViewById(R.id.rl_browser_address_bar);
        addressInput = (EditText) findViewById(R.id.et_browser_address);
        goButton = (ImageView) findViewById(R.id.iv_browser_go);
        if (type == TYPE_SIMPLE) {
            findViewById(R.id.iv_top_bar_menu).setVisibility(View.GONE);
            findViewById(R.id.rl_browser_bottom_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_top_bar_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        }
    }

    private void initListeners() {

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasError) {
                    hasError = false;
                }
                loadUrl(currentUrl);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasError) {
                    hasError = false;
                }
                loadUrl(currentUrl);
            }
        });

        // WebChromeClient reports progress from 0 to 100, so the bar's range matches it directly.
        progressBar.setMax(100);
        setProgressVisible(false);
        // Both stay disabled until onPageFinished reports the WebView's history.
        goBackButton.setEnabled(false);
        goForwardButton.setEnabled(false);
        initWebSettings();
        loadUrl(currentUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        // The chrome client reads webView.getParent() in its field initializer, so webView must
        // already be assigned when it is constructed.
        webView.setWebChromeClient(new BrowserWebChromeClient());
        webView.setDownloadListener(new BrowserDownLoadListener());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // With history available the back key steps back a page; otherwise the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private void setProgressVisible(boolean visible) {
        // Visibility is only set when it differs from the current state.
        if (visible && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!visible && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // For example, 40 shows the bar at 40 percent and 100 hides it.
        if (progress < 100) {
            setProgressVisible(true);
        } else {
            setProgressVisible(false);
        }

    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is recorded before branching, so it is set for dial links too.
            currentUrl = url;
            if (hasError) {
                hasError = false;
            }
            if (url.startsWith("tel:")) {
                if (url.startsWith("tel://")) {
                    Uri uri = Uri.parse("tel:" + url.split("//")[1]);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            } else {
                loadUrl(url);
            }
            // Returning true stops the WebView from loading the URL itself; the page is loaded
            // through loadUrl or handed to the dialer instead.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Network images are held back while the page loads and released again in
            // onPageFinished.
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setBlockNetworkImage(false);
            // The navigation buttons are refreshed from the WebView history after each finished
            // page.
            goBackButton.setEnabled(webView.canGoBack());
            goForwardButton.setEnabled(webView.canGoForward());
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            CookieManager.getInstance();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The panel stays up until a retry clears hasError and the next progress update hides
            // it.
            errorLayout.setVisibility(View.VISIBLE);
            hasError = true;
        }

    }

    private class BrowserDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Downloads are not handled in the WebView; the URL goes to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class BrowserWebChromeClient extends WebChromeClient {
        /**
         * Captured once when the client is built; fullscreen custom views are added to this parent
         * of the WebView.
         */
        ViewGroup container = (ViewGroup) webView.getParent();

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The panel is hidden only once a retry or link click has cleared hasError.
            if (!hasError && errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
            updateProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            webView.setVisibility(View.GONE);
            // A second request while a custom view is shown is declined at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            container.addView(view);
            customView = view;
            customViewCallback = callback;
            container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Nothing is shown, so there is nothing to remove or report.
            if (customView == null) {
                return;
            }

            customView.setVisibility(View.GONE);
            container.removeView(customView);
            customView = null;
            // The callback is told after the view leaves the container, then the WebView is shown
            // again.
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by both chrome-client callbacks; non-null means a custom view is currently in the
     * container.
     */
    private View customView;

    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's processing together with the activity; onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the cookie sync started in onCreate, and destroys the WebView before the
        // activity's own teardown.
        CookieSyncManager.getInstance().stopSync();
        webView.destroy();
        super.onDestroy();
    }

    final void showMenu() {
        // A fresh menu view is inflated on each call; the click handlers use menuPopup, which is
        // assigned below before the popup can be shown or clicked.
        View view = View.inflate(getApplicationContext(), R.layout.view_menu_browser, null);
        view.findViewById(R.id.tv_copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextUtil.copy(initialUrl, BrowserActivity.this);
                Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_LONG)
                        .show();
                menuPopup.dismiss();
            }
        });
        view.findViewById(R.id.tv_open_in_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(initialUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                menuPopup.dismiss();
            }
        });
        view.startAnimation(AnimationUtils.loadAnimation(BrowserActivity.this, R.anim.fade_in));
        // The popup is built once and reused; only its content view is swapped on later calls.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(BrowserActivity.this);
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent background together with focus and outside-touch settings lets a tap
            // outside the popup dismiss it.
            menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }
        menuPopup.setContentView(view);
        menuPopup.showAsDropDown(findViewById(R.id.iv_top_bar_menu));
        menuPopup.update();

    }

}
