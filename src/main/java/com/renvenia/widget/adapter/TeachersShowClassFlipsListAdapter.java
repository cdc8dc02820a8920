/*
 * Lists class posts, each with a cover image, an emoji-capable title, an author name and a round
 * avatar. getView reuses rows through a ViewHolder tag. The cover goes through Volley's image
 * loader into an auto-height network image view. The avatar's small URL goes to ImageUtil with the
 * df_avatar fallback and exact scaling.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.util.volley.AutoAdjustHeightNetworkImageView;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowClassFlipsListAdapter extends BaseAdapter {

    private Context context;
    private List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;

    public TeachersShowClassFlipsListAdapter(Context context, List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips) {
        this.context = context;
        this.flips = flips;
    }


    public int getCount() {
        return flips.size();
    }

    public Object getItem(int position) {
        return flips.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {   //缓存
            // Inflated against the parent with attachToRoot false, so the row takes the list's
            // layout parameters without being attached to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teachers_show_class_flips, parent,false);

            holder = new ViewHolder();
            holder.bgImage = (AutoAdjustHeightNetworkImageView) convertView.findViewById(R.id.aahniv_bg);
            holder.titleText = (EmojiconTextView) convertView.findViewById(R.id.tv_title);
            holder.realNameText = (TextView) convertView.findViewById(R.id.tv_real_name);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind reads the flip at this position and overwrites each holder view, so a
        // recycled row shows nothing from its earlier item.
        TeachersShowTeacherFlipsResponse.SchoolClassFlip flip = flips.get(position);
        // Set on every bind, so a recycled NetworkImageView is pointed at this flip's cover
        // through the shared Volley image loader.
        holder.bgImage.setImageUrl(flip.getCoverUrl(), VolleyUtil.getImageLoader());
        holder.titleText.setText(flip.getDetail());
        holder.realNameText.setText(flip.getRealName());

        // 头像
        ImageUtil.displayImageSimple(holder.avatarImage,flip.getAvatar().getSmall(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        return convertView;
    }

    /**
     * Holds the four views found once when the row is inflated; it is stored as the tag and read
     * back when the row is reused.
     */
    static final class ViewHolder {
        AutoAdjustHeightNetworkImageView bgImage;
        EmojiconTextView titleText;
        TextView realNameText;
        CircleImageView avatarImage;
    }
}
