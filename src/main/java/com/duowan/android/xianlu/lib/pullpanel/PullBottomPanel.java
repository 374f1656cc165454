/*
 * Resizes the panel by changing its LayoutParams height as the finger drags. onInterceptTouchEvent
 * takes the gesture from the children only once the move passes the touch slop in a direction the
 * height can still go. onTouchEvent then applies the distance moved since the drag began.
 * startDrag records that starting point and fires the callback.
 */
package com.duowan.android.xianlu.lib.pullpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.android.xianlu.biz.GeneralCallBack;

/**
 * 底部面板：手指上下拖动改变面板高度（在最小、最大高度之间，松手后停在那里），
 * 开始拖动时回调 callback(1)；hide() 收回最小高度。面板应贴在父布局底部。
 */
public class PullBottomPanel extends FrameLayout {
	private int mMinHeight;
	private int mMaxHeight;
	private GeneralCallBack mCallback;
	private int mTouchSlop;
	/**
	 * Raw screen Y is used because the panel moves as its height changes, so a view-relative Y
	 * would shift under the finger.
	 */
	private float mDownY;
	private float mStartY;
	private int mStartHeight;
	private boolean mDragging;

	public PullBottomPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置最小、最大高度（像素），面板先用最小高度 */
	public void setPanelHeight(int minHeight, int maxHeight) {
		mMinHeight = minHeight;
		// A max below min is raised to min, so the clamp range is never empty.
		mMaxHeight = Math.max(minHeight, maxHeight);
		setPanelHeight(minHeight);
	}

	public void setCallback(GeneralCallBack callback) {
		mCallback = callback;
	}

	/** 收起到最小高度 */
	public void hide() {
		setPanelHeight(mMinHeight);
	}

	private void setPanelHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Before the panel has LayoutParams the call does nothing.
		if (lp != null) {
			// With min 100 and max 400, a request for 450 sets 400.
			lp.height = Math.max(mMinHeight, Math.min(mMaxHeight, height));
			setLayoutParams(lp);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			mDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = ev.getRawY() - mDownY;
			int height = getLayoutParams().height;
			// 上拉能变高、下拉能变矮时才由面板接手
			if (Math.abs(dy) > mTouchSlop && ((dy < 0 && height < mMaxHeight) || (dy > 0 && height > mMinHeight))) {
				startDrag(ev);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (Math.abs(ev.getRawY() - mDownY) <= mTouchSlop) {
					break;
				}
				startDrag(ev);
			}
			// Moving up 50 px makes rawY 50 smaller, so the height grows by 50 from its value at
			// drag start.
			setPanelHeight(mStartHeight - (int) (ev.getRawY() - mStartY));
			break;
		default:
			// Up and cancel end the drag, so the next gesture is checked against the slop again.
			mDragging = false;
			break;
		}
		return true;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mStartY = ev.getRawY();
		// Taken at the moment the slop is crossed, so the panel does not jump by the slop
		// distance.
		mStartHeight = getLayoutParams().height;
		if (mCallback != null) {
			mCallback.callback(1);
		}
	}
}
