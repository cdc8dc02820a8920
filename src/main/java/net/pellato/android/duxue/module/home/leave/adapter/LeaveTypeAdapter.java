/*
 * Renders each leave type as a single TextView built in code, with a selector background, fixed
 * padding and text size, the type's name and an arrow drawable on the right. The adapter reads
 * rows by position from the caller's list.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

public class LeaveTypeAdapter extends BaseAdapter{
    private Context context;
    private List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;

    public LeaveTypeAdapter(Context context, List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes) {
        this.context = context;
        this.leaveTypes = leaveTypes;
    }

    @Override
    public int getCount() {
        // Backed by the list given to the constructor, which SelectSymptomTypeActivity fills
        // before creating the adapter.
        return leaveTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return leaveTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new TextView and ignores convertView, so every row is created from
        // scratch.
        TextView nameText = new TextView(context);
        Drawable background = context.getResources().getDrawable(R.drawable.bg_top_bar_image_view_selector);
        // View.setBackground exists only from API 16; older versions use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            nameText.setBackground(background);
        } else {
            nameText.setBackgroundDrawable(background);
        }
        // setPadding takes pixels, while setTextSize(float) takes scaled pixels (sp).
        nameText.setPadding(25, 30, 25, 30);
        nameText.setTextSize(16);
        nameText.setText(leaveTypes.get(position).getName());
        Drawable rightDrawable = context.getResources().getDrawable(R.drawable.youjiantou);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size here.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        nameText.setCompoundDrawables(null, null, rightDrawable, null);
        return nameText;
    }

}
