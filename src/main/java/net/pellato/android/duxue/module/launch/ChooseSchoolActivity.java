/*
 * Loads schools a page at a time into one shared list behind an ArrayAdapter and hands the tapped
 * one back. loadPage sends either the city-wide request, which may be answered from cache, or the
 * uncached name search, depending on keyword. Its listener passes each page to showPage, which
 * clears the list on page one and appends otherwise. search bumps searchGeneration so that replies
 * still arriving for an earlier keyword are dropped. Scrolling to the last row asks for
 * currentPage + 1 unless a load is running or the last page came back short.
 */
package net.pellato.android.duxue.module.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.SchoolIntroduceActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.AppShowCitySchoolsByNameRequest;
import net.pellato.android.duxue.entity.request.AppShowCitySchoolsRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse.School;
import net.pellato.android.duxue.module.launch.register.RegisterChoseClassActivity;
import net.pellato.android.duxue.module.launch.register.teacher.RegisterAddSchoolActivity;

/**
 * The schools of one city ("area_number"), page by page, or those whose name matches a search.
 * A tapped school is returned as "chosen_school"; in visitor mode ("is_check_school") it is kept in
 * the "chosen_school" preference list that ChooseCityActivity shows, and its home page opens. A
 * teacher who registers ("mode" MODE_TEACHER) may add a missing school instead.
 */
public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChooseSchoolActivity.class.getSimpleName();

    private static final int FIRST_PAGE = 1;
    /**
     * Sent as the page size and also used to spot the last page: a reply with fewer rows ends
     * paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code for RegisterAddSchoolActivity, matched again in onActivityResult.
     */
    private static final int ADD_SCHOOL_REQ_CODE = 22224;

    /**
     * City number from the "area_number" extra, 0 if the extra is absent. It is sent with every
     * request.
     */
    private int areaNumber;
    private boolean isCheckSchool;

    private EditText searchInput;
    private LoadMoreListView listView;
    private View emptyView;
    /**
     * Backing list of the adapter. showPage changes it in place and the adapter holds the same
     * instance, so it is never replaced.
     */
    private final List<School> schools = new ArrayList<>();
    private ArrayAdapter<School> adapter;

    /**
     * The name searched for; empty lists the whole city.
     */
    private String keyword = "";
    private int currentPage = FIRST_PAGE;
    /**
     * Set by every loadPage and cleared in onFinish2 of the current generation. While it is true,
     * load-more requests nothing.
     */
    private boolean loading;
    /**
     * True once a page came back shorter than PAGE_SIZE. search resets it.
     */
    private boolean noMoreData;
    /**
     * Counts searches. Each request captures the value it started with and ignores its replies
     * once a newer search has begun.
     */
    private int searchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_school);

        areaNumber = getIntent().getIntExtra("area_number", 0);
        isCheckSchool = getIntent().getBooleanExtra("is_check_school", false);

        initViews();
        loadPage(FIRST_PAGE);
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(
                ThemeUtils.resolveThemeAttr(this, R.attr.pleaseChooseSchoolString).string);

        searchInput = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(this);

        View addSchoolView = findViewById(R.id.tv_add_school);
        // The add-school entry is offered only when the caller passes mode MODE_TEACHER. Any other
        // mode, or a missing extra (read as -1), hides it.
        if (getIntent().getIntExtra("mode", -1) == RegisterChoseClassActivity.MODE_TEACHER) {
            addSchoolView.setVisibility(View.VISIBLE);
            addSchoolView.setOnClickListener(this);
        } else {
            addSchoolView.setVisibility(View.GONE);
        }

        emptyView = findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lv_schools);
        // ArrayAdapter shows each School through its toString in the tv_school view of the row
        // layout, reading the shared schools list.
        adapter = new ArrayAdapter<>(this, R.layout.item_lv_choose_school, R.id.tv_school, schools);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSchoolChosen(schools.get(position));
            }
        });
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check keeps an empty list, whether before the first page or after an
                // empty reply, from asking for page 2.
                if (!noMoreData && !loading && schools.size() > 0) {
                    loadPage(currentPage + 1);
                }
            }
        });
    }

    private void loadPage(final int page) {
        loading = true;
        // Captured so the callbacks below can tell whether a newer search has started since this
        // request was sent.
        final int generation = searchGeneration;
        ResponseListener<AppShowCitySchoolsResponse> listener = new ResponseListener<AppShowCitySchoolsResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCache(AppShowCitySchoolsResponse response) {
                // A cached first page fills an empty list until the answer comes.
                if (page == FIRST_PAGE && schools.isEmpty() && generation == searchGeneration) {
                    showPage(response, page);
                }
            }

            @Override
            public void onSuccess(AppShowCitySchoolsResponse response) {
                // Without this check, a reply for an earlier keyword would mix its schools into
                // the new results.
                if (generation != searchGeneration) {
                    return;
                }
                showPage(response, page);
            }

            @Override
            public void onError(VolleyError error) {
                // A server error that carries a message shows that message; anything else falls
                // back to the generic internet_error text.
                if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                        && ((CustomError) error).getResponse().getError() != null) {
                    Toast.makeText(MyApplication.getInstance(),
                            ((CustomError) error).getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                // An outdated request must not clear loading, because the newer request started by
                // search still owns that flag.
                if (generation != searchGeneration) {
                    return;
                }
                loading = false;
                // The empty view is attached only after a load completes, so the placeholder does
                // not show during the first request.
                listView.setEmptyView(emptyView);
            }
        };

        // An empty keyword pages through the whole city with caching on. A search is sent without
        // cache, so each keyword gets fresh results.
        if (TextUtils.isEmpty(keyword)) {
            AppShowCitySchoolsRequest request = new AppShowCitySchoolsRequest(areaNumber, page, PAGE_SIZE, listener);
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, TAG);
        } else {
            AppShowCitySchoolsByNameRequest request = new AppShowCitySchoolsByNameRequest(areaNumber, keyword, page, PAGE_SIZE, listener);
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * The first page replaces the list, later pages are appended. A page shorter than PAGE_SIZE
     * is the last one.
     */
    private void showPage(AppShowCitySchoolsResponse response, int page) {
        if (response == null) {
            return;
        }
        if (page == FIRST_PAGE) {
            schools.clear();
        }
        int count = 0;
        if (response.getSchools() != null) {
            schools.addAll(response.getSchools());
            count = response.getSchools().size();
        }
        // Example: page 3 returning 7 schools sets currentPage to 3 and noMoreData to true, since
        // 7 < 20. A null school list counts as 0 rows and also ends paging.
        currentPage = page;
        noMoreData = count < PAGE_SIZE;
        adapter.notifyDataSetChanged();
    }

    private void search() {
        ViewUtils.hideSoftKeyboard(this);
        // Trimmed, so input of spaces alone counts as empty and switches back to the whole-city
        // list.
        keyword = searchInput.getText().toString().trim();
        noMoreData = false;
        // Bumping the generation before loadPage makes the new request the only one whose replies
        // are shown. loading is not checked here, so a search can start while an older page is
        // still in flight.
        searchGeneration++;
        loadPage(FIRST_PAGE);
    }

    private void onSchoolChosen(School school) {
        // In visitor mode this screen stays open and the school's home page opens on top.
        // Otherwise the school goes back to the caller and this screen closes.
        if (isCheckSchool) {
            rememberSchool(school);
            Intent intent = new Intent(this, SchoolIntroduceActivity.class);
            intent.putExtra("chosen_school", school);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("chosen_school", school);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Puts the school first in the visited-schools list, once.
     */
    private void rememberSchool(School school) {
        JsonUtil<School> json = new JsonUtil<>();
        // The visited list is stored as JSON under the "chosen_school" preference. A null parse
        // result starts an empty list.
        List<School> visited = json.parseList(PreferencesUtil.getString("chosen_school"), School.class.getName());
        if (visited == null) {
            visited = new ArrayList<>();
        }
        // Walking backwards lets remove(i) run without skipping the entry that shifts into its
        // place. Every earlier copy with the same app id goes, so the school ends up listed once.
        for (int i = visited.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(visited.get(i).getAppId(), school.getAppId())) {
                visited.remove(i);
            }
        }
        // Newest first: visiting A, then B, then A again stores the order A, B.
        visited.add(0, school);
        PreferencesUtil.putString("chosen_school", json.toJson(visited));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
            case R.id.tv_add_school:
                Intent intent = new Intent(this, RegisterAddSchoolActivity.class);
                // The city extra received from the caller is passed on unchanged for the new
                // school.
                intent.putExtra("chosen_city", getIntent().getSerializableExtra("chosen_city"));
                startActivityForResult(intent, ADD_SCHOOL_REQ_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * A school added here goes straight back to the caller, which reads "chosen_school".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add, or one with no data, leaves this screen open for another choice.
        if (requestCode == ADD_SCHOOL_REQ_CODE && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
