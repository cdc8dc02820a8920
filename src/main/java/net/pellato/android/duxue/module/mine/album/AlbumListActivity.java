/*
 * Shows one user's footprints as an album, ten per page, with pull-to-refresh and load-more on the
 * last row. Refresh and load-more set currentPage and call loadFootprints, which runs one request
 * at a time and lets page one come from cache. onSuccess clears the list for page one and appends
 * otherwise, while lastLoadedPage records the last page actually received. Tapping a row opens the
 * detail screen and remembers its position, so a deletion reported back can drop that row.
 * readUserId and getScreenTitle are protected, so a subclass can show another user or title.
 */
package net.pellato.android.duxue.module.mine.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeDetailActivity;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.request.FootprintsUserTimelineRequest;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;
import net.pellato.android.duxue.module.mine.album.adapter.AlbumListAdapter;

public class AlbumListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AlbumListActivity.class.getSimpleName();
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    private static final int REQUEST_DETAIL = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private AlbumListAdapter adapter;
    private final List<Footprint> footprints = new ArrayList<>();
    /**
     * Owner of the album: the id from the "contact" extra, or the current user when there is no
     * contact.
     */
    private int userId;
    private int currentPage = FIRST_PAGE;
    /**
     * Last page that actually arrived. Load-more builds on this rather than on currentPage, so a
     * failed request for page n is asked for again as n instead of skipping to n+1.
     */
    private int lastLoadedPage = FIRST_PAGE;
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Position of the row whose detail screen was opened, -1 before any tap.
     */
    private int openedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_album_list);

        userId = readUserId();
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(getScreenTitle());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page one, whose reply replaces the list instead of
                // appending to it.
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadFootprints();
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.lv_album);
        adapter = new AlbumListAdapter(this, footprints);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!noMoreData && !loading && footprints.size() > 0) {
                    // Example: after pages 1 and 2 have arrived, lastLoadedPage is 2 and this asks
                    // for page 3.
                    currentPage = lastLoadedPage + 1;
                    loadFootprints();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openedPosition = position;
                Intent intent = new Intent(AlbumListActivity.this, XiangCeDetailActivity.class);
                intent.putExtra("footprint", footprints.get(position));
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        loadFootprints();
    }

    protected int readUserId() {
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        return contact != null ? contact.getId() : Common.getInstance().getCurrentUserId();
    }

    protected String getScreenTitle() {
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        // Falls back to the "mine" title when there is no contact or the contact has no screen
        // name.
        if (contact != null && !TextUtils.isEmpty(contact.getScreenName())) {
            return getString(R.string.album_title_of, contact.getScreenName());
        }
        return getString(R.string.album_title_mine);
    }

    final void loadFootprints() {
        // Only one request runs at a time, and a call made during a load is dropped. The flag is
        // set in onStart and cleared in onFinish2.
        if (loading) {
            return;
        }
        FootprintsUserTimelineRequest request = new FootprintsUserTimelineRequest(userId, NormalUtil.getCurrentUserId(),
                currentPage, PAGE_SIZE, new ResponseListener<FootprintsHomeTimeLineResponse>() {
            @Override
            public void onStart() {
                loading = true;
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onCache(FootprintsHomeTimeLineResponse response) {
                // Only page one uses cached data, which replaces the list until the fresh reply
                // arrives.
                if (currentPage == FIRST_PAGE && response != null && response.getFootprints() != null) {
                    footprints.clear();
                    footprints.addAll(response.getFootprints());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(FootprintsHomeTimeLineResponse response) {
                // The empty view is attached after the first real reply, so it does not show while
                // page one is loading.
                listView.setEmptyView(findViewById(R.id.empty));
                if (currentPage == FIRST_PAGE) {
                    footprints.clear();
                }
                // A missing list ends paging and leaves lastLoadedPage unchanged. A short page,
                // for example 4 of 10, also sets noMoreData, but its rows are still added.
                if (response == null || response.getFootprints() == null) {
                    noMoreData = true;
                } else {
                    if (response.getFootprints().size() < PAGE_SIZE) {
                        noMoreData = true;
                    }
                    footprints.addAll(response.getFootprints());
                    lastLoadedPage = currentPage;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish2() {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                VolleyUtil.showError(error);
            }
        });
        // Only page one is cached, matching onCache, which uses cached data for page one alone.
        request.setShouldCache(currentPage == FIRST_PAGE);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A post deleted on the detail screen leaves the album.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("is_deleted", false)
                && openedPosition >= 0 && openedPosition < footprints.size()) {
            // Removes the row at the remembered position. The range check above skips the removal
            // when that position lies outside the current list.
            footprints.remove(openedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_bar_back) {
            finish();
        }
    }
}
