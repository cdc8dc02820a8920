/*
 * Shows one student's score history for a single subject. It reads a StudentExam from the intent
 * extra "exam", requests that subject's exam history through Volley, and shows it both as a line
 * chart and as a list. The cached and fresh responses both go through showHistory, which sorts a
 * copy by exam date, passes the ascending order to showChart, and refills the shared exams list in
 * descending order before notifying the adapter.
 */
package net.pellato.android.duxue.module.classes.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ExamShowMyExamHistoryRequest;
import net.pellato.android.duxue.entity.response.ExamShowMyExamHistoryResponse;
import net.pellato.android.duxue.entity.response.ExamShowMyExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.adapter.ParentHistoryScoresListAdapter;

public class ParentScoreDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ParentScoreDetailActivity.class.getSimpleName();

    /**
     * Set once in onCreate. Every later step reads its curriculum id or name and relies on it
     * being non-null.
     */
    private ExamShowMyExamStatisticsResponse.StudentExam exam;
    private LineChartView chartView;
    /**
     * Handed to the adapter by reference and cleared and refilled in place, never reassigned, so
     * the adapter keeps seeing the same list.
     */
    private List<ExamShowMyExamHistoryResponse.SchoolStudentExam> exams = new ArrayList<>();
    private ParentHistoryScoresListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_parent_score_detail);

        exam = (ExamShowMyExamStatisticsResponse.StudentExam) getIntent().getSerializableExtra("exam");
        // Without the extra there is nothing to load. Returning right after finish() keeps the
        // rest of onCreate from dereferencing a null exam.
        if (exam == null) {
            finish();
            return;
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(exam.getCurriculumName());
        chartView = (LineChartView) findViewById(R.id.chart);
        chartView.setZoomEnabled(false);
        ListView listView = (ListView) findViewById(R.id.lv_history_scores);
        // The empty view shows while the list has no rows, including before the first response
        // arrives.
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new ParentHistoryScoresListAdapter(exams, this);
        listView.setAdapter(adapter);
        loadHistory();
    }

    private void loadHistory() {
        // The history is per subject: the request sends the curriculum id (update_time 0 = full list).
        ExamShowMyExamHistoryRequest request = new ExamShowMyExamHistoryRequest(exam.getCurriculumId(), 0,
                new ResponseListener<ExamShowMyExamHistoryResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(ExamShowMyExamHistoryResponse response) {
                        showHistory(response);
                    }

                    @Override
                    public void onSuccess(ExamShowMyExamHistoryResponse response) {
                        showHistory(response);
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error);
                    }
                });
        // onCache and onSuccess both call showHistory, which rebuilds the chart and the list from
        // scratch, so a second delivery replaces the first instead of adding to it.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showHistory(ExamShowMyExamHistoryResponse response) {
        // A null response or null exam list leaves the chart and list as they were.
        if (response == null || response.getSchoolStudentExams() == null) {
            return;
        }
        // Sorting a copy leaves the response's own collection untouched.
        List<ExamShowMyExamHistoryResponse.SchoolStudentExam> byDate = new ArrayList<>(response.getSchoolStudentExams());
        Collections.sort(byDate, new Comparator<ExamShowMyExamHistoryResponse.SchoolStudentExam>() {
            @Override
            public int compare(ExamShowMyExamHistoryResponse.SchoolStudentExam a, ExamShowMyExamHistoryResponse.SchoolStudentExam b) {
                // Ascending by exam date. Collections.sort is stable, so exams with equal dates
                // keep the order the server sent.
                return a.getExamDate() < b.getExamDate() ? -1 : a.getExamDate() == b.getExamDate() ? 0 : 1;
            }
        });
        // The chart runs from the oldest exam; the list starts with the newest.
        showChart(byDate, response.getSchoolExamLevels());
        exams.clear();
        // Walks the ascending list backwards; for example, dates [1, 5, 9] fill the list as [9, 5,
        // 1].
        for (int i = byDate.size() - 1; i >= 0; i--) {
            exams.add(byDate.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private void showChart(List<ExamShowMyExamHistoryResponse.SchoolStudentExam> byDate,
                           Collection<ExamShowMyExamHistoryResponse.SchoolExamLevel> levels) {
        boolean byScore = byDate.isEmpty() || byDate.get(0).getLevelType() == 1;
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> examValues = new ArrayList<>();
        for (int i = 0; i < byDate.size(); i++) {
            ExamShowMyExamHistoryResponse.SchoolStudentExam item = byDate.get(i);
            // x is the index in date order, not the date, so exams are evenly spaced. For example,
            // the third oldest exam sits at x = 2, and its name labels that tick.
            PointValue point = new PointValue(i, (float) (byScore ? item.getExamScore() : item.getLevelScore()));
            point.setLabel(byScore ? StringUtils.formatNumber(item.getExamScore()) : String.valueOf(item.getScorePhase()));
            points.add(point);
            examValues.add(new AxisValue(i).setLabel(item.getExamName() == null ? "" : item.getExamName()));
        }
        Line line = new Line(points);
        // The single line takes the first entry of the shared colour table.
        line.setColor(Color.parseColor(Constant.colors[0]));
        line.setHasLabels(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis(examValues).setHasLines(true));
        if (!byScore && levels != null && !levels.isEmpty()) {
            List<AxisValue> levelValues = new ArrayList<>();
            for (ExamShowMyExamHistoryResponse.SchoolExamLevel level : levels) {
                levelValues.add(new AxisValue((float) level.getLevelScore()).setLabel(level.getLevelName() == null ? "" : level.getLevelName()));
            }
            data.setAxisYLeft(new Axis(levelValues).setHasLines(true));
        } else {
            data.setAxisYLeft(new Axis().setHasLines(true).setAutoGenerated(true).setMaxLabelChars(4));
        }
        chartView.setLineChartData(data);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
