/*
 * Shows a paged list of articles fetched from the URL passed to start, where pull-to-refresh
 * reloads page one and reaching the last item asks for the next page. loadArticles queues a cached
 * request, and its listener updates the shared articles list, the page counters and isRequesting,
 * then notifies whichever adapter the layout chose. A cached copy is applied only while page one
 * is being requested. A network result either replaces the list (page one) or is appended to it,
 * and that page is then recorded as loaded. A page shorter than PAGE_SIZE sets noMoreData, which
 * stops scroll loading until the next refresh.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.widget.adapter.ArticleListAdapter;
import com.renvenia.widget.adapter.ArticleListThreeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Article;
import net.pellato.android.duxue.entity.request.ShowArticlesListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowArticlesListResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;

public class ArticlesListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A response with fewer than this many articles is taken as the last page; e.g. a list of 23
     * comes back as pages of 10, 10 and 3, and the third page sets noMoreData.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;

    protected Context context;
    private int dividerHeight;
    private int itemHeight;
    private float density;

    /**
     * Static, so every instance of this activity shares the grouped/ungrouped choice; the right
     * top-bar button toggles it and onDestroy resets it to false.
     */
    public static boolean isGroupedMode = false;

    private static final String EXTRA_DATA_TAG = "org_main_dataTag";
    /**
     * Layout resource id chosen in onCreate; setupTopBar, initViews and refreshAdapter branch on
     * it to decide which adapter to use and whether the right button shows.
     */
    private int templateLayout = 0;
    private String dataUrl;
    private String groupName;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private ArticleListAdapter adapter;
    private ArticleListThreeAdapter threeColumnAdapter;
    protected boolean isLoading = false;
    List<Article> articles;
    private ArrayList<List<Article>> groupedArticles = new ArrayList<List<Article>>();
    private ContentResolver resolver;
    private JsonUtil<Article> jsonUtil;
    /**
     * Set when a page comes back short or a successful call carries no article list; only
     * pull-to-refresh clears it.
     */
    boolean noMoreData = false;
    /**
     * True between the listener's onStart and onFinish2; refresh, scroll loading and loadArticles
     * all check it and do nothing while it is set.
     */
    boolean isRequesting = false;
    /**
     * Last page whose network result was applied; the next scroll load asks for this plus one.
     */
    int lastLoadedPage = FIRST_PAGE;
    /**
     * Page of the request in flight; both response handlers read it to decide whether to replace
     * the list or append to it.
     */
    int currentPage = FIRST_PAGE;

    /**
     * Opens this activity with the list's data URL and the title for the top bar; onCreate reads
     * both extras back.
     */
    public static void start(Activity activity, String typeUrl, String groupName) {
        Intent i = new Intent();
        i.setClass(activity, ArticlesListActivity.class);
        i.putExtra(EXTRA_DATA_TAG, typeUrl);
        i.putExtra("group_name", groupName);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_articles_list);
        context = this;
        resolver = getContentResolver();
        jsonUtil = new JsonUtil<Article>();
        density = Common.getInstance().getDensity();
        dataUrl = getIntent().getStringExtra(EXTRA_DATA_TAG);
        groupName = getIntent().getStringExtra("group_name");

        // Template code 3 maps through getLayoutForTemplate to the three-column item layout. It
        // must be set before setupTopBar and initViews because both branch on it.
        templateLayout = BaseActivity.getLayoutForTemplate(TemplateType.CODE_3);

        // Created before initViews because both adapters are constructed with this list, and later
        // responses clear and refill it before notifying them.
        articles = new ArrayList<Article>(20);

        setupTopBar();
        initViews();

        // lastLoadedPage is still FIRST_PAGE here, so the first response matches currentPage and
        // replaces the empty list.
        loadArticles(lastLoadedPage);
    }

    public void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int themeColor = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        // The resource id of the theme attribute is used for all four spinner colours.
        refreshLayout.setColorScheme(themeColor, themeColor, themeColor, themeColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Page 1 makes the next response replace the list instead of appending to it.
                // noMoreData is cleared so scrolling can load again after a refresh.
                // While a request is in flight the refresh is ignored; onFinish2 hides the spinner.
                if (isRequesting) {
                    return;
                }
                currentPage = 1;
                noMoreData = false;
                loadArticles(currentPage);
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Requires at least one loaded article, so an empty list or a failed first load
                // never jumps ahead to page two; e.g. with pages 1 and 2 loaded this asks for page
                // 3.
                if (!noMoreData && articles.size() > 0 && !isRequesting) {
                    currentPage = lastLoadedPage + 1;
                    loadArticles(currentPage);
                }
            }
        });

        if (templateLayout == R.layout.item_channel_template_2) {
            setupGroupedAdapter();
        } else if (templateLayout == R.layout.item_channel_template_3) {
            // The item height is the decoded background bitmap's height in pixels, and it is
            // handed to the three-column adapter.
            Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.liebiao_bg3);
            itemHeight = background.getHeight();
            dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_3_dividerHeight);
            // 10 dp of top padding converted to pixels with the screen density, e.g. 20 px at
            // density 2.0.
            listView.setPadding(0, (int) (10 * density), 0, 0);
            listView.setDividerHeight(dividerHeight);
            listView.setBackgroundColor(getResources().getColor(R.color.bg_gray));

            threeColumnAdapter = new ArticleListThreeAdapter(ArticlesListActivity.this, articles, templateLayout,
                    itemHeight);
            listView.setAdapter(threeColumnAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Targets are tried in order: an article URL opens the in-app browser. Otherwise a
                // link matching Patterns.WEB_URL opens the detail screen with the article, its
                // link and its title. Anything else only shows a no-data toast.
                Article article = articles.get(position);
                if (!TextUtils.isEmpty(article.getArticleUrl())) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", article.getArticleUrl());
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(article.getLink()) && Patterns.WEB_URL.matcher(article.getLink()).matches()) {
                    Intent jumpIntent = new Intent(ArticlesListActivity.this,SchoolIntroduceDetailActivity.class);
                    jumpIntent.putExtra(EXTRA_DATA_TAG,(Serializable)articles.get(position));
                    jumpIntent.putExtra("link",articles.get(position).getLink());
                    jumpIntent.putExtra("name",articles.get(position).getTitle());
                    jumpIntent.putExtra("isJingPin",false);
                    startActivity(jumpIntent);
                } else {
                    Toast.makeText(MyApplication.getInstance(),R.string.there_is_no_data,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the grouped-layout adapter from either the four-per-row grouping (grouped mode) or a
     * fixed 270 dp item height, then replaces the list's adapter. The right-button click calls it
     * again after toggling isGroupedMode.
     */
    public void setupGroupedAdapter() {
        if (isGroupedMode) {
            groupArticles();
        } else {
            // 270 dp in pixels, e.g. 810 at density 3.0; in grouped mode itemHeight keeps whatever
            // value it already had.
            itemHeight = (int) (270 * density);
        }

        listView.setPadding(0, (int) (10 * density), 0, 0);
        dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_2_dividerHeight);
        listView.setDividerHeight(dividerHeight);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_gray));

        adapter = new ArticleListAdapter(this, articles, groupedArticles, templateLayout, itemHeight);
        listView.setAdapter(adapter);
    }

    public void setupTopBar() {
        boolean isTemplateTwo = templateLayout == R.layout.item_channel_template_2;
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(groupName);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ImageView rightButton = (ImageView) findViewById(R.id.iv_top_bar_right);
        // The right button, which toggles grouped mode, is hidden for every layout except the
        // grouped one.
        if (!isTemplateTwo) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setOnClickListener(this);
        }
    }

    final void loadArticles(final int page) {
        // Skips while a request is in flight. isRequesting is set in the listener's onStart and
        // cleared in onFinish2.
        if (!isRequesting) {
            // The request expects the path relative to the site root.
            String url = dataUrl.replace("http://www.learning-portal.example/", "");
            ShowArticlesListRequest request = new ShowArticlesListRequest(url, page, PAGE_SIZE,
                    new ShowArticlesListResponseListener());
            // With caching on, a stored copy can arrive through onCache before the network
            // result.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request);
        }

    }

    /**
     * Callbacks for one list request. Only the network path through onSuccess touches noMoreData
     * and lastLoadedPage; cached copies only refresh page one.
     */
    private class ShowArticlesListResponseListener implements ResponseListener {

        @Override
        public void onSuccess(Object jsonObject) {
            handleNextPageResponse((ShowArticlesListResponse) jsonObject);
        }

        @Override
        public void onCache(Object jsonObject) {
            handleFirstPageResponse((ShowArticlesListResponse) jsonObject);
        }

        @Override
        public void onStart() {
            isRequesting = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onError(final VolleyError error) {
            // A CustomError carries the server's InterfaceResponse, whose error text is shown; any
            // other failure shows the generic network-error string. The toast uses the application
            // context.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(),response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(),R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFinish2() {
            isRequesting = false;
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        /**
         * Applies a cached response only while page one is being requested, so a cached copy
         * arriving during a later page load cannot wipe the pages already appended.
         */
        public void handleFirstPageResponse(ShowArticlesListResponse response) {
            if (response != null && response.getArticles() != null) {
                if (currentPage == FIRST_PAGE) {
                    articles.clear();
                    addArticles(response);
                    refreshAdapter();
                }

            }
        }

        public void handleNextPageResponse(ShowArticlesListResponse response) {
            if (response != null && response.getArticles() != null) {
                // E.g. a page of 3 articles sets noMoreData, so reaching the end of the list no
                // longer requests another page.
                if (response.getArticles().size() < PAGE_SIZE) {
                    noMoreData = true;
                }

                if (currentPage == FIRST_PAGE) {
                    articles.clear();
                }
                addArticles(response);
                refreshAdapter();
                // Recorded only after a successful apply, so a page that fails through onError is
                // asked for again, with the same number, on the next scroll.
                lastLoadedPage = currentPage;

            } else {
                GravityToast.show(ArticlesListActivity.this, R.string.get_fail, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                // A successful call with no article list also stops scroll loading until the next
                // pull-to-refresh.
                noMoreData = true;
            }

        }

    }

    public void addArticles(ShowArticlesListResponse response) {
        articles.addAll(response.getArticles());
    }

    /**
     * Only the adapter for the current layout is notified; for any other layout neither adapter
     * was built and nothing happens.
     */
    public void refreshAdapter() {
        if (templateLayout == R.layout.item_channel_template_2) {
            adapter.notifyDataSetChanged();
        } else if (templateLayout == R.layout.item_channel_template_3) {
            threeColumnAdapter.notifyDataSetChanged();
        }
    }

    // Splits the articles into rows of four; the last row holds the remainder.
    public void groupArticles() {
        // An empty list leaves groupedArticles as it was instead of replacing it.
        if (articles.size() > 0) {
            int numPerRow = 4;
            // count is the number of rows, rounded up; e.g. 10 articles give 10 / 4 = 2 with
            // remainder 2, so 3 rows.
            int count = articles.size() % numPerRow == 0 ? articles.size() / numPerRow : (articles.size() / numPerRow) + 1;
            groupedArticles = new ArrayList<List<Article>>();

            int realNumPerRow = numPerRow;
            for (int i = 0; i < count; i++) {
                // Only the last row can hold fewer than four; for 10 articles at i = 2 this gives
                // 10 - 8 = 2, so j runs from 8 to 9.
                if ((articles.size() - realNumPerRow * i) < numPerRow) {
                    realNumPerRow = articles.size() - realNumPerRow * i;
                }
                List<Article> subList = new ArrayList<Article>();
                for (int j = numPerRow * i; j < numPerRow * i + realNumPerRow; j++) {
                    subList.add(articles.get(j));
                }
                groupedArticles.add(subList);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // Flips the shared grouped flag and rebuilds the adapter, so the new mode shows at
                // once.
                isGroupedMode = !isGroupedMode;

                setupGroupedAdapter();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Reset because the flag is static and would otherwise carry grouped mode into the next
        // instance.
        isGroupedMode = false;
        super.onDestroy();
    }

}
