/*
 * Read-only counterpart of the editing adapter: each HealthCardItem is shown as a title and
 * content pair in an item_health_card row.
 */
package net.pellato.android.duxue.module.mine.healthrecord.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class HealthCardListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HealthCardItem> items;

    public HealthCardListAdapter(Activity activity, ArrayList<HealthCardItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both text views are looked up and overwritten on
        // every call, so no holder is needed to keep old content from showing.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_health_card, parent, false);
        }
        // A null title or content shows as empty text.
        HealthCardItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
        return convertView;
    }
}
