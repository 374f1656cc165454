/*
 * A pager adapter that builds each page with getView, adds it to the container, removes it on
 * destroy, and uses the page view itself as the key object. Returning POSITION_NONE makes
 * ViewPager drop and rebuild every page on notifyDataSetChanged. Afterwards the single observer
 * set by the carousel is notified.
 */
package com.duowan.android.xianlu.lib.carouselview.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播的页面适配器：每页的视图由 getView 给出，数据变了所有页重建。
 */
public abstract class DynamicPagerAdapter extends PagerAdapter {
	private DataSetObserver mObserver;

	public abstract View getView(ViewGroup container, int position);

	/** 由 CarouselView 设置，数据变了它从头播放 */
	public void setDataSetObserver(DataSetObserver observer) {
		// Only one observer is held, so a second call replaces the first.
		mObserver = observer;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mObserver != null) {
			mObserver.onChanged();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
