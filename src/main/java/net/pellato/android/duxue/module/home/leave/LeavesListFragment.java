/*
 * Shows one class's leave records for one status as a paged list fetched with Volley. The first
 * page loads on view creation, and reaching the last visible item requests the next page. Pulling
 * either refresh layout restarts from page 1. The page counters and the loading, refreshing and
 * noMoreData flags are shared by the request callbacks. When a request finishes for a page that is
 * no longer current, it triggers a new request for the current page.
 */
package net.pellato.android.duxue.module.home.leave;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ClassesShowClassLeavesRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeavesListAdapter;

/**
 * 请假信息列表页.
 */
public class LeavesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used both as the log tag and as the Volley queue tag for this fragment's requests.
     */
    static final String TAG = LeavesListFragment.class.getSimpleName();

    private int classId;

    /**
     * 请假状态.
     */
    private int status;

    private View rootView;

    private SwipeRefreshLayout listRefreshLayout;

    SwipeRefreshLayout emptyRefreshLayout;

    LoadMoreListView listView;

    LeavesListAdapter adapter;

    /**
     * Highest page whose response was appended, so the next scroll requests lastLoadedPage + 1.
     */
    int lastLoadedPage = FIRST_PAGE;

    /**
     * Page the fragment currently wants; responses for any other page are not appended.
     */
    int currentPage = FIRST_PAGE;

    /**
     * Set once a page returns fewer than PAGE_SIZE items or no list, and cleared only by
     * onRefresh.
     */
    boolean noMoreData = false;

    /**
     * True from a request's onStart until its onFinish2; while set, loadLeaves ignores new calls.
     */
    boolean loading = false;

    /**
     * True during a user-started refresh, which stops a cached first page from overwriting the
     * list.
     */
    boolean refreshing = false;

    private static final int FIRST_PAGE = 1;

    private static final int PAGE_SIZE = 10;

    List<ClassesShowClassLeavesResponse.Leave> leaves;

    boolean charge;

    /**
     * Packs the class id and status into arguments under the keys that onCreate reads back.
     */
    public static LeavesListFragment newInstance(int classId, int status) {
        LeavesListFragment fragment = new LeavesListFragment();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            classId = getArguments().getInt("class_id");
            status = getArguments().getInt("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today_leaves_list, container, false);
        initViews();
        initData();
        return rootView;
    }
    private void initViews() {
        // 设置刷新布局.
        listRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        emptyRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_emptyView);
        listView = (LoadMoreListView) rootView.findViewById(R.id.lmlv_leaves);

        initRefreshLayout(listRefreshLayout);
        initRefreshLayout(emptyRefreshLayout);

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check stops paging from an empty list, and the loading check prevents
                // parallel page requests.
                if (!noMoreData && leaves.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadLeaves(currentPage);
                }
            }
        });
    }
    private void initData() {
        leaves = new ArrayList<>();

        // charge is still its default false here; later responses update the adapter through
        // setAgreeEnabled.
        adapter = new LeavesListAdapter(getActivity(), leaves, charge);

        listView.setAdapter(adapter);

        loadLeaves(currentPage);
    }
    private void loadLeaves(final int page) {
        // Calls made while a request is in flight are dropped; onFinish2 re-requests currentPage
        // if it changed meanwhile.
        if (!loading) {

            ClassesShowClassLeavesRequest request = new ClassesShowClassLeavesRequest(
                    classId,
                    status,
                    page,
                    PAGE_SIZE,
                    new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            // A late response for a page that is no longer current is discarded.
                            if (page == currentPage) {
                                appendLeaves((ClassesShowClassLeavesResponse) response);
                            }
                        }

                        @Override
                        public void onCache(Object response) {
                            // Delivers the stored page-1 response, which is shown until the
                            // network result replaces it.
                            refreshLeaves((ClassesShowClassLeavesResponse) response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            LogUtil.error(TAG, "ClassesShowClassLeavesRequest: ", error);

                            // A server-supplied error text is preferred; otherwise the generic
                            // internet error string is shown.
                            if (error instanceof CustomError) {
                                CustomError customError = (CustomError) error;
                                if (customError != null
                                        && customError.getResponse() != null
                                        && customError.getResponse().getError() != null
                                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                    Toast.makeText(MyApplication.getInstance(),
                                            customError.getResponse().getError().getError(),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.internet_error,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish2() {
                            // loading must be cleared before the loadLeaves call below, or that
                            // call would be ignored.
                            loading = false;
                            // Example: page 3 is loading when the user pulls to refresh, so
                            // currentPage becomes 1 and loadLeaves(1) is dropped. When page 3
                            // finishes, its data is skipped here and page 1 is requested.
                            if (page != currentPage) {
                                loadLeaves(currentPage);
                                return;
                            }
                            // The spinner and the refreshing flag are only reset once the current
                            // page's request ends.
                            refreshing = false;
                            updateRefreshState(false);
                        }

                        @Override
                        public void onStart() {
                            loading = true;
                            updateRefreshState(true);
                        }
                    });

            // Only the first page is cached, so onCache can show it on the next open.
            if (page == FIRST_PAGE) {
                request.setShouldCache(true);
            } else {
                request.setShouldCache(false);
            }

            VolleyUtil.addToRequestQueue(request, TAG);
        }
    }
    private void appendLeaves(ClassesShowClassLeavesResponse response) {

        // The empty view is attached only after a real response, so an empty list shows nothing
        // before the first result.
        listView.setEmptyView(emptyRefreshLayout);

        if (response != null && response.getLeaves() != null) {
            // Example: 7 items against a page size of 10 marks the end, so later scrolls load
            // nothing.
            if (response.getLeaves().size() < PAGE_SIZE) {
                noMoreData = true;
            }
            // Page 1 replaces whatever was shown, including cached or previously paged data.
            if (currentPage == FIRST_PAGE) {
                leaves.clear();
            }

            charge = response.isCharge();

            leaves.addAll(response.getLeaves());

            adapter.setAgreeEnabled(charge);

            lastLoadedPage = currentPage;

        } else {
            noMoreData = true;
        }
    }
    public void refreshLeaves(ClassesShowClassLeavesResponse response) {
        // Applies only while page 1 is wanted and no user refresh is running, so a pull-to-refresh
        // result is not overwritten by stale cache.
        if (currentPage == 1 && !refreshing && response != null && response.getLeaves() != null) {

            charge = response.isCharge();

            leaves.clear();;
            leaves.addAll(response.getLeaves());

            adapter.setAgreeEnabled(charge);
        }
    }
    private void updateRefreshState(boolean refreshing) {
        if (refreshing) {
            // 显示刷新状态.
            if (!listRefreshLayout.isRefreshing() && !emptyRefreshLayout.isRefreshing()) {
                listRefreshLayout.setRefreshing(true);
            }
        } else {
            // 隐藏刷新状态.
            if (listRefreshLayout.isRefreshing()) {
                listRefreshLayout.setRefreshing(false);
            }
            if (emptyRefreshLayout.isRefreshing()) {
                emptyRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void initRefreshLayout(SwipeRefreshLayout layout) {
        // Both layouts use this fragment as their listener and take their spinner colour from the
        // theme's highlighted text attribute.
        layout.setOnRefreshListener(this);

        TypedValue tv = ThemeUtils.resolveThemeAttr(getActivity(), R.attr.highlightedTextColor);
        layout.setColorSchemeResources(tv.resourceId);
    }

    /**
     * 刷新整个页面, 清除所有数据.
     */
    @Override
    public void onRefresh() {
        // Resetting noMoreData re-enables paging after the list had reached its end.
        currentPage = 1;
        noMoreData = false;
        refreshing = true;

        loadLeaves(currentPage);
    }
}
