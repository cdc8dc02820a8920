/*
 * Pages through a list of ready-made views in a ViewPager. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key. isViewFromObject matches pages
 * by identity, and destroyItem removes the view again. setViews replaces the list, and no page
 * state is saved.
 */
package com.renvenia.widget.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MarqueeAdapter extends PagerAdapter {

	private List<View> views = new ArrayList<View>();

	/**
	 * Stores the list by reference. As with any PagerAdapter, the pager learns of a new count only
	 * through notifyDataSetChanged.
	 */
	public void setViews(List<View> views) {
		this.views = views;
	}

	public MarqueeAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager pViewPager = ((ViewPager) container);
		// Looks the view up by position in the current list, so that list must still hold the
		// page's view when it is destroyed.
		pViewPager.removeView(views.get(position));
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {

	}

}
