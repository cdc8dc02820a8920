/*
 * A swipeable list adapter for transfer cards that adds one extra trailing row, which acts as an
 * "add" button. generateView inflates a row and stores its holder as the view's tag, and
 * fillValues later reads that tag to bind a position. A position below logs.size() shows a card
 * number and a delete button behind a swipe. The last position hides the details and disables
 * swiping. Both delete and add clicks go through OnAddListener, which must be set with
 * setAddListener before any row is tapped.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

public class CardManagerAdapter extends MyBaseSwipeAdapter {
    private Context context;
    private List<SchoolStudentTransferLog> logs;
    OnAddListener addListener;

    /**
     * Returns null for the add row, because getLog does.
     */
    public Object getItem(int position) {
        return getLog(position);
    }

    public CardManagerAdapter(Context context, List<SchoolStudentTransferLog> logs) {
        this.context = context;
        // Kept by reference, so the owner changes this list and then notifies the adapter.
        this.logs = logs;
    }

    public void setAddListener(OnAddListener addListener) {
        this.addListener = addListener;
    }

    // The extra last row is the "add card" item
    @Override
    public int getCount() {
        return logs.size() + 1;
    }

    public SchoolStudentTransferLog getLog(int position) {
        // With 2 logs, positions 0 and 1 return logs and position 2, the add row, returns null.
        return position < logs.size() ? logs.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe_container;
    }

    @Override
    public View generateView(final int i, ViewGroup viewGroup) {

        ViewHolder  holder = new ViewHolder();
        View view;
        // Every call inflates a fresh view. The holder attached as the tag is what fillValues
        // relies on.
        view = LayoutInflater.from(context).inflate(R.layout.item_card_manager, null);
        holder.cardNumText = (TextView) view.findViewById(R.id.tv_card_num);
        holder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
        holder.addImage = (ImageView) view.findViewById(R.id.iv_add);
        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_container);

        view.setTag(holder);

        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both branches set visibility, swipe state and the click listener explicitly, so a view
        // filled for one kind of row shows correctly if it is later filled for the other.
        if (position < logs.size()) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.addImage.setVisibility(View.GONE);

            holder.cardNumText.setText(getLog(position).getTransferCard());

            holder.swipeLayout.setSwipeEnabled(true);

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports only the position. Removing the log and notifying the adapter is
                    // left to the listener.
                    addListener.delete(position);
                }
            });
        } else {
            holder.detailLayout.setVisibility(View.GONE);
            holder.addImage.setVisibility(View.VISIBLE);

            // Swiping is disabled so the delete button can't be revealed on the add row.
            holder.swipeLayout.setSwipeEnabled(false);

            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAdd();
                }
            });
        }
    }

    private class ViewHolder {
        TextView cardNumText;
        LinearLayout detailLayout;
        ImageView addImage;
        Button deleteButton;

        SwipeLayout swipeLayout;
    }

    /**
     * The callback for row actions. delete receives the tapped card's position in logs.
     */
    public interface OnAddListener {
        void delete(int position);

        void onAdd();
    }
}
