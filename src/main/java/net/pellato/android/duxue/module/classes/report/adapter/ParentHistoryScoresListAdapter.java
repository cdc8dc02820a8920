/*
 * Adapts a list of a student's past exams to rows of history_scores_list_item, each showing the
 * exam name, the date and a score text. Views are recycled through a ViewHolder stored as the
 * row's tag. Every field is rewritten on each bind, so recycled rows show no stale data.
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
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.ExamShowMyExamHistoryResponse;

public class ParentHistoryScoresListAdapter extends BaseAdapter {

    /**
     * Held by reference and read on every call, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private List<ExamShowMyExamHistoryResponse.SchoolStudentExam> exams;
    private LayoutInflater inflater;

    public ParentHistoryScoresListAdapter(List<ExamShowMyExamHistoryResponse.SchoolStudentExam> exams, Context context) {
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
        // The row position doubles as the id, so ids are not stable when the data changes.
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
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_exam_time);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExamShowMyExamHistoryResponse.SchoolStudentExam exam = exams.get(position);
        holder.nameView.setText(exam.getExamName());
        // Treats the stored date as seconds; the long literal makes the product a long, so for
        // example 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
        holder.timeView.setText(TimeUtil.formatDate(exam.getExamDate() * 1000L));
        // Level type 1 shows the formatted numeric score; any other value shows the score phase
        // text.
        if (exam.getLevelType() == 1)
            holder.scoreView.setText(StringUtils.formatNumber(exam.getExamScore()));
        else
            holder.scoreView.setText(exam.getScorePhase());
        if (!TextUtils.isEmpty(exam.getExamInfo())) {
            // Reads back the text just set, so the note is appended to this row's own score; for
            // example, phase A with info retest gives A(retest).
            holder.scoreView.setText(holder.scoreView.getText().toString() + "(" + exam.getExamInfo() + ")");
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView scoreView;
    }
}
