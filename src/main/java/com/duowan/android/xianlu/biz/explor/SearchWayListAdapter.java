/*
 * List adapter for way search results: each row shows a way's title, formatted distance, formatted
 * time spent and a cover image loaded through Universal Image Loader. Rows are recycled through a
 * view holder, so every bind resets all fields, including the bottom divider's left margin. add,
 * addList and clearList change the backing list without notifying the view, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchWayListAdapter extends BaseAdapter {

	private static final String tag = SearchWayListAdapter.class.getSimpleName();
	/**
	 * Backing list; getList returns this same instance, so changes made through it also show up in
	 * the adapter.
	 */
	private List<Way> mDataList;
	private LayoutInflater mInflater;

	private Activity context;
	private DisplayImageOptions rectangleOptions;

	public SearchWayListAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<Way>();
		// A zero corner radius keeps cover images square-cornered while still using the app's
		// shared display options.
		rectangleOptions = AppApplication.getDisplayImageOptionsBuilder().displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public void add(Way Way) {
		mDataList.add(Way);
	}

	public void add(int location, Way Way) {
		mDataList.add(location, Way);
	}

	public void addList(List<Way> list) {
		mDataList.addAll(list);
	}

	public void addList(int location, List<Way> list) {
		mDataList.addAll(location, list);
	}

	public void clearList() {
		mDataList.clear();
	}

	public List<Way> getList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row ids are simply positions.
		return arg0;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.searchway_list, null);
			holder.liFrontImg = (ImageView) convertView.findViewById(R.id.frontImgLi);
			holder.liTitle = (TextView) convertView.findViewById(R.id.wayTitleLi);
			holder.liDistance = (TextView) convertView.findViewById(R.id.wayDistanceLi);
			holder.liSpendDays = (TextView) convertView.findViewById(R.id.waySpendDaysLi);
			holder.liLineBottom = (LinearLayout) convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Way way = mDataList.get(position);
		String frontImg = way.getFrontImg();
		if (StringUtils.isEmpty(frontImg)) {
			frontImg = "Drawable://" + R.drawable.default_summary_image;
		}

		String title = way.getTitle();
		holder.liTitle.setText(title);
		holder.liDistance.setText(MyWayUtil.getWayDistanceWithUnit(way.getLength()));
		holder.liSpendDays.setText(MyWayUtil.getSpendDayWithUnit(way.getSpendMinute()));
		holder.liFrontImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// New layout params are built on every bind because a recycled row may have been the last
		// one, and its margin must not carry over.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The last row's divider spans the full width; every other row's divider starts 16 dp in,
		// converted to pixels by Utils.dip2px.
		if (position == mDataList.size() - 1) {
			layoutParams.setMargins(0, 0, 0, 0);
		} else {
			layoutParams.setMargins(Utils.dip2px(context, 16.0F), 0, 0, 0);
		}
		holder.liLineBottom.setLayoutParams(layoutParams);
		// The image path and 240 go to ImgUtils to build the address the loader fetches.
		ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(frontImg, 240), holder.liFrontImg, rectangleOptions);
		return convertView;
	}

	private class ViewHolder {
		TextView liTitle;
		TextView liDistance;
		TextView liSpendDays;
		ImageView liFrontImg;
		LinearLayout liLineBottom;
	}

}
