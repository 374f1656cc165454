/*
 * Image-loader callback that, when a bitmap arrives, finds the descendant of a stored view whose
 * tag equals a stored tag and sets the bitmap as that child's background, logging any exception
 * instead of throwing it.
 */
package com.duowan.android.xianlu.biz.my.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.duowan.android.xianlu.util.log.Log;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class WayListImageLoadingListener extends SimpleImageLoadingListener {


	private static final String tag = WayListImageLoadingListener.class
			.getName();

	private String mViewTag;
	private View mView;

	public WayListImageLoadingListener(String tag, View view) {
		mViewTag = tag;
		mView = view;
	}

	@Override
	public void onLoadingComplete(String imgUrl, View v, Bitmap bitmap) {
		try {
			super.onLoadingComplete(imgUrl, v, bitmap);
			// The target comes from the stored container and tag, not from the v argument that the
			// loader passes.
			mView.findViewWithTag(mViewTag).setBackground(
					new BitmapDrawable(null,bitmap));
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

}
