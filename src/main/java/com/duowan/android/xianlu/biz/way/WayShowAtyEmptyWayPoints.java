/*
 * Builds a placeholder view for a way that has no waypoints: an inflated layout with a "DAY 01"
 * label carrying the recording date, plus the recording start and end clock times. All the work
 * happens in the constructor, and the caller then takes the root from getLiWayPointEmptyLlRoot and
 * adds it to its own layout.
 */
package com.duowan.android.xianlu.biz.way;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

public class WayShowAtyEmptyWayPoints {
    private static final String tag = WayShowAtyEmptyWayPoints.class.getName();

    private LayoutInflater mInflater;

    private WayManager way;

    private LinearLayout liWayPointEmptyLlRoot;
    private TextView liWayPointEmptyTvDay;// 日期
    private TextView liWayPointEmptyTvRecStartTime;// 记录开始时间
    private TextView liWayPointEmptyTvRecEndTime;// 记录结束时间

    public WayShowAtyEmptyWayPoints(Context context, WayManager way) {
        this.mInflater = LayoutInflater.from(context);

        this.way = way;
        initView();
    }

    private void initView() {
        // 展示线路点信息
        View liWayPoint = mInflater.inflate(R.layout.way_show_waypoints_empty, null);
        // The layout is inflated without a parent, so the root appears only once the caller
        // attaches it somewhere.
        this.liWayPointEmptyLlRoot = (LinearLayout) liWayPoint.findViewById(R.id.li_waypoint_empty_ll_root);
        this.liWayPointEmptyTvDay = (TextView) liWayPoint.findViewById(R.id.li_waypoint_empty_tv_day);
        this.liWayPointEmptyTvRecStartTime = (TextView) liWayPoint.findViewById(R.id.li_waypoint_empty_tv_recstart_time);
        this.liWayPointEmptyTvRecEndTime = (TextView) liWayPoint.findViewById(R.id.li_waypoint_empty_tv_recend_time);

        // 显示当前线路点
        liWayPointEmptyLlRoot.setVisibility(View.VISIBLE);

        // 录制开始时间
        if (StringUtil.isNotEmpty(way.getRecStartTime()) && way.getRecStartTime().length() >= 16) {
            // For a timestamp shaped "yyyy-MM-dd HH:mm:ss", characters 11 to 16 are the "HH:mm"
            // part; values shorter than 16 characters hide the label instead.
            liWayPointEmptyTvRecStartTime.setText(way.getRecStartTime().substring(11, 16));
        } else {
            liWayPointEmptyTvRecStartTime.setVisibility(View.GONE);
        }
        // 录制结束时间
        if (StringUtil.isNotEmpty(way.getRecEndTime()) && way.getRecEndTime().length() >= 16) {
            liWayPointEmptyTvRecEndTime.setText(way.getRecEndTime().substring(11, 16));
        } else {
            liWayPointEmptyTvRecEndTime.setVisibility(View.GONE);
        }

        initDayDesc();
    }

    /**
     * 获取DAY:日期
     */
    private void initDayDesc() {
        // Always starts with day 01, and the date comes from the first ten characters of the start
        // time, the "yyyy-MM-dd" part. A start time shorter than ten characters makes substring
        // throw; the exception is logged and the label stays "DAY 01 ".
        String dayDesc = "DAY 01 ";
        try {
            String recStartTime = way.getRecStartTime();
            if (StringUtil.isNotEmpty(recStartTime)) {
                String recDay = recStartTime.substring(0, 10);
                dayDesc += recDay;
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }

        liWayPointEmptyTvDay.setText(dayDesc);
    }

    /**
     * Returns the root built in the constructor, so every call gives the same view.
     */
    public LinearLayout getLiWayPointEmptyLlRoot() {
        return liWayPointEmptyLlRoot;
    }

}
