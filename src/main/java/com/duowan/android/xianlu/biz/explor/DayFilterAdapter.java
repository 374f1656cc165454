/*
 * Backs a list of key/value entries as day filter options, showing each value and marking the one
 * selected position by the selected state of a background view and white text, with the others
 * unselected and gray. Rows are filled through addList and clearList and the choice is set by
 * setSelection; none of these methods calls notifyDataSetChanged, so the caller does.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.CommonKV;

import java.util.ArrayList;
import java.util.List;

public class DayFilterAdapter extends BaseAdapter {
	private static final String tag = DayFilterAdapter.class.getSimpleName();
	private Activity context;
	private LayoutInflater mInflater;
	private List<CommonKV> mDataList;

	public DayFilterAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<CommonKV>();
	}

	/**
	 * Chosen row index; -1 matches no position, so at first every row is drawn unselected.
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
	 * Returns the backing list itself rather than a copy.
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views cached in the tag only when no recycled view is
		// given.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.searchret_filter_day, null);

			holder.keyword = (TextView) view.findViewById(R.id.dayKeyword);
			holder.bgr = view.findViewById(R.id.view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (clickTemp == position) {
			// The selected flag is set rather than a color, leaving the look of the chosen option
			// to what the view draws in its selected state.
			holder.bgr.setSelected(true);
			holder.keyword.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			// Clearing the flag is needed because a recycled row may still be selected from the
			// position it showed before.
			holder.bgr.setSelected(false);
			holder.keyword.setTextColor(context.getResources().getColor(R.color.gray_99));
		}

		String val = mDataList.get(position).getVal();
		holder.keyword.setText(val);

		return view;
	}

	private class ViewHolder {
		TextView keyword;
		View bgr;
	}

}
