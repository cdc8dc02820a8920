/*
 * Fills a list of student location messages, each row showing the student's avatar, the fence
 * range name, the message time and an icon for the message type. Rows are reused through a
 * ViewHolder kept in the view's tag, and all fields are rebound for the current position on every
 * getView call.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.entity.response.YunduoShowStudentMessageResponse;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<YunduoShowStudentMessageResponse.Message> messages;

    public MessageAdapter(Context context, List<YunduoShowStudentMessageResponse.Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
       return getMessage(position);
    }

    /**
     * Typed access used by getView and getItem; an out-of-range position throws from List.get.
     */
    public YunduoShowStudentMessageResponse.Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell messages apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise the holder saved in
        // its tag is reused.
        if (null == convertView) {
           viewHolder = new ViewHolder();
           convertView = LayoutInflater.from(context).inflate(R.layout.item_message,null);
           viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
           viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
           viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
           viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

           convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        YunduoShowStudentMessageResponse.Message message = getMessage(position);
        // Falls back to the df_avatar drawable as the placeholder image.
        ImageUtil.displayImageSimple(viewHolder.avatarView, message.getStudentAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        // The type text shows the range name rather than the message type.
        viewHolder.typeText.setText(message.getRangeName());
        // Dateline is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic.
        viewHolder.timeText.setText(TimeUtil.formatTime(message.getDateline() * 1000L));

        // Calling equals on the literal means a null type falls through to the last branch instead
        // of throwing. Type "0" shows the arrive icon, "1" shows the leave icon, and any other
        // value hides the icon.
        if ("0".equals(message.getType())) {
            // Visibility is set again here because a recycled row may have been hidden by the last
            // branch.
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_arrive_newshome);
        } else if ("1".equals(message.getType())) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_leave_newshome);
        } else {
            viewHolder.typeIcon.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHolder {
        ImageView typeIcon;
        ImageView avatarView;
        TextView timeText;
        TextView typeText;
    }

}
