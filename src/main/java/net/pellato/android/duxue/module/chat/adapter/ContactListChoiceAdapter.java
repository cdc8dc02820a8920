/*
 * Adapter for the contact picker. Each row shows a contact's screen name and a NetworkImageView
 * avatar loaded through VolleyUtil's shared ImageLoader, with no branching on contact type. The
 * list is held by reference, so the owner's edits appear after notifyDataSetChanged. Rows are
 * recycled through a ViewHolder in the view tag.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactListChoiceAdapter extends BaseAdapter {
    private static final String TAG = ContactListChoiceAdapter.class.getSimpleName();

    List<Contact> contacts;
    LayoutInflater inflater;
    Context context;

    public ContactListChoiceAdapter(Context context, List<Contact> contacts) {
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
            // Inflating with a null parent means the list does not apply the layout root's layout
            // parameters.
            view = inflater.inflate(R.layout.wechat_list_choice_item, null);
            holder = new ViewHolder();
            holder.avatar = (NetworkImageView) view.findViewById(R.id.head);
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Contact contact = contacts.get(position);
        // Like the other adapters, a contact may have no avatar; a null URL clears any recycled
        // image. NetworkImageView fetches through the shared Volley image loader.
        holder.avatar.setImageUrl(contact.getAvatar() != null ? contact.getAvatar().getSmall() : null,
                VolleyUtil.getImageLoader());
        // Every row shows the screen name; room names play no part here.
        holder.name.setText(contact.getScreenName());
        return view;
    }

    /**
     * Holds the avatar and name views of a recycled row.
     */
    class ViewHolder {
        NetworkImageView avatar;
        TextView name;
    }
}
