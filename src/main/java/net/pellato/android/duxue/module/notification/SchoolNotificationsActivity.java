/*
 * Lists school notices page by page in a swipe-to-refresh list and opens the detail screen for a
 * tapped row. onCreate registers on EventBus, picks the title category from the intent, else from
 * the cached home response entry whose type is "12", else a theme string, then builds the views
 * and requests page 1. Each request gets its own listener that remembers its page number; answers
 * for a page other than currentPage are dropped, and lastLoadedPage advances only when a page is
 * applied. The loading and noMorePages flags keep end-of-list scrolling from sending overlapping
 * or useless requests, and a Boolean event from the detail screen marks the tapped row read.
 */
package net.pellato.android.duxue.module.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.widget.adapter.NotificationListAdapter;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.AppShowSchoolMessagesListRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.AppShowSchoolMessagesListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

@SuppressWarnings("deprecation")
public class SchoolNotificationsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pages are numbered from 1 and requested 10 at a time; a page with fewer than 10 items ends
     * paging.
     */
    private static final int START_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    protected AppShowAppHomeResponse.Category category;
    public NotificationListAdapter adapter;
    Context context;
    /**
     * Shared paging state: noMorePages stops further loads, loading is true between a request's
     * onStart and onFinish2, lastLoadedPage is the last page applied, currentPage is the page
     * whose answer will be accepted, and selectedPosition is the last tapped row.
     */
    boolean noMorePages = false;
    boolean loading = false;
    int lastLoadedPage = 1;
    int currentPage = 1;
    int selectedPosition = 0;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    List<ClassesShowClassMessageDetailResponse.MessageDetail> messages = new ArrayList<>();
    private LoadMoreListView listView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.favorite_rec);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);//接收详情页发出的事件以更新阅读状态

        context = this;

        if (getIntent().hasExtra("categoryObject") && getIntent().getSerializableExtra("categoryObject") != null)
            category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");

        // A missing category or one without a name falls back to the cached home response, then to
        // a theme string.
        if (category == null || TextUtils.isEmpty(category.getName())) {
            AppShowAppHomeResponse response = CacheUtil.read("app_show_app_home_" +
                    Common.getInstance().getCurrentUserId(), AppShowAppHomeResponse.class);
            if (response != null && response.getCategories() != null && response.getCategories().size() > 0) {
                for (AppShowAppHomeResponse.Category c : response.getCategories()) {
                    if (c.getType().equals(String.valueOf(12))) {
                        category = c;
                        break;
                    }
                }
            }

            if (category == null) {
                // Category is an inner class, so it needs an outer AppShowAppHomeResponse instance
                // to be created.
                category = (new AppShowAppHomeResponse()).new Category();
                category.setName(ThemeUtils.resolveThemeAttr(this, R.attr.schoolNotificationString).string.toString());
            }
        }

        // Views must exist before the first request, because its listener uses refreshLayout,
        // listView and adapter.
        setupViews();
        loadPage(lastLoadedPage);
    }

    public void loadPage(int pageNo) {
        // The page number travels with the listener so each answer can be matched against
        // currentPage.
        ShowSchoolMessageResponseListener listener = new ShowSchoolMessageResponseListener();
        listener.pageNo = pageNo;
        AppShowSchoolMessagesListRequest request = new AppShowSchoolMessagesListRequest(pageNo, PAGE_SIZE,
                listener);

        // Caching lets onCache show a stored page 1 before the network answer arrives.
        request.setShouldCache(true);

        VolleyUtil.add(request);
    }

    private void setupViews() {
        initTitleBar();
        initListView();
    }

    @SuppressWarnings("deprecation")
    public void initListView() {
        emptyView = (View) findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int color = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh keeps the old rows until the page 1 answer clears them; a late answer
                // for, say, page 3 is then dropped because its pageNo no longer equals
                // currentPage.
                currentPage = START_PAGE;
                noMorePages = false;
                loadPage(currentPage);
            }
        });

        //当listView滚至最底端时加载下一页
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No next page is requested after the last page, while the list is empty, or while
                // a request is in flight. The loading flag is set in onStart and cleared in
                // onFinish2.
                if (!noMorePages && messages.size() > 0 && !loading) {
                    // The next page comes from lastLoadedPage, not currentPage: with page 2
                    // applied, page 3 is requested, and a page whose answer failed or was dropped
                    // is asked for again on the next scroll.
                    currentPage = lastLoadedPage + 1;
                    loadPage(currentPage);
                }
            }
        });

        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);

        listView.setSelector(R.color.transparent);//去掉listview点击后颜色显示

        //添加OnItemClickListener事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked read in the list before the detail opens, and its position is
                // kept for the event handler, which refreshes the adapter.
                ClassesShowClassMessageDetailResponse.MessageDetail message = messages.get(position);

                messages.get(position).setRead(true);
                selectedPosition = position;
                Intent intent = new Intent(context, SchoolNotificationDetailActivity.class);
                // The detail screen reads this back with getSerializableExtra and closes itself if
                // it is missing.
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });

        adapter = new NotificationListAdapter(context,
                messages, false);
        listView.setAdapter(adapter);
    }


    public void initTitleBar() {
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(category.getName());
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        // The title bar's right-hand item is hidden on this screen.
        findViewById(R.id.tv_top_bar_right).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }


    //根据点击的位置设置为已读状态
    @Subscribe
    public void onEventMainThread(Boolean object) {
        // The detail screen's Boolean post marks the row at selectedPosition read, if that row
        // exists. The event value itself is not used.
        if (selectedPosition >= messages.size())
            return;
        // A position past the end of the list, for example after a refresh shortened it, is
        // skipped by the check above.
        messages.get(selectedPosition).setRead(true);
        adapter.notifyDataSetChanged();
    }



    //学校通知列表请求的回调
    public class ShowSchoolMessageResponseListener implements ResponseListener {
        /**
         * Overwritten by loadPage before the request is queued.
         */
        int pageNo = START_PAGE;

        @Override
        public void onStart() {
            // Set here and cleared in onFinish2, so scrolling to the end cannot start a second
            // request meanwhile.
            loading = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(Object data) {
            onListLoaded((AppShowSchoolMessagesListResponse) data);
        }

        @Override
        public void onCache(Object data) {
            onListReceived((AppShowSchoolMessagesListResponse) data);
        }

        public void onListReceived(
                AppShowSchoolMessagesListResponse data) {
            // Cached data is applied only for page 1 while page 1 is still the current page, and
            // it replaces the whole list.
            if (currentPage != 1 || pageNo != currentPage || data == null || data.getMessages() == null)
                return;
            messages.clear();
            messages.addAll(data.getMessages());
            adapter.notifyDataSetChanged();
        }

        public void onListLoaded(
                AppShowSchoolMessagesListResponse data) {
            // The empty view is attached only after the first network answer, so it does not show
            // while that load is running.
            listView.setEmptyView(emptyView);

            //通知一旦访问，数据库同时更新
            try {
                // Every network answer, even a null one, marks all unread "school_news" rows of
                // this app and user as read in the local database. Only rows whose class_id equals
                // the current class id or 0 are changed.
                UpdateBuilder updateBuilder = DatabaseHelper.getInstance(
                        ).getDao(Notification.class).updateBuilder();
                Where where = updateBuilder.where();
                where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.or(where.eq("class_id", Common.getInstance().getCurrentClassId()), where.eq("class_id", 0)),
                        where.eq("type", "school_news"),
                        where.eq("read_status", false));
                updateBuilder.updateColumnValue("read_status", true);
                updateBuilder.update();
            } catch (SQLException e) {
                // 更新失败时忽略
            }

            // The database update above runs even for a stale answer; only the list changes are
            // skipped.
            if (pageNo != currentPage)
                return;

            // A null answer stops paging and leaves the list as it is.
            if (data == null || data.getMessages() == null) {
                noMorePages = true;
                return;
            }
            // Seven items end paging at once; exactly ten allow another request, and if that page
            // comes back empty it ends paging while adding nothing.
            if (data.getMessages().size() < PAGE_SIZE)
                noMorePages = true;
            // Page 1 replaces the list; later pages append to it.
            if (currentPage == 1)
                messages.clear();
            messages.addAll(data.getMessages());
            adapter.notifyDataSetChanged();
            lastLoadedPage = currentPage;
        }

        @Override
        public void onError(VolleyError error) {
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
            // Clearing loading allows the next end-of-list load, and the spinner is stopped if it
            // is still showing.
            loading = false;

            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the detail screen's event from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
