/*
 * Shows one student's growth file: a header built from the student's info and a paged list of
 * footprints with pull-to-refresh and load-more. onCreate wires the views, then picks the student
 * and requests the info and the first page, then registers for events. Each timeline response is
 * handled by a listener that remembers its page. The first page replaces the list and later pages
 * append to it. The fields currentPage, lastLoadedPage, noMoreData and loading are shared across
 * refresh, load-more and responses. EventBus events add, replace or remove single footprints in
 * place until onDestroy unregisters.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.UsersPublicTimeLineRequest;
import net.pellato.android.duxue.entity.request.UsersShowStudentInfoRequest;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.UsersShowStudentInfoResponse;
import net.pellato.android.duxue.module.mine.growthfile.adapter.GrowthFileListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

public class GrowthFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pages are numbered from 1, and a response for this page replaces the list instead of
     * appending to it.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * A page returning fewer items than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;
    private static final String TAG = GrowthFileActivity.class.getSimpleName();
    private View emptyTipView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View headerView;
    View footerView;
    TextView loadMoreTextView;
    ProgressBar loadMoreProgressBar;
    /**
     * The footer's layout text is kept so it can be restored after the footer has shown the "no
     * more" message.
     */
    private CharSequence loadingMoreText;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<UsersPublicTimeLineResponse.Footprint> footprints;
    private GrowthFileListAdapter adapter;
    /**
     * Last page whose successful response carried footprints; load-more always asks for the page
     * after it.
     */
    int lastLoadedPage = FIRST_PAGE;
    /**
     * Page of the next request. Each response listener keeps the page it was made for, to decide
     * whether to replace the list or append to it.
     */
    int currentPage = FIRST_PAGE;
    /**
     * Set when a page comes back short or null, and cleared only by pull-to-refresh.
     */
    boolean noMoreData = false;
    /**
     * Keeps load-more from sending a second request while one is in flight; either response
     * callback clears it.
     */
    boolean loading = false;
    private int studentId = 0;
    private String studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_growth_file);
        initViews();
        initData();
        // Registration comes after the list and adapter exist, so incoming events always have a
        // list to change.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.iv_top_bar_back);
        backImageView.setOnClickListener(this);
        TextView rightTextView = (TextView) findViewById(R.id.tv_top_bar_right);
        rightTextView.setOnClickListener(this);
        emptyTipView = findViewById(R.id.tv_empty_tip);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_growth_file);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The theme attribute is resolved to a colour resource id, which the spinner's colour
        // scheme setter expects.
        int colorRes = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(colorRes);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page one and clears noMoreData so load-more can fire
                // again; the page-one listener then clears the old items.
                currentPage = FIRST_PAGE;
                noMoreData = false;
                requestFootprints();
            }
        });
        // The list is passed as parent only for layout params; addHeaderView does the attaching.
        headerView = getLayoutInflater().inflate(R.layout.view_lv_header_growth_file, listView, false);
        LinearLayout addLinearLayout = (LinearLayout) headerView.findViewById(R.id.ll_add);
        addLinearLayout.setOnClickListener(this);
        // The false argument makes the header unselectable, so taps reach only its own click
        // listeners.
        listView.addHeaderView(headerView, null, false);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The footer fields used here are assigned further down in initViews, after this
                // listener is set.
                if (noMoreData) {
                    loadMoreTextView.setText(R.string.no_more);
                    loadMoreProgressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                } else if (footprints.size() > 0) {
                    loadMoreTextView.setText(loadingMoreText);
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    if (!loading) {
                        loading = true;
                        // After page 2 has loaded this asks for page 3; if page 3 fails,
                        // lastLoadedPage stays 2, so the next attempt asks for page 3 again.
                        currentPage = lastLoadedPage + 1;
                        requestFootprints();
                    }
                }
            }
        });
        footerView = getLayoutInflater().inflate(R.layout.view_lv_footer_vertical, listView, false);
        loadMoreTextView = (TextView) footerView.findViewById(R.id.tv_loading_more);
        loadingMoreText = loadMoreTextView.getText();
        loadMoreProgressBar = (ProgressBar) footerView.findViewById(R.id.pb_loading_more);
        listView.addFooterView(footerView, null, false);
    }

    private void initData() {
        Intent intent = getIntent();
        // A non-zero student_id extra means another student's file; the name is then taken only if
        // sent, else it stays null. Without the extra the current user is shown.
        if (intent.getIntExtra("student_id", 0) != 0) {
            studentId = intent.getIntExtra("student_id", 0);
            if (intent.hasExtra("student_name")) {
                studentName = intent.getStringExtra("student_name");
            }
        } else {
            studentId = Common.getInstance().getCurrentUserId();
            studentName = Common.getInstance().getCurrentUser().getScreenName();
        }
        footprints = new ArrayList<>();
        adapter = new GrowthFileListAdapter(this, footprints);
        listView.setAdapter(adapter);
        // The first page is marked in flight so load-more cannot request page 2 before page 1
        // arrives.
        loading = true;
        requestStudentInfo();
        requestFootprints();
    }

    private void requestStudentInfo() {
        UsersShowStudentInfoRequest usersShowStudentInfoRequest = new UsersShowStudentInfoRequest(studentId, new ResponseListener<UsersShowStudentInfoResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(VolleyError error) {
                // A server message from the error body is shown when present; any other failure
                // gets the generic network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null
                            && customError.getResponse() != null
                            && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCache(UsersShowStudentInfoResponse usersShowStudentInfoResponse) {
                // Cached and fresh responses render the same way, so the header is shown by
                // whichever arrives.
                showStudentInfo(usersShowStudentInfoResponse);
            }

            @Override
            public void onSuccess(UsersShowStudentInfoResponse usersShowStudentInfoResponse) {
                showStudentInfo(usersShowStudentInfoResponse);
            }


            @Override
            public void onFinish2() {
            }
        });
        usersShowStudentInfoRequest.setShouldCache(false);
        VolleyUtil.addRequest(usersShowStudentInfoRequest, TAG);
    }

    /**
     * Builds one localized paragraph starting with the real name and enlarges the name. Age and
     * birth date are each skipped when zero.
     */
    private void showStudentInfo(UsersShowStudentInfoResponse usersShowStudentInfoResponse) {
        if (usersShowStudentInfoResponse.getStudentInfo() != null) {
            UsersShowStudentInfoResponse.StudentInfo studentInfo = usersShowStudentInfoResponse.getStudentInfo();
            // The avatar is fetched only for a value starting with "http"; the same drawable
            // serves as placeholder and error image.
            if (!TextUtils.isEmpty(studentInfo.getAvatar()) && studentInfo.getAvatar().startsWith("http")) {
                CircleImageView avatarCircleImageView = (CircleImageView) headerView.findViewById(R.id.civ_avatar);
                VolleyUtil.getInstance().get(studentInfo.getAvatar(), ImageLoader.getImageListener(avatarCircleImageView, R.drawable.bg_growth_file_acatar, R.drawable.bg_growth_file_acatar));
            }
            String blank = "";
            // The language resource decides spacing: for "en" a space goes between the phrase
            // strings and their values, for other languages none.
            if (getString(R.string.language).equals("en")) {
                blank = " ";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(studentInfo.getRealName());
            if (studentInfo.getAge() != 0) {
                sb.append("," + getString(R.string.this_year) + blank);
                sb.append(studentInfo.getAge());
                sb.append(blank + getString(R.string.old));
            }
            if (studentInfo.getBirthDate() != 0) {
                // Birth date is in seconds; the long literal makes the product long, so a value
                // like 1,000,000,000 seconds does not overflow int when turned into milliseconds.
                Date birthday = new Date(studentInfo.getBirthDate() * 1000L);
                sb.append("，\n" + getString(R.string.i_was_born) + blank);
                sb.append(TimeUtil.formatDate(birthday));
            }
            // Only "M", in any case, reads as male; every other value is shown as female.
            sb.append("，\n" + getString(R.string.myinfo_gender) + blank).append(studentInfo.getGender().equalsIgnoreCase("M") ? getString(R.string.info_male) : getString(R.string.info_female));
            sb.append("。\n" + getString(R.string.lean_in) + blank).append(studentInfo.getSchoolName());
            sb.append("。");
            TextView contentTextView = (TextView) headerView.findViewById(R.id.tv_content);
            contentTextView.setText(sb.toString());
            Spannable styledText = new SpannableString(contentTextView.getText());
            // The text begins with the real name, so 0 to its length covers exactly the name, e.g.
            // 0 to 3 for a three-letter name. The size is 40 pixels.
            styledText.setSpan(new AbsoluteSizeSpan(40), 0, studentInfo.getRealName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTextView.setText(styledText);
        }
    }

    final void requestFootprints() {
        // The listener captures currentPage now, so later changes to the field do not alter how
        // this response is applied.
        UsersPublicTimeLineRequest usersPublicTimeLineRequest = new UsersPublicTimeLineRequest(studentId, currentPage, PAGE_SIZE,
                new UsersPublicTimeLineResponseListener(currentPage));
        usersPublicTimeLineRequest.setShouldCache(false);
        VolleyUtil.addRequest(usersPublicTimeLineRequest, TAG);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_top_bar_right: {
                Intent intent = new Intent(this, ManageGrowthFileActivity.class);
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name", studentName);
                startActivity(intent);
                break;
            }
            case R.id.ll_add: {
                Intent intent = new Intent(this, AddGrowthFileActivity.class);
                // The add screen is opened with an empty "uris" list.
                intent.putExtra("uris", new ArrayList());
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name", studentName);
                startActivity(intent);
                break;
            }
        }
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(GrowFileEvent growFileEvent) {
        // Type 1 puts the footprint at the top, type 2 replaces the item with the same id, and
        // type 3 removes it. A non-positive id returns early without touching the empty tip.
        switch (growFileEvent.getType()) {
            case 1:
                if (growFileEvent.getFootprintId() > 0) {
                    footprints.add(0, growFileEvent.getFootprint());
                    adapter.notifyDataSetChanged();
                } else {
                    return;
                }
                break;
            case 2:
                if (growFileEvent.getFootprintId() > 0) {
                    for (int i = 0; i < footprints.size(); i++) {
                        if (footprints.get(i).getId() == growFileEvent.getFootprintId()) {
                            footprints.set(i, growFileEvent.getFootprint());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    return;
                }
                break;
            case 3:
                if (growFileEvent.getFootprintId() > 0) {
                    for (UsersPublicTimeLineResponse.Footprint footprint : footprints) {
                        if (footprint.getId() == growFileEvent.getFootprintId()) {
                            // Removing inside the for-each loop is followed at once by break, so
                            // the iterator is never advanced after the change.
                            footprints.remove(footprint);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        // The empty tip is updated after every handled type, including unknown ones, which reach
        // here unchanged.
        if (footprints.size() == 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies one timeline page to the shared list; the page it was built for decides whether to
     * replace or append.
     */
    private class UsersPublicTimeLineResponseListener implements ResponseListener<UsersPublicTimeLineResponse> {
        private final int page;

        UsersPublicTimeLineResponseListener(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(UsersPublicTimeLineResponse response) {
            if (response.getFootprints() != null) {
                // With PAGE_SIZE 10, a page of 7 footprints sets noMoreData, so the footer then
                // shows the "no more" message.
                if (response.getFootprints().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                if (page == FIRST_PAGE) {
                    footprints.clear();
                }
                footprints.addAll(response.getFootprints());
                emptyTipView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Recorded only when footprints arrived, so load-more continues from the last page
                // that loaded.
                lastLoadedPage = page;
            } else {
                // A null list ends paging; on page one it also empties the list and shows the tip,
                // while on later pages loaded items stay.
                noMoreData = true;
                if (page == FIRST_PAGE) {
                    footprints.clear();
                    emptyTipView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
            loading = false;
        }

        @Override
        public void onError(VolleyError volleyError) {
            // Cleared before any toast so load-more can retry the same page, since lastLoadedPage
            // is left unchanged.
            loading = false;
            if (volleyError instanceof CustomError) {
                CustomError customError = (CustomError) volleyError;
                if (customError != null
                        && customError.getResponse() != null
                        && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            // The refresh spinner shows for every timeline request, load-more included, and is
            // hidden in onFinish2.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onCache(UsersPublicTimeLineResponse usersPublicTimeLineResponse) {
            // Cached timeline responses are only logged, never shown.
            LogUtil.e(TAG, "onCacheResponse: " + usersPublicTimeLineResponse);
        }

        @Override
        public void onFinish2() {
            // Hides the spinner that onStart showed, for refresh and load-more alike.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
