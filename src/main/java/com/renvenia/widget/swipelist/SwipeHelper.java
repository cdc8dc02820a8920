package com.renvenia.widget.swipelist;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Horizontal swipe of list rows shared by SwipeListView and SwipeExpandableListView. A row that
 * is wider than the list hides its right-hand part (e.g. a delete button) beyond the right edge;
 * dragging it left scrolls that part into view, and on release it snaps fully open or shut. One
 * row is open at a time.
 */
class SwipeHelper {

    private final AbsListView list;
    private final int touchSlop;
    private float downX, downY;
    private int startScrollX;
    private View touchedRow;
    private View openRow;
    private boolean swiping;

    SwipeHelper(AbsListView list) {
        this.list = list;
        this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    private int hiddenWidth(View row) {
        return Math.max(0, row.getWidth() - list.getWidth());
    }

    /**
     * Returns true while the event belongs to a swipe, which the list must then not handle.
     */
    boolean onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = list.pointToPosition((int) downX, (int) downY);
                touchedRow = position == AbsListView.INVALID_POSITION ? null
                        : list.getChildAt(position - list.getFirstVisiblePosition());
                if (openRow != null && openRow != touchedRow) {
                    hideRightView(openRow);
                }
                startScrollX = touchedRow == null ? 0 : touchedRow.getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                float dy = ev.getY() - downY;
                if (!swiping) {
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        hideRightView(openRow);
                        touchedRow = null;
                    } else if (touchedRow != null && hiddenWidth(touchedRow) > 0
                            && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        list.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    int x = (int) Math.max(0, Math.min(hiddenWidth(touchedRow), startScrollX + dx));
                    touchedRow.scrollTo(x, 0);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (touchedRow.getScrollX() > hiddenWidth(touchedRow) / 2) {
                        touchedRow.scrollTo(hiddenWidth(touchedRow), 0);
                        openRow = touchedRow;
                    } else {
                        hideRightView(touchedRow);
                    }
                    return true;
                }
                return false;
            default:
                return swiping;
        }
    }

    boolean isSwiping() {
        return swiping;
    }

    void hideRightView(View row) {
        if (row != null) {
            row.scrollTo(0, 0);
        }
        if (row == openRow) {
            openRow = null;
        }
    }
}
