/*
 * Binds a list of saved fence ranges to swipeable rows. The swipe base class calls generateView
 * once to build a row and then fillValues each time that row shows a position. A ViewHolder kept
 * in the view's tag carries the child views between the two calls. Each row shows address, radius,
 * name, creation time and sign count, and exposes a delete button whose tap reports the position
 * to deleteListener.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

/**
 * Swipe-to-delete list of fence ranges. Views are made in generateView and filled in fillValues,
 * which also rebinds the delete button.
 */
public class FenceAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<StudentYunduoRange> ranges;

    public FenceAdapter(Context context, List<StudentYunduoRange> ranges) {
        this.context = context;
        this.ranges = ranges;
    }

    /**
     * Replaces the backing list without notifying; callers must call notifyDataSetChanged for the
     * list to show the change.
     */
    public void setRanges(List<StudentYunduoRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public int getCount() {
        return ranges.size();
    }

    @Override
    public Object getItem(int position) {
        return getRange(position);
    }

    /**
     * Both getItem and fillValues go through this; an out-of-range position throws from List.get.
     */
    public StudentYunduoRange getRange(int position) {
        return ranges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell ranges apart.
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, the one inside item_fence.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        // Only builds the view and caches the lookups; fillValues does the binding and reads this
        // holder back from the tag.
        ViewHolder viewHolder = new ViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_fence, null);
        viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.radiusText = (TextView) convertView.findViewById(R.id.tv_radius);
        viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.signCountText = (TextView) convertView.findViewById(R.id.tv_num);
        viewHolder.circleLayout = (LinearLayout) convertView.findViewById(R.id.ll_left_circle);
        viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        StudentYunduoRange range = getRange(position);
        viewHolder.locationText.setText(range.getAddress());
        // The radius text is two string resources around the raw radius value, e.g. radius 200
        // becomes the radius label, then 200, then the meter label.
        viewHolder.radiusText.setText(context.getString(R.string.radius) + range.getRangeRadius() + context.getString(R.string.meter));
        viewHolder.nameText.setText(range.getRangeName());
        // Dateline is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so large values do not overflow int.
        viewHolder.timeText.setText(TimeUtil.formatDate(range.getDateline() * 1000L));
        viewHolder.signCountText.setText(String.valueOf(range.getSignCount()));

        // Rebinding on each fill keeps the captured position matched to the range the row now
        // shows.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The deleteListener field comes from the base adapter; it only gets the position,
               // and removing the range and refreshing is up to it.
               deleteListener.onDelete(position);
            }
        });

        // Alternates the circle background by row: even positions such as 0 and 2 use icon_oval,
        // odd ones such as 1 and 3 use icon_oval_blue.
        if (position % 2 == 0) {
            viewHolder.circleLayout.setBackgroundResource(R.drawable.icon_oval);
        } else {
            viewHolder.circleLayout.setBackgroundResource(R.drawable.icon_oval_blue);
        }
    }

    private class ViewHolder {
        TextView nameText;
        TextView radiusText;
        TextView timeText;
        TextView locationText;
        TextView signCountText;
        LinearLayout circleLayout;
        Button deleteButton;
    }
}
