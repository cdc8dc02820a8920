package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * GridView that tells its listener when the last cell comes into view, so the caller can load
 * the next page. A scroll listener set by the caller still receives every event.
 */
public class LoadMoreGridView extends GridView {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnScrollListener outerScrollListener;
    /**
     * Item count at the last report, so the end is reported once per data size.
     */
    private int lastReportedCount = -1;

    public LoadMoreGridView(Context context) {
        super(context);
        init();
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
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
                if (totalItemCount <= 0 || visibleItemCount <= 0
                        || firstVisibleItem + visibleItemCount < totalItemCount) {
                    lastReportedCount = -1;
                } else if (lastReportedCount != totalItemCount && lastItemVisibleListener != null) {
                    lastReportedCount = totalItemCount;
                    lastItemVisibleListener.onLastItemVisible();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.outerScrollListener = l;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
