/*
 * Shows a school's home screen as a pull-to-refresh list of categories fetched from a single link,
 * which routes each tapped category to another screen. When opened with a category extra, the link
 * comes from that category and loads at once. Without one, the visitor path builds the link from
 * the configured domain. It then decrypts the chosen school's app credentials on a background
 * thread, stores them in AppConfig and requests an access token, and only a successful token
 * response triggers the home load. Every home load goes through AppShowHomeResponseListener, which
 * rewrites the shared categories list that the adapter displays.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NetUtil;
import com.renvenia.widget.adapter.SchoolIntroduceListAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.AppShowSchoolHomeRequest;
import net.pellato.android.duxue.entity.request.OauthAccessTokenRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.module.launch.AppIntroduceActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;

/**
 * 学校简介
 */
public class SchoolIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SchoolIntroduceActivity.class.getSimpleName();
    protected Context context;

    private LoadMoreListView listView;
    /**
     * Backing list shared with the adapter; the listeners clear and refill it in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    List<AppShowSchoolHomeResponse.Category> categories;
    private SchoolIntroduceListAdapter adapter;

    /**
     * Non-null only when the screen was opened with a category extra; its presence selects the
     * signed-in path in onCreate and the title logic in initTopBar.
     */
    private AppShowAppHomeResponse.Category category;
    /**
     * Read only on the visitor path, for the title and the encrypted app id and secret.
     */
    AppShowCitySchoolsResponse.School school;

    /**
     * Home URL reused by the first load, by every pull-to-refresh and by the load that follows a
     * new access token.
     */
    String link;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_introduce_channel_list);

        context = this;

        // Both extras are read before initTopBar, because that method branches on category and
        // reads school.
        category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
        school = (AppShowCitySchoolsResponse.School) getIntent().getSerializableExtra("chosen_school");
        initTopBar();
        // Created before initViews so the adapter is built over this exact list instance.
        categories = new ArrayList<>();

        // Without a network on this path nothing loads now; the list stays empty until the user
        // pulls to refresh.
        if (category != null) {
            link = category.getLink();
            if (NetUtil.isNetworkAvailable()) {
                loadHome(link);
            }
        } else {
            // No home request is made here; it waits until the credentials are decrypted and the
            // token request succeeds.
            link = AppConfig.getInstance().getDomain2() + "app/show_visitor_home.honggu";
            initAppCredentials();
        }

        initViews();
    }

    public void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Set the progress animation colors.
        int resourceId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        // The one colour resolved from the theme attribute is used for all four progress colours.
        swipeRefreshLayout.setColorScheme(resourceId, resourceId, resourceId, resourceId);

        // Set a listener which is invoked when this layout is pulled
        // to the bottom and bounces back after threshold exceed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHome(link);
            }
        });

        listView = (LoadMoreListView) findViewById(R.id.lmlv_list);
        listView.setSelector(R.color.transparent);
        adapter = new SchoolIntroduceListAdapter(this, categories);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing order matters: type "10" and "11" are checked before any template, so a
                // category of type 10 always opens the introduction whatever its template.
                AppShowSchoolHomeResponse.Category category = categories.get(position);
                if (category.getType().equals("10")) {
                    // 简介
                    Intent intent = new Intent(SchoolIntroduceActivity.this, AppIntroduceActivity.class);
                    startActivity(intent);
                } else if (category.getType().equals("11")) {
                    Intent intent = new Intent(SchoolIntroduceActivity.this, WebViewDetailActivity.class);
                    // The current access token is added as a query parameter, so a link ending in
                    // /page becomes /page?access_token= followed by the token.
                    intent.putExtra("urlPath", category.getLink() + "?access_token=" + Common.getInstance().getAccessToken());
                    intent.putExtra("isnotificationarticle", true);
                    startActivity(intent);
                } else if ("4001".equals(category.getTemplate())) {
                    //文章详情
                    if (TextUtils.isEmpty(category.getLink()) || !Patterns.WEB_URL.matcher(category.getLink()).matches()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent i = new Intent(context, SchoolIntroduceDetailActivity.class);
                    i.putExtra("link", category.getLink());
                    i.putExtra("name", category.getName());
                    i.putExtra("isJingPin",false);
                    context.startActivity(i);
                } else if ("3001".equals(category.getTemplate())) {
                    if (TextUtils.isEmpty(category.getLink()) || !Patterns.WEB_URL.matcher(category.getLink()).matches()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Template 3001 opens an article list; any other template falls through to the
                    // channel list below.
                    ArticlesListActivity.start((Activity) context, category.getLink(), category.getName());
                } else {
                    if (TextUtils.isEmpty(category.getLink()) || !Patterns.WEB_URL.matcher(category.getLink()).matches()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ChannelListActivity.start( (Activity) context, category.getLink(), category.getName());
                }
            }
        });
    }

    public void initTopBar() {
        TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
        // Visitor mode: the school name is the title, the right-hand button (which opens login in
        // onClick) is shown, and the tips panel is made visible.
        if (category == null) {
            title.setText(school.getSchoolName());

            View rightTV = findViewById(R.id.tv_top_bar_right);
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setOnClickListener(this);

            View ll_tips = findViewById(R.id.ll_tips);
            ll_tips.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(category.getName())) {
                title.setText(category.getName());
            } else {
                // Falls back to a title from the theme attribute when the category has no name.
                title.setText(ThemeUtils.resolveThemeAttr(this, R.attr.schoolIntroString).string);
            }
        }

        ImageView iv_top_bar_back = (ImageView) findViewById(R.id.iv_top_bar_back);
        iv_top_bar_back.setOnClickListener(this);
    }

    private void loadHome(String link) {
        requestHome(link);
    }

    private void requestHome(String link) {
        Logger.d("link: " + link, new Object[0]);
        AppShowSchoolHomeRequest request = new AppShowSchoolHomeRequest(link, new AppShowHomeResponseListener());
        // With caching on, the listener can get onCache with a stored response before onSuccess
        // brings the fresh one.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * Handles every home response, from the first load and from refreshes; both data callbacks
     * write into the shared categories list.
     */
    private class AppShowHomeResponseListener implements ResponseListener<AppShowSchoolHomeResponse> {
        @Override
        public void onCache(AppShowSchoolHomeResponse data) {
            loadCategories(data);
        }

        @Override
        public void onStart() {
            // The spinner is turned on for every request, including the first load that no pull
            // started.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onFinish2() {
            // Stops the spinner only if it is still running, and also dismisses the shared
            // progress dialog.
            ProgressDialog.getInstance().dismiss();
            if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        }

        public void loadCategories(AppShowSchoolHomeResponse data) {
            if (data == null) return;
            // A cached response with zero categories returns here, so an empty cache never wipes a
            // list that is already shown.
            if (data.getCategories() == null || data.getCategories().size() == 0) return;

            categories.clear();
            categories.addAll(data.getCategories());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(AppShowSchoolHomeResponse data) {
            resetCategories(data);
        }

        /**
         * Unlike loadCategories, a non-null fresh response with null categories still clears the
         * list, so server data always replaces what the cache showed.
         */
        public void resetCategories(AppShowSchoolHomeResponse data) {
            if (data != null) {
                categories.clear();
                if (data.getCategories() != null) {
                    categories.addAll(data.getCategories());
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(final VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse str = ((CustomError)error).getResponse();
                // A CustomError carries the server's InterfaceResponse, and that error text is
                // shown instead of the generic network message.
                Toast.makeText(MyApplication.getInstance(), str.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initAppCredentials() {
        // Decryption runs off the main thread, and requestAccessToken is then called from this
        // same background thread.
        new Thread() {
            @Override
            public void run() {
                String a = AesCrypt.decrypt("YOUR_AES_KEY", school.getAppId());
                String b = AesCrypt.decrypt("YOUR_AES_KEY", school.getAppSecret());
                // Client id and secret are stored in AppConfig before requestAccessToken builds
                // the token request.
                AppConfig.getInstance().setClientId(a);
                AppConfig.getInstance().setClientSecret(b);
                requestAccessToken();
            }
        }.start();
    }

    final void requestAccessToken() {
        OauthAccessTokenRequest request = new OauthAccessTokenRequest(new OauthAccessTokenResponseListener());
        // Caching is off, so each token request goes to the network rather than reusing a stored
        // response.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    private class OauthAccessTokenResponseListener implements ResponseListener<OauthAccessTokenResponse> {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(OauthAccessTokenResponse response) {
            // The token is saved before the home load, so type "11" items tapped later can append
            // it to their links.
            Common.getInstance().saveAccessToken(response);

            if (NetUtil.isNetworkAvailable()) {
                loadHome(link);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // On failure only a toast appears; the home request is never made from this path.
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCache(OauthAccessTokenResponse response) {

        }

        @Override
        public void onFinish2() {

        }
    }
}
