/*
 * Adapts a class exam's per-student results to rows, reusing the history_scores_list_item layout.
 * Its name slot shows the student name, its time slot the student number and its score slot the
 * result. Rows are recycled with a ViewHolder kept in the view tag, and each bind resets all three
 * texts.
 */
package net.pellato.android.duxue.module.classes.report.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ExamShowClassExamDetailResponse;

public class TeacherExamDetailListAdapter extends BaseAdapter {

    /**
     * Kept by reference; callers change it and then call notifyDataSetChanged.
     */
    private List<ExamShowClassExamDetailResponse.Student> students;
    private LayoutInflater inflater;

    public TeacherExamDetailListAdapter(List<ExamShowClassExamDetailResponse.Student> students, Context context) {
        this.students = students;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_scores_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_exam_name);
            // The layout's time view is reused to show the student number.
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamShowClassExamDetailResponse.Student student = students.get(position);
        holder.nameView.setText(student.getStudentName());
        holder.numberView.setText(student.getStudentNumber());
        // Level type 1 shows the formatted numeric score and other types show the score phase;
        // both branches set the text, so a recycled row never keeps an old score.
        if (student.getLevelType() == 1)
            holder.scoreView.setText(StringUtils.formatNumber(student.getExamScore()));
        else
            holder.scoreView.setText(student.getScorePhase());
        if (!TextUtils.isEmpty(student.getExamInfo())) {
            // Appends the info after the text just set; for example, if the formatted score is 72
            // and the info is makeup, the result is 72(makeup).
            holder.scoreView.setText(holder.scoreView.getText().toString() + "(" + student.getExamInfo() + ")");
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView numberView;
        TextView scoreView;
    }
}
