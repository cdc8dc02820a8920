/*
 * Lists card swipe records, and each row shows an avatar, a formatted time and a card number. Rows
 * reuse recycled views through a tagged ViewHolder. The dateline is in seconds and is multiplied
 * by the long 1000L, so the millisecond value is computed as a long. For example, 1,500,000,000
 * seconds becomes 1,500,000,000,000 ms, which is above the int maximum. Tapping an avatar opens
 * ShowImagesPagerActivity with the large avatar as its single image.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class CardRecordAdapter extends BaseAdapter {
    Context context;
    private List<SchoolStudentTransferLog> logs;

    public Object getItem(int position) {
        return getLog(position);
    }

    public CardRecordAdapter(Context context, List<SchoolStudentTransferLog> logs) {
        this.context = context;
        // Kept by reference, so the owner updates this list and calls notifyDataSetChanged.
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    public SchoolStudentTransferLog getLog(int position) {
        // There is no extra row here, unlike CardManagerAdapter.getLog, so every position from 0
        // to getCount()-1 maps directly to a log.
        return logs.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A holder is built and attached only when there is no recycled view. A recycled view
        // brings its holder back through the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_card_record, null);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.cardNumText = (TextView) view.findViewById(R.id.tv_card_num);
            holder.avatarImage = (ImageView) view.findViewById(R.id.iv_header);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SchoolStudentTransferLog log = getLog(i);

        // The else branch also matters for recycled rows, since without it a row without an avatar
        // could keep the previous row's picture.
        if (log.getAvatar() != null && log.getAvatar().getSmall() != null) {
            ImageUtil.displayImageSimple (holder.avatarImage, log.getAvatar().getSmall(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        } else {
            holder.avatarImage.setImageResource(R.drawable.df_avatar);
        }

        //time 秒
        holder.timeText.setText(TimeUtil.formatTime(log.getDateline() * 1000L));
        holder.cardNumText.setText(log.getTransferCard());
        // The listener is set again on every bind so that it captures this row's log rather than
        // one from a recycled view.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the avatar object is checked, and the large size is sent as one attachment
                // opened at index 0 with do_not_change set.
                if (log.getAvatar() != null) {
                    ArrayList<ImageAttachment> imageAttachments = new ArrayList<ImageAttachment>();
                    ImageAttachment attachment = new ImageAttachment();
                    attachment.setPhoto(log.getAvatar().getLarge());

                    imageAttachments.add(attachment);
                    Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", imageAttachments);
                    intent.putExtra("current_index", 0);
                    intent.putExtra("do_not_change", true);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView timeText;
        TextView cardNumText;
        ImageView avatarImage;
    }
}
