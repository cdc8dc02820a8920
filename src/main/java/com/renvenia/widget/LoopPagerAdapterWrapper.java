/*
 * Wraps a pager adapter and adds two extra positions so a pager can loop: inner positions 0 to n+1
 * map to real items, with 0 showing the last item and n+1 the first. Most calls are forwarded to
 * the wrapped adapter; instantiation and destruction translate the position first, except for
 * fragment adapters, which receive the inner position unchanged. With caching on, items destroyed
 * at the first and last real-backed positions are kept and handed back when the pager instantiates
 * the same position again.
 */
package com.renvenia.widget;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapterWrapper extends PagerAdapter {

    private PagerAdapter adapter;

    private boolean cacheEnabled;

    /**
     * Keyed by inner position; filled only by destroyItem and emptied by instantiateItem or a data
     * change.
     */
    private SparseArray<ToDestroy> destroyCache = new SparseArray<>();

    static class ToDestroy {
        ViewGroup container;
        int position;
        Object item;

        public ToDestroy(ViewGroup container, int position, Object item) {
            this.container = container;
            this.position = position;
            this.item = item;
        }
    }

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // A data change drops every cached item so stale pages are not returned.
        this.destroyCache = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    /**
     * Subtracts the leading extra slot and wraps; e.g. with 3 items, position 0 gives -1,
     * corrected to 2, and position 4 gives 0. An empty adapter always yields 0.
     */
    public int getRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    private int getFirstPosition() {
        return 1;
    }

    private int getLastPosition() {
        return (getFirstPosition() + getRealCount()) - 1;
    }

    @Override
    public int getCount() {
        // Always two more than the real count, so even an empty adapter reports 2.
        return this.adapter.getCount() + 2;
    }

    public int getRealCount() {
        return this.adapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return this.adapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int newPosition;
        if ((this.adapter instanceof FragmentPagerAdapter) || (this.adapter instanceof FragmentStatePagerAdapter)) {
            newPosition = position;
        } else {
            newPosition = getRealPosition(position);
        }
        if (this.cacheEnabled) {
            // A cached item is returned as is and removed, so it can be reused only once.
            ToDestroy toDestroy = this.destroyCache.get(position);
            if (toDestroy != null) {
                this.destroyCache.remove(position);
                return toDestroy.item;
            }
        }
        return this.adapter.instantiateItem(container, newPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int firstPosition = getFirstPosition();
        int lastPosition = getLastPosition();
        int newPosition = (!(this.adapter instanceof FragmentPagerAdapter) && !(this.adapter instanceof FragmentStatePagerAdapter)) ? getRealPosition(position) : position;
        // Only positions 1 and n are cached; all others are destroyed right away by the wrapped
        // adapter.
        if (this.cacheEnabled && (position == firstPosition || position == lastPosition)) {
            this.destroyCache.put(position, new ToDestroy(container, newPosition, object));
        } else {
            this.adapter.destroyItem(container, newPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        this.adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return this.adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        this.adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return this.adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        this.adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.adapter.setPrimaryItem(container, position, object);
    }
}
