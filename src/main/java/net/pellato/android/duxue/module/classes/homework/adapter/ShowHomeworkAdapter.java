/*
 * Binds teacher-homework response entries to list rows. Each row shows the curriculum name with an
 * optional attachment icon, a today, yesterday or month-day date, the text, the publisher and an
 * unread marker. The adapter holds the caller's list by reference, so changes reach the screen
 * only after the caller notifies it. Rows are recycled through a ViewHolder stored as the view
 * tag.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class ShowHomeworkAdapter extends BaseAdapter {

    private Context context;
    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    public ShowHomeworkAdapter(Context context, List<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
    }

    @Override
    public int getCount() {
        return homeworks.size();
    }

    @Override
    public Object getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_homework, parent, false);
            holder = new ViewHolder();
            holder.curriculumView = (TextView) convertView.findViewById(R.id.tv_curriculum);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.publisherView = (TextView) convertView.findViewById(R.id.tv_publish_user);
            holder.unreadView = convertView.findViewById(R.id.iv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
        holder.curriculumView.setText(homework.getCurriculumName());
        // The attachment icon appears when either the server attachment list or the local
        // attachment list is non-empty. && binds tighter than ||, so each null check guards only
        // its own size call. The else branch clears the icon because a recycled row may still show
        // it.
        if (homework.getAttaches() != null && homework.getAttaches().size() > 0
                || homework.getLocalAttaches() != null && homework.getLocalAttaches().size() > 0) {
            holder.curriculumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_has_attach, 0);
        } else {
            holder.curriculumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The start time is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic.
        Date date = new Date(homework.getStartTime() * 1000L);
        if (DateUtils.isToday(date.getTime())) {
            holder.dateView.setText(R.string.today);
        } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
            holder.dateView.setText(R.string.yesterday);
        } else {
            holder.dateView.setText(TimeUtil.formatMonthDay(date));
        }

        // A null or empty sub-detail falls back to the full detail.
        holder.contentView.setText(TextUtils.isEmpty(homework.getSubDetail()) ? homework.getDetail() : homework.getSubDetail());
        holder.publisherView.setText(homework.getPublishUser());
        // Set in both cases so a recycled row never keeps the marker from another homework.
        holder.unreadView.setVisibility(homework.isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static final class ViewHolder {
        TextView curriculumView;
        TextView dateView;
        TextView contentView;
        TextView publisherView;
        View unreadView;
    }
}
