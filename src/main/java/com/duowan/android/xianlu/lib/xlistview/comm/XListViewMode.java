/*
 * XListView reads it: PULL_FROM_START disables footer pulls, and PULL_FROM_END disables header
 * pulls.
 */
package com.duowan.android.xianlu.lib.xlistview.comm;

/**
 * 列表可以拉动的方向：顶部下拉刷新、底部上拉加载，或两者。
 */
public enum XListViewMode {
	PULL_FROM_START, PULL_FROM_END, BOTH
}
