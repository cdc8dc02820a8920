/*
 * Adapts a list of contacts to rows grouped under letter headers, and implements SectionIndexer on
 * the same letters. A row's section is the upper-cased first character of its screen pinyin, or
 * '#' when that is empty. getView shows the header only on the first row of its section, which it
 * finds through getPositionForSection. Rows with id -1 stand outside the grouping: they get no
 * header, the default avatar and an optional count badge. Group contacts (type 3) show the theme's
 * group avatar and their room name.
 */
package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    private Activity activity;
    private List<Contact> contacts;

    public ContactListAdapter(Activity activity, List<Contact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_class_contact, parent, false);
            holder = new ViewHolder();
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.badgeView = (TextView) convertView.findViewById(R.id.tv_badge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        // Reset first because rows are recycled; only the id -1 branch turns the badge back on.
        holder.badgeView.setVisibility(View.GONE);
        if (contact.getId() == -1) {
            // The "new students"/"new teachers" entry; its birthdate carries the unread request count.
            holder.catalogView.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.drawable.df_avatar);
            holder.nameView.setText(contact.getScreenName());
            if (contact.getBirthdate() > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(String.valueOf(contact.getBirthdate()));
            }
            return convertView;
        }

        // Example: for rows [id -1, "an", "ao", "bei"], rows 1 and 3 are the first of sections 'A'
        // and 'B' and show a header. Row 2 maps to position 1 and hides its header. Row 0 is
        // skipped by getPositionForSection.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            // The header shows the row's whole screen pinyin, not only the section letter.
            holder.catalogView.setText(contact.getScreenPinyin());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        if (contact.getType() == 3) {
            holder.avatarView.setImageResource(ThemeUtils.resolveThemeAttr(activity, R.attr.groupAvatarImageView).resourceId);
            holder.nameView.setText(TextUtils.isEmpty(contact.getRoomName()) ? contact.getScreenName() : contact.getRoomName());
        } else {
            // An empty URL is passed when the contact has no avatar or no small image, with
            // df_avatar as the fallback image.
            String url = "";
            if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                url = contact.getAvatar().getSmall();
            }
            ImageUtil.displayImageSimple(holder.avatarView, url, R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
            holder.nameView.setText(contact.getScreenName());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Linear scan that returns the first row without id -1 in the given section, or -1 when there
     * is none.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            Contact contact = contacts.get(i);
            if (contact.getId() != -1 && getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a character code as the section number, e.g. "li" gives 'L' (76), and an empty or
     * null pinyin gives '#' (35).
     */
    @Override
    public int getSectionForPosition(int position) {
        String pinyin = contacts.get(position).getScreenPinyin();
        return TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
    }

    /**
     * Views of one inflated row, kept in its tag so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView catalogView;
        ImageView avatarView;
        TextView nameView;
        TextView badgeView;
    }
}
