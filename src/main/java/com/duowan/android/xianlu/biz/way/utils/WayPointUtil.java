/*
 * Builds a "DAY NN yyyy-MM-dd" label for each way point that starts a new calendar day, so a list
 * can be grouped by day. getDayDescList walks the points in order and parses each time and the
 * previous one as "yyyy-MM-dd HH:mm". It adds the day gap to a running counter. Points on the same
 * day as the one before, and points without a time, get null. getTestWayPointManagerList makes
 * sample points twelve hours apart to exercise this.
 */
package com.duowan.android.xianlu.biz.way.utils;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WayPointUtil {
    private static final String tag = WayPointUtil.class.getName();


    /**
     * Returns null for a null or empty list; otherwise returns one entry per point, in input
     * order.
     */
    public static List<String> getDayDescList(List<WayPointManager> list) {
        List<String> dayStrList = null;
        if (list != null && !list.isEmpty()) {
            dayStrList = new ArrayList<String>(list.size());
            int index = 0;
            int size = list.size();
            for (int i = 0; i < list.size(); i++) {
                WayPointManager wayPointManager = list.get(i);
                String time = wayPointManager.getTime();
                // 上一个位置点和当前位置点之间的天数
                long dayDiffByPrePoint = 0;
                // A point with no time gets null and does not move the day counter.
                if (StringUtil.isEmpty(time)) {
                    dayStrList.add(null);
                    continue;
                }
                // 第一个位置点
                if (i == 0) {
                    dayDiffByPrePoint = 1;
                } else if (size > 1) {
                    // 在第二个位置点之后才有与上一个位置点比较
                    String preTime = list.get(i - 1).getTime();
                    // 存在上一个位置点
                    if (StringUtil.isNotEmpty(preTime)) {
                        try {
                            Date preDay = DateUtils.stringToDate(preTime, "yyyy-MM-dd HH:mm");
                            Date day = DateUtils.stringToDate(time, "yyyy-MM-dd HH:mm");
                            if(preDay != null && day != null){
                                dayDiffByPrePoint = DateUtils.dayDiff(preDay, day);
                            }
                            // When dayDiff reports less than a day but the previous point lies
                            // before midnight of this point's day, the two are still on different
                            // calendar days, so one day is counted. For example, 23:50 followed by
                            // 00:10 the next morning starts a new day. Any exception here is
                            // logged and leaves the gap at 0, so that point gets null.
                            if(dayDiffByPrePoint < 1){
                                if(day != null && preDay.before(DateUtils.getDateWithStartTime(day))){
                                    dayDiffByPrePoint = 1;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(tag, e.getMessage(), e);
                        }
                    }
                }
                // Trace: index starts at 0, and the first point adds 1, giving "DAY 01". A point
                // three calendar days later adds 3, giving "DAY 04", so days with no points still
                // count. From 10 on, no zero is added.
                index += dayDiffByPrePoint;
                String dayStr = String.valueOf(index);
                if(index < 10){
                    dayStr = "0" + dayStr;
                }
                // Takes the first ten characters, the yyyy-MM-dd part. A time shorter than that
                // throws here, outside the try.
                String dayDesc = "DAY " + dayStr + " " + time.substring(0, 10);
                if (dayDiffByPrePoint > 0) {
                    dayStrList.add(dayDesc);
                } else {
                    dayStrList.add(null);
                }
            }
        }
        Log.d(tag, String.format("getDayDescList dayStrList.size()=%s, dayStrList=%s", dayStrList == null ? 0 : dayStrList.size(), JSON.toJSONString(dayStrList)));
        return dayStrList;
    }

    /**
     * Points are twelve hours apart from a fixed morning start. With four points the labels come
     * out as DAY 01, null, DAY 02, null.
     */
    public static List<WayPointManager> getTestWayPointManagerList(int dataSize) {
        List<WayPointManager> list = new ArrayList<WayPointManager>(dataSize);
        Date date = DateUtils.stringToDate("2015-08-19 08:25", "yyyy-MM-dd HH:mm");
        for (int i = 0; i < dataSize; i++) {
            String time = DateUtils.formatDate(DateUtils.addHour(date, i*12), "yyyy-MM-dd HH:mm");
            WayPointManager wayPointManager = new WayPointManager();
            wayPointManager.setTime(time);
            list.add(wayPointManager);
        }
        return list;
    }
}
