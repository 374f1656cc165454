/*
 * A frame that creates its inner scrolling view through createRefreshableView during construction
 * and fills itself with it. It declares the pull mode, listener, completion and no-more calls that
 * subclasses map onto that view.
 */
package com.duowan.android.xianlu.lib.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包着一个可下拉刷新、上拉加载的视图（getRefreshableView）。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/** 可以拉动的方向 */
	public enum Mode {
		/**
		 * These constant names must match XListViewMode, because PullToRefreshListView converts
		 * between the two by name.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/** 下拉刷新、上拉加载的回调 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs inside the base constructor, so a subclass's override executes before that
		// subclass's own field initialisers and must not rely on them.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public abstract void setMode(Mode mode);

	public abstract void setOnRefreshListener(OnRefreshListener2<T> listener);

	/** 刷新或加载结束 */
	public abstract void onRefreshComplete();

	/** true：不再上拉加载 */
	public abstract void setNoMoreFromEnd(boolean noMore);
}
