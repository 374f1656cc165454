/*
 * Sets the hint texts of a pull-to-refresh list from string resources, once for pulling down at
 * the top and once for pulling up at the bottom.
 */
package com.duowan.android.xianlu.common.handmark.pulltorefresh;

import android.content.res.Resources;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshListView;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.lib.xlistview.comm.XListViewMode;

public class PullToRefreshListViewUtil {

	/**
	 * 设置下拉、上拉时的提示文字
	 */
	public static void initIndicator(PullToRefreshListView listView) {
		Resources res = listView.getResources();
		// The refreshable view must be an XListView; any other list makes this cast throw
		// ClassCastException.
		XListView xListView = (XListView) listView.getRefreshableView();
		// Each call takes three texts in this order: while pulling, when release will refresh, and
		// while refreshing.
		xListView.setHintTexts(XListViewMode.PULL_FROM_START,
				res.getString(R.string.pull_to_refresh_pull_label),
				res.getString(R.string.pull_to_refresh_release_label),
				res.getString(R.string.pull_to_refresh_refreshing_label));
		xListView.setHintTexts(XListViewMode.PULL_FROM_END,
				res.getString(R.string.pull_to_refresh_from_bottom_pull_label),
				res.getString(R.string.pull_to_refresh_from_bottom_release_label),
				res.getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
	}
}
