/*
 * Turns a ViewPager into a looping banner that advances by itself every 2000 ms while attached and
 * not touched. With more than one page, the caller's adapter is wrapped so the pager holds a copy
 * of the last page in front and a copy of the first page at the end. When a scroll settles on a
 * copy, the listener wrapper jumps silently to the matching real page and swallows the duplicate
 * selection. Listeners therefore see only real indices, from 0 to count - 1.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BannerViewPager extends ViewPager implements Runnable {
    private static final int SCROLL_DELAY_MS = 2000;
    /**
     * The caller's unwrapped adapter; every index mapping and loop check reads its count.
     */
    private PagerAdapter adapter;
    /**
     * True between a down event and an up or cancel event; auto-advance pauses while it is set.
     */
    private boolean touching;
    private PagerAdapter wrappedAdapter;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed at construction so looping works before any caller sets a listener.
        setOnPageChangeListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first auto-advance happens 2000 ms after the pager is attached, and again after each
        // reattach.
        postDelayed(this, SCROLL_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending advance so the self-reposting runnable stops while the pager is
        // detached.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void setOnPageChangeListener(
            OnPageChangeListener listener) {
        // Wrapped so the listener sees positions without the extra front page. With no listener
        // the wrapper stays, as it makes the jump away from the copies.
        super.setOnPageChangeListener(new MyOnPageChangeListener(listener == null
                ? new SimpleOnPageChangeListener() : listener));
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrappedAdapter = adapter == null ? null : new MyPagerAdapter(adapter);
        this.adapter = adapter;
        super.setAdapter(wrappedAdapter);
        // setCurrentItem(0, false) reaches super as 1, the first real page past the front copy.
        if (adapter != null && adapter.getCount() != 0) {
            setCurrentItem(0, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, so outside code sees the real count, not the count with
        // copies.
        return adapter;
    }

    public PagerAdapter getMyPagerAdapter() {
        return wrappedAdapter;
    }


    /**
     * Callers use indices one lower than the superclass's while the copies exist (more than one page).
     */
    @Override
    public int getCurrentItem() {
        return adapter != null && adapter.getCount() > 1 ? super.getCurrentItem() - 1 : super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Every public index is shifted up by one; the real last page, count - 1, becomes super
        // index count.
        super.setCurrentItem(item + 1, smoothScroll);
    }


    private class MyOnPageChangeListener implements OnPageChangeListener {
        private OnPageChangeListener delegate;
        /**
         * Set after a copy is reported as selected, so the selection caused by the silent jump to
         * the real page is not reported twice.
         */
        private boolean skipNextCallback;

        public MyOnPageChangeListener(OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int position) {
            // State 0 is idle, so the jump happens only once a scroll has settled, and without
            // animation. getCurrentItem() + 1 recovers the raw super index.
            if (position == 0) {
                if (getCurrentItem() + 1 == 0) {
                    BannerViewPager.this.setCurrentItem(adapter.getCount() - 1, false);
                } else if (getCurrentItem() + 1 == adapter.getCount() + 1) {
                    BannerViewPager.this.setCurrentItem(0, false);
                }
            }
            delegate.onPageScrollStateChanged(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Positions here are raw. With 3 pages, settling on raw 4 reports 0 and sets the flag,
            // and the jump then selects raw 1, which is swallowed rather than reporting 0 again.
            // Raw 0 likewise reports 2.
            if (position == 0) {
                delegate.onPageSelected(adapter.getCount() - 1);
                skipNextCallback = true;
            } else if (position == adapter.getCount() + 1) {
                delegate.onPageSelected(0);
                skipNextCallback = true;
            } else {
                if (!skipNextCallback) {
                    delegate.onPageSelected(position - 1);
                } else {
                    skipNextCallback = false;
                }
            }
        }

    }


    private class MyPagerAdapter extends PagerAdapter {
        private PagerAdapter delegate;

        public MyPagerAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getCount() {
            // Adds the two extra positions only when there is more than one page to loop; one or
            // zero pages pass through unchanged.
            return delegate.getCount() > 1 ? delegate.getCount() + 2 : delegate.getCount();
        }

        /**
         * Position mapping, for delegate.getCount() == 3: positions 0 to 4 map to 2, 0, 1, 2, 0.
         * destroyItem maps the same way.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                return delegate.instantiateItem(container, delegate.getCount() - 1);
            } else if (position == delegate.getCount() + 1) {
                return delegate.instantiateItem(container, 0);
            } else {
                return delegate.instantiateItem(container, position - 1);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            delegate.destroyItem(container, position == 0 ? delegate.getCount() - 1
                    : position == delegate.getCount() + 1 ? 0 : position - 1, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return delegate.isViewFromObject(view, o);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    @Override
    public void run() {
        // Skips the step when there is one page or a touch is active, but always reposts, so the
        // timer runs until detach. From the real last page it moves onto the trailing copy of the
        // first page.
        if (getAdapter() != null && getAdapter().getCount() > 1 && !touching) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
        postDelayed(this, SCROLL_DELAY_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(ev);
    }


}
