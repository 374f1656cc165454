/*
 * A callback that receives the position of the tapped carousel page.
 */
package com.duowan.android.xianlu.lib.carouselview;

/**
 * 点击轮播的第 position 页
 */
public interface RPVOnItemClickListener {
	void onClick(int position);
}
