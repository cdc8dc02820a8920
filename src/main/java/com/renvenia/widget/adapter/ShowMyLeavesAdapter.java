/*
 * Lists the user's own leave requests, one row each with a date, a reason, a reply status and an
 * optional type. getView reuses rows through a ViewHolder tag. It labels the date as today,
 * yesterday or month plus day by comparing yyyy-MM-dd strings formatted in the GMT+8 zone. Status
 * 0 maps to the now_no string and any other value to agree, each prefixed with the teacher_answer
 * string. The type view is hidden when the type data is null.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

/**
 * 请假申请adapter
 */
public class ShowMyLeavesAdapter extends BaseAdapter {
    private Context context;
    private List<UsersShowMyLeavesResponse.leaves> leaves;
    private LayoutInflater inflater;
    private final static  String TAG = ShowMyLeavesAdapter.class.getSimpleName();

    public ShowMyLeavesAdapter(Context context, List<UsersShowMyLeavesResponse.leaves> leaves) {
        this.leaves = leaves;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int i) {
        return leaves.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {   //缓存
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_show_my_leaves_line, null);

            holder.todayDateText = (TextView) convertView.findViewById(R.id.tv_today_date);
            holder.monthDateText = (TextView) convertView.findViewById(R.id.tv_month_date);
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.tv_type_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UsersShowMyLeavesResponse.leaves leave = leaves.get(i);
        // A new formatter is made on every call. Its GMT+8 zone applies to the leave date and to
        // both calendar dates, so the today and yesterday tests compare days in that zone whatever
        // the device zone is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // getDateLine holds seconds; the 1000L factor turns it into milliseconds in long
        // arithmetic, e.g. 86400 becomes 86,400,000 ms, one day after the epoch.
        Date dates = new Date(leave.getDateLine() * 1000L);
        Calendar todayCal = Calendar.getInstance();
        todayCal.add(Calendar.DATE, 0);  // 0天后的时间
        // One day is taken from the current instant and the result is still formatted in GMT+8
        // below, so yesterday means the previous GMT+8 calendar day.
        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DATE, -1);

        // Compared as formatted strings, so only the calendar day matters: any time of day on the
        // same GMT+8 date counts as today.
        if ((String.valueOf(formatter.format(dates))).equals(String.valueOf(formatter.format(todayCal.getTime())))) {
            holder.monthDateText.setVisibility(View.GONE);
            holder.todayDateText.setText(R.string.today);
        } else if ((String.valueOf(formatter.format(dates))).equals(String.valueOf(formatter.format(yesterdayCal.getTime())))) {

            holder.monthDateText.setVisibility(View.GONE);
            holder.todayDateText.setText(R.string.yesterday);
        } else {
            holder.monthDateText.setVisibility(View.VISIBLE);
            // Splitting the yyyy-MM-dd text on '-' gives the year at index 0, the zero-padded
            // month at index 1 and the zero-padded day at index 2, so the month text keeps its
            // leading zero.
            holder.monthDateText.setText(formatter.format(dates).split("-")[1] + context.getString(R.string.month));
            holder.todayDateText.setText(formatter.format(dates).split("-")[2]);
        }
        holder.reasonText.setText(leave.getReason());
        String statusReason = "";
        // Only 0 counts as pending; every other status value, negatives included, shows the agree
        // text.
        if(leave.getStatus() == 0){
            statusReason = context.getString(R.string.now_no);
        }else{
            statusReason = context.getString(R.string.agree);
        }
        holder.statusText.setText(context.getString(R.string.teacher_answer)+statusReason);

        // Only null hides the type, so an empty string still leaves a visible, empty view.
        // Visibility is set in both branches because a recycled row keeps the previous row's
        // state.
        if(leave.getTypeData() != null){
            holder.typeNameText.setVisibility(View.VISIBLE);
            holder.typeNameText.setText(leave.getTypeData());
        }else {
            holder.typeNameText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final class ViewHolder
    {

        private TextView todayDateText;
        private TextView monthDateText;
        private TextView reasonText;
        private TextView statusText;
        private TextView typeNameText;
    }
}
