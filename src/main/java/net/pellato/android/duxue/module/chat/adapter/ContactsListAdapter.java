/*
 * Expandable list adapter that sorts contacts into sections. The title array names each group, and
 * the parallel array of lists supplies that group's children, so both are indexed by the same
 * group position. Headers show the title with an open or close indicator. Child rows show group
 * chats (type 3) with a room name and the theme's group avatar, and people (types 1 and 2) with a
 * name and avatar. The current user's id is read once to label that user's own row.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactsListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String[] groupTitles;
    /**
     * A null entry counts as zero children in getChildrenCount, but getContact indexes it directly
     * and expects a non-null list.
     */
    private List<Contact>[] childContacts;
    private int currentUserId;

    public ContactsListAdapter(Context context, String[] titles, List<Contact>[] contacts) {
        this.context = context;
        this.groupTitles = titles;
        this.childContacts = contacts;
        // Read only once, so a change of user after construction does not affect the own-row
        // label.
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getContact(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group's item is its whole child list, not its title.
        return getChildList(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // The group count follows the contacts array, so groupTitles needs at least as many
        // entries, or getGroupView throws ArrayIndexOutOfBoundsException.
        return childContacts.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childContacts[groupPosition] == null ? 0 : childContacts[groupPosition].size();
    }

    public Contact getContact(int groupPosition, int childPosition) {
        return childContacts[groupPosition].get(childPosition);
    }

    public List<Contact> getChildList(int groupPosition) {
        return childContacts[groupPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new header is inflated on every call and convertView is ignored, so header views are
        // never recycled.
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_about,
                parent, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ImageView indicator = (ImageView) view.findViewById(R.id.iv_expand_indicator);

        tvTitle.setText(groupTitles[groupPosition]);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.drawable_expand_close);
        } else {
            indicator.setImageResource(R.drawable.drawable_expand_open);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wechat_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.msgCount = (TextView) convertView.findViewById(R.id.msg_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Contact contact = getChildList(groupPosition).get(childPosition);
        if (contact.getType() == 3) {
            // A null or empty room name becomes no_name_group followed by the id (id 5 gives that
            // string plus 5), and the result is stored back into the Contact.
            String roomName = TextUtils.isEmpty(contact.getRoomName()) ? (context.getString(R.string.no_name_group) +
                    contact.getId()) : contact.getRoomName();
            contact.setRoomName(roomName);
            viewHolder.name.setText(contact.getRoomName());
            viewHolder.avatar.setImageResource(ThemeUtils.resolveThemeAttr(context, R.attr.groupAvatarImageView).resourceId);
        } else if (contact.getType() == 1 || contact.getType() == 2) {
            // Starts as an empty string, so ImageUtil never receives a null URL when a contact has
            // no small avatar.
            String url = "";
            if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall()))
                url = contact.getAvatar().getSmall();
            if (currentUserId == contact.getId()) {
                // Here the user's own row uses the me_teacher string, unlike the me string in
                // ContactListAdapterNew.
                viewHolder.name.setText(R.string.me_teacher);
            } else {
                viewHolder.name.setText(contact.getScreenName());
            }
            ImageUtil.displayImageSimple(viewHolder.avatar, url, 0,
                    ImageScaleType.EXACTLY, false);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child click listeners receive taps.
        return true;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        public TextView msgCount;
    }
}
