package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager that loops. The wrapped adapter adds a copy of the last page in front and a copy of the
 * first page at the end, and the page moves forward every 2000 ms unless a finger is down.
 */
public class BannerViewPager extends ViewPager implements Runnable {
    private static final int SCROLL_DELAY_MS = 2000;
    private PagerAdapter adapter;
    private boolean touching;
    private PagerAdapter wrappedAdapter;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first auto-advance happens 2000 ms after construction.
        postDelayed(this, SCROLL_DELAY_MS);

    }


    @Override
    public void setOnPageChangeListener(
            OnPageChangeListener listener) {
        // Wrapped so the listener sees positions without the extra front page.
        super.setOnPageChangeListener(listener == null ? null
                : new MyOnPageChangeListener(listener));
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrappedAdapter = adapter == null ? null : new MyPagerAdapter(adapter);
        super.setAdapter(wrappedAdapter);
        // a(0, false) reaches super as 1, the first real page past the front copy.
        if (adapter != null && adapter.b() != 0) {
            a(0, false);
        }
        this.adapter = adapter;
    }

    /**
     * Returns the caller's unwrapped adapter; getMyPagerAdapter returns the wrapper.
     */
    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    public PagerAdapter getMyPagerAdapter() {
        return wrappedAdapter;
    }


    /**
     * Callers use indices one lower than the superclass's.
     */
    @Override
    public int getCurrentItem() {
        return super.getCurrentItem() - 1;
    }

    @Override
    public void setCurrentItem(int item) {
        a(item, true);
    }

    @Override
    public void a(int item, boolean smoothScroll) {
        // Adds one to every index so caller index 0 lands past the front copy.
        super.a(item + 1, smoothScroll);
    }


    private class MyOnPageChangeListener implements OnPageChangeListener {
        private OnPageChangeListener delegate;
        private boolean skipNextCallback;

        public MyOnPageChangeListener(OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void a(int position) {
            if (position == 0) {
                // getCurrentItem() + 1 is the superclass position. The jump away from either copy
                // is made without animation and only when position is 0.
                if (getCurrentItem() + 1 == 0) {
                    BannerViewPager.this.a(adapter.b() - 1, false);
                } else if (getCurrentItem() + 1 == adapter.b() + 1) {
                    BannerViewPager.this.a(0, false);
                }
            }
            delegate.a(position);
        }

        @Override
        public void a(int position, float positionOffset,
                int positionOffsetPixels) {
            delegate.a(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void b(int position) {
            // The copies report the real page they stand for. skipNextCallback then suppresses the
            // next in-range report so that page is not announced twice.
            if (position == 0) {
                delegate.b(adapter.b() - 1);
                skipNextCallback = true;
            } else if (position == adapter.b() + 1) {
                delegate.b(0);
                skipNextCallback = true;
            } else {
                if (!skipNextCallback) {
                    delegate.b(position - 1);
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
        public int b() {
            // Copies are added only when there are more than one page; 0 or 1 stay as is.
            return delegate.b() > 1 ? delegate.b() + 2 : delegate.b();
        }

        /**
         * Position mapping, for delegate.b() == 3: positions 0 to 4 map to 2, 0, 1, 2, 0.
         */
        @Override
        public Object a(ViewGroup container, int position) {
            if (position == 0) {
                return delegate.a(container, delegate.b() - 1);
            } else if (position == delegate.b() + 1) {
                return delegate.a(container, 0);
            } else {
                return delegate.a(container, position - 1);
            }
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            delegate.a(container, position, object);
        }

        @Override
        public boolean a(View view, Object o) {
            return delegate.a(view, o);
        }

        @Override
        public int a(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void run() {
        // Checks the unwrapped adapter, so a single page never auto-advances.
        if (getAdapter() != null && getAdapter().b() > 1 && !touching) {
            a(getCurrentItem() + 1, true);
        }
        // Always reschedules, so the cycle continues even while paused.
        postDelayed(this, SCROLL_DELAY_MS);
    }

    /**
     * Auto-advance pauses from the finger going down until it lifts or the gesture is cancelled.
     */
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
