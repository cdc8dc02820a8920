/*
 * Binds a teacher's list of flips to swipeable rows, each showing a cover image, detail text, date
 * and praise and favourite counts, with a delete button revealed by swiping. setEditMode switches
 * every row between swiping and showing a check box. generateView inflates a row and stores its
 * views in a holder; fillValues fills that holder for a position.
 */
package com.renvenia.widget.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowTeacherFlipsListAdapter extends MyBaseSwipeAdapter {

    private Activity activity;
    private ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;
    private boolean editMode = false;
    /**
     * This list belongs to the caller and is only read here. Membership is tested with contains,
     * so it depends on SchoolClassFlip's equals.
     */
    private ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips;

    public TeachersShowTeacherFlipsListAdapter(Activity activity, ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips) {
        this.activity = activity;
        this.flips = flips;
    }

    public TeachersShowTeacherFlipsResponse.SchoolClassFlip getFlip(int position) {
        return flips.get(position);
    }

    /**
     * In edit mode rows show a check box (checked for the flips in selectedFlips) instead of
     * swiping open.
     */
    public void setEditMode(boolean editMode, ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips) {
        this.editMode = editMode;
        this.selectedFlips = selectedFlips;
        // Open rows are closed before the redraw, so that no row stays swiped open once swiping is
        // turned off.
        closeAllItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flips.size();
    }

    @Override
    public Object getItem(int position) {
        return flips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The holder is built once per inflated row and kept in the view's tag, so fillValues does
        // no findViewById lookups.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_teacher_flip, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        holder.coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        holder.detailText = (TextView) view.findViewById(R.id.tv_detail);
        holder.dateText = (TextView) view.findViewById(R.id.tv_date);
        holder.countText = (TextView) view.findViewById(R.id.tv_counts);
        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TeachersShowTeacherFlipsResponse.SchoolClassFlip flip = flips.get(position);

        // Swiping follows the mode on every bind, so recycled rows pick up a mode change.
        holder.swipeLayout.setSwipeEnabled(!editMode);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // A null selection leaves every check box unchecked.
            holder.checkBox.setChecked(selectedFlips != null && selectedFlips.contains(flip));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // df_img is shown while loading, for an empty URL and on failure.
        ImageUtil.displayImageSimple(holder.coverImage, flip.getCoverUrl(), R.drawable.df_img, ImageScaleType.EXACTLY, false);
        holder.detailText.setText(flip.getDetail());
        // The dateline is in seconds and the formatter takes milliseconds; for example 1500000000
        // becomes 1500000000000. The L suffix keeps the multiplication in long arithmetic.
        holder.dateText.setText(TimeUtil.formatDateTime(flip.getDateline() * 1000L));
        // The format string receives two arguments, the praise count first and the favourite count
        // second.
        holder.countText.setText(activity.getString(R.string.flip_praise_favorite_counts, flip.getPraiseCount(), flip.getFavoriteCount()));
        // A fresh listener is set on every bind so that it captures this position and not that of
        // the row's earlier use.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a delete listener, tapping the button does nothing.
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
    }

    static final class ViewHolder {
        SwipeLayout swipeLayout;
        CheckBox checkBox;
        ImageView coverImage;
        TextView detailText;
        TextView dateText;
        TextView countText;
        Button deleteButton;
    }
}
