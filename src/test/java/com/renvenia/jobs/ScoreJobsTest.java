package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renvenia.AppTest;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.module.classes.report.ParentScoreDetailActivity;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

import org.junit.Test;

/**
 * Exam scores: a parent's statistics and one subject's history, a teacher's class exams. The seeded Maths
 * exams of class 101 (full score 100, levels A from 90, B from 80, C from 60): unit test 1 Xiaoming 88, Lili 95
 * (average 91.5); midterm Xiaoming 92, Lili 79 (average 85.5). English midterm, graded: 81 (B) and 90 (A).
 */
public class ScoreJobsTest extends AppTest {

    /** The child's exams with score and share of the class at or below it, then the Maths history. */
    @Test
    public void parentSeesExamStatisticsAndSubjectHistory() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Scores");
        waitFor("three exams", () -> ((AdapterView<?>) view(R.id.lv_scores)).getCount() == 3, 5000);
        assertEquals(Arrays.asList("English", "B", "B"), rowTexts(R.id.lv_scores, "English midterm", 0, 2, 3));
        assertEquals(Arrays.asList("Maths", "92", "92(100%)"), rowTexts(R.id.lv_scores, "Maths midterm", 0, 2, 3));
        assertEquals(Arrays.asList("Maths", "88", "88(50%)"), rowTexts(R.id.lv_scores, "Maths unit test 1", 0, 2, 3));

        tapRow(R.id.lv_scores, "Maths midterm");
        ParentScoreDetailActivity detail = top(ParentScoreDetailActivity.class);
        waitFor("the history", () -> ((AdapterView<?>) view(R.id.lv_history_scores)).getCount() == 2, 5000);
        assertEquals("Maths", texts(view(R.id.tv_top_bar_title)).get(0));
        assertEquals(Arrays.asList("Maths midterm", "92"), rowTexts(R.id.lv_history_scores, "Maths midterm", 0, 2));
        assertEquals(Arrays.asList("Maths unit test 1", "88"), rowTexts(R.id.lv_history_scores, "Maths unit test 1", 0, 2));
        assertEquals(Arrays.asList("88", "92"), labels((LineChartView) detail.findViewById(R.id.chart)));
    }

    /** The class's exams with their level counts, then one exam's levels, averages and detail, and the one before. */
    @Test
    public void teacherSeesClassExamLevelsAveragesAndDetail() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Scores");
        waitFor("three exams", () -> ((AdapterView<?>) view(R.id.lv_scores)).getCount() == 3, 5000);
        assertEquals(Arrays.asList("A 1", "B 0", "C 1", "D 0"),
                columns((ColumnChartView) row(R.id.lv_scores, "Maths midterm").findViewById(R.id.chart)));

        tapRow(R.id.lv_scores, "Maths midterm");
        waitFor("the average", () -> "85.5(-6.6% ↓)".equals(pageTexts(1).get(2)), 5000);
        assertEquals("Maths", texts(view(R.id.tv_top_bar_title)).get(0));
        assertEquals(Arrays.asList("A 1", "B 0", "C 1", "D 0"), columns((ColumnChartView) page(0).findViewById(R.id.chart)));
        assertEquals(Arrays.asList("91.5", "85.5"), labels((LineChartView) page(1).findViewById(R.id.chart)));
        assertEquals("Maths midterm", pageTexts(1).get(0).split(" 2")[0]);
        tab(2);
        waitFor("the detail", () -> pageTexts(2).equals(Arrays.asList("Xiaoming Zhang", "01", "92", "Lili Chen", "02", "79")), 5000);

        click(R.id.tv_last);
        waitFor("the earlier detail", () -> pageTexts(2).equals(Arrays.asList("Xiaoming Zhang", "01", "88", "Lili Chen", "02", "95")), 5000);
        tab(1);
        assertEquals("91.5", pageTexts(1).get(2));
        assertEquals("Maths unit test 1", pageTexts(1).get(0).split(" 2")[0]);
    }

    /** The rule for a graded subject: levels stand for scores in the averages, the chart's axis and the detail. */
    @Test
    public void gradedExamShowsLevelsInsteadOfScores() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Scores");
        tapRow(R.id.lv_scores, "English midterm");
        waitFor("the average", () -> "B".equals(pageTexts(1).get(2)), 5000);
        LineChartView chart = (LineChartView) page(1).findViewById(R.id.chart);
        assertEquals(Arrays.asList("B"), labels(chart));
        List<String> axis = new ArrayList<>();
        for (AxisValue v : chart.getLineChartData().getAxisYLeft().getValues()) {
            axis.add(new String(v.getLabelAsChars()) + " " + (int) v.getValue());
        }
        assertEquals(Arrays.asList("D 0", "C 60", "B 80", "A 90"), axis);
        tab(2);
        waitFor("the detail", () -> pageTexts(2).equals(Arrays.asList("Xiaoming Zhang", "01", "B", "Lili Chen", "02", "A")), 5000);
    }

    /** The rule: last, current and next step through the class's exams of the subject and stop at both ends. */
    @Test
    public void examStepsStopAtTheFirstAndTheLatest() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Scores");
        tapRow(R.id.lv_scores, "Maths midterm");
        waitFor("the average", () -> "85.5(-6.6% ↓)".equals(pageTexts(1).get(2)), 5000);
        click(R.id.tv_next);
        assertEquals(string(R.string.have_done_new), toast());
        click(R.id.tv_current);
        assertEquals(string(R.string.have_done_now), toast());
        click(R.id.tv_last);
        click(R.id.tv_last);
        assertEquals(string(R.string.have_done_early), toast());
        click(R.id.tv_current);
        waitFor("the midterm's levels again", () -> columns((ColumnChartView) page(0).findViewById(R.id.chart))
                .equals(Arrays.asList("A 1", "B 0", "C 1", "D 0")), 5000);
    }

    /** The page of the teacher's score detail, by its index (levels, averages, detail). */
    private View page(int index) {
        Fragment page = top(TeacherScoreDetailActivity.class).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_score_detail + ":" + index);
        return page.getView();
    }

    private List<String> pageTexts(int index) {
        View page = page(index);
        return page == null ? new ArrayList<>() : texts(page);
    }

    /** Taps the tab of a page of the teacher's score detail. */
    private void tab(int index) {
        ((ViewGroup) ((ViewGroup) view(R.id.leave_tabs)).getChildAt(0)).getChildAt(index).performClick();
        follow(1000);
    }

    /** Each column of the chart as "label count". */
    private static List<String> columns(ColumnChartView chart) {
        List<String> out = new ArrayList<>();
        List<Column> columns = chart.getColumnChartData().getColumns();
        List<AxisValue> names = chart.getColumnChartData().getAxisXBottom().getValues();
        for (int i = 0; i < columns.size(); i++) {
            out.add(new String(names.get(i).getLabelAsChars()) + " " + (int) columns.get(i).getValues().get(0).getValue());
        }
        return out;
    }

    /** The point labels of the chart's line, left to right. */
    private static List<String> labels(LineChartView chart) {
        List<String> out = new ArrayList<>();
        for (PointValue p : chart.getLineChartData().getLines().get(0).getValues()) {
            out.add(new String(p.getLabelAsChars()));
        }
        return out;
    }

    /** The position of the row of a list that shows a text starting with the given one. */
    private int position(int listId, String start) {
        AdapterView<?> list = view(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String t : texts(list.getAdapter().getView(i, null, list))) {
                if (t.startsWith(start)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row shows " + start + "\n" + screen());
    }

    private View row(int listId, String start) {
        AdapterView<?> list = view(listId);
        return list.getAdapter().getView(position(listId, start), null, list);
    }

    private void tapRow(int listId, String start) {
        AdapterView<?> list = view(listId);
        int i = position(listId, start);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        follow(1000);
    }

    /** Some texts of a row, by their index in the row. */
    private List<String> rowTexts(int listId, String start, int... indexes) {
        List<String> all = texts(row(listId, start));
        List<String> out = new ArrayList<>();
        for (int i : indexes) {
            out.add(all.get(i));
        }
        return out;
    }
}
