/*
 * A selectable tag cloud built on the flow layout. Attaching an adapter links it back to this
 * layout and rebuilds one child per item, each with click and long-click handlers bound to its
 * position. A click updates the adapter's selected set according to max_select, re-marks every
 * child, and only then calls the click listener, whose return value is ignored. Child index always
 * equals data position because onDataChanged clears all children and adds them in order.
 */
package com.duowan.android.xianlu.lib.fallslayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.android.xianlu.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 可选中的标签：点一下切换选中（view.setSelected），再通知 OnTagClickListener。
 * 属性 max_select：1 为单选（点哪个选哪个），-1（默认）不限个数。长按通知 OnTagPressListener。
 */
public class TagFallsLayout extends FallsLayout {
	private TagAdapter<?> mAdapter;
	private int mMaxSelect;
	private OnTagClickListener mOnTagClickListener;
	private OnTagPressListener mOnTagPressListener;

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FallsLayout parent);
	}

	public interface OnTagPressListener {
		boolean onTagPress(View view, int position, FallsLayout parent);
	}

	public TagFallsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFallsLayout);
		// The default -1 means no limit, 1 means single choice, and any other positive value caps
		// the count.
		mMaxSelect = a.getInt(R.styleable.TagFallsLayout_max_select, -1);
		a.recycle();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setOnTagPressListener(OnTagPressListener listener) {
		mOnTagPressListener = listener;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		mAdapter = adapter;
		adapter.mLayout = this;
		onDataChanged();
	}

	/** 选中位置的副本 */
	public Set<Integer> getSelectedList() {
		// Returns a copy so that callers cannot change the selection without a refresh.
		return mAdapter == null ? new HashSet<Integer>() : new HashSet<Integer>(mAdapter.mSelected);
	}

	/**
	 * Needs an adapter; it is reached only through setAdapter or the adapter's notify, and both
	 * happen after one is set.
	 */
	void onDataChanged() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View view = mAdapter.getView(this, i);
			view.setSelected(mAdapter.mSelected.contains(i));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(v, position);
				}
			});
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press counts as consumed only if the press listener returns true;
					// otherwise the normal click can still follow on release.
					return mOnTagPressListener != null && mOnTagPressListener.onTagPress(v, position, TagFallsLayout.this);
				}
			});
			addView(view);
		}
	}

	private void toggle(View view, int position) {
		Set<Integer> selected = mAdapter.mSelected;
		// Single mode always selects the tapped tag, so tapping the already selected tag does not
		// clear it.
		if (mMaxSelect == 1) {
			selected.clear();
			selected.add(position);
		} else if (!selected.remove(position) && (mMaxSelect < 0 || selected.size() < mMaxSelect)) {
			// Otherwise a tap removes a selected position, or adds it only while under the cap.
			// With max 2 and {0,3} selected, tapping 5 changes nothing and tapping 3 leaves {0}.
			selected.add(position);
		}
		// Every child is refreshed because single mode may have cleared a different tag.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(selected.contains(i));
		}
		if (mOnTagClickListener != null) {
			mOnTagClickListener.onTagClick(view, position, this);
		}
	}
}
