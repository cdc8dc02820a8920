/*
 * One page of the teacher's score report, drawing a column chart of how many students fall into
 * each score phase for the exam chosen in the host activity. loadLevels requests the phase counts
 * for the current exam through Volley. showLevels turns each returned level into a one-bar column,
 * labels the x axis with the phase names, and sets the vertical range from the largest count. It
 * loads after the activity is created, when the page becomes visible with its views built, and
 * when the activity reports new data.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ExamShowClassExamPhaseRequest;
import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;
import net.pellato.android.duxue.entity.response.ExamShowClassExamPhaseResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

public class ScoreLevelFragment extends Fragment implements TeacherScoreDetailActivity.OnDataChangedListener {

    private static final String TAG = ScoreLevelFragment.class.getSimpleName();

    private ColumnChartView chartView;
    private TextView emptyView;

    public static ScoreLevelFragment getInstance() {
        return new ScoreLevelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Becomes the activity's data listener at attach time only when it is already the visible
        // page.
        ReportPages.listenIfVisible(this, activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the view already exists; otherwise onActivityCreated does the first
        // load.
        if (ReportPages.becameVisible(this, isVisibleToUser)) {
            loadLevels();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_level, container, false);
        chartView = (ColumnChartView) rootView.findViewById(R.id.chart);
        chartView.setZoomEnabled(false);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLevels();
    }

    @Override
    public void onDataChanged() {
        loadLevels();
    }

    public void loadLevels() {
        ExamShowClassExamListResponse.StudentExam exam = ReportPages.currentExam(this);
        // chartView is set only in onCreateView, so this null check keeps requests from starting
        // before the view exists.
        if (exam == null || chartView == null) {
            return;
        }
        ExamShowClassExamPhaseRequest request = new ExamShowClassExamPhaseRequest(NormalUtil.getCurrentUserId(), exam.getExamId(),
                new ResponseListener<ExamShowClassExamPhaseResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(ExamShowClassExamPhaseResponse response) {
                        showLevels(response);
                    }

                    @Override
                    public void onSuccess(ExamShowClassExamPhaseResponse response) {
                        showLevels(response);
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error);
                    }
                });
        // The cached and fresh responses both redraw the whole chart, so a later delivery replaces
        // the earlier one.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showLevels(ExamShowClassExamPhaseResponse response) {
        // Drops responses that arrive after the fragment has left its activity or before the chart
        // exists.
        if (!isAdded() || chartView == null) {
            return;
        }
        List<ExamShowClassExamPhaseResponse.ExamLevel> levels = new ArrayList<>();
        if (response != null && response.getSchoolStudentExams() != null) {
            levels.addAll(response.getSchoolStudentExams());
        }
        // With no levels the empty text shows, and the chart is still reset below to empty data.
        emptyView.setVisibility(levels.isEmpty() ? View.VISIBLE : View.GONE);

        List<Column> columns = new ArrayList<>();
        List<AxisValue> xValues = new ArrayList<>();
        int maxValue = 0;
        for (int i = 0; i < levels.size(); i++) {
            ExamShowClassExamPhaseResponse.ExamLevel level = levels.get(i);
            List<SubcolumnValue> values = new ArrayList<>();
            // Each column holds one bar whose height and label are the student count for that
            // phase.
            SubcolumnValue value = new SubcolumnValue(level.getScoreNumber()).setLabel(String.valueOf(level.getScoreNumber()));
            // Colours cycle through the shared table by index; with 5 colours, for example, the
            // sixth column reuses the first.
            value.setColor(Color.parseColor(Constant.colors[i % Constant.colors.length]));
            values.add(value);
            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
            // Each x tick sits at its column index and carries the phase name, or an empty label
            // when the name is null.
            xValues.add(new AxisValue(i).setLabel(level.getScorePhase() == null ? "" : level.getScorePhase()));
            // Tracks the largest count to size the viewport. Starting at 0 means an empty or
            // all-zero result still gives a usable range.
            maxValue = Math.max(maxValue, level.getScoreNumber());
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(xValues));
        data.setAxisYLeft(new Axis().setHasLines(true).setAutoGenerated(true));
        chartView.setColumnChartData(data);

        // Copies the maximum viewport computed from the data, keeping its left and right edges and
        // replacing only the vertical range.
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = 0;
        // Adds 20% plus 2 of headroom above the tallest bar and its label. For example, a max of
        // 10 gives (int)(12 + 2) = 14, and an empty chart gives 2.
        viewport.top = (int) (maxValue * 1.2 + 2);
        // The current viewport is set to the same range so the new bounds show right away, not
        // only as a limit on later scrolling.
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
    }
}
