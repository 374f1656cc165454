/*
 * Item click handler, built on a base listener for repeated clicks, that reads a "source#id"
 * string tagged on the row's li_myway_rl layout and opens the way-show screen for that source and
 * id.
 */
package com.duowan.android.xianlu.biz.my.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.common.view.listener.NoDoubleItemClickListener;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

public class WayListOnItemClickListener extends NoDoubleItemClickListener {

	private static final String tag = WayListOnItemClickListener.class
			.getName();

	private Context context;

	public WayListOnItemClickListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void noDoubleClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(tag, "view=" + view);
		RelativeLayout liMyWayRl = (RelativeLayout) view
				.findViewById(R.id.li_myway_rl);
		if (null != liMyWayRl) {
			Log.i(tag, "liMyWayRl.getTag()=" + liMyWayRl.getTag());
			// The cast expects whatever filled the row to have stored a String tag on this layout.
			String waysource_wayid = (String) liMyWayRl.getTag();
			if (StringUtil.isNotEmpty(waysource_wayid)) {
				// For the tag "a#b#c" the split gives three parts and only the first two are used:
				// source "a", id "b". A tag with no '#' gives one part, and the click then does
				// nothing.
				String[] arr = waysource_wayid.split("#");
				if (arr != null && arr.length >= 2) {
					String waySource = arr[0];
					String wayId = arr[1];
					UiSwitchUtil.toWayShow(context, waySource, wayId);
				}
			}
		}
	}

}
