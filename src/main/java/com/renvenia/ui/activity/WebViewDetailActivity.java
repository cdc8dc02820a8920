/*
 * Opens the address from the urlPath extra in a WebView with JavaScript, zoom controls and a wide
 * viewport fitted to the screen, and keeps followed links inside that WebView. The title bar shows
 * the apply_now string, and onAction closes the screen when the back view is tapped.
 */
package com.renvenia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;

public class WebViewDetailActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_web_view_detail);

        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.apply_now);
        String urlPath = getIntent().getStringExtra("urlPath");
        webView = (WebView) findViewById(R.id.wv_detail);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //适应内容大小
        settings.setBuiltInZoomControls(true);//支持缩放
        settings.setSupportZoom(true);
        // A wide viewport with overview mode starts pages zoomed out to fit their full width on
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(urlPath);
    }

    /**
     * Only the back view id is handled; taps from any other view id do nothing.
     */
    public void onAction(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }
}
