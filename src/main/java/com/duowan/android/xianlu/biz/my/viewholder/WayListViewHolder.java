/*
 * Holds the views of one route list row for reuse: its layout, the user's head image, front image,
 * title, distance, time spent, nick and way point count.
 */
package com.duowan.android.xianlu.biz.my.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName: WayListViewHolder
 * @Description: 我的线路列表项ViewHolder 类
 */
public class WayListViewHolder {

	public RelativeLayout liMyWayRl;
	public ImageView liMyWayIvUserHead;
	public ImageView liMyWayIvFrontImg;
	public TextView liMyWayTvTitle;
	public TextView liMyWayTvDistance;
	public TextView liMyWayTvSpendTime;

	public TextView liMyWayTvUserNick;
	public TextView liMyWayTvWayPointNum;
	
}
