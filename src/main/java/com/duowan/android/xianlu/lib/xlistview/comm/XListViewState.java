/*
 * The ordinals index XListView's hint arrays, so the order of the constants matters.
 */
package com.duowan.android.xianlu.lib.xlistview.comm;

/**
 * 头部/底部的状态：未到位、松开即刷新（加载）、正在刷新（加载）。
 */
public enum XListViewState {
	STATE_NORMAL, STATE_READY, STATE_REFRESHING
}
