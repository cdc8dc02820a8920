/*
 * Backs an expandable list of about-screen entries, with one group for each AboutItem. Entries
 * whose id is UPDATE show their content inline as the group subtitle, have no children and hide
 * the expand arrow. Every other entry has exactly one child row holding its content, and its arrow
 * image follows the expanded state. Neither groups nor children can be selected.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.bean.data.AboutListItems;
import com.renvenia.russula.R;

import java.util.List;

/**
 * 关于-列表Adapter
 */
public class AboutListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Items are read by index on every call and the reference is stored as given, so the caller's
     * list backs the groups directly.
     */
    private List<AboutListItems.AboutItem> items;

    public AboutListAdapter(Context context, List<AboutListItems.AboutItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child index, so they repeat across groups; hasStableIds returns
        // false, so the list does not depend on them being unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.getAboutItem(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // UPDATE entries show their content as a subtitle instead, so they get zero children; for
        // example, three items with one UPDATE give two child rows in total.
        return items.get(groupPosition).id == AboutListItems.ID.UPDATE ? 0 : 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).content;
    }

    public AboutListItems.AboutItem getAboutItem(int groupPosition) {
        return items.get(groupPosition);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // A new row is inflated on each call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_about, parent, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
        ImageView ivExpand = (ImageView) view.findViewById(R.id.iv_expand_indicator);

        AboutListItems.AboutItem aboutItem = this.getAboutItem(groupPosition);
        tvTitle.setText(aboutItem.title);

        if (aboutItem.id == AboutListItems.ID.UPDATE) {
            tvSubTitle.setText(aboutItem.content);
            ivExpand.setVisibility(View.GONE);
        } else {
            tvSubTitle.setText("");
            ivExpand.setVisibility(View.VISIBLE);
            // The arrow shows the close drawable while the group is expanded and the open drawable
            // while it is collapsed.
            if (isExpanded) {
                ivExpand.setImageResource(R.drawable.drawable_expand_close);
            } else {
                ivExpand.setImageResource(R.drawable.drawable_expand_open);
            }
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView tvSubTitle = (TextView) inflater.inflate(R.layout.item_lv_about_child, parent,
                false);
        AboutListItems.AboutItem aboutItem = this.getAboutItem(groupPosition);
        // UPDATE groups report zero children, so they do not reach this call from the list; the
        // check only keeps their content out of a child row.
        if (aboutItem.id != AboutListItems.ID.UPDATE) {
            tvSubTitle.setText(aboutItem.content);
        }
        return tvSubTitle;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
