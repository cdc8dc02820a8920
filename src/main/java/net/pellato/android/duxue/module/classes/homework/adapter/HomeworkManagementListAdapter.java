/*
 * Binds homework items to swipeable rows on the homework management screen. generateView inflates
 * a row and stores its views in a ViewHolder, and fillValues fills the holder for a given
 * position. Each row shows the course name, an attachment marker, a relative date, the summary and
 * the joined class names. In selection mode a checkbox reflects membership in the caller's checked
 * list. Delete and open taps are passed on, by position, to the inherited deleteListener.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class HomeworkManagementListAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;
    /**
     * checkedHomeworks must be non-null whenever selectionMode is true, because fillValues calls
     * contains on it.
     */
    private boolean selectionMode = false;
    private List<TeachersShowTeacherHomeworkResponse.Homework> checkedHomeworks;

    public HomeworkManagementListAdapter(Context context, List<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
    }

    /**
     * Stores the caller's list reference rather than a copy, so the caller can change its checked
     * set and call this again to redraw every row.
     */
    public void updateSelection(boolean selectionMode, List<TeachersShowTeacherHomeworkResponse.Homework> checkedHomeworks){
        this.selectionMode = selectionMode;
        this.checkedHomeworks = checkedHomeworks;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return homeworks.size();
    }

    @Override
    public TeachersShowTeacherHomeworkResponse.Homework getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the homework ids, not positions, so an id stays with its item when the list
        // shifts.
        return homeworks.get(position).getId();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Runs only when a new row has to be built; binding happens afterwards in fillValues.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_lv_homework_management, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) v.findViewById(R.id.tv_title);
        holder.dateView = (TextView) v.findViewById(R.id.tv_date);
        holder.contentView = (TextView) v.findViewById(R.id.tv_content);
        holder.classesView = (TextView) v.findViewById(R.id.tv_classes);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        holder.deleteButton = (Button) v.findViewById(R.id.delete);
        holder.detailLayout = (LinearLayout) v.findViewById(R.id.ll_detail);
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Membership follows the list's contains, so matching depends on Homework.equals.
            if (checkedHomeworks.contains(homework)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.titleView.setText(homework.getCurriculumName());
        // Because && binds tighter than ||, the marker shows when either the remote attachments or
        // the local attachments are non-empty.
        if (homework.getAttaches() != null && homework.getAttaches().size() > 0
                || homework.getLocalAttaches() != null && homework.getLocalAttaches().size() > 0){
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_has_attach, 0);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        String dateText = "";
        // The start time is in seconds and is multiplied by 1000 to get milliseconds.
        Date date = new Date(homework.getStartTime() * 1000L);
        if (DateUtils.isToday(date.getTime())){
            dateText = context.getResources().getString(R.string.today);
        } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)){
            dateText = context.getResources().getString(R.string.yesterday);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dateText = TimeUtil.formatMonthDay(date);
        }
        holder.dateView.setText(dateText);
        holder.contentView.setText(homework.getSubDetail());
        // Class names are joined with ", ". For example, classes A and B build "A, B, ", and the
        // last two characters are then cut to give "A, B"; the size check keeps that cut within
        // bounds.
        if (homework.getClasses() != null && homework.getClasses().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (TeachersShowTeacherClassesResponse.Clazz clazz : homework.getClasses()) {
                sb.append(clazz.getClassName()).append(", ");
            }
            sb.delete(sb.length()-2, sb.length());
            holder.classesView.setText(sb.toString());
        } else {
            holder.classesView.setText("");
        }
        // Both listeners are set again on every bind, so a recycled row always reports its current
        // position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onOpen(position);
            }
        });
    }

    static final class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        TextView classesView;
        CheckBox checkBox;
        Button deleteButton;
        LinearLayout detailLayout;
    }

}
