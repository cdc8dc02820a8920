/*
 * Builds simpler timeline rows for a list of footprints, each row showing a day and a year.month
 * date label, the title, and at most one thumbnail. Only the first attachment is displayed,
 * through the ImageUtil helper. With no attachments, the picture view is hidden. Rows reuse their
 * views through a holder kept in the view's tag.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;

public class ManageGrowthFileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's later changes to this list appear once the list view is
     * notified.
     */
    private List<UsersPublicTimeLineResponse.Footprint> footprints;

    public ManageGrowthFileListAdapter(Context context, List<UsersPublicTimeLineResponse.Footprint> footprints) {
        this.context = context;
        this.footprints = footprints;
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    @Override
    public Object getItem(int position) {
        return footprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the footprint's own id rather than the row position.
        return footprints.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_manage_growth_file, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.month = (TextView) convertView.findViewById(R.id.tv_month);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        UsersPublicTimeLineResponse.Footprint footprint = footprints.get(position);
        // Converts the dateline from seconds to milliseconds in long arithmetic, so the product
        // cannot overflow.
        Date date = new Date(footprint.getDateline() * 1000L);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        viewHolder.day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        // Adds 1 to the zero-based Calendar month, so a MONTH value of 0 prints as 1, with no zero
        // padding.
        viewHolder.month.setText(String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf((c.get(Calendar.MONTH) + 1)));
        viewHolder.title.setText(footprint.getTitle());
        // The picture's visibility is set in both branches, because a recycled row may still show
        // the previous footprint's thumbnail state.
        if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
            viewHolder.picture.setVisibility(View.VISIBLE);
            // Any attachments after the first one are ignored here.
            ImageAttachment attachment = footprint.getAttachments().get(0);
            LogUtil.e(ManageGrowthFileListAdapter.class.getSimpleName(), "attachment.getPhoto(): " + attachment.getPhoto());
            // Loads the screen-size URL with EXACTLY scaling, which decodes the image to the
            // target view's size.
            ImageUtil.displayImage(viewHolder.picture, StringUtils.getScreenImageUrl(attachment.getPhoto()), ImageScaleType.EXACTLY, false);
        } else {
            viewHolder.picture.setVisibility(View.GONE);
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView day;
        TextView month;
        TextView title;
        ImageView picture;
    }
}
