/*
 * Renders a caller-supplied contact list and picks the row content by contact type. Type 3 rows
 * show a room name with the theme's group avatar; types 1 and 2 show a person's name with a
 * rounded avatar. Rows are recycled through a ViewHolder kept in the view tag. The list is held by
 * reference, so the caller edits it and then calls notifyDataSetChanged.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactListAdapterNew extends BaseAdapter {
    private static final String TAG = ContactListAdapterNew.class.getSimpleName();

    List<Contact> contacts;
    LayoutInflater inflater;
    Context context;

    public ContactListAdapterNew(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        inflater = LayoutInflater.from(context);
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
        // Row ids are positions, so an id does not follow a contact when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.wechat_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.head);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.msgCount = (TextView) view.findViewById(R.id.msg_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Contact contact = contacts.get(position);
        // Group rows: a null or empty room name becomes the no_name_group string followed by the
        // id (id 12 gives that text plus 12). The result is written back into the Contact, so
        // later calls see it as already named.
        if (contact.getType() == 3) {
            String roomName = TextUtils.isEmpty(contact.getRoomName()) ? (context.getResources().getString(R.string.no_name_group)
                    + contact.getId()) : contact.getRoomName();
            contact.setRoomName(roomName);
            holder.name.setText(contact.getRoomName());
            holder.avatar.setImageResource(ThemeUtils.resolveThemeAttr(context, R.attr.groupAvatarImageView).resourceId);
        } else if (contact.getType() == 1 || contact.getType() == 2) {
            // Defaults to an empty string, so a contact without a small avatar never passes null
            // to ImageUtil.
            String url = "";
            if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall()))
                url = contact.getAvatar().getSmall();
            // The signed-in user's own entry gets the me string instead of a screen name.
            if (Common.getInstance().getCurrentUserId() == contact.getId()) {
                holder.name.setText(R.string.me);
            } else {
                holder.name.setText(contact.getScreenName());
            }
            ImageUtil.displayRoundedImage(holder.avatar, url, 0,
                    ImageScaleType.EXACTLY, 10, false);
        }
        return view;
    }

    /**
     * Gets the ORMLite DAO for ChatMessage from the DatabaseHelper singleton; any SQLException
     * from getDao passes to the caller.
     */
    private Dao<ChatMessage, Integer> getMessageDao() throws SQLException {
        return DatabaseHelper.getInstance().getDao(ChatMessage.class);
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        public TextView msgCount;
    }

}
