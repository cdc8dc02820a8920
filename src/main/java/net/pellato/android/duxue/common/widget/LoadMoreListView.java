/*
 * Puts its own scroll listener on the ListView. It forwards every event to the caller's listener,
 * then checks whether either end of the list is visible. Each end fires its listener once for a
 * given item count. Scrolling away from that end, or a change in the count, re-arms it. Both ends
 * can fire on the same event when all rows fit on screen.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells its listeners when the last row (next page) or the first row (older
 * history) comes into view. A scroll listener set by the caller still receives every event.
 */
public class LoadMoreListView extends ListView {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnFirstItemVisibleListener firstItemVisibleListener;
    private OnScrollListener outerScrollListener;
    /**
     * Item count at the last report, so one end is reported once per data size.
     */
    private int lastReportedCount = -1;
    /**
     * Plays the same role as lastReportedCount, but for the first row.
     */
    private int firstReportedCount = -1;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super because the override below only stores a listener and would never install
        // this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                checkEnds(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void checkEnds(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty adapter or no visible rows resets both ends, so content that appears later
        // fires again.
        if (totalItemCount <= 0 || visibleItemCount <= 0) {
            lastReportedCount = -1;
            firstReportedCount = -1;
            return;
        }
        // Example: first 10, visible 5, total 15 gives 10 + 5 >= 15, so the last row is on screen.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Fires once per total: after a page loads and the total grows from 15 to 30, reaching
            // the end fires again. While no listener is set, nothing is recorded.
            if (lastReportedCount != totalItemCount && lastItemVisibleListener != null) {
                lastReportedCount = totalItemCount;
                lastItemVisibleListener.onLastItemVisible();
            }
        } else {
            lastReportedCount = -1;
        }
        // The first index is 0 whenever the top row is even partly shown. A list sitting at its
        // top therefore fires as soon as a scroll callback reports items.
        if (firstVisibleItem == 0) {
            if (firstReportedCount != totalItemCount && firstItemVisibleListener != null) {
                firstReportedCount = totalItemCount;
                firstItemVisibleListener.onFirstItemVisible();
            }
        } else {
            firstReportedCount = -1;
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.outerScrollListener = l;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
        this.firstItemVisibleListener = listener;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnFirstItemVisibleListener {
        void onFirstItemVisible();
    }
}
