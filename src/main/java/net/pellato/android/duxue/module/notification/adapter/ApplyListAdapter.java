/*
 * Adapts a list of ClassMessageUser entries into list rows showing avatar, name, phone, register
 * count, registration time and a remark that can be collapsed to one line. getView reuses recycled
 * rows through a ViewHolder stored in the view tag, then binds the user at that position. Whether
 * the remark is collapsed is decided after layout by a one-shot pre-draw listener, and an arrow
 * image toggles it on click. Both listeners work on the same holder they capture.
 */
package net.pellato.android.duxue.module.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassActivityUserListResponse.ClassMessageUser;

public class ApplyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and never copied, so getCount and getUser read the caller's list directly;
     * changes the caller makes appear once the view is refreshed.
     */
    private List<ClassMessageUser> users;

    public ApplyListAdapter(Context context, List<ClassMessageUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    public ClassMessageUser getUser(int index) {
        return this.users.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are only positions, so they do not follow a user when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the pre-draw and click listeners below can capture it.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A row is inflated only when there is no recycled view; its child lookups happen once
            // and are cached in the holder through setTag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_list, null);

            holder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.baomingNameText = (TextView) convertView.findViewById(R.id.tv_baoming_name);
            holder.registerNumText = (TextView) convertView.findViewById(R.id.tv_register_num);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.allLayout = (LinearLayout) convertView.findViewById(R.id.ll_all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassMessageUser user = getUser(position);

        ImageUtil.displayImageSimple(holder.headerImage, user.getAvatar(), 0, ImageScaleType.EXACTLY, false);
        holder.nameText.setText(user.getUname());
        holder.baomingNameText.setText(user.getUname());
        // registerDate is multiplied by 1000L to turn seconds into milliseconds as a long before
        // formatting.
        holder.timeText.setText(TimeUtil.formatDate(user.getRegisterDate() * 1000L));
        holder.phoneText.setText(user.getTelephone());
        holder.remarkText.setText(user.getRemark());
        holder.registerNumText.setText(String.valueOf(user.getRegisterNum()));

        // The line count is known only after layout, so the check waits for the pre-draw pass; the
        // listener removes itself first so it runs only once per bind.
        holder.remarkText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.remarkText.getViewTreeObserver().removeOnPreDrawListener(this);

                // Example: a remark that wraps to three lines shows the arrow in its normal state
                // and is clamped to one line, while a one-line remark hides the arrow.
                if (holder.remarkText.getLineCount() == 1) {
                    holder.moreImage.setVisibility(View.GONE);
                } else {
                    holder.moreImage.setVisibility(View.VISIBLE);
                    holder.moreImage.setImageResource(R.drawable.ic_arrow_icon_nor);
                    holder.remarkText.setMaxLines(1);
                }
                // Returning false cancels this draw pass, so the row is drawn again with the new
                // maxLines and arrow state.
                return false;
            }
        });

        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // maxLines is the only state kept: a tap switches between one line and
                // Integer.MAX_VALUE, meaning no limit, and swaps the arrow between its normal and
                // pressed icons.
                if (holder.remarkText.getMaxLines() == 1) {
                    holder.moreImage.setImageResource(R.drawable.ic_arrow_icon_press);
                    holder.remarkText.setMaxLines(Integer.MAX_VALUE);
                } else {
                    holder.moreImage.setImageResource(R.drawable.ic_arrow_icon_nor);
                    holder.remarkText.setMaxLines(1);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView headerImage;
        ImageView moreImage;
        TextView nameText;
        TextView phoneText;
        TextView baomingNameText;
        TextView registerNumText;
        TextView timeText;
        TextView remarkText;
        LinearLayout allLayout;

        private ViewHolder() {}
    }
}
