/*
 * Backs a filter list of key/value entries, showing each entry's value in an inflated row whose
 * bar background marks one chosen position in white and the rest in gray. Callers fill the list
 * with addList or clearList and pick a row with setSelection; the framework then reads getCount
 * and getView. None of these methods calls notifyDataSetChanged, so the caller must do so before a
 * change shows.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.CommonKV;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private static final String tag = AreaAdapter.class.getSimpleName();
	private Activity context;
	private LayoutInflater mInflater;
	private List<CommonKV> mDataList;

	public AreaAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<CommonKV>();
	}

	/**
	 * Index of the highlighted row; -1 matches no position, so at first every row gets the gray
	 * background.
	 */
	private int clickTemp = -1;

	public void setSelection(int position) {
		clickTemp = position;
	}

	public void addList(List<CommonKV> list) {
		mDataList.addAll(list);
	}

	public void clearList() {
		mDataList.clear();
	}

	/**
	 * Returns the backing list itself, so changes made through it are seen by the adapter.
	 */
	public List<CommonKV> getList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a different entry after clearList and
		// addList.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in, and its child views are
		// cached in the tag so later calls skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.searchret_filter_area, null);

			holder.keyword = (TextView) view.findViewById(R.id.areaName);
			holder.bar = (RelativeLayout) view
					.findViewById(R.id.title_bar_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both branches set a color because a recycled row may still carry the highlight of the
		// position it showed before.
		if (clickTemp == position) {
			holder.bar.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			holder.bar.setBackgroundColor(context.getResources().getColor(R.color.gray_f5));
		}

		String val = mDataList.get(position).getVal();
		holder.keyword.setText(val);

		return view;
	}

	private class ViewHolder {
		TextView keyword;
		RelativeLayout bar;
	}

}
