/*
 * A pull-to-refresh list backed by an XListView, created in the base constructor with pull-up
 * loading enabled and its scroll listener attached. Each base-class call is forwarded to that
 * list. The listener bridge maps XListView's refresh to onPullDownToRefresh and load-more to
 * onPullUpToRefresh, passing this wrapper rather than the inner list.
 */
package com.duowan.android.xianlu.lib.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewMode;
import com.duowan.android.xianlu.lib.xlistview.listener.XListViewOnScrollListener;

/**
 * 下拉刷新、上拉加载的列表，里面是一个 XListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		XListView listView = new XListView(context);
		listView.setPullLoadEnable(true);
		listView.setOnScrollListener(new XListViewOnScrollListener(listView));
		return listView;
	}

	private XListView list() {
		// The cast holds because createRefreshableView always returns an XListView.
		return (XListView) getRefreshableView();
	}

	@Override
	public void setMode(Mode mode) {
		// The conversion goes by enum name, so a Mode with no same-named XListViewMode constant
		// throws IllegalArgumentException.
		list().setMode(XListViewMode.valueOf(mode.name()));
	}

	@Override
	public void setOnRefreshListener(final OnRefreshListener2<ListView> listener) {
		list().setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onPullDownToRefresh(PullToRefreshListView.this);
			}

			@Override
			public void onLoadMore() {
				listener.onPullUpToRefresh(PullToRefreshListView.this);
			}
		});
	}

	@Override
	public void onRefreshComplete() {
		list().onRefreshComplete();
	}

	@Override
	public void setNoMoreFromEnd(boolean noMore) {
		list().setNoMoreFromEnd(noMore);
	}

	public void setAdapter(ListAdapter adapter) {
		list().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list().setOnItemClickListener(listener);
	}
}
