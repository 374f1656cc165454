/*
 * Adapter that renders each string in a tag list as a TextView for a TagFallsLayout. The entry
 * equal to the given add-button text gets a padded label, green text and its own background; every
 * other tag shows its text unchanged.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.lib.fallslayout.FallsLayout;
import com.duowan.android.xianlu.lib.fallslayout.TagAdapter;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;

import java.util.List;

public class WayPointEditorTagAdapter extends TagAdapter<String> {
	private LayoutInflater mInflater;
	private Activity mContext;
	private TagFallsLayout mFallsLayout;
	private String addButtonText;

	public WayPointEditorTagAdapter(List<String> data, Activity mContext, LayoutInflater mInflater,
			TagFallsLayout mFallsLayout, String addButtonText) {
		super(data);
		this.mContext = mContext;
		this.mFallsLayout = mFallsLayout;
		this.addButtonText = addButtonText;
		this.mInflater = mInflater;
	}

	@Override
	public View getView(FallsLayout parent, int position, String mTag) {
		// Inflated against mFallsLayout without attaching, so that layout's params apply while the
		// layout adds the view itself.
		TextView mView = (TextView) mInflater.inflate(R.layout.waypoint_tag_view, mFallsLayout, false);
		// addButtonText must be non-null, since equals is called on it rather than on mTag.
		if (addButtonText.equals(mTag)) {
			mView.setText("  " + mTag + "  ");
			mView.setTextColor(mContext.getResources().getColor(R.color.green_0f));
			mView.setBackground(mContext.getResources().getDrawable(R.drawable.waypoint_tag_bg_add));
		} else {
			mView.setText(mTag);
		}
		return mView;
	}
}
