/*
 * Shows a fixed count of three rows, each inflated from item_headers. Views are reused through a
 * ViewHolder kept in the view's tag. No data is bound to any row.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvenia.russula.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeadersAdapter extends BaseAdapter {

    private Context context;

    public HeadersAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // The count is always 3 and does not depend on any data.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Every item is null, so callers cannot read row data through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_headers,null);
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_avatar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row is returned as inflated or recycled, with nothing set on it for this position.
        return convertView;
    }

    private class ViewHolder {
        CircleImageView avatarView;
    }
}
