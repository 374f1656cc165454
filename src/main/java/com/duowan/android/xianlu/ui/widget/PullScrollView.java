/*
 * A ScrollView that, when pulled down at its top, drags its first child and a separately supplied
 * header view down by a damped amount, then snaps both back with a short animation when the finger
 * lifts. onInterceptTouchEvent records the touch-down Y and the header's bounds, onTouchEvent
 * passes moves and releases to doTouchEvent, and doActionMove lays the views out at their offsets.
 * On release rollBackAnimation restores the layout and fires the turn listener if the header moved
 * far enough, and the refresh listener is called on every release. setHeader must be called before
 * any touch, because the header is read on each touch-down.
 */
package com.duowan.android.xianlu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.duowan.android.xianlu.R;

public class PullScrollView extends ScrollView {

	/**
	 * Header displacement in pixels, beyond which a release fires onTurn.
	 */
	private static final int TURN_DISTANCE = 100;
	/**
	 * Content moves half the finger distance, and the header moves half of that again.
	 */
	private static final float SCROLL_RATIO = 0.5f;

	private View mContentView;
	/**
	 * The content's resting bounds, captured when a pull starts and emptied after rollback; if it
	 * is not empty, the content is displaced.
	 */
	private Rect mContentRect = new Rect();
	private float mTouchDownY;

	private boolean mEnableTouch = false;
	private boolean isMoving = false;

	/**
	 * The direction of the current gesture, fixed by the first nonzero movement while NORMAL.
	 */
	private State mState = State.NORMAL;

	private enum State {
		UP, DOWN, NORMAL
	}

	private int mCurrentTop;
	private int mInitTop;
	private int mCurrentBottom;
	private int mInitBottom;
	private int mHeaderHeight;
	private int mHeaderVisibleHeight;
	private View mHeader;
	/**
	 * Set when scrolling reaches the top, so the next move re-anchors the pull at that point.
	 */
	private boolean isTop = false;
	private boolean isFrozen = false;

	private OnTurnListener mOnTurnListener;
	private OnRefreshListener mOnRefreshListener;
	private OnScrollChangedListener mOnScrollChangedListener;
	private OnInterceptTouchEventListener mOnInterceptTouchEventListener;

	public void setHeader(View mHeader) {
		this.mHeader = mHeader;
	}

	public void setOnTurnListener(OnTurnListener onTurnListener) {
		this.mOnTurnListener = onTurnListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.mOnScrollChangedListener = onScrollChangedListener;
	}

	public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener onInterceptTouchEventListener) {
		mOnInterceptTouchEventListener = onInterceptTouchEventListener;
	}

	public interface OnInterceptTouchEventListener {
		public boolean onInterceptTouchEven(MotionEvent ev);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public interface OnTurnListener {
		public void onTurn();
	}

	public PullScrollView(Context context) {
		super(context);
		init(context, null);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Turning off the platform overscroll effect leaves the custom pull as the only feedback
		// at the edges.
		setOverScrollMode(OVER_SCROLL_NEVER);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PullScrollView);
			if (a != null) {
				// Dimensions are read by index 1 and 2 of the styleable, and default to -1 when
				// absent.
				mHeaderHeight = (int) a.getDimension(1, -1);
				mHeaderVisibleHeight = (int) a.getDimension(2, -1);
				a.recycle();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While frozen, this view never takes the gesture away from its children.
		if (isFrozen) {
			return false;
		}
		if (mOnInterceptTouchEventListener != null) {
			// The listener is only notified, and its return value does not affect interception.
			mOnInterceptTouchEventListener.onInterceptTouchEven(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownY = ev.getY();
			// Header bounds are captured at each touch-down as the base that pull offsets are
			// added to.
			mCurrentTop = mHeader.getTop();
			mInitTop = mCurrentTop;
			mCurrentBottom = mHeader.getBottom();
			mInitBottom = mCurrentBottom;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContentView != null) {
			doTouchEvent(ev);
		}
		if (getScrollY() + getHeight() < computeVerticalScrollRange()) {

		} else {
			if (ev.getAction() == MotionEvent.ACTION_UP) {

			}
		}
		// While a pull is active the event is consumed here, so the ScrollView does not scroll at
		// the same time.
		return (!mEnableTouch) ? super.onTouchEvent(ev) : true;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// isTop is only ever set here, and doActionMove clears it when it uses it.
		if (getScrollY() == 0) isTop = true;
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	private void doTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isNeedAnimation()) {
				rollBackAnimation();
			}
			if (mOnRefreshListener != null) {
				// onRefresh fires on every release, whether or not a pull took place.
				mOnRefreshListener.onRefresh();
			}
			if (getScrollY() == 0) mState = State.NORMAL;
			isMoving = false;
			mEnableTouch = false;
			break;
		case MotionEvent.ACTION_MOVE:
			doActionMove(ev);
			break;
		default:
			break;
		}
	}

	private void doActionMove(MotionEvent ev) {
		// At the top, the state is reset and, if the view scrolled up to this point, the touch
		// anchor moves to the current finger position, so the pull is measured from where the top
		// was reached.
		if (getScrollY() == 0) {
			mState = State.NORMAL;
			if (isTop) {
				isTop = false;
				mTouchDownY = ev.getY();
			}
		}

		float deltaY = ev.getY() - mTouchDownY;
		if (deltaY < 0 && mState == State.NORMAL) {
			// up
			mState = State.UP;
		} else if (deltaY > 0 && mState == State.NORMAL) {
			// down
			mState = State.DOWN;
		}

		if (mState == State.UP) {
			deltaY = deltaY > 0 ? 0 : deltaY;
			isMoving = false;
			mEnableTouch = false;
		} else if (mState == State.DOWN) {
			// The pull engages only once the finger has moved further than the remaining scroll
			// offset, and upward movement within a DOWN gesture is clamped to zero.
			if (getScrollY() <= deltaY) {
				mEnableTouch = true;
				isMoving = true;
			}
			deltaY = deltaY < 0 ? 0 : deltaY;
		}

		if (isMoving) {
			if (mContentRect.isEmpty()) {
				// 记录content原始坐标位置
				mContentRect.set(mContentView.getLeft(),
						mContentView.getTop(),
						mContentView.getRight(),
						mContentView.getBottom());
			}

			float offsetFactor = 0.5f;

			// For example a 200 px pull moves the content by 100 px and the header by 50 px.
			float topOffset = deltaY * SCROLL_RATIO * offsetFactor;
			mCurrentTop = (int) (mInitTop + topOffset);
			mCurrentBottom = (int) (mInitBottom + topOffset);

			float contentOffset = deltaY * SCROLL_RATIO;
			// 当刷新图标全部显示后，便不允许继续下移。
			Boolean mayContinueMoveDown = (int) (mContentRect.top + contentOffset) <= mCurrentBottom - mHeaderVisibleHeight;

			if (mayContinueMoveDown) {
				mContentView.layout(mContentRect.left,
						(int) (mContentRect.top + contentOffset),
						mContentRect.right,
						(int) (mContentRect.bottom + contentOffset));

				mHeader.layout(mHeader.getLeft(),
						mCurrentTop,
						mHeader.getRight(),
						mCurrentBottom);
			}
		}
	}

	private void rollBackAnimation() {
		// The layout is restored at once and the animation runs from the displaced offset back to
		// zero, so the view appears to slide home.
		TranslateAnimation imageViewAnimation = new TranslateAnimation(0,
				0,
				Math.abs(mInitTop - mCurrentTop),
				0);
		imageViewAnimation.setDuration(200);
		mHeader.startAnimation(imageViewAnimation);
		mHeader.layout(mHeader.getLeft(),
				mInitTop,
				mHeader.getRight(),
				mInitBottom);
		TranslateAnimation contentViewAnimation = new TranslateAnimation(0,
				0,
				mContentView.getTop(),
				mContentRect.top);
		contentViewAnimation.setDuration(200);
		mContentView.startAnimation(contentViewAnimation);
		mContentView.layout(mContentRect.left,
				mContentRect.top,
				mContentRect.right,
				mContentRect.bottom);
		// Emptying the rect lets the next pull capture fresh resting bounds.
		mContentRect.setEmpty();

		// The header moves a quarter of the finger distance, so a turn needs a pull of more than
		// about 400 px.
		if (mCurrentTop > mInitTop + TURN_DISTANCE) {
			if (mOnTurnListener != null) {
				mOnTurnListener.onTurn();
			}
		}
	}

	private boolean isNeedAnimation() {
		// Rollback is needed only if the content was actually displaced during this gesture.
		return !mContentRect.isEmpty() && isMoving;
	}

	public boolean isFrozen() {
		return isFrozen;
	}

	public void setFrozen(boolean isFrozen) {
		this.isFrozen = isFrozen;
	}

}
