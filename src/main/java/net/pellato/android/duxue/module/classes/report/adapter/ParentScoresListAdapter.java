/*
 * Adapts per-subject exam statistics for a parent's view to rows of scores_list_item, each showing
 * the subject name, the exam name with its date, a detail line and a score. ViewHolder lookups are
 * cached in each row's tag. The detail and score texts depend on the level type. Type "1" shows
 * numbers, and any other value shows phase texts, with any exam info appended in parentheses.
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
import net.pellato.android.duxue.entity.response.ExamShowMyExamStatisticsResponse;

public class ParentScoresListAdapter extends BaseAdapter {

    private List<ExamShowMyExamStatisticsResponse.StudentExam> exams;
    private LayoutInflater inflater;
    private Context context;

    public ParentScoresListAdapter(List<ExamShowMyExamStatisticsResponse.StudentExam> exams, Context context) {
        this.exams = exams;
        this.context = context;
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
            convertView = inflater.inflate(R.layout.scores_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.curriculumView = (TextView) convertView.findViewById(R.id.tv_curriculum_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_exam_name_date);
            holder.percentageView = (TextView) convertView.findViewById(R.id.tv_exam_percentage);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_exam_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamShowMyExamStatisticsResponse.StudentExam exam = exams.get(position);
        holder.curriculumView.setText(exam.getCurriculumName());
        // Joins the exam name and the formatted date with a space; the date is treated as seconds
        // and scaled to milliseconds in long arithmetic.
        StringBuffer dateBuffer = new StringBuffer().append(exam.getExamName()).append(" ").append(TimeUtil.formatDate(exam.getExamDate() * 1000L));
        holder.dateView.setText(dateBuffer.toString());

        // Level type is a string here and is compared against "1", so it must be non-null.
        if (exam.getLevelType().equals("1")) {
            // The default detail line is the formatted score followed by the percentage in
            // parentheses.
            holder.percentageView.setText(StringUtils.formatNumber(exam.getExamScore()) + "(" + exam.getExamPercentage() + ")");
            if (!TextUtils.isEmpty(exam.getExamInfo())) {
                // When exam info is present, this replaces the line above with the raw score
                // followed by the info, so the percentage is not shown.
                holder.percentageView.setText(exam.getExamScore() + "(" + exam.getExamInfo() + ")");
            }
            holder.scoreView.setText(StringUtils.formatNumber(exam.getExamScore()));
        } else {
            // For phase levels, the detail line is the score phase, with the info appended when
            // present, and the right-hand score shows the average phase instead of a number.
            holder.percentageView.setText(exam.getScorePhase());
            if (!TextUtils.isEmpty(exam.getExamInfo())) {
                holder.percentageView.setText(exam.getScorePhase() + "(" + exam.getExamInfo() + ")");
            }
            holder.scoreView.setText(exam.getAvgPhase());
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView curriculumView;
        TextView dateView;
        TextView percentageView;
        TextView scoreView;
    }
}
