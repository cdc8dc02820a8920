/*
 * Shows the teacher's saved phrases in an expandable list. Each phrase is a group, and each group
 * has exactly one child that repeats the same phrase text. Group rows switch the indicator
 * drawable with the expansion state and pass taps on their right-hand text, with the group
 * position, to the listener set through setOnRightItemClickListener. Group and child views are
 * inflated fresh on every call instead of reusing the view passed in.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersCreateTeacherPhraseResponse;

/**
 *  老师常用语
 */
public class TeacherPhrasesListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<UsersCreateTeacherPhraseResponse.Phrase> phrases;
    /**
     * Stays null until setOnRightItemClickListener is called. The click handlers built in
     * getGroupView read it at tap time, so a listener set later still reaches rows already on
     * screen.
     */
    OnRightItemClickListener rightItemClickListener = null;

    public TeacherPhrasesListAdapter(Context context, List<UsersCreateTeacherPhraseResponse.Phrase> phrases) {
        this.context = context;
        this.phrases = phrases;
    }

    @Override
    public int getGroupCount() {
        return phrases.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group has one child, so the child index passed to getChildView is always 0 and goes
        // unread there.
        return 1; // 只显示一条子项
    }

    @Override
    public Object getGroup(int i) {
        return getPhraseAt(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // The child data is the group's own phrase text, not a separate list.
        return phrases.get(i).getPhrase();
    }

    public UsersCreateTeacherPhraseResponse.Phrase getPhraseAt(int posotion){
        return phrases.get(posotion);
    }


    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are positions and child ids are child indexes, so they shift when the list
        // changes; returning false matches that.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Inflated against the parent with attachToRoot false, so the row gets the list's layout
        // parameters without being added to it; the passed-in view is not reused.
        View v = LayoutInflater.from(context).inflate(R.layout.item_lv_teacher_phrase,viewGroup, false);
        final TextView titleText = (TextView) v.findViewById(R.id.tv_title);
        final ImageView indicatorImage = (ImageView) v.findViewById(R.id.iv_expand_indicator);
        TextView rightText = (TextView) v.findViewById(R.id.tv_right);

        titleText.setText(getPhraseAt(groupPosition).getPhrase());

        // Expanded groups show the close drawable and collapsed groups the open one, so the icon
        // shows the action a tap will take.
        if(isExpanded){
            indicatorImage.setImageResource(R.drawable.drawable_expand_close);
        }else{
            indicatorImage.setImageResource(R.drawable.drawable_expand_open);
        }

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // groupPosition is final, so each handler keeps the position of the group its view
                // was built for.
                rightItemClickListener.onRightItemClick(view,groupPosition);
            }
        });

        return v;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        TextView v = ((TextView) LayoutInflater.from(context).inflate(R.layout.item_lv_teacher_phrase_child,viewGroup, false));
        v.setText(getPhraseAt(i).getPhrase());
        return v;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are never selectable, so tapping the repeated phrase text does nothing through
        // the list.
        return false;
    }
    /**
     * 自定义接口，用于回调右按钮点击事件
     */
    public interface OnRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        rightItemClickListener = listener;
    }

    static final class ViewHolder {
        TextView titleText;
        ImageView indicatorImage;
        TextView rightText;
    }
}
