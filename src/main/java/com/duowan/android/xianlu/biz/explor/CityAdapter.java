/*
 * Backs a list of key/value entries as city rows, showing each value with its text and divider
 * line in green for the one selected position and in black and gray for the others. The caller
 * fills the list through addList and clearList, marks a row with setSelection, and must call
 * notifyDataSetChanged itself, since none of these methods does.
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

public class CityAdapter extends BaseAdapter {
	private static final String tag = CityAdapter.class.getSimpleName();
	private Activity context;
	private LayoutInflater mInflater;
	private List<CommonKV> mDataList;

	public CityAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<CommonKV>();
	}

	/**
	 * Selected row index; -1 matches no position, so no row is green until setSelection is called.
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
	 * Hands out the live backing list, so edits made through it change what the adapter shows.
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
		// Ids are just positions and do not follow an entry when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById run only for a new row; recycled rows reuse the holder kept
		// in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.searchret_filter_city, null);

			holder.keyword = (TextView) view.findViewById(R.id.cityName);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Text color and line color are both reset in each branch, since a recycled row may keep
		// the colors of its last position.
		if (clickTemp == position) {
			holder.keyword.setTextColor(context.getResources().getColor(R.color.green_0f));
			holder.line.setBackgroundColor(context.getResources()
					.getColor(R.color.green_0f));
		} else {
			holder.keyword.setTextColor(context.getResources().getColor(R.color.black_33));
			holder.line.setBackgroundColor(context.getResources().getColor(
					R.color.gray_dd));
		}

		String val = mDataList.get(position).getVal();
		holder.keyword.setText(val);

		return view;
	}

	private class ViewHolder {
		TextView keyword;
		View line;
	}

}
