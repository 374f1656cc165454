/*
 * Turns horizontal flings into next-page or previous-page callbacks, and falls back to the default
 * gesture handling when no listener is set.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 
 * 手势滑动切换页面实现
 *
 */
public class WayPointShowGestureListener extends GestureDetector.SimpleOnGestureListener {
	private OnFlingListener mOnFlingListener;

	public OnFlingListener getOnFlingListener() {
		return mOnFlingListener;
	}

	public void setOnFlingListener(OnFlingListener mOnFlingListener) {
		this.mOnFlingListener = mOnFlingListener;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean isOnFling = false;
		if (mOnFlingListener == null) {
			isOnFling = super.onFling(e1, e2, velocityX, velocityY);
		} else {
			float start_x = e1.getX();
			float end_x = e2.getX();
			float start_y = e1.getY();
			float end_y = e2.getY();
			// A fling counts only if it moves more than 20 px sideways, has horizontal speed over
			// 20, and moves at least as far sideways as vertically. For example, a swipe from
			// x=200 to x=150 with y moving 10 calls flingToNext.
			if (Math.abs(start_x - end_x) > 20 && Math.abs(velocityX) > 20 && Math.abs(start_x - end_x) >= Math.abs(start_y - end_y)) {
				isOnFling = true;
				if (start_x > end_x) {
					mOnFlingListener.flingToNext();
				} else {
					mOnFlingListener.flingToPrevious();
				}
			}
		}
		return isOnFling;
	}

	public interface OnFlingListener {
		public void flingToPrevious();

		public void flingToNext();
	}
}
