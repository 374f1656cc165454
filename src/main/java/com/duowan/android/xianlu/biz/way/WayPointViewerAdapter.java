/*
 * Supplies one ImgViewer page per way point. Each page loads the point's first image through
 * ImageLoader, or a placeholder drawable when the point has no images. This class holds the point
 * list and hands it out directly through getList, which WayPointViewer reads to find the current
 * point.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.lib.imgviewer.ImgViewer;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.img.LoadLocalImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WayPointViewerAdapter extends PagerAdapter {

	private List<WayPointManager> imgsList;
	private Activity context;

	public int getCount() {
		return imgsList.size();
	}

	public WayPointViewerAdapter(Activity c) {
		this.context = c;
		imgsList = new ArrayList<WayPointManager>();
	}

	/**
	 * Appends without clearing, so callers call clearList first to replace the contents.
	 */
	public void addList(List<WayPointManager> l) {
		if (imgsList == null) {
			imgsList = new ArrayList<WayPointManager>();
		}
		imgsList.addAll(l);
	}
	
	public void clearList(){
		imgsList.clear();
	}
	
	public List<WayPointManager> getList(){
		return imgsList;
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		// Each page is a new view that is added to the container and returned as its own key.
		// isViewFromObject matches that key by identity, and destroyItem removes it.
		ImgViewer imgViewer = new ImgViewer(context);
		imgViewer.enable();
		if (ListUtil.isNullOrEmpty(imgsList.get(position).getImgs())) {
			LoadLocalImageUtil.getInstance().displayFromDrawable(R.drawable.img_loading_bg, imgViewer);
		} else {
			ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(imgsList.get(position).getImgs().get(0)), imgViewer, AppApplication.getDisplayImageOptionsBuilder().build());
		}

		container.addView(imgViewer);
		return imgViewer;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
