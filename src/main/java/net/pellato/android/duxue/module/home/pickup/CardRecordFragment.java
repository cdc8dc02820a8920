/*
 * Paged list of the student's card transfer logs for one tab, loaded with
 * ShowSchoolStudentTransferLogRequest. The "type" argument picks the log type sent, and student_id
 * comes from the host activity's intent. Pull-to-refresh restarts from page 1, and reaching the
 * last row asks for currentPage + 1. Both go through loadPage, and the loading flag keeps them to
 * one request at a time. requestPage holds the page being fetched, so onSuccess knows whether to
 * clear the list, and currentPage moves forward only when a page arrives.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentTransferLogRequest;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferLogResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CardRecordAdapter;

public class CardRecordFragment extends Fragment {

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    private View rootView;
    private LoadMoreListView listView;
    private int pageType;
    CardRecordAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Last page loaded; it starts at 1, so the first loadPage call fetches page 1.
     */
    int currentPage = 1;
    /**
     * Page of the request being fetched, read by onSuccess.
     */
    int requestPage = 1;
    /**
     * Set when a page returns fewer than PAGE_SIZE rows or has no log list; it blocks load-more
     * until a refresh clears it.
     */
    boolean endReached = false;
    /**
     * Set in onStart and cleared in onFinish2; loadPage and both listeners return early while it
     * is true.
     */
    boolean loading = false;

    List<SchoolStudentTransferLog> transferLogs = new ArrayList<>();

    public static CardRecordFragment newInstance(int type) {

        CardRecordFragment result = new CardRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_record, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        pageType = getArguments().getInt("type");
        listView = (LoadMoreListView) rootView.findViewById(R.id.lv);
        adapter = new CardRecordAdapter(getActivity(), transferLogs);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        int resourceId = ThemeUtils.resolveThemeAttr(getActivity(), R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(resourceId);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    return;
                }
                // Resetting requestPage to page 1 makes onSuccess clear the old rows before adding
                // the fresh first page.
                requestPage = FIRST_PAGE;
                endReached = false;
                loadPage(requestPage);
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Needs at least one row, so an empty list never pages forward. For example, with
                // currentPage 2 this requests page 3.
                if (!endReached && transferLogs.size() > 0 && !loading) {
                    requestPage = currentPage + 1;
                    loadPage(requestPage);
                }
            }
        });

        // Initial load: currentPage and requestPage are both 1, so the list is cleared and filled
        // with page 1.
        loadPage(currentPage);

    }

    final void loadPage(int page) {
        // Second guard: the listeners also check loading, but this stops any direct call from
        // starting an overlapping request.
        if (loading) return;

        // Tab 0 requests log type 1, the other tab requests log type 0
        ShowSchoolStudentTransferLogRequest request = new ShowSchoolStudentTransferLogRequest(pageType == 0 ? 1 : 0, page , PAGE_SIZE, getActivity().getIntent().getIntExtra("student_id", 0), new ResponseAdapter<ShowSchoolStudentTransferLogResponse>() {

            @Override
            public void onStart() {
                loading = true;
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(ShowSchoolStudentTransferLogResponse response) {
                if (response != null && response.getSchoolStudentTransferLogs() != null) {
                    // A short page marks the end. With PAGE_SIZE 10, a page of 7 rows sets
                    // endReached, so no further page is requested.
                    if (response.getSchoolStudentTransferLogs().size() < PAGE_SIZE) {
                        endReached = true;
                    }

                    if (requestPage == FIRST_PAGE) {
                        transferLogs.clear();
                    }

                    transferLogs.addAll(response.getSchoolStudentTransferLogs());
                    adapter.notifyDataSetChanged();

                    // currentPage moves only when rows arrive; after a request error it stays the
                    // same, so the next last-row trigger asks for that page again.
                    currentPage = requestPage;
                } else {
                    endReached = true;
                }
            }

            @Override
            public void onFinish2() {
                // Clearing loading here lets the next refresh or load-more run.
                loading = false;

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        request.setShouldCache(false);
        // Added without a tag, unlike the activities' requests.
        VolleyUtil.addToRequestQueue(request);
    }
}
