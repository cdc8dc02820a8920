/*
 * Binds FootpointMessage entries to rows showing a cover image, the sender's avatar and name, and
 * the time. Each row also shows either the comment text or a like icon, depending on the message
 * type. getView reuses the holder kept in the row tag and rewrites each of these views on every
 * call, so a reused row keeps nothing of an earlier message. Data is read straight from the
 * message's public fields. The time comes from a string of seconds parsed on each bind.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.bean.data.FootpointMessage;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;

/**
 * 我的信息列表的适配器
 * 
 */
public class Message_List_Adapter extends BaseAdapter {

	List<FootpointMessage> messages;
	Context context;
	LayoutInflater inflater;
	int layoutResId;
	private float density;
	int itemHeight;
	private int cachedIndex;
	
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * Density is read from the context's display metrics. Screen width and height come from the
	 * shared Common instance.
	 */
	public Message_List_Adapter(Context context, List<FootpointMessage> messages, int layoutResId,
			int itemHeight) {
		this.itemHeight = itemHeight;
		this.context = context;
		Resources resources = this.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		this.density = metrics.density;
		this.messages = messages;
		this.layoutResId = layoutResId;
		screenWidth = Common.getInstance().getScreenWidth();
		screenHeight = Common.getInstance().getScreenHeight();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int index, View cover, final ViewGroup container) {
		
		ViewHolder holder = null;
		
			// New rows are inflated with no parent. The holder made on the first bind is stored in
			// the tag for later reuse.
			if (cover == null) {
				
					cover = this.inflater.inflate(layoutResId, null);
					holder = new ViewHolder();
					holder.userHeadView = (ImageView) cover.findViewById(R.id.userHead);
					holder.imageView = (ImageView) cover.findViewById(R.id.image);
					holder.zanView = (ImageView) cover.findViewById(R.id.zan);
					holder.userNameView = (TextView) cover.findViewById(R.id.userName);
					holder.timeView = (TextView) cover.findViewById(R.id.time);
					holder.contentView = (TextView) cover.findViewById(R.id.content);
					holder.itemRight = (RelativeLayout) cover.findViewById(R.id.item_right);
					cover.setTag(holder);
				
			} else {
				holder = (ViewHolder) cover.getTag();
			}
	
			FootpointMessage message = messages.get(index);

		// Without a cover photo, an empty URL is passed together with the df_img resource.
		if (message.cover != null && !TextUtils.isEmpty(message.cover.photo)) {

			String coverUrl = StringUtils.getImageUrl(message.cover.photo);
			ImageUtil.displayImage(holder.imageView, coverUrl, 0, ImageScaleType.EXACTLY,
					false);
		} else {
			ImageUtil.displayImage(holder.imageView, "", R.drawable.df_img, ImageScaleType.EXACTLY, false);
		}
			// The avatar URL stays empty unless user, avatar and small are all present. The name
			// is set whenever a user exists and cleared otherwise.
			String userHead = "";
			if(message.user != null) {
				if(message.user.avatar != null && message.user.avatar.small != null) {
					userHead = message.user.avatar.small;
				}
			holder.userNameView.setText(message.user.screenName);
		} else {
			holder.userNameView.setText("");
		}
			// Called for every row, even when the URL is empty and no placeholder resource is
			// given.
			ImageUtil.displayRoundedImage(holder.userHeadView, userHead, 0,
					ImageScaleType.EXACTLY, 10, false);
			// Only type comment shows the text. Every other type, null included, shows the like
			// icon and hides the text.
			if ("comment".equals(message.type)) {
				holder.contentView.setText(message.content);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.zanView.setVisibility(View.GONE);
			} else {
				holder.zanView.setImageResource(R.drawable.tubiao_zan);
				holder.zanView.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.GONE);
			}

			
		
		// Logs the raw dateline at error level on every bind.
		LogUtil.e("............................messageListTime",message.dateline+"");
		// dateline is a string of seconds. A null, empty or non-numeric string leaves the time
		// blank. parseLong returns long, so
		// "1500000000" * 1000 gives 1,500,000,000,000 ms without overflow.
		holder.timeView.setText("");
		if(message != null && message.dateline != null && !"".equals(message.dateline)){
			try {
				holder.timeView.setText(TimeUtil.formatMessageTime(Long
						.parseLong(message.dateline) * 1000));
			} catch (NumberFormatException e) {
				holder.timeView.setText("");
			}
		}

		return cover;
	}

	/**
	 * Views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		public ImageView userHeadView;
		public TextView userNameView;
		TextView timeView;
		TextView contentView;
		RelativeLayout itemRight;
		public ImageView imageView;
		public ImageView zanView;
	}
}
