/*
 * Binds a list of Article entries to list rows of a fixed height. Each row shows a title, a
 * subtitle, a month-day hour:minute time and a rounded cover image. getView reuses the ViewHolder
 * stored in a row's tag and fills the text views. It formats the dateline, then forces the row
 * height to itemHeight before starting the image load. The adapter keeps the list passed in by
 * reference, so changes to it show once the owner notifies the adapter.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.Article;

public class ArticleListThreeAdapter extends BaseAdapter {

	Context context;
	List<Article> articles;
	LayoutInflater inflater;
	int layoutResId;
	private float density;
	/**
	 * Pixel height given to every row's layout params in getView.
	 */
	int itemHeight;
	private int pendingIndex;
	
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * itemHeight is used as-is as a pixel height. Density comes from the context's display
	 * metrics, and the inflater is created once here.
	 */
	public ArticleListThreeAdapter(Context context, List<Article> articles, int layoutResId,int itemHeight) {
		this.itemHeight = itemHeight;
		this.context = context;
		Resources resources = this.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		this.density = metrics.density;
		this.articles = articles;
		this.layoutResId = layoutResId;
		screenWidth = Common.getInstance().getScreenHeight();
		screenHeight = Common.getInstance().getScreenWidth();
		this.inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return this.articles.size();
	}

	public Object getItem(int position) {
		return this.articles.get(position);
	}

	public long getItemId(int position) {
		// Ids follow the row position, not the article.
		return position;
	}

	public View getView(final int index, View view,final ViewGroup container) {

		ViewHolder holder = null;

			// Rows are inflated with a null parent. A recycled row instead gets back the holder
			// that was stored in its tag when it was first inflated.
			if (view == null) {

					view = this.inflater.inflate(layoutResId, null);
					holder = new ViewHolder();
	
					holder.coverView = (ImageView) view.findViewById(R.id.bg);
					holder.titleView = (TextView) view.findViewById(R.id.title);
					holder.timeView = (TextView) view.findViewById(R.id.time);
					holder.contentView = (TextView) view.findViewById(R.id.content);
					view.setTag(holder);
				
			} else {

					holder = (ViewHolder) view.getTag();
	
			}

			Article article = articles.get(index);

			String title = article.getTitle();
			holder.titleView.setText(title);
			holder.contentView.setText(article.getSubtitle());
			// 对日期的处理
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
			// The zone is fixed to GMT+8, so the text does not follow the device zone. Dateline
			// seconds are multiplied by 1000L in long arithmetic. For example, a dateline of 0
			// shows 01-01 08:00.
			format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			holder.timeView.setText(format.format(new Date(article.getDateline() * 1000L)));

			// Stays empty when the article has no cover or the cover has no photo.
			String coverUrl = "";
			if (article.getCover() != null && article.getCover().getPhoto() != null) {
				coverUrl = StringUtils.getImageUrl(article.getCover().getPhoto());
			}


			// A freshly inflated row has no params because it was inflated with a null parent, so
			// new ones are built. A recycled row keeps its own. Either way the height is then
			// overwritten with itemHeight.
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
			if (lp == null) {
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			}
			lp.height = itemHeight;
			view.setLayoutParams(lp);
			
			//大图的处理
			ImageUtil.displayRoundedImage(holder.coverView, coverUrl, 0, ImageScaleType.EXACTLY, 180, false);

			return view;
	}


	class ViewHolder {

		ImageView coverView;
		TextView titleView;
		TextView timeView;
		TextView contentView;

	}

}
