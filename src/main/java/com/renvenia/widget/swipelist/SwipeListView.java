package com.renvenia.widget.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows swipe left to show the part of a row that lies beyond the list's
 * right edge (the row layout makes the row wider than the list), e.g. a delete button.
 */
public class SwipeListView extends ListView {

    private final SwipeHelper swipeHelper = new SwipeHelper(this);

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeHelper.onTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = swipeHelper.isSwiping();
        if (swipeHelper.onTouch(ev)) {
            if (!wasSwiping) {
                // the list stops treating this gesture as a tap or a long press
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls the row back so its right-hand part is hidden again.
     */
    public void hideRightView(View row) {
        swipeHelper.hideRightView(row);
    }
}
