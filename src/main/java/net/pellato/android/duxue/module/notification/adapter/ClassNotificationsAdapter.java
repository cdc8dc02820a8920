/*
 * Binds class notices and activities to swipeable rows for MyNotificationsActivity, and fillValues
 * casts the constructor's Activity to that type. generateView inflates a row and caches its
 * children in a ViewHold tag. fillValues then binds one position: swipe permission, notice or
 * activity icon, read and expired markers, a date header shown only when the date differs from the
 * row above, the title and the sender. The row's buttons and detail area pass the row index to
 * deleteListener as delete, edit and open events. setMessages swaps the backing list and refreshes
 * the view.
 */
package net.pellato.android.duxue.module.notification.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;

public class ClassNotificationsAdapter extends MyBaseSwipeAdapter {

    private Activity activity;
    /**
     * Held by reference; getCount, getMessage and fillValues all read it, and setMessages replaces
     * it.
     */
    private List<MessageDetail> messages;
    LayoutInflater inflater;
    /**
     * Set only in the constructor; when false, the sender line is hidden on every row.
     */
    private boolean showFromUser = true;
    /**
     * Master switch set by setSwipeable; when false, no row can swipe, whatever its sender or tab.
     */
    private boolean swipeEnabled = true;

    public ClassNotificationsAdapter(Activity c, List<MessageDetail> messages, boolean showFromUser) {
        this.activity = c;
        this.messages = messages;
        this.inflater = LayoutInflater.from(this.activity);

        this.showFromUser = showFromUser;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeEnabled = swipeable;
    }

    public void setMessages(List<MessageDetail> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    public MessageDetail getMessage(int position) {
        return this.messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The id of the SwipeLayout inside each row, the same view that generateView stores in the
        // holder.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated without a parent; all child lookups happen here once, so fillValues only reads
        // the tag.
        View v = View.inflate(activity, R.layout.item_activity_categorylist3, null);
        ViewHold holder = new ViewHold();
        holder.dateLayout = (RelativeLayout) v.findViewById(R.id.rl_date);
        holder.dayText = (TextView) v.findViewById(R.id.tv_day);
        holder.monthText = (TextView) v.findViewById(R.id.tv_month);
        holder.titleText = (TextView) v.findViewById(R.id.tv_title);
        holder.subTitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        holder.weekDayText = (TextView) v.findViewById(R.id.tv_week_day);
        holder.expiredText = (TextView) v.findViewById(R.id.tv_guoqi);
        holder.topLine = v.findViewById(R.id.view_up);
        holder.unreadIcon = (ImageView) v.findViewById(R.id.iv_unread_icon);
        holder.activityIcon = (ImageView) v.findViewById(R.id.iv_is_activity);
        holder.buttonsLayout = (LinearLayout) v.findViewById(R.id.ll_btns);
        holder.detailLayout = (LinearLayout) v.findViewById(R.id.ll_detail);
        holder.updateButton = (Button) v.findViewById(R.id.update);
        holder.deleteButton = (Button) v.findViewById(R.id.delete);
        holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, View v) {
        ViewHold holder = (ViewHold) v.getTag();
        MessageDetail message = messages.get(position);
        boolean read = message.isClickRead();

        // The adapter's Activity must be a MyNotificationsActivity, or this cast throws
        // ClassCastException on the first bind.
        MyNotificationsActivity activity = (MyNotificationsActivity) this.activity;
        // Swipe is allowed only when swipeEnabled is on and either the current user sent the
        // message or the activity is on tab 1. Every branch sets the flag because rows are
        // recycled.
        if (this.swipeEnabled) {
            if (message.getUid() == Common.getInstance().getCurrentUserId()
                    || activity.getTabIndex() == 1) {
                holder.swipeLayout.setSwipeEnabled(true);
            } else {
                holder.swipeLayout.setSwipeEnabled(false);
            }
        } else {
            holder.swipeLayout.setSwipeEnabled(false);
        }

        // Activities use the activity icon, never show the unread dot, and show the expired label
        // when activityStatus is 1. Plain notices always hide the expired label and use the dot
        // instead.
        if (message.getIsActivity() == 1) {
            holder.activityIcon.setImageResource(R.drawable.ic_activity);
            holder.unreadIcon.setVisibility(View.INVISIBLE);
            //处理过期
            if (message.getActivityStatus() == 1) {
                holder.expiredText.setVisibility(View.VISIBLE);
            } else {
                holder.expiredText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.activityIcon.setImageResource(R.drawable.ic_notice);
            holder.expiredText.setVisibility(View.INVISIBLE);
            // When clickRead is true the dot is green; otherwise it is red, except on tab 1, where
            // it is hidden.
            if (read) {
                holder.unreadIcon.setVisibility(View.VISIBLE);
                holder.unreadIcon.setImageResource(R.drawable.ic_class_notice_green_icon);
            } else {
                //标签页为1时不显示未读小圆点
                if (activity.getTabIndex() == 1) {
                    holder.unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                    holder.unreadIcon.setImageResource(R.drawable.ic_class_notice_red_icon);
                }
            }
        }

        // A null title becomes empty so the prefix below is not followed by the text null; the
        // sender gets the same treatment further down.
        String title = "";
        if (message.getTitle() != null) {
            title = message.getTitle();
        }

        //bind date
        if (position == 0) {
            // The first row always shows its top line and date header.
            holder.topLine.setVisibility(View.VISIBLE);
            bindDate(holder, message);
        } else if (getMessage(position).isSameTime(getMessage(position - 1))) {
            // When isSameTime matches this message with the one above, the top line and date texts
            // are cleared so consecutive messages share one header. They must be cleared because a
            // recycled row may still show an old date.
            holder.topLine.setVisibility(View.GONE);
            holder.weekDayText.setText("");
            holder.monthText.setText("");
            holder.dayText.setText("");
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            bindDate(holder, message);
        }

        String nickname = "";
        if (message.getFromUser() != null) {
            nickname = message.getFromUser();
        }
        holder.titleText.setText(this.activity.getString(R.string.class_notification_is) + title);
        if (showFromUser) {
            holder.subTitleText.setText(this.activity.getString(R.string.class_notification_people_is) + nickname);
        } else {
            holder.subTitleText.setVisibility(View.GONE);
        }

        // The listeners capture the final position, so clicks report the row index to
        // deleteListener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onEdit(position);
            }
        });

        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onOpen(position);
            }
        });
    }

    /**
     * 绑定日期
     */
    private void bindDate(ViewHold holder, MessageDetail message) {
        // A dateline of 0 leaves day and month empty, which hides the month label; the week-day
        // text is not set in that case.
        String day = "";
        String month = "";
        if (message.getDateline() != 0) {
            // dateline is in seconds; multiplying by 1000L gives milliseconds as a long.
            day = TimeUtil.getDayOfMonth(message.getDateline() * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            month = sdf.format(new Date(message.getDateline() * 1000L));
            // The MM pattern pads to two digits, so the leading zero is dropped: "03" becomes "3".
            if (Integer.valueOf(month) < 10) {
                month = month.substring(1);
            }
            holder.weekDayText.setText(TimeUtil.getWeekDay(message.getDateline() * 1000L));
        }
        holder.dayText.setText(day);
        if (TextUtils.isEmpty(month)) {
            holder.monthText.setVisibility(View.GONE);
        } else {
            holder.monthText.setVisibility(View.VISIBLE);
            String[] montharr = this.activity.getResources().getStringArray(R.array.months_abbreviation);
            // Month 3 selects montharr[2], the third entry of months_abbreviation; months 1 to 12
            // map to indexes 0 to 11.
            String monthStr = montharr[Integer.valueOf(month) - 1];
            holder.monthText.setText(monthStr);
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag by generateView and read back by
     * fillValues.
     */
    static final class ViewHold {
        RelativeLayout dateLayout;
        TextView dayText;
        TextView monthText;
        TextView titleText;
        TextView subTitleText;
        TextView weekDayText;
        TextView expiredText;
        View topLine;
        ImageView unreadIcon;
        ImageView activityIcon;
        LinearLayout buttonsLayout;
        LinearLayout detailLayout;
        Button updateButton;
        Button deleteButton;
        SwipeLayout swipeLayout;
    }

}
