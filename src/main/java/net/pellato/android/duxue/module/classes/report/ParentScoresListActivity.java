/*
 * Shows a list of exam score entries and lets the user open one of them. onCreate binds the views
 * around one shared scores list, then sends a cached statistics request. Its
 * ParentScoresResponseListener refills that list in place and notifies the adapter. Tapping a row
 * hands that row's exam to ParentScoreDetailActivity through ParentScoresItemClickListener.
 */
package net.pellato.android.duxue.module.classes.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ExamShowMyExamStatisticsRequest;
import net.pellato.android.duxue.entity.response.ExamShowMyExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.adapter.ParentScoresListAdapter;

public class ParentScoresListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ParentScoresListActivity.class.getSimpleName();

    private ListView listView;
    private View emptyView;
    /**
     * Package-visible so the listeners can fill and read it; the adapter keeps this same instance,
     * so the list must be changed in place, never replaced.
     */
    List<ExamShowMyExamStatisticsResponse.StudentExam> scores;
    ParentScoresListAdapter adapter;
    /**
     * The adapter and the progress dialog take this as their context.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_scores_list);
        // Must be set before initViews and loadScores, which both pass activity on.
        activity = this;

        initViews();
        loadScores();
    }

    private void initViews() {
        // 监听 标题栏 返回事件
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.lv_scores);
        scores = new ArrayList<>();
        adapter = new ParentScoresListAdapter(scores, activity);
        // The empty view is shown while scores has no entries, which includes the time before the
        // first response arrives.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ParentScoresItemClickListener(this));
    }

    private void loadScores() {
        ExamShowMyExamStatisticsRequest request = new ExamShowMyExamStatisticsRequest(0, new ParentScoresResponseListener(this));
        // Caching is on for this request; the listener handles cached and fresh responses through
        // onCache and onSuccess in the same way.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back: // 标题栏 返回
                finish();
                break;
            default:
                break;
        }
    }
}
