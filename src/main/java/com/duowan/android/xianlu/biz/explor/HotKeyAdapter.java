/*
 * Backs a list of popular search keywords, showing each as a short label cut to five characters.
 * Keywords are added singly or as a list, at the end or at an index, removed with clearList, and
 * shown once the caller calls notifyDataSetChanged.
 */
package com.duowan.android.xianlu.biz.explor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.android.xianlu.R;

import java.util.ArrayList;
import java.util.List;

public class HotKeyAdapter extends BaseAdapter {
	private static final String tag = HotKeyAdapter.class.getSimpleName();
	private Activity context;
	private LayoutInflater mInflater;
	private List<String> mDataList;

	public HotKeyAdapter(Activity context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<String>();
	}

	public void add(String text) {
		mDataList.add(text);
	}

	/**
	 * index runs from 0 to the current size; any other value makes List.add throw
	 * IndexOutOfBoundsException.
	 */
	public void add(int index, String text) {
		mDataList.add(index, text);
	}

	public void addList(List<String> list) {
		mDataList.addAll(list);
	}

	public void addList(int index, List<String> list) {
		mDataList.addAll(index, list);
	}

	public void clearList() {
		mDataList.clear();
	}

	/**
	 * Returns the backing list itself, so edits to it change the adapter's rows.
	 */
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
		// Only a new row is inflated and its TextView cached in the tag; recycled rows reuse that
		// holder.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.searchway_hotkey, null);

			holder.keyword = (TextView) view.findViewById(R.id.hotKeyword);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String keyword = mDataList.get(position);
		// A keyword longer than five characters keeps its first five plus "...", so seven
		// characters become eight shown; five or fewer are unchanged.
		if (keyword.length() > 5) {
			keyword = keyword.substring(0, 5) + "...";
		}
		holder.keyword.setText(keyword);

		return view;
	}

	private class ViewHolder {
		TextView keyword;
	}

}
