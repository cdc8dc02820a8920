/*
 * Shows the class flips as a paged grid: onCreate requests page 1, and later pages are requested
 * when the last item comes into view or a scroll settles near the end. Each request goes through
 * VolleyUtil with an inner ResponseListener whose onStart and onFinish2 bracket it with the
 * loading flag and the refresh spinner; a cached reply replaces the first page, and a network
 * reply replaces or extends the list. currentPage, lastLoadedPage, noMoreData, loading and
 * refreshPending are shared by all the listeners and decide whether a new request may start.
 * Logged-in users of type 1 also get a top-bar menu, a record button and a bottom bar that slides
 * away while scrolling down the list.
 */
package com.renvenia.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.TeachersShowClassFlipsListAdapter;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreGridView;
import net.pellato.android.duxue.entity.request.TeachersShowClassFlipsRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipsResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;
import net.pellato.android.duxue.module.mine.upgrabclass.RecorderActivity;

public class TeachersShowClassFlipsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TeachersShowClassFlipsActivity.class.getSimpleName();

    private static final int FIRST_PAGE = 1;
    /**
     * Page length sent with each request; a reply shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Set when a reply is missing or shorter than PAGE_SIZE; blocks further page loads until a
     * pull-to-refresh clears it.
     */
    boolean noMoreData = false;
    /**
     * True from a request's onStart to its onFinish2; loadFlips returns early while it is set, so
     * requests do not overlap once one has started.
     */
    boolean loading = false;
    /**
     * Last page whose reply was added to the list; the next page is computed from it rather than
     * from currentPage, so a page whose request failed is asked for again.
     */
    int lastLoadedPage = FIRST_PAGE;
    /**
     * Page of the request in flight; the reply handlers compare it with FIRST_PAGE to choose
     * between replacing and appending.
     */
    int currentPage = FIRST_PAGE;
    /**
     * Grid position opened in the detail screen; onActivityResult applies the favourite change to
     * this item.
     */
    int clickedPosition = 0;
    /**
     * Set when a pull-to-refresh arrives during a load; onFinish2 then starts the refresh.
     */
    boolean refreshPending = false;

    ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> classFlips;
    TeachersShowClassFlipsListAdapter adapter;

    private LoadMoreGridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private View bottomBar;
    private View emptyView;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Read from the launching intent and may be null, in which case the title is left as the
     * layout sets it.
     */
    protected AppShowAppHomeResponse.Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teachers_show_class_flips);
        classFlips = new ArrayList<>();
        category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
        initViews();
        // currentPage already equals FIRST_PAGE here, so this first reply replaces the empty list.
        loadFlips(FIRST_PAGE, PAGE_SIZE);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        gridView = (LoadMoreGridView) findViewById(R.id.gridview);
        // Only a logged-in user of type 1 gets the menu, record button and bottom bar. bottomBar
        // is assigned only in this branch, and the touch and scroll listeners that move it are
        // attached only here too, so showBottomBar and hideBottomBar are never reached with a null
        // bottomBar.
        if (Common.getInstance().isLogin() && null != Common.getInstance().getCurrentUser() && 1 == Common.getInstance().getCurrentUser().getType() ) {
            View topbarRight = findViewById(R.id.tv_top_bar_right);
            topbarRight.setVisibility(View.VISIBLE);
            topbarRight.setOnClickListener(this);
            bottomBar = findViewById(R.id.rl_bottom);
            bottomBar.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_paiShe).setOnClickListener(this);
            gridView.setOnTouchListener(touchListener);
            gridView.setOnScrollListener(scrollListener);
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        if (null != category && !TextUtils.isEmpty(category.getName())) {
            titleView.setText(category.getName());
        }
        adapter = new TeachersShowClassFlipsListAdapter(this, classFlips);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // Remembered so the result of the detail screen (request code 1) is applied to the
                // same item.
                clickedPosition = position;
                Intent intent = new Intent(TeachersShowClassFlipsActivity.this, TeachersShowTeacherFlipsDetailActivity.class);
                intent.putExtra("class_flips_id", classFlips.get(position).getFlipId());
                startActivityForResult(intent, 1);
            }
        });
        // The theme's highlighted text colour is used for all four spinner colours.
        int color = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorScheme(color, color, color, color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during an in-flight load is run once that load finishes.
                if (loading) {
                    refreshPending = true;
                    return;
                }
                // A refresh restarts paging at page 1 with noMoreData cleared; since currentPage
                // is FIRST_PAGE, the reply replaces the list.
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadFlips(FIRST_PAGE, PAGE_SIZE);
            }
        });
        gridView.setOnLastItemVisibleListener(new LoadMoreGridView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check keeps this from firing before the first page has arrived; with
                // lastLoadedPage 2, for example, page 3 is requested.
                if (!noMoreData && classFlips.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadFlips(currentPage, PAGE_SIZE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back: {
            finish();
            break;
        }
        case R.id.tv_top_bar_right: {
            showPopupMenu();
            break;
        }
        case R.id.iv_paiShe: {
            Intent i = new Intent(this, RecorderActivity.class);
            // The recorder's result comes back through onActivityResult with request code 22233.
            startActivityForResult(i, 22233);
            break;
        }
        }
    }

    private void showPopupMenu() {
        // A new window is built on each call; being focusable and outside-touchable with a
        // background set lets a tap outside dismiss it.
        final PopupWindow window = new PopupWindow(this);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_flips, null);
        contentView.findViewById(R.id.tv_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeachersShowClassFlipsActivity.this, TeachersShowMyDraftsActivity.class);
                startActivity(intent);
                window.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_my_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeachersShowClassFlipsActivity.this, TeachersShowTeacherFlipsActivity.class);
                startActivity(intent);
                window.dismiss();
            }
        });
        window.setContentView(contentView);
        window.setWidth(ListPopupWindow.WRAP_CONTENT);
        window.setHeight(ListPopupWindow.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // Anchored to the top right of the screen and pushed down by the bottom edge of the
        // top-bar button, so the menu opens just below it.
        window.showAtLocation((View) findViewById(R.id.tv_top_bar_right), Gravity.TOP | Gravity.RIGHT, 0, getBottomOnScreen(findViewById(R.id.tv_top_bar_right)));
        window.update();
    }

    /**
     * Screen Y of the view's bottom edge: a view whose top is at 50 px with a height of 48 returns
     * 98.
     */
    public int getBottomOnScreen(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int bottom = position[1] + view.getHeight();
        return bottom;
    }

    private void loadFlips(int page, int pageSize) {
        // loading is only set in onStart, so this guard blocks a second call only after the
        // previous request has started.
        if (loading) {
            return;
        }
        // The current user id must be a numeric string, or Integer.parseInt throws
        // NumberFormatException.
        TeachersShowClassFlipsRequest request = new TeachersShowClassFlipsRequest(Integer.parseInt(NormalUtil.getCurrentUserId()),
                1, page, pageSize, new AppTeachersShowClassFlipsResponseListener());
        // Caching is on; any reply delivered through onCache is applied only while the first page
        // is loading (see refreshFlips).
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the favourite change reported back to the item at clickedPosition.
        // favorate_change is 1, -1 or 0: with a count of 5 and -1, the item becomes not favourite
        // with count 4; 0 leaves both unchanged. The size check skips this when the list is empty.
        if (resultCode == RESULT_OK && classFlips.size() > 0) {
            int favChange = data.getIntExtra("favorate_change", 0);
            if (favChange == 1) {
                classFlips.get(clickedPosition).setIsFavorite(1);
            } else if (favChange == -1) {
                classFlips.get(clickedPosition).setIsFavorite(0);
            }
            classFlips.get(clickedPosition).setFavoriteCount(classFlips.get(clickedPosition).getFavoriteCount() + favChange);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Minimum vertical movement in pixels, measured from the last accepted point, before a move
     * counts.
     */
    int touchSlop = 10;
    // Hides the bottom bar on an upward swipe and shows it on a downward one
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Y of the last accepted point; each accepted move resets it so the next delta is measured
        // from there.
        float downY = 0;
        float lastY = 0;
        int previousDelta = 0;
        int delta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                previousDelta = delta = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                previousDelta = delta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (Math.abs(y - downY) > touchSlop) {
                    lastY = event.getY();
                    // delta is negative when the finger moves up the screen, which hides the bar,
                    // and positive when it moves down, which shows it; e.g. downY 300 and y 285
                    // give |−15| > 10, delta −15, hide.
                    delta = (int) (lastY - downY);
                    if (previousDelta != delta) {
                        if (delta < 0) {
                            hideBottomBar();
                        } else {
                            showBottomBar();
                        }
                    }
                    downY = lastY;
                }
                break;
            }
            // Returns false so the grid still gets the event and scrolls as usual.
            return false;
        }
    };

    /**
     * Set by onScroll when the last or second-to-last item is visible; read when the scroll state
     * changes.
     */
    boolean nearEnd = false;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int previousFirstVisibleItem = 0;
        int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            // A change of scroll state while nearEnd loads the next page if no load is running and
            // more data may exist; unlike onLastItemVisible, this path has no empty-list check.
            if (nearEnd) {
                if (!noMoreData && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadFlips(currentPage, PAGE_SIZE);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // E.g. 20 items with 12 first and 7 visible: 12 + 7 = 19 >= 19, so nearEnd is true.
            nearEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            // At the top the bar is always shown; further down, only a fling moves it, hiding it
            // going down the list and showing it going up.
            if (firstVisibleItem == 0) {
                showBottomBar();
            }
            if (firstVisibleItem > 0) {
                if (firstVisibleItem > previousFirstVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    hideBottomBar();
                }
                if (firstVisibleItem < previousFirstVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    showBottomBar();
                }
            }
            previousFirstVisibleItem = firstVisibleItem;
        }
    };

    AnimatorSet bottomShowAnimator;
    AnimatorSet bottomHideAnimator;

    final void showBottomBar() {
        // Cancelling the opposite animation lets a show interrupt a hide; starting from the
        // current translationY continues from wherever the bar stopped.
        if (null != bottomHideAnimator && bottomHideAnimator.isRunning()) {
            bottomHideAnimator.cancel();
        }
        // A show that is already running is left alone instead of being restarted.
        if ((null == bottomShowAnimator || !bottomShowAnimator.isRunning())) {
            bottomShowAnimator = new AnimatorSet();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), 0);
            ArrayList<Animator> animators = new ArrayList<Animator>();
            animators.add(translateAnimator);
            bottomShowAnimator.setDuration(300);
            bottomShowAnimator.playTogether(animators);
            bottomShowAnimator.start();
        }
    }

    final void hideBottomBar() {
        if (null != bottomShowAnimator && bottomShowAnimator.isRunning()) {
            bottomShowAnimator.cancel();
        }
        if ((null == bottomHideAnimator || !bottomHideAnimator.isRunning())) {
            bottomHideAnimator = new AnimatorSet();
            // Slides the bar down by its own height, fully below its laid-out position, in 200 ms,
            // faster than the 300 ms show.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), bottomBar.getHeight());
            ArrayList<Animator> animators = new ArrayList<Animator>();
            animators.add(translateAnimator);
            bottomHideAnimator.setDuration(200);
            bottomHideAnimator.playTogether(animators);
            bottomHideAnimator.start();
        }
    }

    /**
     * Callbacks for one page request; no page number comes with the reply, so the handlers read
     * the activity's currentPage, which must still name the page of this reply.
     */
    public class AppTeachersShowClassFlipsResponseListener implements ResponseListener {
        @Override
        public void onSuccess(Object response) {
            appendFlips((TeachersShowClassFlipsResponse) response);
        }

        @Override
        public void onCache(Object response) {
            refreshFlips((TeachersShowClassFlipsResponse) response);
        }

        @Override
        public void onStart() {
            // Paired with onFinish2, which clears both.
            loading = true;
            refreshLayout.setRefreshing(true);
        }

        /**
         * A cached reply replaces the whole list, and only while currentPage is the first page, so
         * cached data is never put onto a later page.
         */
        public void refreshFlips(TeachersShowClassFlipsResponse response) {
            if (null != response && null != response.getSchoolClassFlips() && currentPage == FIRST_PAGE) {
                classFlips.clear();
                classFlips.addAll(response.getSchoolClassFlips());
                adapter.notifyDataSetChanged();
            }
        }

        public void appendFlips(TeachersShowClassFlipsResponse response) {
            // The empty view is attached only once a reply has come, so it does not show while the
            // first page is still loading.
            gridView.setEmptyView(emptyView);
            if (null != response && null != response.getSchoolClassFlips()) {
                // A short page ends paging: 7 items with PAGE_SIZE 10 sets noMoreData, while a
                // full page of 10 leaves it clear, so one more request may return nothing.
                if (response.getSchoolClassFlips().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                if (currentPage == FIRST_PAGE) {
                    classFlips.clear();
                }
                classFlips.addAll(response.getSchoolClassFlips());
                adapter.notifyDataSetChanged();
                // Recorded only on success, so the next page is computed from the last page that
                // actually arrived.
                lastLoadedPage = currentPage;
            } else {
                // A null reply or list is treated as the end of the data.
                noMoreData = true;
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            // A CustomError carries the server's own error message; any other error shows the
            // generic network message.
            if (volleyError instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) volleyError).getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
            // loading is cleared before the pending refresh is posted, so the posted loadFlips is
            // not stopped by its guard.
            loading = false;
            refreshLayout.setRefreshing(false);
            if (refreshPending) {
                refreshPending = false;
                // onFinish2 comes before onSuccess, so the refresh is posted to start only after
                // this response has been handled under its own page.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = FIRST_PAGE;
                        noMoreData = false;
                        loadFlips(FIRST_PAGE, PAGE_SIZE);
                    }
                });
            }
        }
    }

}
