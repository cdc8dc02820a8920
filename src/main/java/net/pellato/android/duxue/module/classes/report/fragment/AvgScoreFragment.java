/*
 * One page of the teacher's score report, showing the class average for the exam chosen in the
 * host TeacherScoreDetailActivity plus a line chart of averages over time. It stores no data of
 * its own: refresh pulls the current average, the history and the school's exam levels from the
 * activity on every call. refresh runs after the activity is created, when the page becomes
 * visible with its views built, and when the activity reports new data. The ReportPages helpers
 * make the page the activity's data listener only while it is the visible page.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ExamShowClassExamAvgResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

public class AvgScoreFragment extends Fragment implements TeacherScoreDetailActivity.OnDataChangedListener {

    private TextView examNameText;
    private TextView avgScoreText;
    private LineChartView chartView;
    private View emptyView;

    /**
     * Takes no arguments; everything shown comes from the host activity at refresh time.
     */
    public static AvgScoreFragment getInstance() {
        return new AvgScoreFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers as the activity's listener at attach time only if this page is already the
        // visible one; other pages register later through setUserVisibleHint.
        ReportPages.listenIfVisible(this, activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-registers this page as the listener, but a refresh runs only when
        // the view already exists. Before onCreateView, the later onActivityCreated call does the
        // first refresh.
        if (ReportPages.becameVisible(this, isVisibleToUser)) {
            refresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avg_score, container, false);
        examNameText = (TextView) rootView.findViewById(R.id.tv_exam_name);
        avgScoreText = (TextView) rootView.findViewById(R.id.tv_avg_score);
        chartView = (LineChartView) rootView.findViewById(R.id.chart);
        chartView.setZoomEnabled(false);
        emptyView = rootView.findViewById(R.id.empty);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    /**
     * Shows the activity's current average and the history of averages; under a grade system the
     * chart plots the level scores and labels them with the school's level names.
     */
    public void refresh() {
        // Skips calls that arrive before the views exist or while the fragment is not added, for
        // example a data change reaching a detached page.
        if (!isAdded() || chartView == null) {
            return;
        }
        // Precondition: the host must be TeacherScoreDetailActivity, otherwise this cast throws.
        TeacherScoreDetailActivity activity = (TeacherScoreDetailActivity) getActivity();
        ExamShowClassExamAvgResponse.AvgScore current = activity.getCurrentAvgScore();
        // With no current average the empty view is shown, and the texts and chart keep whatever
        // they showed before.
        if (current == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        // Level type 1 means plain scores; any other value is treated as a grade system. This
        // choice, taken from the current average, also decides how every history point is plotted.
        boolean byScore = current.getLevelType() == 1;
        String name = current.getExamName() == null ? "" : current.getExamName();
        // Exam dates are in seconds and are appended to the name; a date of 0 or less shows the
        // name alone.
        examNameText.setText(current.getExamDate() > 0 ? name + " " + TimeUtil.formatDate(current.getExamDate() * 1000L) : name);
        // A percentage text from the server takes priority over the number or the phase.
        if (!TextUtils.isEmpty(current.getAvgPercentage())) {
            avgScoreText.setText(current.getAvgPercentage());
        } else {
            avgScoreText.setText(byScore ? StringUtils.formatNumber(current.getAvgScore()) : current.getAvgPhase());
        }

        List<ExamShowClassExamAvgResponse.AvgScore> history = new ArrayList<>();
        // With no history the chart still gets one point, the current average, rather than an
        // empty line.
        if (activity.getHistoryAvgScores() != null && !activity.getHistoryAvgScores().isEmpty()) {
            history.addAll(activity.getHistoryAvgScores());
        } else {
            history.add(current);
        }
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> examValues = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            ExamShowClassExamAvgResponse.AvgScore score = history.get(i);
            // x is the list index, so point i is labelled with the i-th exam name. In grade mode y
            // is the level score, while the point label shows the phase text.
            PointValue point = new PointValue(i, (float) (byScore ? score.getAvgScore() : score.getLevelScore()));
            point.setLabel(byScore ? StringUtils.formatNumber(score.getAvgScore()) : String.valueOf(score.getAvgPhase()));
            points.add(point);
            examValues.add(new AxisValue(i).setLabel(score.getExamName() == null ? "" : score.getExamName()));
        }
        Line line = new Line(points);
        line.setColor(Color.parseColor(Constant.colors[0]));
        line.setHasLabels(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(new Axis(examValues).setHasLines(true));

        List<ExamShowClassExamAvgResponse.SchoolExamLevel> levels = activity.getSchoolExamLevels();
        if (!byScore && levels != null && !levels.isEmpty()) {
            List<AxisValue> levelValues = new ArrayList<>();
            for (ExamShowClassExamAvgResponse.SchoolExamLevel level : levels) {
                levelValues.add(new AxisValue((float) level.getLevelScore()).setLabel(level.getLevelName() == null ? "" : level.getLevelName()));
            }
            data.setAxisYLeft(new Axis(levelValues).setHasLines(true));
        } else {
            data.setAxisYLeft(new Axis().setHasLines(true).setAutoGenerated(true).setMaxLabelChars(4));
        }
        chartView.setLineChartData(data);
    }
}
