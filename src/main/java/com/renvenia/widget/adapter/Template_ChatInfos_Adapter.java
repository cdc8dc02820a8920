/*
 * Binds chat members to a grid of square avatars with names. The inflated layout is chosen by the
 * caller. Entries of type -2 and -3 show add and remove icons instead of a member. In delete mode
 * a delete mark is shown on every member row except the first.
 */
package com.renvenia.widget.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class Template_ChatInfos_Adapter extends BaseAdapter {

    private Activity activity;
    private List<Contact> members;
    private int layoutId;
    /**
     * The width in pixels is applied to both the avatar's width and its height, which makes the
     * avatar square.
     */
    private int itemWidth;

    public Template_ChatInfos_Adapter(Activity activity, List<Contact> members, int layoutId, int itemWidth) {
        this.activity = activity;
        this.members = members;
        this.layoutId = layoutId;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteView = convertView.findViewById(R.id.tv_delete);
            // The size is set only at inflation, because recycled views keep their layout params.
            ViewGroup.LayoutParams params = holder.avatarView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            holder.avatarView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact member = members.get(position);
        // The delete mark is hidden first on every bind, so a recycled row does not keep it. Only
        // the member branch below shows it again.
        holder.deleteView.setVisibility(View.GONE);
        // The owner's list ends with the add (-2) and remove (-3) placeholders.
        if (member.getType() == -2 || member.getType() == -3) {
            // Cancelling any pending load stops a late avatar from an earlier use of this view
            // from overwriting the icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(member.getType() == -2 ? R.drawable.ic_add : R.drawable.ic_close);
            // The name is cleared because a recycled row may still show a member's name.
            holder.nameView.setText("");
            return convertView;
        }
        // With no avatar or an empty small URL, the empty string makes the loader show the
        // df_avatar placeholder.
        String url = "";
        if (member.getAvatar() != null && !TextUtils.isEmpty(member.getAvatar().getSmall())) {
            url = member.getAvatar().getSmall();
        }
        ImageUtil.displayImageSimple(holder.avatarView, url, R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        holder.nameView.setText(member.getScreenName());
        // MyApplication.isNotifyEnabled is the screen's delete mode; the first member stays.
        if (MyApplication.isNotifyEnabled && position != 0) {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static final class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        View deleteView;
    }
}
