/*
 * Calls startLoadMore when scrolling stops with the footer row in view. XListView itself drops the
 * call when loading is off, finished or already running.
 */
package com.duowan.android.xianlu.lib.xlistview.listener;

import android.widget.AbsListView;

import com.duowan.android.xianlu.lib.xlistview.XListView;

/**
 * 列表停在最后一项时自动加载更多。子类可覆盖两个方法，记得调用 super。
 */
public class XListViewOnScrollListener implements AbsListView.OnScrollListener {
	protected XListView xListView;

	public XListViewOnScrollListener(XListView xListView) {
		this.xListView = xListView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只数数据项：头部和底部不算
		int dataCount = view.getCount() - xListView.getHeaderViewsCount() - xListView.getFooterViewsCount();
		// With 10 items plus one header and one footer, getCount() is 12, and the load fires when
		// position 11 is visible.
		if (scrollState == SCROLL_STATE_IDLE && dataCount > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			xListView.startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
