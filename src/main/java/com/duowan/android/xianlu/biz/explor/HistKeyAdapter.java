/*
 * Backs a list of search history keywords, cutting long ones to fit and indenting each row's
 * bottom line except under the last row. Keywords can be appended or inserted at an index, singly
 * or as a list, so a caller can place recent entries first; clearList empties it, and the caller
 * must call notifyDataSetChanged after any change.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistKeyAdapter extends BaseAdapter {
	private static final String tag = HistKeyAdapter.class.getSimpleName();
	private Activity context;
	private LayoutInflater mInflater;
	private List<String> mDataList;

	public HistKeyAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<String>();
	}

	public void add(String text) {
		mDataList.add(text);
	}

	/**
	 * index must be from 0 to the current size, or List.add throws IndexOutOfBoundsException;
	 * index 0 puts the keyword at the top.
	 */
	public void add(int index, String text) {
		mDataList.add(index, text);
	}

	public void addList(List<String> list) {
		mDataList.addAll(list);
	}

	/**
	 * Inserts the whole list at index in its own order, with the same index range as the single
	 * add.
	 */
	public void addList(int index, List<String> list) {
		mDataList.addAll(index, list);
	}

	public void clearList() {
		mDataList.clear();
	}

	public List<String> getList() {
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
		// Inflation and view lookup happen only for a new row; recycled rows reuse the holder kept
		// in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.searchway_histkey, null);

			holder.keyword = (TextView) view.findViewById(R.id.histKeyword);
			holder.liLineBottom = (LinearLayout) view.findViewById(R.id.line_bottom);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String keyword = mDataList.get(position);
		// A keyword over 15 characters keeps its first 15 plus "...", so 20 characters show as 18;
		// 15 or fewer are shown whole.
		if (keyword.length() > 15) {
			keyword = keyword.substring(0, 15) + "...";
		}
		holder.keyword.setText(keyword);

		// New layout params are made on every call, so a recycled row always gets the margin for
		// its current position.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the last row's line starts at the left edge; with three keywords, rows 0 and 1 are
		// indented 38 dp, turned into pixels by Utils.dip2px, and row 2 is not.
		if (position == mDataList.size() - 1) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(Utils.dip2px(context, 38), 0, 0, 0);
		}
		holder.liLineBottom.setLayoutParams(params);

		return view;
	}

	private class ViewHolder {
		TextView keyword;
		LinearLayout liLineBottom;
	}

}
