/*
 * Supplies full-page image views for a carousel from a list of route entries, loading each entry's
 * front image through the shared ImageLoader and reporting taps by page position. Each page is
 * built anew in getView with no reuse, and the page count follows the list filled through addList
 * and cleared by clearList.
 */
package com.duowan.android.xianlu.biz.explor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.lib.carouselview.RPVOnItemClickListener;
import com.duowan.android.xianlu.lib.carouselview.adapter.DynamicPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CarouselViewAdapter extends DynamicPagerAdapter {
	private List<WayManager> list = new ArrayList<WayManager>();
	private RPVOnItemClickListener mRpvOnItemClickListener;
	
	public void setRPVOnItemClickListener(RPVOnItemClickListener onRpvItemClickListener){
		mRpvOnItemClickListener = onRpvItemClickListener;
	}

	public void addList(List<WayManager> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		list.clear();
	}

	public List<WayManager> getList() {
		return list;
	}

	@Override
	public View getView(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(container.getContext());
		String imgUrl = list.get(position).getFrontImg();
		// isEmpty treats both a null and an empty URL as missing.
		if(StringUtils.isEmpty(imgUrl)){
			// fallback drawable resource when the item has no front image
			imgUrl = "drawable://2130837611";
		}
		ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(imgUrl), imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// -1 for both sizes is MATCH_PARENT, so the image fills the page and CENTER_CROP trims
		// what overflows.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after the page was built still
				// gets taps; with none set a tap does nothing.
				if(mRpvOnItemClickListener != null){
					// position is final and captured by the anonymous class, so the callback gets
					// the index this page was built for.
					mRpvOnItemClickListener.onClick(position);
				}
			}
		});

		return imageView;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
