/*
 * Shows each Category's name in a list row whose height is set to itemHeight. getView reuses the
 * holder kept in the row tag, sets the name and gives the row new AbsListView params.
 * measureTextWidth is a separate helper that measures a TextView's current text in pixels with
 * that view's own Paint.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse.Category;

public class ChannelListAdapter extends BaseAdapter {

	Context context;
	List<Category> categories;
	LayoutInflater inflater;
	int layoutResId;
	private float density;
	int itemHeight;
	
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * Density is taken from the shared Common instance, not from the context's display metrics.
	 */
	public ChannelListAdapter(Context context, List<Category> categories, int layoutResId,int itemHeight) {
		this.itemHeight = itemHeight;
		this.context = context;
		this.density = Common.getInstance().getDensity();
		this.categories = categories;
		this.layoutResId = layoutResId;
		screenWidth = Common.getInstance().getScreenHeight();
		screenHeight = Common.getInstance().getScreenWidth();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.categories.size();
	}

	@Override
	public Object getItem(int position) {
		return this.categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, final ViewGroup container) {

		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Category category = this.categories.get(index);

		String name = category.getName();
		holder.nameView.setText(name);
		
		// New params are built on every call and replace any on a recycled row. The 0 height is
		// only a starting value, replaced by itemHeight on the next line.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,0);
		lp.height = itemHeight;
		
		view.setLayoutParams(lp);
		
		return view;

	}

	class ViewHolder {
		public TextView detailView;
		TextView nameView;
		
	}
	/**
	 * Returns the width of the tight bounds that the view's Paint reports for its current text. An
	 * empty text gives a width of 0, and longer or larger text gives a wider result.
	 */
	@SuppressWarnings("deprecation")
	public int measureTextWidth(TextView textview) {
		Rect bounds = new Rect();
		String text = textview.getText().toString();
		Paint paint = textview.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent + density;
		return bounds.width();
	}

}
