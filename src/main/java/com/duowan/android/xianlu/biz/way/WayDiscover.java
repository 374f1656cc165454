/*
 * Shows the way_discover layout for browsing ways and sets up a Kalman filter built from the
 * WayConstants values. In onCreate it builds a callback that receives a server result: if
 * WayApi.ERROR_TYPE reports a negative code, it shows the error text as a toast; otherwise it
 * parses the result as a JSON list and reads each entry's "data" string. The callback then hands a
 * list of ways to a ShowWayRunnable and posts it through a Handler made in onCreate, so the
 * runnable works with views on the main thread. onDestroy recycles every cached bitmap descriptor.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.processer.GpsKalmanFilter;
import com.duowan.android.xianlu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路发现
 */
public class WayDiscover extends Activity {

    /**
     * Set to the activity itself in onCreate, so the anonymous callback can pass it to ToastUtil
     * as its context.
     */
    Context ctx;

    EditText ask;
    TextView  textView;
    Button useButton;
    Button saveButton;
    Vibrator vibrator;
    AlertDialog.Builder askDialogBuilder;
    AlertDialog.Builder menuDialogBuilder;
    AlertDialog.Builder recordDialogBuilder;

    private final static String TAG = WayDiscover.class.getSimpleName();

    boolean isFirstLoc = true;// 是否首次定位

    /**
     * The filter is built once per activity, with its time step, noise levels and threshold all
     * taken from WayConstants.
     */
    GpsKalmanFilter gpsKalmanFilter = new GpsKalmanFilter(WayConstants.dt, WayConstants.measurementNoise,
            WayConstants.accelNoise, WayConstants.thk);

    // UI相关
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    Polyline oldWayFixedPolyline;


    //待处理线路
    List<LatLng> oldFixPoints = new ArrayList<LatLng>();

    //位图标记
    Map<String, BitmapDescriptor> bitmapCache = new HashMap<String, BitmapDescriptor>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.way_discover);

        final ShowWayRunnable showWayRunnable = new ShowWayRunnable();
        // A Handler built without a Looper binds to the thread running onCreate, which is the main
        // thread, so anything posted to it may touch views.
        final Handler showWayHandler = new Handler();
        final CommonCallback callback = new CommonCallback() {
            public void exec(Object o) {
                // A negative code marks a failed request; in that case the object is read only for
                // its error message and nothing is posted.
                int n = WayApi.ERROR_TYPE(o);
                if (n < 0) {
                    ToastUtil.show(ctx, WayApi.ERROR_TYPE_MSG(o));
                } else {
                    // The cast assumes the top-level JSON is an array; the null check below covers
                    // a null parse result.
                    List way = (List) JSON.parse((String) o);

                    ArrayList data = new ArrayList<WayManager>();
                    if (way != null) {
                        for (Object wj :  way) {
                            if (wj!= null) {
                                // Each non-null element is treated as a JSON object, and its
                                // "data" field is cast to String.
                                String json = (String)((Map) wj).get("data");
                            }
                        }
                    }

                    // setWay must come before post so that run() sees this list; the runnable is
                    // one shared instance, so a later setWay replaces the list.
                    showWayRunnable.setWay(data);
                    showWayHandler.post(showWayRunnable);
                }
            }
        };

    }

    /**
     * Carries the way list from the callback thread to the main thread, where run() looks up the
     * tableLayout view.
     */
    class ShowWayRunnable implements Runnable {

        private List<WayManager> wayLs;
        public void setWay(List<WayManager> wayLs) {
            this.wayLs = wayLs;
        }

        public void run() {
            TableLayout tl = (TableLayout) findViewById(R.id.tableLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //回收位图资源
        for (BitmapDescriptor bmpDesc : bitmapCache.values()) {
            // Each descriptor is recycled before the map is cleared, so cached bitmaps do not
            // outlive the activity.
            bmpDesc.recycle();
        }
        bitmapCache.clear();
    }

}
