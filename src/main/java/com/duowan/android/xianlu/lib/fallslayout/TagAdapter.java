/*
 * Holds the tag data list and the set of selected positions, which TagFallsLayout reads and
 * changes directly, and asks that layout to rebuild. The layout sets mLayout when the adapter is
 * attached; before then, changes are only stored.
 */
package com.duowan.android.xianlu.lib.fallslayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFallsLayout 的数据：每项一个标签视图，另记着哪些位置被选中。
 */
public abstract class TagAdapter<T> {
	private List<T> mDatas;
	/** 选中的位置，TagFallsLayout 点击时也改它 */
	final Set<Integer> mSelected = new HashSet<Integer>();
	TagFallsLayout mLayout;

	public TagAdapter(List<T> datas) {
		mDatas = datas;
	}

	public abstract View getView(FallsLayout parent, int position, T t);

	View getView(FallsLayout parent, int position) {
		return getView(parent, position, getItem(position));
	}

	public int getCount() {
		// A null list counts as empty, so the layout builds no tags.
		return mDatas == null ? 0 : mDatas.size();
	}

	public T getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * Duplicates collapse in the set, so (2, 2, 5) selects 2 and 5.
	 */
	public void setSelectedList(int... positions) {
		Set<Integer> set = new HashSet<Integer>();
		for (int position : positions) {
			set.add(position);
		}
		setSelectedList(set);
	}

	/** 设置选中的位置并刷新 */
	public void setSelectedList(Set<Integer> positions) {
		// This replaces the selection rather than adding to it, and null clears it. Positions are
		// not checked against getCount.
		mSelected.clear();
		if (positions != null) {
			mSelected.addAll(positions);
		}
		notifyDataChanged();
	}

	/** 数据变了，重建标签（选中的位置不变） */
	public void notifyDataChanged() {
		if (mLayout != null) {
			mLayout.onDataChanged();
		}
	}
}
