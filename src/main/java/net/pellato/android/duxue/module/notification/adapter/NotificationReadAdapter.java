/*
 * Adapts a list of ClassMessageUser entries into items that show only an avatar and a name.
 * getView reuses recycled views through a ViewHolder kept in the view tag and binds the user at
 * the requested position. Item ids are only positions.
 */
package net.pellato.android.duxue.module.notification.adapter;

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

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassActivityUserListResponse.ClassMessageUser;

public class NotificationReadAdapter extends BaseAdapter {

    private static final String TAG = NotificationReadAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference; getCount and getUser read the caller's list directly.
     */
    private List<ClassMessageUser> users;

    public NotificationReadAdapter(Context context, List<ClassMessageUser> users) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the item the parent's layout
            // parameters without adding it; the adapter view adds the item itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_contact, parent, false);
            holder = new ViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.aahiv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassMessageUser user = getUser(position);

        // The avatar is loaded through ImageUtil with exact scaling, and both fields are set on
        // every bind because the view may be recycled.
        ImageUtil.displayImageSimple(holder.avatarImage, user.getAvatar(), 0, ImageScaleType.EXACTLY, false);
        holder.nameText.setText(user.getUname());

        return convertView;
    }

    static final class ViewHolder {
        ImageView avatarImage;
        TextView nameText;
    }
}
