/*
 * Lists the leave requests approved for today, one row per student with an avatar, a name, a
 * reason, a time span and a type. getView reuses rows through a ViewHolder tag and loads the small
 * avatar into a Volley NetworkImageView. It formats the start and end times with TimeUtil and
 * gives every row the same done_agree label. The type area shows only for a non-empty type name.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.response.UsersShowTodayLeavesResponse;

/**
 *  今日已同意的请假
 */
public class ShowTodayAgreeLeaveAdapter extends BaseAdapter {
    Context context;
    Boolean checked = false;
    private List<UsersShowTodayLeavesResponse.Leaves> leaves;
    private LayoutInflater inflater;
    private static String TAG = ShowTodayAgreeLeaveAdapter.class.getSimpleName();

    public ShowTodayAgreeLeaveAdapter(Context context, List<UsersShowTodayLeavesResponse.Leaves> leaves) {
        this.leaves = leaves;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_today_agree_leave_line, null);

            holder.avatarImage = (NetworkImageView) convertView.findViewById(R.id.iv_head_portrait);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.leaveTimeText = (TextView) convertView.findViewById(R.id.tv_leave_time);
            holder.agreeText = (TextView) convertView.findViewById(R.id.tv_noOrYes_agree);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ly_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read fresh on each call and written into every holder view below, so nothing from a
        // recycled row's earlier item survives.
        UsersShowTodayLeavesResponse.Leaves leave = leaves.get(i);
        // The avatar URL is only set when the leave, its avatar and the small URL are all
        // non-null; otherwise the image is cleared.
        if (leave != null && leave.getAvatar() != null && leave.getAvatar().getSmall() != null)
            holder.avatarImage.setImageUrl(leave.getAvatar().getSmall(), VolleyUtil.getImageLoader());
        else
            holder.avatarImage.setImageUrl(null, VolleyUtil.getImageLoader());

        holder.nameText.setText(leave.getStudentName());
        holder.reasonText.setText(leave.getReason());

        // Start and end times are in seconds; each is scaled by 1000L to milliseconds before
        // TimeUtil.formatTime, e.g. 3600 becomes 3,600,000 ms, and the two results are joined with
        // a hyphen.
        holder.leaveTimeText.setText(TimeUtil.formatTime(leave.getStartTime()*1000L) + "-" + TimeUtil.formatTime(leave.getEndTime()*1000L));
        // No status is read from the item; every row gets the same done_agree text.
        holder.agreeText.setText(R.string.done_agree);
        // TextUtils.isEmpty treats null and "" alike, so both hide the type area.
        if (!TextUtils.isEmpty(leave.getTypeName())) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.typeNameText.setText(leave.getTypeName());
        } else {
            // INVISIBLE rather than GONE keeps the area's space, so rows with and without a type
            // keep the same layout. Both branches set visibility because recycled rows keep the
            // old state.
            holder.typeLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public final class ViewHolder
    {

        private NetworkImageView avatarImage;
        private TextView nameText;
        private TextView reasonText;
        private TextView leaveTimeText;
        private TextView agreeText;
        private TextView typeNameText;
        private LinearLayout typeLayout;
    }
}
