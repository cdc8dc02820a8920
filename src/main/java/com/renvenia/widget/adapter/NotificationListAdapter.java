package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

/**
 *  班级通知
 */
public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;
    LayoutInflater inflater;
    private boolean showReadState = true; // 是否显示已读状态


    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it are seen
     * by getCount and getView.
     */
    public NotificationListAdapter(Context context, List<ClassesShowClassMessageDetailResponse.MessageDetail> messages, boolean isShowAgreeState) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.showReadState = isShowAgreeState;
    }


    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the holder stored as the view tag, so the unread icon, month label
     * and activity icon are set on both branches each time.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassesShowClassMessageDetailResponse.MessageDetail message = messages.get(position);
        final ViewHold holder;
        if (convertView == null) {   //缓存
            convertView = inflater.inflate(R.layout.item_activity_categorylist1, null);
            holder = new ViewHold();
            holder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.rl_date);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);  // date
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month); // month
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title); // title
            holder.weekDayText = (TextView) convertView.findViewById(R.id.tv_week_day); // week day

            holder.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_icon); // unread icon
            holder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_is_activity);  // activity
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the icon's space, so titles line up in read and unread
        // rows.
        boolean isStateReed = message.isRead();
        GradientDrawable drawable = new GradientDrawable();
        if (isStateReed) {
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        }

        // View.setBackground only exists from API 16; older devices need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            holder.dateLayout.setBackgroundDrawable(drawable);
        } else {
            holder.dateLayout.setBackground(drawable);
        }

        String title = "";
        if (message.getTitle() != null)
            title = message.getTitle();
        String date = "";
        String month = "";
        // Dateline is in seconds; the 1000L makes the multiplication long, e.g. 1,500,000,000 s
        // becomes 1,500,000,000,000 ms with no int overflow. A zero dateline leaves day and month
        // empty and hides the month label.
        if (message.getDateline() != 0) {
            date = TimeUtil.getDayOfMonth(message.getDateline() * 1000L);
            // The formatter uses the device's default time zone and locale.
            month = new SimpleDateFormat("MM").format(new Date(message.getDateline() * 1000L));
            // "MM" pads to two digits, e.g. "03" becomes "3"; months 10 to 12 are left as they
            // are.
            if (Integer.valueOf(month) < 10) {   //去除开头0
                month = month.substring(1);
            }
            holder.weekDayText.setText(TimeUtil.getWeekDay(message.getDateline() * 1000L)); // week day
        }

        if (message.getFromUser() != null) {
            message.getFromUser();
        }
        // A null title becomes empty, so only the prefix string is shown.
        holder.titleText.setText(context.getString(R.string.class_notification_is)+title);
        holder.dayText.setText(date);
        if (TextUtils.isEmpty(month)) {
            holder.monthText.setVisibility(View.GONE);
        } else {
            holder.monthText.setVisibility(View.VISIBLE);
            holder.monthText.setText(month + context.getString(R.string.month));
        }
        // Only the value 1 shows the activity icon; any other value hides it.
        if (message.getIsActivity() == 1) {
            holder.activityIcon.setVisibility(View.VISIBLE);
        } else {
            holder.activityIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    final static class ViewHold {
        RelativeLayout dateLayout;
        TextView dayText;
        TextView monthText;
        TextView titleText;
        TextView weekDayText;
        ImageView unreadIcon;
        ImageView activityIcon;
    }
}
