/*
 * Loads the categories under the URL passed to start and shows them with the template 11 item
 * layout, routing a tapped category by its template code. loadCategories queues a cached request.
 * Its listener shows a progress dialog, fills the shared categories list through addCategories and
 * notifies the adapter. hasFullPage decides whether a response replaces the list or is appended to
 * it. addCategories sets it when a batch reaches pageSize, and onFinish2 clears it.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ShowCategorysRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowCategorysResponse;

public class ChannelListActivity extends BaseActivity implements View.OnClickListener {
	public class ShowCtegorysResponseListener implements ResponseListener {

		@Override
		public void onSuccess(Object jsonObject) {
			handleResponseOrError((ShowCategorysResponse) jsonObject);
		}

		@Override
		public void onCache(Object jsonObject) {
			handleResponse((ShowCategorysResponse) jsonObject);
		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(ChannelListActivity.this, R.string.progressing);
		}

		@Override
		public void onError(final VolleyError error) {
			// A CustomError's server message is shown; any other failure shows the network-error
			// string.
			if (error instanceof CustomError) {
				InterfaceResponse response = ((CustomError) error).getResponse();
				Toast.makeText(MyApplication.getInstance(),response.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(),R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish2() {
			// Reset so that the next response after this request finishes replaces the list.
			hasFullPage = false;
			ProgressDialog.getInstance().dismiss();
		}

		/**
		 * Used for cached copies; unlike handleResponseOrError it stays silent when the response
		 * or its list is missing.
		 */
		public void handleResponse(ShowCategorysResponse response) {
			if (response != null && response.getCategories() != null) {
				// After a batch of at least pageSize, hasFullPage is still set, so the next batch
				// is appended; e.g. following a batch of 25, the next one adds to those 25 instead
				// of replacing them.
				if (!hasFullPage) {
					categories.clear();
				}
				addCategories(response);
				adapter.notifyDataSetChanged();
			}
		}

		public void handleResponseOrError(ShowCategorysResponse response) {
			if (response != null && response.getCategories() != null) {
				if (!hasFullPage) {
					categories.clear();
				}
				addCategories(response);
				adapter.notifyDataSetChanged();
			} else {
				GravityToast.show(ChannelListActivity.this, R.string.get_fail, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}

		}

	}

	private LoadMoreListView listView;

	private float density;
	private int dividerHeight;
	private int itemHeight;

	protected Context context;
	private static final String EXTRA_DATA_TAG = "org_main_dataTag";
	protected String dataUrl;
	private int templateLayout = 0;
	private ChannelListAdapter adapter;
	List<ShowCategorysResponse.Category> categories;
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * True when the last batch added held at least pageSize categories; the response handlers then
	 * append instead of clearing.
	 */
	protected boolean hasFullPage = false;
	

    /**
     * Opens this activity with the categories URL and the top-bar title; setupTopBar reads the
     * title straight from the intent.
     */
    public static void start(Activity activity, String dataUrl,String name) {
		Intent i = new Intent();
		i.setClass(activity, ChannelListActivity.class);
		i.putExtra(EXTRA_DATA_TAG, dataUrl);
		i.putExtra("group_name", name);
		activity.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_introduce_channel_list);
		context = this;

		density = Common.getInstance().getDensity();
		dataUrl = getIntent().getStringExtra(EXTRA_DATA_TAG);

		setupTopBar();
		// Code "11" maps to item_channel_template_11, the only layout for which initViews builds
		// an adapter.
		templateLayout = BaseActivity.getLayoutForTemplate("11");

		categories = new ArrayList<ShowCategorysResponse.Category>();

		initViews();
		// Nothing is requested unless the URL is non-empty and matches Patterns.WEB_URL; otherwise
		// the list stays empty.
		if(!TextUtils.isEmpty(dataUrl) && Patterns.WEB_URL.matcher(dataUrl).matches()) {
			loadCategories(dataUrl);
		}
	}

	public void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.lmlv_list);
		listView.setSelector(R.color.transparent);

		if (templateLayout == R.layout.item_channel_template_11) {
			// Row height is one eleventh of the screen width, e.g. 1080 px gives 98 after
			// truncation.
			itemHeight = (int) (Common.getInstance().getScreenWidth() / 11f);

			dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_11_dividerHeight);
			// 20 dp of padding on every side, e.g. 60 px at density 3.0.
			listView.setPadding((int) (20 * density), (int) (20 * density), (int) (20 * density),
					(int) (20 * density));
			listView.setDividerHeight(dividerHeight);
			listView.setBackgroundColor(Color.parseColor("#f2f2f2"));

			adapter = new ChannelListAdapter(this, categories, templateLayout, itemHeight);
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowCategorysResponse.Category category = categories.get(position);
				LogUtil.e("template",category.getTemplate());
				// Null, "0" and empty template codes are rejected first, so the equals calls below
				// never run on null. Code 4001 opens the detail screen and 3001 opens
				// ArticlesListActivity for the category's link, and both require a link matching
				// Patterns.WEB_URL. Code 3101 and any other code do nothing.
				if (category.getTemplate() == null||"0".equals(category.getTemplate())||"".equals(category.getTemplate())) {
					Toast.makeText(context, R.string.invalid_template, Toast.LENGTH_SHORT).show();
					return;
				} else if ("4001".equals(category.getTemplate())) {
					if (TextUtils.isEmpty(category.getLink()) || !Patterns.WEB_URL.matcher(category.getLink()).matches()) {
						Toast.makeText(MyApplication.getInstance(),R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,SchoolIntroduceDetailActivity.class);
						intent.putExtra("link",category.getLink());
						intent.putExtra("name",category.getName());
						intent.putExtra("isJingPin",false);
						context.startActivity(intent);
					}
				} else if (category.getTemplate().equals("3001")) {
					if (TextUtils.isEmpty(category.getLink()) || !Patterns.WEB_URL.matcher(category.getLink()).matches()) {
						Toast.makeText(MyApplication.getInstance(),R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
					}else{
						ArticlesListActivity.start(ChannelListActivity.this, category.getLink(), category.getName());
					}
				} else if (category.getTemplate().equals("3101")) {
				}
			}
		});
	}

	public void setupTopBar() {
		((TextView) findViewById(R.id.tv_top_bar_title)).setText(getIntent().getStringExtra("group_name"));
		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
	}

	private void loadCategories(String url) {
		// The request expects the path relative to the site root.
		url = url.replace("http://www.learning-portal.example/", "");
		ShowCategorysRequest request = new ShowCategorysRequest(url, new ShowCtegorysResponseListener());
		// With caching on, a stored copy can arrive through onCache, which handleResponse applies.
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}

	public void addCategories(ShowCategorysResponse response) {
		int size = 0;
		if (response.getCategories() != null) {
			size += response.getCategories().size();
			categories.addAll(response.getCategories());
		}

		// E.g. a batch of 20 or more categories sets hasFullPage, while a batch of 19 or an empty
		// batch clears it.
		if (size == 0 || size < pageSize) {
			hasFullPage = false;
		} else {
			hasFullPage = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		default:
			break;
		}

	}
}
