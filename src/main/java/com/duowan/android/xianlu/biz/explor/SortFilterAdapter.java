/*
 * Adapter for a sort filter list that shows each CommonKV's value and highlights one chosen row.
 * The highlighted row gets green text and a green baseline, and all others get dark text and a
 * gray baseline.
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

public class SortFilterAdapter extends BaseAdapter {

	private static final String tag = SortFilterAdapter.class.getSimpleName();
	private List<CommonKV> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Position of the highlighted row; -1 matches no row, so nothing is highlighted until
	 * setSelection is called.
	 */
	private int clickTemp = -1;

	private Activity context;

	public SortFilterAdapter(Activity context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<CommonKV>();
	}

	/**
	 * Only stores the position; rows change colour after the caller triggers notifyDataSetChanged
	 * or the list redraws.
	 */
	public void setSelection(int position) {
		clickTemp = position;
	}

	public void addList(List<CommonKV> list) {
		mDataList.addAll(list);
	}

	public void clearList() {
		mDataList.clear();
	}

	public List<CommonKV> getList() {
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.searchret_filter_sort, null);
			holder.keyword = (TextView) convertView.findViewById(R.id.sortKeyword);
			holder.baseline = convertView.findViewById(R.id.sortListBaseLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both colours are set on every bind, since a recycled row may still carry the highlight
		// from an earlier position.
		if (clickTemp == position) {
			holder.keyword.setTextColor(context.getResources().getColor(R.color.green_0f));
			holder.baseline.setBackgroundColor(context.getResources().getColor(R.color.green_0f));
		} else {
			holder.keyword.setTextColor(context.getResources().getColor(R.color.black_33));
			holder.baseline.setBackgroundColor(context.getResources().getColor(R.color.gray_dd));
		}
		// Only the value of each pair is shown; the key is not used here.
		String title = mDataList.get(position).getVal();
		holder.keyword.setText(title);
		return convertView;
	}

	private class ViewHolder {
		TextView keyword;
		View baseline;
	}

}
