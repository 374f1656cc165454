/*
 * Receives Baidu location fixes, updates the on-map position and the shared current location, and
 * feeds good satellite fixes to the way recorder. Each fix goes through a chain of filters: the
 * success check, then the satellite check with a throttled prompt to enable GPS, then the
 * accuracy-radius check and a three-second warm-up before any point reaches the background task.
 * The map and task can be swapped through the setters. The timing fields keep their values across
 * calls on the same listener.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.utils.GpsUtils;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.util.log.Log;

/**
 * 实现实时位置回调监听
 */
public class MyLocationListenner implements BDLocationListener {
    private static final String TAG = MyLocationListenner.class.getSimpleName();
    // Context
    Context ctx;
    // 百度地图实例
    BaiduMap mBaiduMap;
    // 背景任务
    WayBgTask wayBgTask;

    // 百度地图是否已经定位到当前位置
    private boolean locOnInit = false;
    // 卫星定位成功的上次时间
    private long lastHasGpsTime = 0;
    // 是否已经提示GPS
    private boolean lastAlertGps = false;
    // 提示GPS的上次时间
    private long lastAlertGpsTime = 0;
    // 首次获得足够精确卫星定位的时间
    private long firstGoodGpsTime = 0;

    public MyLocationListenner(Context ctx, BaiduMap mBaiduMap, WayBgTask wayBgTask) {
        super();
        this.ctx = ctx;
        this.mBaiduMap = mBaiduMap;
        this.wayBgTask = wayBgTask;
    }

    public void setWayBgTask(WayBgTask wayBgTask) {
        this.wayBgTask = wayBgTask;
    }

    public void setBaiduMap(BaiduMap mBaiduMap) {
        this.mBaiduMap = mBaiduMap;
    }

    public void onDestroy() {
    }

    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }

        // The timestamp is in whole seconds since the epoch, not milliseconds.
        LocInfoManager locInfo = new LocInfoManager(location, (int) (System.currentTimeMillis() / 1000));
        if (locInfo.isLocSuccess() || !LocalConfig.isUseLocSuccess(ctx)) {// 符合条件的定位才添加
            // The map marker and the shared location change on the first accepted fix, and
            // afterwards only while WayConstants.isFirstLoc reports true.
            if (!locOnInit || WayConstants.isFirstLoc(ctx)) {
                MyLocationData locData = new MyLocationData.Builder().accuracy(locInfo.getRadius()).direction(locInfo.getDirection()).latitude(locInfo.getLatitude()).longitude(locInfo.getLongitude())
                        .speed(locInfo.getSpeed()).build();
                if (mBaiduMap != null) {
                    mBaiduMap.setMyLocationData(locData);
                }
                WayConstants.setCurrenLocInfo(ctx, locInfo);
            }
            // Centres the map once, on the first accepted fix. A failure is logged and not
            // retried, because locOnInit is already set.
            if (!locOnInit) {
                locOnInit = true;
                if (mBaiduMap != null) {
                    try {
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locInfo.getLatLng());
                        mBaiduMap.animateMapStatus(u);
                    } catch (Exception e) {
                        Log.e(TAG, "\u767e\u5ea6\u5730\u56fe\u5b9a\u4f4d\u5230\u5f53\u524d\u4f4d\u7f6e\u5f02\u5e38\uff0c\u539f\u56e0\uff1a");
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            // While satellite filtering is on, non-satellite fixes never reach the recorder and
            // may trigger the GPS prompt instead. The prompt needs satellite fixes absent for over
            // 60 s, GPS off, no open prompt and the last prompt over 60 s ago. Because
            // lastHasGpsTime starts at 0, the very first such fix can prompt at once.
            if (!locInfo.isLocBySatellite() && LocalConfig.isUseLocBySatellite(ctx)) {// 符合条件的定位才添加
                // 判断GPS是否打开，没有打开的话提示用户开启
                if (System.currentTimeMillis() - lastHasGpsTime > 60000// 只有卫星定位超过1分钟不可用才重新判断一次
                        && !GpsUtils.isOpen(ctx)// 判断GPS
                        && !lastAlertGps && System.currentTimeMillis() - lastAlertGpsTime > 60000// 提示GPS没有开启，1分钟提示一次
                        ) {
                    // Set before the box is shown so repeated fixes don't stack prompts; the
                    // callback clears it once the user answers.
                    lastAlertGps = true;
                    lastAlertGpsTime = System.currentTimeMillis();
                    CommonCallback callback = new CommonCallback() {
                        @Override
                        public void exec(Object data) {
                            lastAlertGps = false;
                            // The data is cast to Boolean; true calls GpsUtils.openGPSpage.
                            if ((Boolean) data) {
                                GpsUtils.openGPSpage(ctx);
                            }
                        }
                    };
                    UiUtils.alertBox(ctx, "GPS\u672a\u5f00\u542f\uff0c\u8bf7\u5f00\u542f", callback);
                }
            } else {
                // Any satellite fix, or any fix when satellite filtering is off, restarts the 60 s
                // GPS-absent timer.
                lastHasGpsTime = System.currentTimeMillis();
                if (locInfo.getRadius() <= LocalConfig.useRadiusSet || !LocalConfig.isUseRadius(ctx)) {// 符合条件的定位才添加
                    // firstGoodGpsTime is never reset, so the warm-up happens only once per
                    // listener. For example, good fixes at 0 s, 2 s and 4 s record only the one at
                    // 4 s, since 4000 > 3000.
                    if (firstGoodGpsTime == 0) {
                        // 上来至少要三秒的连续有效的卫星定位才进行记录
                        firstGoodGpsTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - firstGoodGpsTime > 3000) {
                        wayBgTask.addNewPoint(locInfo);
                    }
                    // Updated even during the warm-up, so a better location is available before
                    // recording starts.
                    WayConstants.setCurrenBetterLocInfo(ctx, locInfo);
                }
            }
        }
    }
}
