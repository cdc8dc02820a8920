/*
 * Lists the people authorized to pick up a student. Each row shows an avatar, name, phone,
 * relationship, a default marker and a "today" check mark. The isDefault and isToday flags are
 * compared with 1 to pick the icons and with 0 to decide whether a tap does anything. Row actions
 * are forwarded by position through OnOperateListener, which must be set before any tap. The
 * avatar is read as a map, with the "small" key used for the row and "super" used for the
 * full-screen view.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class PickUpOfStudentAdapter extends BaseAdapter {
    Context context;
    /**
     * Kept by reference, so the owner edits this list and then notifies the adapter.
     */
    private List<SchoolStudentTransfers> students;
    OnOperateListener listener;
    public Object getItem(int position) {
        return getStudent(position);
    }
    public PickUpOfStudentAdapter(Context context, List<SchoolStudentTransfers> students) {
        this.context = context;
        this.students = students;
    }

    public void setOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    public SchoolStudentTransfers getStudent(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Inflation and view lookup happen only for a new view. A recycled view brings its holder
        // back through the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pick_up_student, null);
            holder = new ViewHolder();
            holder.headerImage = (ImageView) view.findViewById(R.id.iv_header);
            holder.checkImage = (ImageView) view.findViewById(R.id.iv_is_check);
            holder.defaultImage = (ImageView) view.findViewById(R.id.iv_default);
            holder.nameText = (TextView) view.findViewById(R.id.tv_pick_up_name);
            holder.relationText = (TextView) view.findViewById(R.id.tv_relationship);
            holder.phoneText = (TextView) view.findViewById(R.id.tv_phone_num);
            holder.editText = (TextView) view.findViewById(R.id.tv_edit);
            holder.deleteText = (TextView) view.findViewById(R.id.tv_delete);
            holder.pickUpLayout = (LinearLayout) view.findViewById(R.id.ll_make_to_pick_up);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so that the click listeners below capture this row's record. They are reassigned
        // on every bind because views are recycled.
        final SchoolStudentTransfers transfers = getStudent(position);

        // When there is no small avatar, setImageResource(0) clears the image so that a recycled
        // row doesn't show the previous person's picture.
        if (transfers.getAvatar() != null && transfers.getAvatar().get("small") != null) {
            ImageUtil.displayImageSimple (holder.headerImage, transfers.getAvatar().get("small"), 0, ImageScaleType.EXACTLY, false);
        } else {
            holder.headerImage.setImageResource(0);
        }

        // Exactly 1 shows the default icon. Any other value shows the plain one.
        if (transfers.getIsDefault() == 1) {
            holder.defaultImage.setImageResource(R.drawable.btn_default_pressx);
        } else {
            holder.defaultImage.setImageResource(R.drawable.btn_default_norx);
        }

        holder.nameText.setText(transfers.getTransferName());
        holder.phoneText.setText(transfers.getTelephone());
        holder.relationText.setText(transfers.getRelation());


        // Only 1 shows the checked icon.
        if (transfers.getIsToday() == 1) {
            holder.checkImage.setImageResource(R.drawable.btn_choose_press);
        } else {
            holder.checkImage.setImageResource(R.drawable.btn_choose_nor);
        }

        holder.pickUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickup is requested only when isToday is exactly 0. A value of 1 does nothing,
                // and a value such as 2 shows unchecked and also does nothing.
                if (transfers.getIsToday() == 0) {
                    listener.onPickUp(position);
                }
            }
        });
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen view uses the "super" key, while the row itself uses "small".
                if (transfers.getAvatar() != null) {
                    ArrayList<ImageAttachment> imageAttachments = new ArrayList<ImageAttachment>();
                    ImageAttachment attachment = new ImageAttachment();
                    attachment.setPhoto(transfers.getAvatar().get("super"));

                    imageAttachments.add(attachment);
                    Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", imageAttachments);
                    intent.putExtra("current_index", 0);
                    intent.putExtra("do_not_change", true);
                    context.startActivity(intent);
                }
            }
        });

        // Edit and delete are always forwarded, whatever the row's flags.
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete(position);
            }
        });

        holder.defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the pickup rule: a row that is already default, or whose isDefault is
                // any other non-zero value, ignores the tap.
                if (transfers.getIsDefault() == 0) {
                    listener.onSetDefault(position);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        ImageView headerImage;
        ImageView checkImage;
        ImageView defaultImage;
        TextView nameText;
        TextView relationText;
        TextView phoneText;
        TextView editText;
        TextView deleteText;
        LinearLayout pickUpLayout;
    }

    /**
     * Every callback receives the tapped row's position in the students list.
     */
    public interface OnOperateListener {
        public void onPickUp(int position);
        public void onEdit(int position);
        public void delete(int position);
        public void onSetDefault(int position);
    }
}
