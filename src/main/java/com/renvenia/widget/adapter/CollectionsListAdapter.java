/*
 * Adapts a list of Favorite entries into two row layouts, chosen per item by its type. Entries of
 * type footprint use the layout passed in and show the user's name, avatar, time, subtitle and an
 * optional cover. All other types inflate item_channel_favorite_2 and show cover, time and
 * subtitle. Every row is made wider than the screen, with an inner container at screen width and a
 * right-hand area. Clicks on that area go, with the row position, to the listener set through
 * setOnRightItemClickListener. A recycled view is reused only when its tag holds the holder class
 * matching the chosen layout.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse.Favorite;

/**
 * 我的收藏列表的适配器
 * 
 */
public class CollectionsListAdapter extends BaseAdapter {

	private List<Favorite> favorites;
	private Context context;
	private LayoutInflater inflater;
	int layoutResId;
	private float density;
	/**
	 * Receives right-area clicks. It is null until set, and clicks are ignored while it is null.
	 */
	onRightItemClickListener itemRightListener = null;
	int gridColumns;
	
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	/**
	 * Callback for taps on a row's right-hand area, given the tapped view and that row's position.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public CollectionsListAdapter(Context context, List<Favorite> favorites, int layoutResId,int columns) {
		this.gridColumns = columns;
		this.context = context;
		Resources resources = this.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		this.density = metrics.density;
		this.favorites = favorites;
		this.layoutResId = layoutResId;
		screenWidth = Common.getInstance().getScreenWidth();
		screenHeight = Common.getInstance().getScreenHeight();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return this.favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The favorite's type picks both the layout and the holder class. Each branch rewrites every
	 * field it shows, using empty text for missing values, so a reused row carries nothing over
	 * from its previous item.
	 */
	public View getView(final int index, View convertView, final ViewGroup container) {
		final Favorite favorite = favorites.get(index);
		if ("footprint".equals(favorite.getType())) {
			ViewHolder holder = null;
			// A view with no tag, or tagged with a ViewHolder2, fails this test. A fresh footprint
			// row is then inflated instead of casting the wrong holder.
			if (convertView == null || convertView.getTag() == null || (convertView.getTag() instanceof ViewHolder == false)) {

				convertView = this.inflater.inflate(layoutResId, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.headView = (ImageView) convertView.findViewById(R.id.head);
				holder.userNameView = (TextView) convertView.findViewById(R.id.name);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (favorite.getUser() != null) {
				String text = favorite.getUser().getScreenName();
				holder.userNameView.setText(text);
			} else {
				holder.userNameView.setText("");
			}
			// A dateline of 0 leaves the time blank. Any other value is seconds, multiplied into
			// milliseconds with long arithmetic before formatting.
			if (favorite.getDateline() != 0) {
				holder.timeView.setText(TimeUtil.formatTime(favorite.getDateline() * 1000L));
			} else {
				holder.timeView.setText("");
			}

			// GONE takes the image out of the layout when the cover is missing or its photo text
			// is null or empty.
			if (favorite.getCover() == null || TextUtils.isEmpty(favorite.getCover().getPhoto())) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				// a recycled row may have hidden the image before
				holder.imageView.setVisibility(View.VISIBLE);
				String coverUrl = StringUtils.getImageUrl(favorite.getCover().getPhoto());
				ImageUtil.displayImage(holder.imageView, coverUrl, R.drawable.df_img,
								ImageScaleType.EXACTLY, true);
			}
			if (favorite.getSubtitle() != null) {
				holder.contentView.setText(favorite.getSubtitle());
			} else {
				holder.contentView.setText("");
			}
			// If the user, avatar or small URL is missing, the default avatar resource is set
			// directly, so the head view never keeps another row's image.
			if (favorite.getUser() != null && favorite.getUser().getAvatar() != null && favorite.getUser().getAvatar().getSmall() != null) {
				String headUrl = favorite.getUser().getAvatar().getSmall();
				
					ImageUtil.displayRoundedImage(holder.headView, headUrl, R.drawable.df_avatar, ImageScaleType.EXACTLY, 10, false);
			} else {
				holder.headView.setImageResource(R.drawable.df_avatar);
			}

			// The inner container is sized to the screen width, and the row is made 65dp wider
			// than that. For example 720 px at density 2.0 gives a row of 720 + 130 = 850 px.
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.LinearLayoutcontainer);
			// The cast requires the container's parent in the layout to be a LinearLayout;
			// otherwise it throws ClassCastException.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
			layoutParams.width = Common.getInstance().getScreenWidth();
			ll.setLayoutParams(layoutParams);
			// A new listener holding this index is set on every bind, replacing the one left from
			// the row's previous position.
			holder.itemRight.setOnClickListener(createRightClickListener(index));

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			lp.width = (int) (Common.getInstance().getScreenWidth() + 65 * density);
			convertView.setLayoutParams(lp);

			return convertView;
		} else {

			ViewHolder2 holder = null;
			// Mirror of the footprint test: a view tagged with the footprint ViewHolder is never
			// reused for this layout.
			if (convertView == null || convertView.getTag() == null || (convertView.getTag() instanceof ViewHolder2 == false)) {

				convertView = this.inflater.inflate(R.layout.item_channel_favorite_2, null);
				holder = new ViewHolder2();

				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			// Unlike the footprint branch, the image keeps its visibility here. An empty URL with
			// resource 0 is passed to ImageUtil instead.
			if (favorite.getCover() == null || TextUtils.isEmpty(favorite.getCover().getPhoto())) {
				ImageUtil.displayImage(holder.imageView, "", 0, ImageScaleType.EXACTLY, true);
			} else {
				String coverUrl = StringUtils.getImageUrl(favorite.getCover().getPhoto());
				ImageUtil.displayImage(holder.imageView, coverUrl, R.drawable.df_img, ImageScaleType.EXACTLY, true);
			}

			if (favorite.getDateline() != 0) {
				holder.timeView.setText(TimeUtil.formatTime(favorite.getDateline() * 1000L));
			} else {
				holder.timeView.setText("");
			}
			if (favorite.getSubtitle() != null) {
				holder.contentView.setText(favorite.getSubtitle());
			} else {
				holder.contentView.setText("");
			}

			// Same sizing as the footprint branch: the container is screen-wide and the row is
			// 65dp wider.
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.LinearLayoutcontainer);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
			layoutParams.width = Common.getInstance().getScreenWidth();
			ll.setLayoutParams(layoutParams);
			holder.itemRight.setOnClickListener(createRightClickListener(index));

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			lp.width = (int) (Common.getInstance().getScreenWidth() + 65 * density);
			convertView.setLayoutParams(lp);

			return convertView;
		}

	}

	/**
	 * Each listener is bound to one position. It reads itemRightListener at click time, so a
	 * listener set after rows were shown still receives their clicks.
	 */
	public View.OnClickListener createRightClickListener(final int index) {
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			final int position = index;

			public void onClick(View v) {
				if (itemRightListener != null) {
					itemRightListener.onRightItemClick(v, position);
				}
			}
		};
		return itemClickListener;
	}

	/**
	 * Passing null stops forwarding of right-area clicks.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		itemRightListener = listener;
	}

	/**
	 * Views of a footprint row, looked up once at inflation and kept in the row's tag.
	 */
	class ViewHolder {

		TextView titleView;
		TextView timeView;
		TextView contentView;
		public ImageView headView;
		public TextView userNameView;
		public ImageView imageView;
		RelativeLayout itemRight;

	}

	/**
	 * Views of a non-footprint row. Having a separate class is what lets getView tell the two
	 * layouts apart on reuse.
	 */
	class ViewHolder2 {

		ImageView imageView;
		TextView titleView;
		TextView timeView;
		TextView contentView;
		RelativeLayout itemRight;

	}

}
