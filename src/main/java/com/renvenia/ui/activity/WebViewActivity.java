/*
 * Shows an article in a WebView. onCreate takes a link, or the link of an Article extra, and
 * fetches the article detail with a cached Volley request. Both the cached and the network result
 * are stored in detailArticle and rendered into an HTML page, with [img=...] markers turned into
 * centered images sized to the screen. When the page finishes loading, injected JavaScript routes
 * image taps through a JavaScript bridge to an image viewer. The read and apply buttons, and
 * rendering itself, do nothing until detailArticle is set.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.Article;
import com.renvenia.russula.R;
import com.renvenia.ui.view.MyScrollWebView;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.AppShowArticleRequest;
import net.pellato.android.duxue.entity.request.BadgeUpdateReadMessageRequest;
import net.pellato.android.duxue.entity.response.AppShowArticleResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	private Article article;
	protected Context context;
	private MyScrollWebView webView;
	AppShowArticleResponse.Article detailArticle;

	private Parcelable parcelableData;
	private String tempValue;
	private String coverUrl = null;
	/**
	 * Static, so it is shared by every instance. collectImages replaces it on each render, and
	 * index i always pairs with imageTags index i.
	 */
	private static ArrayList<String> imageHtmlList = new ArrayList<String>();
	private ArrayList<String> imageTags;
	private int imageWidth;
	private String notificationType;

	TextView readButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.old_activity_webview);
		context = this;
		initWebView();

		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

		readButton = (TextView)findViewById(R.id.tv_read);
		readButton.setOnClickListener(this);

		// If an Article extra is present, its link replaces this "link" extra, even when that link
		// is empty.
		String url = getIntent().getStringExtra("link");
		parcelableData = getIntent().getParcelableExtra("org_main_dataTag");
		tempValue = getIntent().getStringExtra("tempValue");
		notificationType = getIntent().getStringExtra("notification_type");

		if (parcelableData != null && parcelableData instanceof Article) {
			article = (Article) parcelableData;
			url = article.link;
			if (TextUtils.isEmpty(url)) {
				showArticle();
			}
		}

		// With no usable link, no request is sent and the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			loadArticleFromUrl(url);
		}

		TextView applyBtn = (TextView) findViewById(R.id.tv_postData);
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps that arrive before the detail has loaded are ignored.
				if (detailArticle == null) {
					return;
				}
				int activityId = detailArticle.getId();
				String classId = NormalUtil.getCurrentUserId();
				String userId = String.valueOf(Common.getInstance().getCurrentUserId());

				// The query carries the user id, a class id from NormalUtil.getCurrentUserId and
				// the loaded article's id as activity_id.
				String tmpUrl = AppConfig.getInstance().getDomain2()
						+ "wap/school_activity.honggu?uid=" + userId
						+ "&class_id=" + classId
						+ "&activity_id=" + activityId;
				Intent intent = new Intent(WebViewActivity.this, WebViewDetailActivity.class);
				intent.putExtra("urlPath", tmpUrl);
				intent.putExtra("isnotificationarticle", true);
				startActivity(intent);
			}
		});
		// The apply button appears only for applyType 1. An expired application turns it grey and
		// disables it.
		if (article != null  && article.applyType == 1) {
			applyBtn.setVisibility(View.VISIBLE);

			if (article.applyExpired == true) {
				applyBtn.setText(R.string.apply_no_time);
				applyBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				applyBtn.setEnabled(false);
				applyBtn.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
	}

	public void initWebView() {
		webView = (MyScrollWebView) findViewById(R.id.msw_webview);

		// JavaScript must be on for the click handler injected in onPageFinished and for the
		// bridge below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setSaveFormData(false);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		// The name "imagelistner" must match window.imagelistner in injectImageClickHandler, or
		// image taps reach nothing.
		webView.addJavascriptInterface(new WebViewActivity.JavascriptInterface2(this),
				"imagelistner");
		webView.setWebViewClient(new MyWebViewClient());

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

	}

	/**
	 * Finds each [img=path] marker and records two things at the same index: the raw marker text
	 * and a centered img tag built from the middle-size URL and imageWidth. The non-greedy group
	 * keeps adjacent markers apart. For example, "a[img=x.jpg][img=y.jpg]" yields two entries, not
	 * one. A null input leaves both lists as they were.
	 */
	private void collectImages(String str) {

		if (str != null) {
			String regex = "\\[img=(.*?)\\]";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(str);

			imageHtmlList = new ArrayList<String>();
			imageTags = new ArrayList<String>();
			while (matcher.find()) {
				// replace img path
				String imgHtml = "<p style = 'text-align:center'><img src = '"
						+ StringUtils.getMiddleImageUrl(matcher.group(1))
						+ "' width = '" + imageWidth + "px'></p>";
				imageHtmlList.add(imgHtml);

				imageTags.add(matcher.group());
			}
		}
	}

	private void loadArticleFromUrl(String url) {
		Uri uri;
		// Any exception from parsing ends the load without a request.
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			return;
		}

		// The link's query parameters are forwarded, plus access_token, and the link's path
		// becomes the request path.
		Map<String, String> map = parseQueryParams(uri);
		if (map == null) {
			map = new TreeMap<String, String>();
		}
		map.put("access_token", Common.getInstance().getAccessToken());

		AppShowArticleRequest futureRequest = new AppShowArticleRequest(uri.getPath(), map, new ResponseListener<AppShowArticleResponse>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onSuccess(AppShowArticleResponse response) {
				updateArticleFromResponse(response);
			}

			// Failures are silent and leave whatever is already shown.
			@Override
			public void onError(VolleyError e) {
			}

			// A cached response also renders, so a cached copy can appear first and then be
			// redrawn when onSuccess delivers the network result.
			@Override
			public void onCache(AppShowArticleResponse response) {
				setArticleFromResponse(response);
			}

			public void setArticleFromResponse(AppShowArticleResponse response) {

				if (response.getArticle() != null) {
					detailArticle = response.getArticle();
					showArticle();
				}
			}

			public void updateArticleFromResponse(AppShowArticleResponse response) {

				if (response.getArticle() != null) {
					detailArticle = response.getArticle();
					showArticle();
				}
			}
		});
		futureRequest.setShouldCache(true);
		VolleyUtil.addToRequestQueue(futureRequest);
	}

	public void showArticle() {
		if (detailArticle == null) {
			return;
		}
		updateHeader();
		renderArticle();
	}

	public void renderArticle() {
		// A null detail becomes "", so the regex, the replace calls and the concatenation below
		// work on a real string.
		if (TextUtils.isEmpty(detailArticle.getDetail())) {
			detailArticle.setDetail("");
		}
		String title;
		title = "<p style = 'word-break:break-all;font-weight:bold'><font size='5' color='#e4a280'>"
				+ detailArticle.getTitle() + "</font></p>";
		String tag = "<p style = 'word-break:break-all'><font size='3' color='#bfbfbf'>"
				+ detailArticle.getDisplayTime() + "</font></p>";
		// Must run before collectImages, which writes this width into each img tag. Example: a
		// 1080 px screen at density 3 gives 1080 / 3 - 10 = 350.
		imageWidth = (int) (Common.getInstance().getScreenWidth() / Common.getInstance().getDensity() - 10);

		TextUtil.formatContent(detailArticle.getDetail());

		collectImages(detailArticle.getDetail());
		// String.replace swaps every occurrence of a marker. A marker repeated in the text is
		// therefore fully replaced on its first pass, and later passes for it change nothing.
		// setDetail writes the result back into detailArticle.
		for (int i = 0; i < imageHtmlList.size(); i++) {
			detailArticle.setDetail(detailArticle.getDetail().replace(
					imageTags.get(i), imageHtmlList.get(i)));
		}

		String detail = "<pre style='line-height:28px;text-align:justify;word-wrap:break-word;white-space:pre-wrap;white-space:-moz-pre-wrap;white-space:-pre-wrap;white-space:-o-pre-wrap;font-size:16px;font-color:black'>"
				+ detailArticle.getDetail() + "</pre>";

		StringBuilder mid = new StringBuilder();
		// When the "tempValue" extra was given, the title paragraph is left out and only the time
		// and body are shown.
		if (tempValue == null) {
			mid.append(title);
		}
		mid.append(tag).append(detail);

		// The page is loaded as inline HTML with no base URL, so image sources must be absolute.
		webView.loadDataWithBaseURL(null, mid.toString(), "text/html", "utf-8",
				null);
	}

	/**
	 * Keeps the small cover URL when one exists. The top bar shows the article type when it is
	 * set, and the title otherwise.
	 */
	private void updateHeader() {
		if (detailArticle != null && detailArticle.getCover() != null
				&& !TextUtils.isEmpty(detailArticle.getCover().getSmall())) {
			coverUrl = detailArticle.getCover().getSmall();
		}

		String title = detailArticle.getTitle();
		if (!TextUtils.isEmpty(detailArticle.getArticleType())) {
			title = detailArticle.getArticleType();
		}
		setTopBarTitle(title);
	}

	public void setTopBarTitle(String title) {
		((TextView) findViewById(R.id.tv_top_bar_title)).setText(title);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The back icon and a view with id backbtn both close the screen.
			case R.id.iv_top_bar_back:
			case R.id.backbtn:
				finish();
				break;
			case R.id.tv_read:
				markAsRead();
				break;
		}
	}

	private void markAsRead() {
		if (detailArticle == null) {
			return;
		}
		// The current user id string is parsed as an int for the request. No request is sent
		// before the detail has loaded.
		BadgeUpdateReadMessageRequest request = new BadgeUpdateReadMessageRequest(detailArticle.getId(), Integer.parseInt(NormalUtil.getCurrentUserId()), notificationType, new ResponseListener<ResultResponse>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onSuccess(ResultResponse response) {
				// Only a non-null response with a true status counts as success, and it disables
				// the read button so the mark is not sent again.
				if (response != null && response.isStatus()) {
					readButton.setEnabled(false);
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.submit_read_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError e) {
				// A server error message inside a CustomError is shown when present. Any other
				// failure falls back to the generic network error toast.
				boolean responseError = false;
				if (e instanceof CustomError) {
					CustomError customError = (CustomError) e;
					if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
						responseError = true;
						Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
					}
				}

				if (!responseError) {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCache(ResultResponse response) {
			}
		});
		// Read marks are never cached, and tagging with TAG lets this screen's requests be found
		// as a group in the queue.
		request.setShouldCache(false);
		VolleyUtil.addToRequestQueue(request, TAG);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after the page loads so the img elements already exist when handlers are
			// attached.
			injectImageClickHandler();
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
	 * Attaches a click handler only to images whose parent is not an a, td or div element. Images
	 * produced by collectImages sit inside p elements, so they get handlers. A tap passes the
	 * image src to the bridge's openImage.
	 */
	private void injectImageClickHandler() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) "
				+ " { if(objs[i].parentNode.tagName.toLowerCase()!=\"a\" && objs[i].parentNode.tagName.toLowerCase()!=\"td\" && objs[i].parentNode.tagName.toLowerCase()!=\"div\"){ objs[i].onclick=function() "
				+ "   {   window.imagelistner.openImage(this.src);  "
				+ "    }  }  }" + " })()");
	}

	public class JavascriptInterface2 {
		private Context context;

		public JavascriptInterface2(Context context) {
			this.context = context;
		}

		/**
		 * Only methods with this annotation are callable from page JavaScript on newer Android
		 * versions. It opens ShowWebImageActivity with the image URL as the "image" extra.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any intent delivered to this existing instance shows the share-done toast. The article
		// is not reloaded.
		Toast.makeText(this, R.string.share_done, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns null rather than an empty map when the URI has no query parameters, and the caller
	 * then substitutes a TreeMap. For a name that repeats, getQueryParameter gives its first
	 * value.
	 */
	private Map<String, String> parseQueryParams(Uri uri) {
		Map<String, String> params = null;

		Set<String> names = uri.getQueryParameterNames();

		if ((names == null) || (names.size() == 0)) {
			return null;
		}

		params = new TreeMap<String, String>();

		for (String name : names) {
			String value = uri.getQueryParameter(name);

			params.put(name, value);
		}

		return params;
	}
}
