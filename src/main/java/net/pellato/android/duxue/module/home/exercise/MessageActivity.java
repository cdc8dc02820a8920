/*
 * Shows the current user's messages in a paged list that supports pull-to-refresh and loads more
 * on scroll. initViews binds MessageAdapter to the shared messages list and starts the first
 * request. Refresh and reaching the last item both go through loadMessages, which asks for page
 * currentPage of PAGE_SIZE items. The reply callbacks share the loading, endReached, currentPage
 * and lastLoadedPage fields with the listeners: page 1 replaces the list, later pages append to
 * it, and a short page marks the end.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.YunduoShowStudentMessageRequest;
import net.pellato.android.duxue.entity.response.YunduoShowStudentMessageResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.MessageAdapter;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private final static int PAGE_SIZE = 10;
    private final static int FIRST_PAGE = 1;

    private LoadMoreListView listView;
    /**
     * Page number of the last reply that carried messages; a scroll load asks for the page after
     * this one, not for currentPage + 1.
     */
    int lastLoadedPage = FIRST_PAGE;
    int currentPage = FIRST_PAGE;
    /**
     * True between a request's onStart and onFinish2; the last-item listener checks it so that a
     * second page request is not sent while one is pending.
     */
    boolean loading;
    /**
     * Set when a page comes back short or empty; only pull-to-refresh clears it.
     */
    boolean endReached;
    MessageAdapter adapter;
    /**
     * The adapter holds this same list object, so replies clear it and add to it in place rather
     * than replacing it.
     */
    List<YunduoShowStudentMessageResponse.Message> messages = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_empty_view)).setText(R.string.no_message);
        adapter = new MessageAdapter(this, messages);
        listView = (LoadMoreListView) findViewById(R.id.lv);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.dark_brown);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = FIRST_PAGE;
                endReached = false;//更新时也许又有新的了
                loadMessages();
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check keeps an empty list from paging past page 1. Example: once pages
                // 1 and 2 have loaded, lastLoadedPage is 2, so this asks for page 3.
                if (!endReached && messages.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadMessages();
                }
            }
        });

        loadMessages();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 加载消息
     */
    public void loadMessages() {
        YunduoShowStudentMessageRequest request = new YunduoShowStudentMessageRequest(
                Common.getInstance().getCurrentUserId(),
                currentPage,
                PAGE_SIZE,
                new ResponseAdapter<YunduoShowStudentMessageResponse>() {

                    @Override
                    public void onStart() {
                        loading = true;
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(YunduoShowStudentMessageResponse message) {
                        if (message != null && message.getMessages() != null) {
                            // Example: a page of 7 items against PAGE_SIZE 10 ends paging. If the
                            // last page holds exactly 10, one more request is needed; it returns
                            // fewer than 10 and ends paging then.
                            if (message.getMessages().size() < PAGE_SIZE)
                                endReached = true;

                            // Page 1 comes from a refresh or the first load, so it replaces what
                            // was listed instead of appending duplicates.
                            if (currentPage == FIRST_PAGE)
                                messages.clear();

                            messages.addAll(message.getMessages());
                            adapter.notifyDataSetChanged();
                            // Recorded only after a page with messages, so if a request delivers
                            // none, the next scroll asks for the same page again.
                            lastLoadedPage = currentPage;
                        } else {
                            endReached = true;
                        }
                    }

                    @Override
                    public void onFinish2() {
                        loading = false;
                        // onStart turns refreshing on for every request, including scroll loads,
                        // so it is turned off here when the request finishes.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
        request.setShouldCache(true);
        VolleyUtil.add(request);
    }


}
