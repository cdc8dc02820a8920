/*
 * Shows one school-introduction article in a web view. onCreate reads the link and name extras,
 * sets up the top bar and the web view, and requests the article only when the link is a non-empty
 * web URL. Both the cached and the fresh response store the article and call showArticle.
 * showArticle HTML-escapes the text and turns each [img=URL] marker into a centred image sized to
 * the screen width. It then loads the time and body as HTML into the web view.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.view.MyScrollWebView;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Article;
import net.pellato.android.duxue.entity.request.ShowSchoolIntroduceDetailRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolIntroduceDetailResponse;

public class SchoolIntroduceDetailActivity extends BaseActivity implements View.OnClickListener{
    protected Context context;

    private MyScrollWebView webView;
    private String link;
    private Article article;
    private String name;

    /**
     * Parallel lists filled by extractImageTags: entry i of imageTags is a raw marker, and entry i
     * of imageHtmls is the markup that replaces it.
     */
    private ArrayList<String> imageHtmls;
    private ArrayList<String> imageTags;
    /**
     * Set in showArticle just before extractImageTags reads it for the image width.
     */
    private int contentWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.old_activity_webview);

        context = this;

        link = getIntent().getStringExtra("link");
        name = getIntent().getStringExtra("name");
        initData();

        // An empty or non-URL link sends no request, leaving only the title bar and an empty web
        // view.
        if (!TextUtils.isEmpty(link) && Patterns.WEB_URL.matcher(link).matches()) {
            requestDetail();
        }
    }

    private void initData() {
        initTopBar(name);
        configureWebView();
    }

    private void requestDetail() {
        ShowSchoolIntroduceDetailRequest request = new ShowSchoolIntroduceDetailRequest(link, new SchoolIntroduceDetailResponseListener());
        // Caching is enabled, so onCache may show a stored article before onSuccess arrives.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    public class SchoolIntroduceDetailResponseListener implements ResponseListener<ShowSchoolIntroduceDetailResponse> {
        @Override
        public void onCache(ShowSchoolIntroduceDetailResponse data) {
            onDetailLoaded(data);
        }

        @Override
        public void onStart() {
            // The shared progress dialog is shown when the request starts and dismissed in
            // onFinish2.
            ProgressDialog.getInstance().show(SchoolIntroduceDetailActivity.this, R.string.progressing);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }

        /**
         * The cache path ignores a missing article silently; only the fresh-response path reports
         * failure.
         */
        public void onDetailLoaded(ShowSchoolIntroduceDetailResponse response) {
            if (response == null) return;
            if (response.getArticle() == null) return;

            article = response.getArticle();
            showArticle();
        }

        @Override
        public void onSuccess(ShowSchoolIntroduceDetailResponse response) {
            onDetailLoadedOrFailed(response);
        }

        /**
         * A fresh response without an article shows a get_fail toast at the bottom and leaves the
         * page unchanged.
         */
        public void onDetailLoadedOrFailed(ShowSchoolIntroduceDetailResponse response) {
            if (response == null || response.getArticle() == null) {
                GravityToast.show(SchoolIntroduceDetailActivity.this, R.string.get_fail, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                return;
            }
            article = response.getArticle();
            showArticle();
        }

        @Override
        public void onError(final VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse str = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), str.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void configureWebView() {
        webView = (MyScrollWebView) findViewById(R.id.msw_webview);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public void initTopBar(String title) {
        TextView tv_top_bar_title = (TextView) findViewById(R.id.tv_top_bar_title);
        tv_top_bar_title.setText(title);

        ImageView top_bar_back = (ImageView) findViewById(R.id.iv_top_bar_back);
        top_bar_back.setOnClickListener(this);
    }

    public void showArticle() {
        // A null detail is replaced with an empty string, so the escaping, matching and replace
        // steps below always get a non-null string.
        if (article.getDetail() == null) {
            article.setDetail("");
        }
        String headtitle="<p style = 'word-break:break-all;font-weight:bold'><font size='5' color='#e4a280'>"+escapeHtml(article.getTitle())+"</font></p>";
        String time="<p style = 'word-break:break-all'><font size='3' color='#bfbfbf'>"+escapeHtml(article.getDisplayTime())+"</font></p>";
        // Screen width in pixels divided by density, minus 10; for example 1080 px at density 3.0
        // gives 360 − 10 = 350.
        contentWidth = (int) ((Common.getInstance().getScreenWidth() / Common.getInstance().getDensity()) - 10);

        TextUtil.formatText(article.getDetail());
        // htmlEncode leaves '[', '=' and ']' as they are, so the image markers still match after
        // escaping, while characters such as '<' render as literal text.
        String detail = escapeHtml(article.getDetail());
        extractImageTags(detail);
        for (int i = 0; i < imageHtmls.size(); i++) {
            // String.replace swaps every occurrence of a marker, so a marker that repeats is fully
            // handled on its first pass.
            detail = detail.replace(imageTags.get(i), imageHtmls.get(i));
        }
        String content = "<pre style='line-height:28px;text-align:justify;word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;white-space:-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>" + detail+"</pre>";
        // The page is the time line followed by the body; with a null base URL, relative image
        // paths have no base to resolve against.
        webView.loadDataWithBaseURL(null,time+content,"text/html","utf-8", null);
    }

    private static String escapeHtml(String text) {
        // Null becomes an empty string, so a missing title or time adds nothing to the page.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private void extractImageTags(String content) {
        if (content != null) {
            Pattern p_image;
            Matcher m_image;
            String imageHtml;
            // The lazy (.*?) stops at the first ']', so "[img=a.png] x [img=b.png]" yields two
            // markers, a.png and b.png, rather than one match spanning both.
            String regEx_img = "\\[img=(.*?)\\]"; //正则表达式，提取图片
            p_image = Pattern.compile(regEx_img);
            m_image = p_image.matcher(content);
            // Both lists are rebuilt on each call, so a cached article followed by a fresh one
            // does not pile up entries.
            imageHtmls = new ArrayList<String>();
            imageTags = new ArrayList<String>();
            while (m_image.find()) {
                imageHtml = "<p style = 'text-align:center'><img src = '" + m_image.group(1) + "' width = '" + contentWidth + "px'></p>";
                imageHtmls.add(imageHtml);
                imageTags.add(m_image.group());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }
}
