package com.renvenia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public static boolean isScrolling = false;
    public static boolean scrollAllowed; // whether or not we're in a scrollable zone
    View.OnTouchListener touchListener;
    // the detector that decides whether a scroll gesture may be intercepted
    private GestureDetector gestureDetector = new GestureDetector(new YScrollDetector());
    // the approximate rect that we want to ignore touch events from for scrolling
    private Rect touchRect; // the rect whose touch events will not cause a scroll

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrollAllowed = true;
    }


    public void setRect(Rect rect) {
        touchRect = rect;
    }

    // called when a touch event is dispatched to a view. This allows us to
    // cancel the event before it is processed
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchRect != null) {
            if (touchRect.contains((int) ev.getX(), (int) ev.getY())) {
                scrollAllowed = false;
            } else {
                scrollAllowed = true;
            }
        } else {
            scrollAllowed = true;
        }
        // work with the gesture detector to cancel the event if need be
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t == oldt) {
            isScrolling = false;
        } else {
            isScrolling = true;
            super.onScrollChanged(l, t, oldl, oldt);
        }
        Log.i("CustomScrollView", "" + isScrolling);

    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
            // return true if the touch started outside the ignored rect, false otherwise
            if (scrollAllowed) {
                return true;
            }
            return false;
        }
    }
}
