package net.pellato.android.duxue.module.classes.report.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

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
import net.pellato.android.duxue.entity.response.ExamShowClassExamStatisticsResponse;

public class TeacherScoresListAdapter extends BaseAdapter {

    private List<ExamShowClassExamStatisticsResponse.StudentExam> exams;
    private LayoutInflater inflater;

    /**
     * The activity passes its own list here and refills it before calling notifyDataSetChanged.
     */
    public TeacherScoresListAdapter(List<ExamShowClassExamStatisticsResponse.StudentExam> exams, Context context) {
        this.exams = exams;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each row holds its own column chart, so chart data is rebuilt on every getView,
            // including for recycled rows.
            convertView = inflater.inflate(R.layout.teacher_scores_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.curriculumView = (TextView) convertView.findViewById(R.id.tv_curriculum_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_exam_name_date);
            holder.chartView = (ColumnChartView) convertView.findViewById(R.id.chart);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamShowClassExamStatisticsResponse.StudentExam exam = exams.get(position);
        holder.curriculumView.setText(exam.getCurriculumName());
        StringBuffer dateBuffer = new StringBuffer().append(exam.getExamName()).append(" ").append(TimeUtil.formatDate(exam.getExamDate() * 1000L));
        holder.dateView.setText(dateBuffer.toString());



        // Builds one column per phase with a single value labelled with its count. The x-axis
        // value at the same index carries the phase name.
        List<Column> columns = new ArrayList<>();
        List<ExamShowClassExamStatisticsResponse.Phase> phases = exam.getList();
        List<AxisValue> xValues = new ArrayList<>();
        int maxValue = 0;
        for (int i = 0; i < phases.size(); i++) {
            ExamShowClassExamStatisticsResponse.Phase phase = phases.get(i);
            Column column = new Column();
            List<SubcolumnValue> values = new ArrayList<>();
            SubcolumnValue value = new SubcolumnValue(phase.getScoreNumber()).setLabel(phase.getScoreNumber() + "");
            // Only the first Constant.colors.length phases get an explicit color. Later ones keep
            // the library default.
            if(i < Constant.colors.length)
            value.setColor(Color.parseColor(Constant.colors[i]));
            values.add(value);
            xValues.add(new AxisValue(i).setLabel(phase.getScorePhase()));
            // Tracks the largest count. It drives the y-axis range and the viewport below.
            maxValue = phase.getScoreNumber()>maxValue?phase.getScoreNumber():maxValue;
            column.setValues(values);
            column.a(true);
            columns.add(column);
        }
        ColumnChartData data = new ColumnChartData(columns);
        Axis axisX = new Axis().a(false);
        axisX.setValues(xValues);
        int step;
        int maxY;
        // The y-axis range and tick step depend on the largest count: under 10 gives 0..10 step 1,
        // under 20 gives 0..20 step 4, under 30 gives 0..30 step 6. From 30 up the top is the
        // count itself with step 10, e.g. 45 gives 0..45.
        if(maxValue < 10){
            maxY = 10;
            step = 1;
        } else if (maxValue < 20) {
            maxY = 20;
            step = 4;
        }else if(maxValue < 30){
            maxY = 30;
            step = 6;
        }else{
            maxY = maxValue;
            step = 10;
        }
        Axis axisY = Axis.generateAxisFromRange(0,maxY,step).b(true);
        data.a(axisX);
        data.b(axisY);
        holder.chartView.setColumnChartData(data);

        // Starts from the chart's current maximum viewport and then overrides two of its bounds.
        final Viewport v= new Viewport(holder.chartView.getMaximumViewport());
        v.d=0F;//设置最小值为0
        // Takes maxValue * 1.2 + 2 and drops the fraction. For example, 25 gives 32 and 0 gives 2.
        v.b= (int) (maxValue * 1.2 + 2.0);
        holder.chartView.setMaximumViewport(v);
        // Current and maximum viewport match and zoom is off, so the chart stays fixed at this
        // range.
        holder.chartView.setCurrentViewport(v);
        holder.chartView.setZoomEnabled(false);
        return convertView;
    }

    static final class ViewHolder {
        TextView curriculumView;
        TextView dateView;
        ColumnChartView chartView;
    }
}
