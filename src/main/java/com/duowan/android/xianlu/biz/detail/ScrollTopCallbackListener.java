/*
 * A single no-argument callback for a scroll-to-top event.
 */
package com.duowan.android.xianlu.biz.detail;

/**
 * 回调滚动到顶部事件监听器
 */
public interface ScrollTopCallbackListener {
	public void scrollTop();
}
