/*
 * Shows a class's homework as a paged list that loads ten items per request and supports
 * pull-to-refresh, scroll-to-load-more and opening a detail screen. Users of type 1 also get
 * buttons to manage and create homework. onCreate resolves the class id, builds the views, binds
 * the shared homeworks list to ShowHomeworkAdapter, requests page 1, and marks stored homework
 * notifications as read. Every load goes through loadHomeworks, whose callbacks update the shared
 * list and the paging flags (currentPage, lastLoadedPage, noMoreData, loading). Results from the
 * two child screens either insert a new item or trigger a reload from page 1.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ClassesShowClassHomeworkListRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworkListResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.ShowHomeworkAdapter;

public class ShowHomeworkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pages are numbered from 1, and a page with fewer than PAGE_SIZE items is treated as the last
     * one.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    private static final String TAG = ShowHomeworkActivity.class.getSimpleName();
    View emptyView;
    /**
     * noMoreData stops scroll paging after a short or empty page. loading blocks a second request
     * while one is running; onStart sets it and onFinish2 clears it.
     */
    boolean noMoreData = false;
    boolean loading = false;
    /**
     * currentPage is the page most recently requested, and the response callbacks read it to
     * choose between replacing and appending. lastLoadedPage is the last page whose result was
     * actually applied.
     */
    int lastLoadedPage = 1;
    int currentPage = 1;
    ShowHomeworkAdapter adapter;

    protected Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LoadMoreListView listView;
    private String classId;

    private AppShowAppHomeResponse.Category category;

    private TextView dateView;

    /**
     * initList hands this same list instance to the adapter, so every change to it must be
     * followed by adapter.notifyDataSetChanged().
     */
    List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_homework);

        // An intent with no class_id, or an empty one, falls back to the current class id.
        classId = getIntent().getStringExtra("class_id");
        if (TextUtils.isEmpty(classId)) {
            classId = NormalUtil.getCurrentUserId();
        }

        context = this;
        category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");

        // initViews must run before initList, because the first load's onStart uses
        // swipeRefreshLayout and the adapter is attached to listView.
        initViews();
        initList();
        markHomeworksRead();

    }

    private void initViews() {
        View topBarRight = findViewById(R.id.tv_top_bar_right);
        View manage = findViewById(R.id.tv_submit);
        // Only users of type 1 get the management and create actions; for everyone else both views
        // are hidden.
        if (Common.getInstance().getCurrentUser().getType() == 1) {
            topBarRight.setOnClickListener(this);
            manage.setOnClickListener(this);
        } else {
            topBarRight.setVisibility(View.GONE);
            manage.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        emptyView = findViewById(R.id.empty);
        dateView = (TextView) findViewById(R.id.tv_date);
        dateView.setOnClickListener(this);
        // The header shows the today label with the current date and time, and tapping it scrolls
        // the list back to the top.
        dateView.setText(getResources().getString(R.string.today) + "  " + TimeUtil.formatDate(System.currentTimeMillis()) + "  " + TimeUtil.formatTime(System.currentTimeMillis()) + " ↓");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int swipe_color = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(swipe_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page 1 and clears noMoreData so that scroll
                // paging works again.
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadHomeworks(currentPage);
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.lv_homework_list);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The next page is derived from the last applied page, not from currentPage. For
                // example, after pages 1 and 2 have loaded, lastLoadedPage is 2 and page 3 is
                // requested. An empty list or a running load skips the request.
                if (!noMoreData && homeworks.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadHomeworks(currentPage);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
                Intent intent = new Intent(ShowHomeworkActivity.this, HomeworkDetailActivity.class);
                intent.putExtra("homework", homework);
                intent.putExtra("curriculum_id", homework.getCurriculumId());
                // The start time is widened to long before it goes into the extra, so the receiver
                // must read it as a long.
                intent.putExtra("IS_UPDATE", (long) homework.getStartTime());
                // The item is flagged as read in memory and redrawn right away, before the detail
                // screen opens.
                if (!homework.isRead()){
                    homeworks.get(position).setRead(true);
                    adapter.notifyDataSetChanged();
                }
                startActivity(intent);
            }
        });
    }

    private void initList() {
        homeworks = new ArrayList<>();
        adapter = new ShowHomeworkAdapter(context, homeworks);
        listView.setAdapter(adapter);
        loadHomeworks(currentPage);
    }

    public void loadHomeworks(int page) {
        if (!loading) {
            // The request is sent only when no other load is running. Cached data arrives through
            // onCache and fresh data through onSuccess, and onFinish2 then releases the loading
            // flag.
            ClassesShowClassHomeworkListRequest request = new ClassesShowClassHomeworkListRequest(classId, page, PAGE_SIZE, new ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    appendHomeworks((ClassesShowClassHomeworkListResponse) response);
                }

                @Override
                public void onCache(Object response) {
                    // A cached response is applied only while on page 1, where it replaces the
                    // list so content shows before the network result arrives.
                    refreshHomeworks((ClassesShowClassHomeworkListResponse) response);
                }

                @Override
                public void onStart() {
                    loading = true;
                    swipeRefreshLayout.setRefreshing(true);
                }


                public void refreshHomeworks(ClassesShowClassHomeworkListResponse response) {
                    if (currentPage == FIRST_PAGE && response != null && response.getHomeworks() != null) {
                        homeworks.clear();
                        homeworks.addAll(response.getHomeworks());
                        adapter.notifyDataSetChanged();
                    }
                }


                public void appendHomeworks(ClassesShowClassHomeworkListResponse response) {
                    // The empty placeholder is attached only once a response arrives, so it stays
                    // hidden during the first load.
                    listView.setEmptyView(emptyView);
                    if (response != null && response.getHomeworks() != null) {
                        // A short page ends paging. For example, 7 items with PAGE_SIZE 10 set
                        // noMoreData, so reaching the bottom no longer requests more.
                        if (response.getHomeworks().size() < PAGE_SIZE) {
                            noMoreData = true;
                        }
                        // Page 1 replaces whatever is shown, including any cached copy, while
                        // later pages append.
                        if (currentPage == FIRST_PAGE) {
                            homeworks.clear();
                        }
                        homeworks.addAll(response.getHomeworks());
                        if (!homeworks.isEmpty() && !TimeUtil.isSameDay(homeworks.get(0).getStartTime() * 1000L, System.currentTimeMillis())) {
                        }
                        adapter.notifyDataSetChanged();
                        // lastLoadedPage advances only when a page with a non-null list has been
                        // applied.
                        lastLoadedPage = currentPage;
                    } else {
                        // A null response or a null list empties the list and stops paging.
                        noMoreData = true;
                        homeworks.clear();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A CustomError carries the server's error message, which is shown as is; any
                    // other failure shows the generic network error text.
                    if (error instanceof CustomError) {
                        InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                        Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish2() {
                    // Runs after a response or an error and re-enables loadHomeworks; without it
                    // every later load would be ignored.
                    loading = false;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

            });
            // Caching is turned on so that a later request for the same page can deliver a stored
            // response through onCache.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    public void markHomeworksRead(){
        try {
            // 将当前用户在本班级（或 class_id 为 0）的未读作业通知标记为已读
            UpdateBuilder updateBuilder = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
            // The five conditions in where.and are combined with AND, and the nested or accepts
            // either this class id or 0.
            Where where = updateBuilder.where();
            where.and(
                    where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", classId),
                            where.eq("class_id", 0)
                    ),
                    where.eq("type", "homework"),
                    where.eq("read_status", false)
            );

            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Request code 22231 (management) reloads the list on return, and 22232 (create)
                // inserts the returned homework; onActivityResult tells them apart.
                openActivityForResult(HomeworkManagementActivity.class, 22231);
                break;
            case R.id.tv_submit:
                startActivityForResult(new Intent(this, CreateHomeworkActivity.class), 22232);
                break;
            case R.id.tv_date:
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 22232) {
            TeachersShowTeacherHomeworkResponse.Homework homework = (TeachersShowTeacherHomeworkResponse.Homework) data.getSerializableExtra("homework");
            // A newly created homework is placed at the top without a reload, so paging state
            // stays as it was.
            homeworks.add(0, homework);
            adapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == 22231) {
            // Returning from management reloads from page 1, because items may have been changed
            // or removed there.
            currentPage = FIRST_PAGE;
            noMoreData = false;
            loadHomeworks(currentPage);
        }
    }
}
