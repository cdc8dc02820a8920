/*
 * Fills grid cells with each contact's small avatar and screen name. getView inflates a cell only
 * when no recycled view is given and caches the cell's two child views in a ViewHolder stored as
 * the view's tag. It reads rows by position from the list passed to the constructor.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.entity.bean.Contact;

public class ContactsGridViewAdapter extends BaseAdapter  {

    private static final String TAG = ContactsGridViewAdapter.class.getSimpleName();
    private Map<String, Integer> nameToIndex;
    private int columns;
    private int itemSize;
    private Context context;
    private List<Contact> contacts;
    private TypedArray styles;

    /**
     * Keeps the caller's list reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public ContactsGridViewAdapter(Context context, List<Contact> contacts, Map<String, Integer> nameToIndex) {

        this.context = context;
        this.contacts = contacts;
        this.nameToIndex = nameToIndex;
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
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated only when the grid has no view to recycle; otherwise the cached
        // holder avoids repeated findViewById calls.
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the view, since the grid adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.aahiv_avatar);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        // getAvatar() must not return null for any contact here, because its small URL is read
        // without a check.
        ImageUtil.displayImageSimple(viewHolder.avatar, contact.getAvatar().getSmall(), 0, ImageScaleType.EXACTLY, false);

        viewHolder.nameText.setText(contacts.get(position).getScreenName());

        return convertView;
    }



    /**
     * Caches the two child views of one cell and is stored as that cell's tag.
     */
    static final class ViewHolder {
        ImageView avatar;
        TextView nameText;
    }
}
