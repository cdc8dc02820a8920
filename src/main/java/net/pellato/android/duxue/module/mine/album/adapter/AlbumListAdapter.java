/*
 * Adapter that renders Footprint records as album rows, each with a date header, a photo count, a
 * title and a photo grid picked by attachment count. getView inflates or reuses a row, caches its
 * child views in a ViewHolder stored as the view tag, then binds the date, count, images and title
 * in that order. bindDate turns the formatted date into a today, yesterday or day-before-yesterday
 * label, or into separate day and month text. The footprints list is shared state: setFootprints
 * swaps it and triggers a redraw, and getCount, getItem and getView all read it directly, so it
 * must be non-null before the list asks for rows.
 */
package net.pellato.android.duxue.module.mine.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

public class AlbumListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in, so a caller that edits that list afterwards must still call
	 * notifyDataSetChanged for the change to show.
	 */
	private List<Footprint> footprints;

	public AlbumListAdapter(Context context,List<Footprint> datas) {
		this.context=context;
		this.footprints=datas;
		inflater=LayoutInflater.from(context);
	}
	/**
	 * Swapping the reference alone would not redraw anything; notifyDataSetChanged makes the
	 * ListView call getCount and getView again against the new list.
	 */
	public void setFootprints(List<Footprint> footprints) {
		this.footprints = footprints;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Throws NullPointerException if the adapter was built or updated with a null list.
		return footprints.size();
	}

	@Override
	public Object getItem(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with a footprint when the list
		// changes order or size.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  = null;
		// A recycled view that carries no ViewHolder tag is inflated afresh like a missing one, so
		// the cast in the else branch only ever sees views this adapter tagged.
		if (convertView == null||convertView.getTag()==null) {
			convertView = inflater.inflate(R.layout.album_list_item, null);
			holder = new ViewHolder();



			holder.dayText=(TextView)convertView.findViewById(R.id.day);
			holder.monthText=(TextView)convertView.findViewById(R.id.month);
			holder .titleText=(TextView)convertView.findViewById(R.id.title);
			holder .countText=(TextView)convertView.findViewById(R.id.count);
			holder.headImage = (ImageView) convertView.findViewById(R.id.head);
            holder.head2Image = (ImageView) convertView.findViewById(R.id.head2);
            holder.head3Image = (ImageView) convertView.findViewById(R.id.head3);
            holder.head4Image = (ImageView) convertView.findViewById(R.id.head4);
            holder.head5Image = (ImageView) convertView.findViewById(R.id.head5);
            holder.head6Image = (ImageView) convertView.findViewById(R.id.head6);
            holder.head7Image = (ImageView) convertView.findViewById(R.id.head7);
            holder.head8Image = (ImageView) convertView.findViewById(R.id.head8);
            holder.head9Image = (ImageView) convertView.findViewById(R.id.head9);
            holder.twoLayout = (LinearLayout) convertView.findViewById(R.id.two);
            holder.threeLayout = (RelativeLayout) convertView.findViewById(R.id.three);
            holder.fourLayout = (RelativeLayout) convertView.findViewById(R.id.four);

			// Storing the holder as the tag lets later recycles of this view skip every
			// findViewById lookup above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Footprint mData = footprints.get(position);
        // Header views are made visible first because a recycled row may still have them hidden
        // from the position it showed before.
        holder.dayText.setVisibility(View.VISIBLE);
        holder.monthText.setVisibility(View.VISIBLE);
        // The dateline is treated as seconds and multiplied into milliseconds; the long literal
        // keeps the product in long arithmetic. Example: a dateline of 1,500,000 becomes
        // 1,500,000,000 ms.
        String date = TimeUtil.formatDate(mData.getDateline() * 1000L);

        // A row whose formatted date equals the previous row's loses its day and month header, so
        // a run of same-day footprints shows a single header; this only groups entries that sit
        // next to each other in the list.
        if (!(position == 0) && date.equals(TimeUtil.formatDate(footprints.get(position - 1).getDateline() * 1000L))) {
            holder.dayText.setVisibility(View.GONE);
            holder.monthText.setVisibility(View.GONE);

        }
        // bindDate reads items[1] as the month and items[2] as the day, so unless the date is
        // today, yesterday or the day before, the formatted date must split on dashes into at
        // least three parts.
        String[] items = date.split("-");
        // The three reference times are now, now minus 86,400,000 ms (24 hours) and now minus
        // 172,800,000 ms (48 hours); bindDate formats each and compares it with the row's date.
        bindDate("", holder, date, items, System.currentTimeMillis(), System.currentTimeMillis()-86400000, System.currentTimeMillis()-86400000*2);


    if (mData.getAttachments() != null) {
        // The count label is the attachment total placed between the together and zhang string
        // resources, set before the grid so every branch below shares it.
        holder.countText.setText(context.getString(R.string.together)+mData.getAttachments().size()+context.getString(R.string.zhang));
        // One attachment with a photo uses the two-slot layout with only headImage shown; a single
        // attachment whose photo is null matches none of the size branches and falls through to
        // the default-avatar branch at the end.
        if (mData.getAttachments().size() == 1 && ((ImageAttachment) mData.getAttachments().get(0)).getPhoto() != null) {
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.GONE);

            // Each element is cast to ImageAttachment, so an element of another type throws
            // ClassCastException here and in every branch below.
            String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(0)).getPhoto());
            ImageUtil.displayImage(holder.headImage, imageUrl, 0, ImageScaleType.EXACTLY, false);
            holder.head2Image.setVisibility(View.GONE);
        } else if (mData.getAttachments().size() == 2) {
            if (((ImageAttachment) mData.getAttachments().get(0)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(0)).getPhoto());
                ImageUtil.displayImage(holder.headImage, imageUrl, 0, ImageScaleType.EXACTLY, false);
            } else {
                ImageUtil.displayImage(holder.headImage, "", 0, ImageScaleType.EXACTLY, false);
            }

            if (((ImageAttachment) mData.getAttachments().get(1)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(1)).getPhoto());
                ImageUtil.displayImage(holder.head2Image, imageUrl, 0, ImageScaleType.EXACTLY, false);
                holder.head2Image.setVisibility(View.VISIBLE);

            } else {
                ImageUtil.displayImage(holder.head2Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.GONE);


        } else if (mData.getAttachments().size() == 3) {
            if (((ImageAttachment) mData.getAttachments().get(0)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(0)).getPhoto());
                ImageUtil.displayImage(holder.head3Image, imageUrl, 0, ImageScaleType.EXACTLY, false);
            } else {
                ImageUtil.displayImage(holder.head3Image, "", 0, ImageScaleType.EXACTLY, false);
            }

            if (((ImageAttachment) mData.getAttachments().get(1)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(1)).getPhoto());
                ImageUtil.displayImage(holder.head4Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head4Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            if (((ImageAttachment) mData.getAttachments().get(2)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(2)).getPhoto());
                ImageUtil.displayImage(holder.head5Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head5Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            holder.twoLayout.setVisibility(View.GONE);
            holder.threeLayout.setVisibility(View.VISIBLE);
            holder.fourLayout.setVisibility(View.GONE);

        } else if (mData.getAttachments().size() > 3) {
            if (((ImageAttachment) mData.getAttachments().get(0)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(0)).getPhoto());
                ImageUtil.displayImage(holder.head6Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head6Image, "", 0, ImageScaleType.EXACTLY, false);
            }

            if (((ImageAttachment) mData.getAttachments().get(1)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(1)).getPhoto());
                ImageUtil.displayImage(holder.head7Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head7Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            if (((ImageAttachment) mData.getAttachments().get(2)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(2)).getPhoto());
                ImageUtil.displayImage(holder.head8Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head8Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            if (((ImageAttachment) mData.getAttachments().get(3)).getPhoto() != null) {
                String imageUrl = StringUtils.getPhotoUrl(((ImageAttachment) mData.getAttachments().get(3)).getPhoto());
                ImageUtil.displayImage(holder.head9Image, imageUrl, 0, ImageScaleType.EXACTLY, false);

            } else {
                ImageUtil.displayImage(holder.head9Image, "", 0, ImageScaleType.EXACTLY, false);
            }
            holder.twoLayout.setVisibility(View.GONE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.VISIBLE);

        } else {
            holder.twoLayout.setVisibility(View.VISIBLE);
            holder.threeLayout.setVisibility(View.GONE);
            holder.fourLayout.setVisibility(View.GONE);
            holder.head2Image.setVisibility(View.GONE);
            ImageUtil.displayImage(holder.headImage, "", R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        }

    } else {
        // A null attachment list is shown as a count of 0 with the same default-avatar layout as
        // an empty list.
        holder.countText.setText(context.getString(R.string.together)+0+context.getString(R.string.zhang));
        holder.twoLayout.setVisibility(View.VISIBLE);
        holder.threeLayout.setVisibility(View.GONE);
        holder.fourLayout.setVisibility(View.GONE);
        holder.head2Image.setVisibility(View.GONE);
        ImageUtil.displayImage(holder.headImage, "", R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
    }
    // The title falls back to a string resource when the footprint has no detail text.
    holder.titleText.setText(mData.getDetail() ==null ? context.getString(R.string.weibosdk_demo_share_image_title) : mData.getDetail());
		return convertView;
	}
	 /**
	  * Per-row cache of child views; getView pairs headImage and head2Image with twoLayout,
	  * head3Image to head5Image with threeLayout, and head6Image to head9Image with fourLayout,
	  * showing exactly one of the three layouts per row.
	  */
	 class ViewHolder {

	        public TextView dayText;
	        public TextView monthText;
	        public ImageView headImage;
	        public ImageView head2Image;
	        public TextView titleText ;
	        public TextView countText ;
	        public ImageView head3Image ;
	        public ImageView head4Image ;
	        public ImageView head5Image ;
	        public ImageView head6Image ;
	        public ImageView head7Image ;
	        public ImageView head8Image ;
	        public ImageView head9Image ;
	        public LinearLayout twoLayout ;
	        public RelativeLayout threeLayout ;
	        public RelativeLayout fourLayout ;




	    }
	 /**
	  * Checks the three reference days in order and stops at the first match: a relative label
	  * goes into dayText and monthText is hidden; otherwise day and month come from items. It
	  * never makes the header views visible again, so a header that getView hid for a repeated
	  * date stays hidden.
	  */
	 public void bindDate(String label, ViewHolder holder, String date, String[] items, long time, long yesterdayTime, long dayBeforeYesterdayTime) {

		    if (TimeUtil.formatDate(time).equals(date)) {
		        String day = context.getString(R.string.today);
		        holder.dayText.setText(day);
		        holder.monthText.setVisibility(View.GONE);

		    } else if (TimeUtil.formatDate(yesterdayTime).equals(date)) {
		    	String day = context.getString(R.string.yesterday);
		        holder.dayText.setText(day);
		        holder.monthText.setVisibility(View.GONE);

		    } else if (TimeUtil.formatDate(dayBeforeYesterdayTime).equals(date)) {
		    	String day = context.getString(R.string.the_day_before_yesterday);
		        holder.dayText .setText(day);
		        holder.monthText.setVisibility(View.GONE);

		    } else {
		        // Example: for items of {x, 05, 17}, dayText shows 17 and monthText shows 05
		        // followed by the month string resource.
		        holder.dayText .setText(items[2]);
		        holder.monthText .setText(items[1]+ context.getString(R.string.month));
		    }
		}

}
