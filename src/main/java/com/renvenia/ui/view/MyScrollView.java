/*
 * ScrollView that also reports horizontal drags to a listener. Each touch event goes first to the
 * listener's onTouch, then to a gesture detector, then to normal scrolling; the detector's
 * onScroll records the last horizontal distance and a left or right state and calls the matching
 * listener method. The listener must be set before any touch arrives, since it is called without a
 * check. The touching flag and drag state are static, so all instances share them.
 */
package com.renvenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView implements GestureDetector.OnGestureListener {
	/**
	 * 往右滑动
	 */
	public static final char STATE_RIGHT = 1;
	/**
	 * 往左滑动
	 */
	public static final char STATE_LEFT = 2;
	/**
	 * 闲置
	 */
	public static final char STATE_IDLE = 0;
	/**
	 * 按下时为true,移动时为false
	 */
	public static boolean isTouching = false;
	/**
	 * 滑动状态
	 */
	public static char flingState = 0;
	/**
	 * X方向滑动距离
	 */
	private float distanceX;
	/**
	 * 滑动监听器
	 */
	private MyScrollViewFling flingListener;

	public void setMyScrollViewFling(MyScrollViewFling listener) {
		this.flingListener = listener;
	}
	/**
	 * X方向滑动距离
	 * @return
	 */
	public float getDistanceX() {
		return distanceX;
	}
	/**
	 * 获取滑动状态
	 * @return
	 */
	public char getFlingState() {
		return flingState;
	}

	public MyScrollView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(this);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(this);
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		flingListener.onTouch(event);
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only down and move change the flag; up and cancel leave its last value.
			isTouching = true;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			isTouching = false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The detector gives the previous x minus the current x, so a finger moving from x 300 to
		// 280 yields 20, a left state and onScrollLeft(20); a distance of zero changes no state
		// and calls nothing.
		this.distanceX = distanceX;
		if (distanceX>0) {
			flingState = STATE_LEFT;
			Log.v("jj", "左distanceX=" + distanceX);
			flingListener.onScrollLeft(distanceX);
		} else if (distanceX<0) {
			flingState = STATE_RIGHT;
			Log.v("jj", "右distanceX=" + distanceX);
			flingListener.onScrollRight(distanceX);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public interface MyScrollViewFling {
		/**
		 * 左滑
		 * 
		 * @param distanceX
		 */
		public void onScrollLeft(float distanceX);

		/**
		 * 右滑
		 * 
		 * @param distanceX
		 */
		public void onScrollRight(float distanceX);


		/**
		 * 触屏事件
		 * 
		 * @param ev
		 */
		public void onTouch(MotionEvent ev);
	}

}
