/*
 * Fills a list with the people allowed to pick up one student, one row per SchoolStudentTransfers
 * entry. A row is inflated only once, and its views are kept in a ViewHolder stored as the row's
 * tag. Each getView call then only rebinds the avatar, name, relation, phone and the two flag
 * labels for the entry at that position.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

public class CheckStudentsListAdapter extends BaseAdapter {

    private Activity activity;
    private List<SchoolStudentTransfers> transfers;
    /**
     * Student name put into each row's relation text, together with the entry's relation, through
     * the pick_up_relation_of string.
     */
    private String studentName;

    public CheckStudentsListAdapter(Activity activity, List<SchoolStudentTransfers> transfers, String studentName) {
        this.activity = activity;
        this.transfers = transfers;
        this.studentName = studentName;
    }

    @Override
    public int getCount() {
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so only a fresh row pays for
        // inflating the layout and for the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_check_student_pick_up, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_pick_up_name);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_relationship);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.todayView = convertView.findViewById(R.id.tv_pick_up_today);
            holder.defaultView = convertView.findViewById(R.id.tv_pick_up_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SchoolStudentTransfers transfer = transfers.get(position);
        // Uses the "small" entry of the avatar map. A missing map or entry is passed on as an
        // empty string, with df_avatar given as the default image.
        String avatar = transfer.getAvatar() != null ? transfer.getAvatar().get("small") : null;
        ImageUtil.displayImageSimple(holder.avatarView, avatar == null ? "" : avatar, R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        holder.nameView.setText(transfer.getTransferName());
        // An empty or null relation leaves the text blank rather than formatting the string with a
        // missing part.
        holder.relationView.setText(TextUtils.isEmpty(transfer.getRelation()) ? ""
                : activity.getString(R.string.pick_up_relation_of, studentName, transfer.getRelation()));
        holder.phoneView.setText(transfer.getTelephone());
        // Both flags are set on every bind, VISIBLE for 1 and GONE otherwise, because a reused row
        // may still show the labels of its previous entry.
        holder.todayView.setVisibility(transfer.getIsToday() == 1 ? View.VISIBLE : View.GONE);
        holder.defaultView.setVisibility(transfer.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Views of one row, looked up once at inflation and then reused through the row's tag.
     */
    static final class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView relationView;
        TextView phoneView;
        View todayView;
        View defaultView;
    }
}
