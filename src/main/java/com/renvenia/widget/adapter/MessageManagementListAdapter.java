/*
 * Lists message details with a title and a time. In selection mode each row also shows a checkbox,
 * ticked when the row's message is in the selected list. updateSelection sets the mode and the
 * selected list together and redraws the rows, and getView reads both on each bind.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;

public class MessageManagementListAdapter extends BaseAdapter {

    private Context context;
    private List<MessageDetail> messages;
    private boolean selectionMode = false;
    /**
     * Null until updateSelection is called. It is only read while selectionMode is true.
     */
    private List<MessageDetail> selectedMessages;

    public MessageManagementListAdapter(Context context, List<MessageDetail> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * The list must be non-null whenever selectionMode is true, because getView calls contains on
     * it.
     */
    public void updateSelection(boolean selectionMode, List<MessageDetail> selectedMessages) {
        this.selectionMode = selectionMode;
        this.selectedMessages = selectedMessages;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int index) {
        // Uses the message's own id, so ids follow the message rather than its position.
        return messages.get(index).getId();
    }

    @Override
    public View getView(final int index, View view, ViewGroup container) {
        ViewHolder mHolder;
        if (view == null) {
            // Inflates against the container without attaching, so the row keeps the layout params
            // from its XML.
            view = LayoutInflater.from(context).inflate(R.layout.activity_meassge_manage_line, container, false);

            mHolder = new ViewHolder();
            mHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            mHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            mHolder.timeView = (TextView) view.findViewById(R.id.tv_time);

            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        MessageDetail detail = messages.get(index);
        if (selectionMode) {
            mHolder.checkBox.setVisibility(View.VISIBLE);

            // contains relies on MessageDetail's equals, so whether a row is ticked depends on how
            // that class compares messages.
            if (selectedMessages.contains(detail)) {
                mHolder.checkBox.setChecked(true);
            } else {
                mHolder.checkBox.setChecked(false);
            }
        } else {
            // Outside selection mode the checkbox is removed from layout, and its checked state is
            // reset on the next selection-mode bind.
            mHolder.checkBox.setVisibility(View.GONE);
        }

        mHolder.titleView.setText(detail.getTitle());
        // Seconds are turned into milliseconds with long arithmetic before formatting.
        mHolder.timeView.setText(TimeUtil.formatDetailTime(detail.getDateline() * 1000L));

        return view;
    }

    final static class ViewHolder {
        TextView titleView;
        CheckBox checkBox;
        TextView timeView;
    }
}
