/*
 * Holds the views of one way-point list row so an adapter can reuse them without looking them up
 * again. The fields cover the progress bar, the day and time texts, and the timeline link lines.
 * They also cover the tags, front image, comments and voice wave, plus the edit area and the
 * recording start and end markers. Nothing here fills them.
 */
package com.duowan.android.xianlu.biz.way.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.common.view.progressbar.CustomProgressBar;

public class WayPointViewHolder{
	public RelativeLayout liWayPointRlProgresBar;
	public CustomProgressBar liWayPointCpbProgresBar;
	public TextView liWayPointTvDay;
	public TextView liWayPointTvTime;
	public LinearLayout liWayPointLlTags;
	public View liWayPointVLinkLineTop;
	public View liWayPointVLinkLineCircle;
	public View liWayPointVLinkLineBottom;

	public LinearLayout liWayPointLlVoice;
	public TextView liWayPointTvTags;
	public ImageView liWayPointIvFrontImg;
	public TextView liWayPointTvComments;
	public ImageView liWayPointIvVoiceWave;

	public LinearLayout liWayPointLlEdit;
	public LinearLayout liWayPointLlRecEnd;
	public View liWayPointVRecEndLinkLineTop;
	public TextView liWayPointTvRecEndTime;
	public LinearLayout liWayPointLlRecStart;
	public TextView liWayPointTvRecStartTime;
	public View liWayPointVRecStartLinkLineBottom;
}
