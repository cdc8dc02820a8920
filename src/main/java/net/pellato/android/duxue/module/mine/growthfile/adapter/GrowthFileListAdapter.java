/*
 * Builds the rows of a timeline of footprints, each showing a day and a year.month date label, a
 * title, an optional category tag, the detail text and up to fifteen attached pictures. The number
 * of attachments picks the layout: one large image, a two-image row, a special two-by-two grid for
 * exactly four, or a three-column table otherwise. Tapping any picture opens
 * ShowImagesPagerActivity with the footprint's whole attachment list and the tapped index.
 * setFootprints swaps in a new list and refreshes the rows.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class GrowthFileListAdapter extends BaseAdapter {
    private static final int picsPerRow = 3;

    /**
     * Used both to inflate rows and to start the image pager from the click listeners.
     */
    private Context context;
    private List<UsersPublicTimeLineResponse.Footprint> footprints;

    /**
     * Shared by every image load in this adapter. resetViewBeforeLoading clears a recycled image
     * view first, so it does not show the previous row's picture while the new one loads. Images
     * are cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true).build();

    public GrowthFileListAdapter(Context context, List<UsersPublicTimeLineResponse.Footprint> footprints) {
        this.context = context;
        this.footprints = footprints;
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    @Override
    public Object getItem(int position) {
        return footprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the footprint's own id rather than its position.
        return footprints.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // All view lookups, including the seventeen image views, happen once per inflated row.
        // Recycled rows reuse them through the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_growth_file, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.month = (TextView) convertView.findViewById(R.id.tv_month);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.twoPics = (LinearLayout) convertView.findViewById(R.id.ll_two_pics);
            viewHolder.multiPics = (TableLayout) convertView.findViewById(R.id.tl_multi_pics);
            viewHolder.classfyRec = (LinearLayout) convertView.findViewById(R.id.ll_classfy_rec);
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.tv_classfy);

            viewHolder.onePic = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_one_pic);
            viewHolder.twoPics0 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_two_pics_0);
            viewHolder.twoPics1 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_two_pics_1);
            viewHolder.multiPics0 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_0);
            viewHolder.multiPics1 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_1);
            viewHolder.multiPics2 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_2);
            viewHolder.multiPics3 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_3);
            viewHolder.multiPics4 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_4);
            viewHolder.multiPics5 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_5);
            viewHolder.multiPics6 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_6);
            viewHolder.multiPics7 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_7);
            viewHolder.multiPics8 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_8);
            viewHolder.multiPics9 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_9);
            viewHolder.multiPics10 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_10);
            viewHolder.multiPics11 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_11);
            viewHolder.multiPics12 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_12);
            viewHolder.multiPics13 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_13);
            viewHolder.multiPics14 = (AutoAdjustHeightImageView) convertView.findViewById(R.id.iv_multi_pics_14);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UsersPublicTimeLineResponse.Footprint footprint = footprints.get(position);

        // The dateline is in seconds. Multiplying by the long literal 1000L converts it to
        // milliseconds in long arithmetic, so the product cannot overflow even if the getter
        // returns an int.
        Date date = new Date(footprint.getDateline() * 1000L);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        viewHolder.day.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        // Calendar months are zero-based, so 1 is added. A MONTH value of 2 prints as 3, with no
        // zero padding.
        viewHolder.month.setText(String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf((c.get(Calendar.MONTH) + 1)));
        viewHolder.title.setText(footprint.getTitle());
        // The category row is hidden for both a null and an empty type name.
        if (footprint.getTypeName() != null && !footprint.getTypeName().equals("")) {
            viewHolder.classfyRec.setVisibility(View.VISIBLE);
            viewHolder.typeName.setText(footprint.getTypeName());
        } else {
            viewHolder.classfyRec.setVisibility(View.GONE);
        }
        // Each branch below sets the visibility of all three picture containers, because a
        // recycled row may still show another footprint's layout.
        if (footprint.getAttachments() != null && footprint.getAttachments().size() != 0) {
            ArrayList<ImageAttachment> attachments = footprint.getAttachments();
            // A single picture uses the middle-size URL. Every other layout uses the screen-size
            // URL.
            if (attachments.size() == 1) {
                viewHolder.onePic.setVisibility(View.VISIBLE);
                viewHolder.twoPics.setVisibility(View.GONE);
                viewHolder.multiPics.setVisibility(View.GONE);
                String imageUrl = StringUtils.getMiddleImageUrl(attachments.get(0).getPhoto());
                MyApplication.getInstance().getImageLoader().displayImage(imageUrl, viewHolder.onePic, displayOptions);
                viewHolder.onePic.setOnClickListener(new onPicClickListener(attachments, 0));
            } else if (attachments.size() == 2) {
                viewHolder.onePic.setVisibility(View.GONE);
                viewHolder.twoPics.setVisibility(View.VISIBLE);
                viewHolder.multiPics.setVisibility(View.GONE);

                MyApplication.getInstance().getImageLoader().displayImage(StringUtils.getScreenImageUrl(attachments.get(0).getPhoto()), viewHolder.twoPics0, displayOptions);
                MyApplication.getInstance().getImageLoader().displayImage(StringUtils.getScreenImageUrl(attachments.get(1).getPhoto()), viewHolder.twoPics1, displayOptions);

                viewHolder.twoPics0.setOnClickListener(new onPicClickListener(attachments, 0));
                viewHolder.twoPics1.setOnClickListener(new onPicClickListener(attachments, 1));

            } else if (attachments.size() == 4) {
                viewHolder.onePic.setVisibility(View.GONE);
                viewHolder.twoPics.setVisibility(View.GONE);
                viewHolder.multiPics.setVisibility(View.VISIBLE);

                // The fifteen cells are listed in the order the code treats as row-major, three
                // per row. Indices 2 and 5 end the first and second rows.
                ArrayList<AutoAdjustHeightImageView> photoViews = new ArrayList<>();
                photoViews.add(viewHolder.multiPics0);
                photoViews.add(viewHolder.multiPics1);
                photoViews.add(viewHolder.multiPics2);
                photoViews.add(viewHolder.multiPics3);
                photoViews.add(viewHolder.multiPics4);
                photoViews.add(viewHolder.multiPics5);
                photoViews.add(viewHolder.multiPics6);
                photoViews.add(viewHolder.multiPics7);
                photoViews.add(viewHolder.multiPics8);
                photoViews.add(viewHolder.multiPics9);
                photoViews.add(viewHolder.multiPics10);
                photoViews.add(viewHolder.multiPics11);
                photoViews.add(viewHolder.multiPics12);
                photoViews.add(viewHolder.multiPics13);
                photoViews.add(viewHolder.multiPics14);

                // four pictures are shown two per row; the third slot of each row stays empty
                int orderNumber = 0;
                // Trace for four pictures. Cells 0 and 1 show pictures 0 and 1. Cell 2 becomes an
                // invisible placeholder and orderNumber becomes -1. Cells 3 and 4 then show
                // pictures 2 and 3. Cell 5 is another placeholder. From cell 6 on, i - 1 is at
                // least 5, so those cells stay GONE.
                for (int i = 0; i < photoViews.size(); i++) {
                    // Every cell starts as GONE. This clears leftovers from a recycled row, and
                    // any cell that no branch below touches stays hidden.
                    photoViews.get(i).setVisibility(View.GONE);

                    if (i == 2 || i == 5) {
                        // INVISIBLE rather than GONE keeps the empty third column taking up space,
                        // so each two-picture row keeps the same cell widths as a full row.
                        photoViews.get(i).setVisibility(View.INVISIBLE);
                        orderNumber = -1;
                    } else {
                        if (i + orderNumber < attachments.size()) {
                            photoViews.get(i).setVisibility(View.VISIBLE);
                            MyApplication.getInstance().getImageLoader().displayImage(StringUtils.getScreenImageUrl(attachments.get(i + orderNumber).getPhoto()), photoViews.get(i), displayOptions);
                            // The listener gets the attachment index (i + orderNumber), not the
                            // cell index, so the pager opens on the picture that was tapped.
                            photoViews.get(i).setOnClickListener(new onPicClickListener(attachments, i + orderNumber));
                        }
                    }
                }

            } else {
                // Reached for three pictures and for five or more. Pictures fill cells in order,
                // three per row, and any picture past the fifteenth cell is not shown.
                viewHolder.onePic.setVisibility(View.GONE);
                viewHolder.twoPics.setVisibility(View.GONE);
                viewHolder.multiPics.setVisibility(View.VISIBLE);

                ArrayList<AutoAdjustHeightImageView> photoViews = new ArrayList<>();
                photoViews.add(viewHolder.multiPics0);
                photoViews.add(viewHolder.multiPics1);
                photoViews.add(viewHolder.multiPics2);
                photoViews.add(viewHolder.multiPics3);
                photoViews.add(viewHolder.multiPics4);
                photoViews.add(viewHolder.multiPics5);
                photoViews.add(viewHolder.multiPics6);
                photoViews.add(viewHolder.multiPics7);
                photoViews.add(viewHolder.multiPics8);
                photoViews.add(viewHolder.multiPics9);
                photoViews.add(viewHolder.multiPics10);
                photoViews.add(viewHolder.multiPics11);
                photoViews.add(viewHolder.multiPics12);
                photoViews.add(viewHolder.multiPics13);
                photoViews.add(viewHolder.multiPics14);

                // Number of table rows in use. For example, 5 pictures give ceil(5 / 3.0) = 2
                // rows, and 3 pictures give 1 row.
                int rows = (int) Math.ceil(attachments.size() / 3.0);

                for (int i = 0; i < photoViews.size(); i++) {
                    if (i < attachments.size()) {

                        photoViews.get(i).setVisibility(View.VISIBLE);
                        MyApplication.getInstance().getImageLoader().displayImage(StringUtils.getScreenImageUrl(attachments.get(i).getPhoto()), photoViews.get(i), displayOptions);
                        photoViews.get(i).setOnClickListener(new OnPicsClickListener(attachments, i));
                    } else {
                        // Empty cells in a used row stay INVISIBLE so the row keeps three equal
                        // columns. Cells in rows after that are GONE. With 5 pictures, cell 5 is
                        // in row ceil(6 / 3.0) = 2, which is at most 2, so it is invisible. Cell 6
                        // is in row 3, so it is gone.
                        if ((int) Math.ceil((i + 1) / 3.0) <= rows) {
                            photoViews.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            photoViews.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }

        } else {
            // With a null or empty attachment list, no picture container is shown.
            viewHolder.onePic.setVisibility(View.GONE);
            viewHolder.twoPics.setVisibility(View.GONE);
            viewHolder.multiPics.setVisibility(View.GONE);
        }
        viewHolder.content.setText(footprint.getDetail());
        return convertView;
    }

    /**
     * Replaces the list reference and triggers a redraw of the bound rows.
     */
    public void setFootprints(List<UsersPublicTimeLineResponse.Footprint> footprints) {
        this.footprints = footprints;
        this.notifyDataSetChanged();
    }

    /**
     * Carries the footprint's full attachment list and the index of the tapped picture. The list
     * is passed as a Serializable extra, so its elements must be serializable when the intent is
     * delivered.
     */
    private class OnPicsClickListener implements View.OnClickListener {
        ArrayList<ImageAttachment> attachments;
        int index;

        public OnPicsClickListener(ArrayList<ImageAttachment> attachments, int index) {
            this.attachments = attachments;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Puts the same extras under the same keys as OnPicsClickListener. It is used by the one-,
     * two- and four-picture layouts.
     */
    private class onPicClickListener implements View.OnClickListener {
        ArrayList<ImageAttachment> attachments;
        int index;

        public onPicClickListener(ArrayList<ImageAttachment> attachments, int index) {
            this.attachments = attachments;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Holds every view of a row once, so rebinding a recycled row needs no findViewById calls.
     */
    static final class ViewHolder {
        TextView day;
        TextView month;
        TextView title;
        TextView content;
        LinearLayout twoPics;
        TableLayout multiPics;
        LinearLayout classfyRec;
        TextView typeName;

        AutoAdjustHeightImageView onePic;
        AutoAdjustHeightImageView twoPics0;
        AutoAdjustHeightImageView twoPics1;
        /**
         * The fifteen cells of the multi-picture table, three per row as the binding code indexes
         * them.
         */
        AutoAdjustHeightImageView multiPics0;
        AutoAdjustHeightImageView multiPics1;
        AutoAdjustHeightImageView multiPics2;
        AutoAdjustHeightImageView multiPics3;
        AutoAdjustHeightImageView multiPics4;
        AutoAdjustHeightImageView multiPics5;
        AutoAdjustHeightImageView multiPics6;
        AutoAdjustHeightImageView multiPics7;
        AutoAdjustHeightImageView multiPics8;
        AutoAdjustHeightImageView multiPics9;
        AutoAdjustHeightImageView multiPics10;
        AutoAdjustHeightImageView multiPics11;
        AutoAdjustHeightImageView multiPics12;
        AutoAdjustHeightImageView multiPics13;
        AutoAdjustHeightImageView multiPics14;
    }
}
