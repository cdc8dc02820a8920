/*
 * Shows a swipeable set of articles, each page inflated from one of three layouts chosen by the
 * article's h value and showing a header, a title line and an HTML body in a WebView. initPager
 * builds one page view per kept article into pageViews, which stays in step with articles by
 * index, and the ViewPager adapter hands out those prebuilt views; selecting a page updates
 * currentArticle. showArticle turns the article text into escaped HTML, swapping [img=...] tags
 * for centered images, and the WebView client then injects a script so tapping an image calls back
 * into openImage. The share popup fetches the cover image on a worker thread and reports back to
 * the main thread through handler, which closes the progress dialog.
 */
package com.renvenia.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.Article;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.util.TextUtil;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.adapter.Chapter_Share_TanChu_Adapter;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.ProgressDialog;

public class WebViewActivity2 extends BaseActivity{

    /**
     * Set to this activity in onCreate and used to inflate pages and build adapters, so it is null
     * until onCreate runs.
     */
    protected Context context;

    private SharedPreferences preferences;
    private ContentResolver contentResolver;

    private JsonUtil<Article> articleJsonUtil;

    private AlertDialog alertDialog;

    /**
     * Articles backing the pages; after initPager it is index-aligned with pageViews, because
     * entries that get no layout are removed there.
     */
    List<Article> articles = new ArrayList<Article>();

    /**
     * The article whose page is on screen; the share listener and handler read it and do nothing
     * while it is null.
     */
    protected Article currentArticle;
    private LinearLayout pagerContainer;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the first page shown, taken from the "position" extra; initPager lowers it when
     * articles before it are dropped.
     */
    private int startPosition;
    /**
     * Page views in article order; the adapter reads this field on every call, so when initPager
     * replaces the list the adapter sees the new one.
     */
    ArrayList<View> pageViews;

    /**
     * Created at the end of onCreate; the share listener calls isWXAppInstalled on it before
     * starting a download.
     */
    IWXAPI wxApi;

    //屏幕宽度
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    private float screenDensity;

    /**
     * Parallel to imageTags: entry i is the centered img markup that replaces the escaped form of
     * imageTags entry i; parseImageTags rebuilds both lists together.
     */
    private ArrayList<String> imageTagReplacements = new ArrayList<String>();

    private int imageWidth;

    private boolean sharing;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_root_pagerwebview);
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        contentResolver = getContentResolver();
        articleJsonUtil = new JsonUtil<Article>();
        screenWidth =  Common.getInstance().getScreenWidth();
        screenHeight = Common.getInstance().getScreenHeight();
        screenDensity =  Common.getInstance().getDensity();
        // Dividing by density turns physical pixels into density-independent units, which the
        // WebView uses for CSS px, and 10 is taken off; 1080 px at density 3.0 gives 360 - 10 =
        // 350.
        imageWidth = (int) (screenWidth / screenDensity - 10);

        // A missing extra gives 0, and -1 is also mapped to 0.
        startPosition = getIntent().getIntExtra("position", 0);
        if (startPosition == -1) {
            startPosition = 0;
        }
        // Pages are built before initData runs, and wxApi is created last, so it exists only once
        // onCreate has returned.
        initPager();
        initData(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "wx531d00b5125dfef3", true);
    }

    private RelativeLayout articleDialogView;

    /**
     * Builds a page view for each article and installs the adapter and page listener on the first
     * call; later calls rebuild pageViews and only notify the existing adapter. It builds nothing
     * when MyApplication has no activityRefs entries. The container and pager views are looked up
     * only once and then reused.
     */
    public void initPager() {

        if (pagerContainer == null) {
            pagerContainer = (LinearLayout) findViewById(R.id.pagercontainer);
        }
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.pager);
        }

        if (MyApplication.getInstance().activityRefs == null || MyApplication.getInstance().activityRefs.size() <= 0) {
            return;
        }
        pageViews = new ArrayList<View>();
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            View article_view = null;
            if (article != null) {
                String h = article.h;
                if (h != null) {
                    // The layout is chosen by article.h; an article with a null or other h gets no
                    // page and leaves the list, so pages are later looked up by the same position
                    // as articles.
                    if ("4401".equals(h)) {
                        article_view = LayoutInflater.from(context).inflate(R.layout.activity_webview, null);
                    } else if ("4402".equals(h)) {
                        article_view = LayoutInflater.from(context).inflate(R.layout.activity_webview2, null);
                    } else if ("4403".equals(h)) {
                        article_view = LayoutInflater.from(context).inflate(R.layout.activity_webview3, null);
                    }
                }
            }
            // Each kept page gets its header bound at once, but only the start page also becomes
            // currentArticle and shows progress, because the page listener is registered after
            // setCurrentItem and so is not run for it.
            if (article_view != null) {
                bindPageHeader(article_view, article);
                if (i == startPosition) {
                    currentArticle = article;
                    showProgress( article.e, article_view);
                }
                pageViews.add(article_view);
            } else {
                // Removing at i and stepping i back makes the loop revisit the element that
                // shifted into i, and startPosition drops only for removals before it, so it still
                // points at the same article. Example: four articles, startPosition 2, article 0
                // dropped: startPosition becomes 1 and index 0 is checked again. If the start
                // article itself is dropped, the next kept article slides into its index and
                // becomes the start page.
                if (i < startPosition) {
                    startPosition--;
                }
                articles.remove(i--);
            }

        }

        // The adapter and listener are created once; a repeat call keeps them and only refreshes
        // the page count.
        if (pagerAdapter == null) {

            pagerAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // instantiateItem returns the page view itself, which is why isViewFromObject
                    // compares by identity.
                    return addPageView(container, position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // After pageViews is rebuilt with fewer pages, a position being destroyed can
                    // lie past the end, so a view is removed only when that index exists.
                    if (pageViews.size() > position) {
                        container.removeView(pageViews.get(position));
                    }
                }

                // addView throws IllegalStateException for a view that still has a parent, so each
                // page must have been removed in destroyItem before it is added again.
                public View addPageView(ViewGroup container, int position) {
                    View page = pageViews.get(position);
                    container.addView(page);
                    return page;
                }

                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

            };
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(startPosition);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The size check guards against positions past the list, and articles with a
                    // null or empty e are skipped without changing currentArticle.
                    if (articles != null && articles.size() > position) {
                        if (articles.get(position).e != null && !"".equals(articles.get(position).e)) {

                            currentArticle = articles.get(position);
                            Article article = articles.get(position);
                            View page = pageViews.get(position);
                            if (page != null) {
                                bindPageHeader(page, article);
                                // Progress is shown only for a page view that carries no tag.
                                if (page.getTag() == null) {
                                    showProgress(article.e, pageViews.get(position));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Empty here; onCreate calls it after initPager with the saved state, and being public it can
     * be overridden.
     */
    public void initData(Bundle savedInstanceState) {
    }


    /**
     * The whole text is HTML-escaped first, then each escaped [img=...] tag is replaced by its img
     * markup, so the tags must be escaped the same way to be found. Example: [img=a&b] sits in the
     * escaped text as [img=a&amp;b], and that is the string the replace looks for.
     */
    public void showArticle(View view, Article article) {
        TextUtil.formatText(article.b);
        parseImageTags(article.b);


        String content = article.b != null ? TextUtils.htmlEncode(article.b) : null;
        // The loop runs only when content is non-null, and in that case parseImageTags has just
        // filled both lists with the same number of entries.
        for (int i = 0; content != null && i < imageTagReplacements.size(); i++) {
            content = content.replace(TextUtils.htmlEncode(imageTags.get(i)), imageTagReplacements.get(i));
        }
        // The pre element keeps the text's own line breaks and spacing while wrapping long lines;
        // the several white-space values cover different engine prefixes.
        String body = "<pre style='line-height:28px;text-align:justify;word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;white-space:-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>" + content + "</pre>";


        WebView webView = createWebView(view, article);
        // Loading ends in MyWebViewClient.onPageFinished, which adds the image click handlers and
        // resizes the view to its content.
        webView.loadDataWithBaseURL(null, "" + body, "text/html", "utf-8", null);

    }


    /**
     * Only the 4403 layout shows the cover image from article.u.c, hidden when there is no cover;
     * every layout gets its title line bound.
     */
    final void bindPageHeader(View view, Article article) {
        if ("4403".equals(article.h)) {
            ImageView topImg = (ImageView) view.findViewById(R.id.top_img);
            if (article.u != null && article.u.c != null) {
                topImg.setVisibility(View.VISIBLE);
                ImageUtil.displayImageSimple(topImg, article.u.c, R.drawable.df_img, ImageScaleType.EXACTLY, false);
            } else {
                topImg.setVisibility(View.GONE);
            }
        }
        bindTitle(article, view);
    }
    /**
     * The article is stored as shoucangbtn's tag, and its click handler reads it back from the tag
     * and passes it to onCollectClick; article.n picks which of the two icons it shows.
     * fenxiangbtn opens the share popup anchored on this page, and backbtn closes the activity.
     */
    public void bindActionButtons(final View view, Article article) {
        ImageView backbtn = (ImageView) view.findViewById(R.id.backbtn);
        ImageView shoucangbtn = (ImageView) view.findViewById(R.id.shoucangbtn);

        shoucangbtn.setTag(article);

        ImageView fenxiangbtn = (ImageView) view.findViewById(R.id.fenxiangbtn);

        fenxiangbtn.setVisibility(View.VISIBLE);
        shoucangbtn.setVisibility(View.VISIBLE);

        if (article.n) {
            shoucangbtn.setImageResource(R.drawable.shipinwenzhang_bottom_shoucang);
        } else {
            shoucangbtn.setImageResource(R.drawable.shipinwenzhang_bottom_wei_shoucang);
        }
        fenxiangbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(view);
            }
        });

        shoucangbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollectClick((ImageView) v, (Article) v.getTag());
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * The right title falls back to a string resource when article.t or its c is null; when there
     * is a c, the time since article.p is appended only if p is set.
     */
    public void bindTitle(Article article, View view) {
        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(article.i != null ? article.i : "");

        TextView righttitle = (TextView)view.findViewById(R.id.righttitle);
        String text = getString(R.string.some_one_teacher);
        if (article.t != null && article.t.c
                != null) {
            text = article.t.c;
            if (article.p != null) {
                // Appending "000" multiplies a seconds value by 1000 as text, so p = 60 becomes
                // 60000 ms before the subtraction; Long.parseLong throws NumberFormatException if
                // p is not a whole number.
                text += "  " +  TimeUtil.formatTimeAgo(System.currentTimeMillis() - Long.parseLong(article.p + "000"));
            }
        }
        righttitle.setText(text);
    }


    /**
     * Does nothing here; being public it can be overridden.
     */
    public void onCollectClick(ImageView imageView, Article article) {
    }


    /**
     * Shows the shared ProgressDialog instance with the progressing string.
     */
    private void showProgress(String url, View view) {
        ProgressDialog.getInstance().show(this, R.string.progressing);
    }

    public void bindArticle(View view, Article article) {
        showArticle(view, article);
    }


    /**
     * Collects every [img=...] tag in body into imageTags and its centered img markup into
     * imageTagReplacements, starting both lists fresh on each call. The lazy .*? stops at the
     * first ], so [img=a][img=b] gives two tags, a and b. A null body leaves both lists as they
     * were.
     */
    private void parseImageTags(String body) {
        if (body != null) {


            Pattern pattern = Pattern.compile("\\[img=(.*?)\\]");
            Matcher matcher = pattern.matcher(body);
            imageTagReplacements = new ArrayList<String>();
            imageTags = new ArrayList<String>();
            while (matcher.find()) {
                // The address goes through StringUtils.getMiddleImageUrl and is escaped before it
                // is put in the src attribute; String.valueOf turns a null result into the text
                // null so htmlEncode gets a string.
                String imgTag = "<p style = 'text-align:center'><img src = '" + TextUtils.htmlEncode(String.valueOf(StringUtils.getMiddleImageUrl(matcher.group(1))))
                        + "' width = '" + imageWidth + "px'/></p>";
                imageTagReplacements.add(imgTag);
                imageTags.add(matcher.group());
            }
        }
    }

    private ArrayList<String> imageTags;


    /**
     * JavaScript is enabled because the injected click script needs it, and the bridge is
     * registered under the name imagelistner, which that script calls. The view is looked up from
     * the page, so each showArticle call on a page configures the same WebView again.
     */
    public WebView createWebView(View view, Article article0) {

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(new JavascriptInterface2(this), "imagelistner");
        webView.setWebViewClient(new MyWebViewClient());
        return webView;
    }


    public class JavascriptInterface2 {
        private Context context;

        public JavascriptInterface2(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String img) {
            Intent intent = new Intent();
            intent.putExtra("image", img);
            intent.setClass(this.context, ShowWebImageActivity.class);
            this.context.startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Returning the default result lets the WebView load the link itself instead of
            // passing it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Click handlers are attached only after loading, because the img elements must exist
            // in the document by then.
            injectImageClickScript(view);
            final WebView v= view;
            // The 500 ms delay gives layout time to report the content height, which is in CSS
            // pixels and is multiplied by the scale: 1200 at scale 3.0 gives 3600 px. The cast
            // requires the WebView's parent to be a LinearLayout.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = (int) (v.getContentHeight() * v.getScale());
                    //主要目的是控制webview的高度，让他加载出内容的高度
                    Log.i("webViewContentHeight", "webViewContentHeight:"+height);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                    params.height = height;
                    v.setLayoutParams(params);
                }
            }, 500);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Gives each img a click handler that passes its src to imagelistner.openImage, except images
     * whose direct parent is a link, table cell or div; images from parseImageTags sit inside a p
     * element, so they get one.
     */
    private void injectImageClickScript(WebView view) {
        view.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{ "
                + "if(objs[i].parentNode.tagName.toLowerCase()!=\"a\" "
                    + "&& objs[i].parentNode.tagName.toLowerCase()!=\"td\" "
                    + "&& objs[i].parentNode.tagName.toLowerCase()!=\"div\""
                + "){ "
                + "objs[i].onclick=function()    " + "{   "
                + "window.imagelistner.openImage(this.src);  "
                + "    } "
                + " } " + " } " + "})()");
    }



    /**
     * Cover address read by the download threads; the share listener sets it from
     * currentArticle.u.c when an item is picked.
     */
    String shareImageUrl = null;

    /**
     * Downloads shareImageUrl on a new thread and decodes the body only on HTTP 200; the
     * connection is closed in finally, and any exception is printed and dropped. Nothing starts
     * when shareImageUrl is null.
     */
    public void loadShareImage() {
        if (shareImageUrl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(shareImageUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        Bitmap bitmap = null;
                        try {
                            if(conn.getResponseCode() == 200) {
                                InputStream is = conn.getInputStream();
                                bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                            }
                        } finally {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Created as a field initializer on the main thread, so messages sent from the download
     * threads are handled where the dialog may be touched. It acts only while currentArticle is
     * non-null, and both 0x002 and 0x003 dismiss the dialog shown when sharing began.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentArticle != null) {
                String title = currentArticle.i != null ? currentArticle.i : getString(R.string.no_title);
                String introduction = currentArticle.g != null ? currentArticle.g : getString(R.string.no_introduction);
                // shareUrl is null when f is null or empty.
                String shareUrl = currentArticle.f != null && !"".equals(currentArticle.f) ? currentArticle.f : null;

                switch (msg.what) {
                    case 0x002: {
                        ProgressDialog.getInstance().dismiss();
                        break;
                    }
                    case 0x003: {
                        ProgressDialog.getInstance().dismiss();
                        break;
                    }
                }
            }
        }
    };

    PopupWindow sharePopupWindow;
    /**
     * sharePopupWindow is created in showPopupWindow before this listener can be reached from the
     * popup.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sharePopupWindow.dismiss();
        }
    };
    /**
     * Handles a tap on the share grid by position: 0 and 1 download the cover and differ only in
     * the message code sent, 4 shows a toast, and 2, 3 and 5 do nothing. The popup is dismissed
     * after any position, but only while currentArticle is non-null.
     */
    AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentArticle != null) {
                if(currentArticle != null && currentArticle.u != null && currentArticle.u.c != null) {
                    shareImageUrl = currentArticle.u.c;
                }
                switch (position) {
                    case 0:

                        // The image is fetched off the main thread because network access on it
                        // throws NetworkOnMainThreadException. The result goes back as 0x002
                        // through handler. If an exception is thrown, 0x002 is sent with no bitmap.
                        if (wxApi.isWXAppInstalled()) {
                            // The dialog is shown before the thread starts, and handler dismisses
                            // it when 0x002 arrives, whether or not a bitmap was fetched.
                            ProgressDialog.getInstance().show(WebViewActivity2.this, R.string.sharing);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = null;
                                        if(shareImageUrl != null) {
                                            HttpURLConnection conn = (HttpURLConnection) new URL(shareImageUrl).openConnection();
                                            try {
                                                if (conn.getResponseCode() == 200) {
                                                    InputStream is = conn.getInputStream();
                                                    bitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                }
                                            } finally {
                                                conn.disconnect();
                                            }
                                        }
                                        Message message = handler.obtainMessage();
                                        message.what = 0x002;
                                        message.obj = bitmap;
                                        message.sendToTarget();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(0x002);
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(WebViewActivity2.this, R.string.you_do_not_have_weixin, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 1:
                        // Same flow as position 0, but the result comes back as 0x003.
                        if (wxApi.isWXAppInstalled()) {
                            ProgressDialog.getInstance().show(WebViewActivity2.this, R.string.sharing);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = null;
                                        if(shareImageUrl != null) {
                                            HttpURLConnection conn = (HttpURLConnection) new URL(shareImageUrl).openConnection();
                                            try {
                                                if (conn.getResponseCode() == 200) {
                                                    InputStream is = conn.getInputStream();
                                                    bitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                }
                                            } finally {
                                                conn.disconnect();
                                            }
                                        }
                                        Message message = handler.obtainMessage();
                                        message.what = 0x003;
                                        message.obj = bitmap;
                                        message.sendToTarget();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(0x003);
                                    }
                                }
                            }).start();


                        } else {
                            Toast.makeText(WebViewActivity2.this, R.string.you_do_not_have_weixin, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        Toast.makeText(WebViewActivity2.this, R.string.share_to_qq_zone, Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        break;
                }

                sharePopupWindow.dismiss();
            }
        }
    };

    private boolean firstLoad = true;

    /**
     * The dialog layout and the PopupWindow are created once and reused, but each call sets a new
     * grid adapter and listeners on them.
     */
    public void showPopupWindow(View view) {
        if (articleDialogView == null) {
            articleDialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
        }

        RelativeLayout sharerGridViewRelativeLayout = (RelativeLayout) articleDialogView.findViewById(R.id.sharerGridViewRelativeLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sharerGridViewRelativeLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        // The grid area spans the screen width at a 3:2 ratio with integer division; a 1080 px
        // screen gives 1080 * 2 / 3 = 720 px of height.
        layoutParams.height = layoutParams.width * 2 / 3;
        sharerGridViewRelativeLayout.setLayoutParams(layoutParams);

        GridView gridView = (GridView) articleDialogView.findViewById(R.id.sharerGridView);
        final Chapter_Share_TanChu_Adapter adapter = new Chapter_Share_TanChu_Adapter(context);
        gridView.setAdapter(adapter);
        gridView.setSelector(R.color.transparent);
        articleDialogView.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);

        //创建并显示popWindow
        if (sharePopupWindow == null) {
            sharePopupWindow = new PopupWindow(articleDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A non-null background drawable is what lets an outside touch dismiss the popup on
            // older platform versions; this one is a semi-transparent dark backdrop.
            sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            sharePopupWindow.setAnimationStyle(R.style.AnimBottom);
            sharePopupWindow.setOutsideTouchable(true);
            sharePopupWindow.setFocusable(true);
        }
        // showAtLocation takes only the window token from the page's webview, and CENTER with
        // full-size bounds covers the whole window.
        sharePopupWindow.showAtLocation((View) view.findViewById(R.id.webview), Gravity.CENTER, 0, 0);

        gridView.setOnItemClickListener(shareItemClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Toast.makeText(WebViewActivity2.this, R.string.share_end, Toast.LENGTH_LONG).show();
    }

}
