/*
 * Shows a health card as title and content rows, most of which are edited in place, with typed
 * text written straight back into the shared HealthCardItem list. Each row view keeps one EditText
 * with one TextWatcher for its whole life. The holder's item field decides which item that watcher
 * writes to, and getView rebinds it for each position. Rows shown as plain text leave the item
 * field null, so nothing is written for them.
 */
package net.pellato.android.duxue.module.mine.healthrecord.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class EditHealthCardListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HealthCardItem> items;

    public EditHealthCardListAdapter(Activity activity, ArrayList<HealthCardItem> items) {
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_health_card_edit, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.contentEdit = (EditText) convertView.findViewById(R.id.et_content);
            // Added once per inflated row, not on every bind, so a recycled row does not pile up
            // watchers; it reads holder.item at the moment of each change.
            holder.contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null item means the row is not bound to an editable item, and the change
                    // is dropped.
                    if (holder.item != null) {
                        holder.item.setContent(s.toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HealthCardItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // The first row (name and birthday) and the blood type row (picked from a list on item
        // click) are text; the others are edited in place and write into their item's content.
        if (position == 0 || activity.getString(R.string.myinfo_blood_type).equals(item.getTitle())) {
            holder.item = null;
            holder.contentEdit.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.getContent());
        } else {
            // Detached first so filling the field does not write into the row shown before.
            holder.item = null;
            holder.contentView.setVisibility(View.GONE);
            holder.contentEdit.setVisibility(View.VISIBLE);
            // The input type is chosen from the title before the text is set, e.g. a height row
            // gets a number keypad.
            holder.contentEdit.setInputType(inputTypeFor(item.getTitle()));
            holder.contentEdit.setText(item.getContent());
            holder.item = item;
        }
        return convertView;
    }

    /**
     * Compares the title with localized strings, so items must take their titles from the same
     * resources. Height and weight get TYPE_CLASS_NUMBER, the emergency call row gets
     * TYPE_CLASS_PHONE, and any other title gets plain text.
     */
    private int inputTypeFor(String title) {
        if (activity.getString(R.string.myinfo_height).equals(title) || activity.getString(R.string.weight).equals(title)) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        if (activity.getString(R.string.emergency_call).equals(title)) {
            return InputType.TYPE_CLASS_PHONE;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    static final class ViewHolder {
        TextView titleView;
        TextView contentView;
        EditText contentEdit;
        /**
         * The item this row's watcher writes into; null when the row is not editable or is being
         * rebound.
         */
        HealthCardItem item;
    }
}
