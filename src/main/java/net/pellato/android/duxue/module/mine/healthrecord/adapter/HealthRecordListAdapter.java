/*
 * Adapter that shows health log entries as rows with a date label and the entry text. Each row
 * shows "today", "yesterday" or day and month, computed from the log's dateline in seconds. Rows
 * reuse recycled views through a tag-held holder. The list passed in is used as given, so the
 * caller decides its order.
 */
package net.pellato.android.duxue.module.mine.healthrecord.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;

public class HealthRecordListAdapter extends BaseAdapter {

    private List<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog> healthLogs;
    private Context context;

    public HealthRecordListAdapter(Context context, List<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog> healthLogs) {
        this.context = context;
        // The given list is kept by reference, not copied; the activity builds a fresh list for
        // each new adapter.
        this.healthLogs = healthLogs;
    }

    @Override
    public int getCount() {
        return healthLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return healthLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the logs' own ids, not their positions.
        return healthLogs.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row view is inflated only when no recycled one is given, and its two text views
        // are cached in the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_health_record, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog = healthLogs.get(position);
        // dateline is given in seconds
        Date logDateTime = new Date(healthLog.getDateline() * 1000L);
        String logDate;
        if (DateUtils.isToday(logDateTime.getTime())) {
            logDate = context.getString(R.string.today);
        } else if (DateUtils.isToday(logDateTime.getTime() + DateUtils.DAY_IN_MILLIS)) {
            logDate = context.getString(R.string.yesterday);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(logDateTime);
            // Calendar months start at 0, so 1 is added. A log dated 5 March gives "5", a line
            // break, then "3" followed by the month string.
            logDate = calendar.get(Calendar.DAY_OF_MONTH) + "\n" + (calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.month);
        }
        viewHolder.dateView.setText(logDate);
        viewHolder.contentView.setText(healthLog.getDetail());
        return convertView;
    }

    static final class ViewHolder {
        TextView dateView;
        TextView contentView;
    }
}
