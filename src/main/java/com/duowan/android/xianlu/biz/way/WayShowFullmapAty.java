/*
 * Full-screen Baidu map activity that shows the shared `WayEditAndShowConstants.WAY_SHOWING` way,
 * falling back to the first local way when none is set. `onCreate` zooms to level 18, wires the
 * close, map-type, zoom and re-locate buttons, and draws the track as a green polyline with start
 * and end markers. It also starts waypoint markers on a background thread and installs the touch
 * and marker-click listeners. Zoom taps, re-locate taps, map touches and marker clicks stamp
 * `WayEditAndShowConstants.showCurrentPosTime`. A clicked marker is matched to a callback in the
 * shared `wayMarkerEvents` map, and the `MapView` lifecycle is forwarded from `onResume`,
 * `onPause` and `onDestroy`.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.listenner.MyLocationListenner;
import com.duowan.android.xianlu.biz.way.listenner.WayBgTask;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.util.ToastUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WayShowFullmapAty extends Activity {

  // 地图相关
  private static final String TAG = WayShowFullmapAty.class.getSimpleName();
  /**
   * Created by the layout; `onDestroy` sets it to null, which is why `onResume` checks it.
   */
  MapView mMapView;
  BaiduMap mBaiduMap;

  Context ctx;
  Activity activity;

  Button addWaypointButton;

  /**
   * Kept so that a repeated `initWayPointOverlay` updates the same overlay's points instead of
   * adding a second line.
   */
  Polyline oldWayFixedPolyline;
  LocationClient mLocClient;
  private MyLocationConfiguration.LocationMode mCurrentMode;

  public MyLocationListenner myListener;
  WayNotify wayNotify;
  boolean isFirstLoc = true;
  AlertDialog.Builder askDialogBuilder;
  Button requestLocButton;
  Button startButton;
  Button stopButton;
  EditText ask;
  TextView textTop;
  TextView textGps;
  public WayBgTask wayBgTask;
  AlertDialog.Builder menuDialogBuilder;
  ImageButton mapTypeButton;
  ImageButton zoominButton;
  ImageButton zoomoutButton;
  ImageButton reLocButton;
  RadioGroup.OnCheckedChangeListener radioButtonListener;
  ImageView moreButton;
  private InfoWindow mInfoWindow;
  /**
   * Passed into `BaiduMapUtils.showPosOnMap` and replaced by its return on each re-locate tap, so
   * the helper's state carries over between taps.
   */
  private boolean isOnWayShow = false;
  // Vibrator对象
  Vibrator vibrator;
  AlertDialog.Builder recordDialogBuilder;
  
  /**
   * The order matters: the `WAY_SHOWING` fallback has to run before `initWayPointOverlay`, or a
   * cold start with no shown way would draw nothing.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ctx = this;
    activity = this;
    setContentView(R.layout.way_show_fullmap);
    mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    mMapView = (MapView) findViewById(R.id.bmapView);
    mBaiduMap = mMapView.getMap();


    // Only fills the shared way when it is empty; an existing shown way is never replaced here.
    if (WayEditAndShowConstants.WAY_SHOWING == null) {
      List<WayManager> wayList = WayApi.queryAllLocalWayList();
      if (wayList != null && wayList.size() > 0) {
        WayEditAndShowConstants.WAY_SHOWING = wayList.get(0);
      }
    }

    // Starts at zoom 18; the later delayed `showPosOnMap` call may move the view again.
    MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18f);
    mBaiduMap.animateMapStatus(u);

    initButtons();
    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    initWayPointOverlay();
    initMarkerEvents();

  }



  @Override
  protected void onResume() {
    // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
    if (mMapView != null) {
      mMapView.onResume();
    }
    super.onResume();
  }

  private void initButtons() {
    ImageView cancelButton = (ImageView) findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    initMapAboutButton();
  }

  /**
   * Map-type button cycle: normal goes to satellite, satellite goes to normal, and any other type
   * goes to satellite.
   */
  private void initMapAboutButton() {

    mapTypeButton = (ImageButton) findViewById(R.id.button_maplayers);
    mapTypeButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
          mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
          mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else {
          mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }
      }
    });



    // Searches the `MapView`'s children for the SDK's built-in `ZoomControls` and hides it,
    // because the custom zoom buttons below take its place.
    int count = mMapView.getChildCount();
    View zoom = null;
    for (int i = 0; i < count; i++) {
      View child = mMapView.getChildAt(i);
      if (child instanceof ZoomControls) {
        zoom = child;
        break;
      }
    }
    zoom.setVisibility(View.GONE);

    zoominButton = (ImageButton) findViewById(R.id.button_zoomin);
    zoominButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
        // Zooms only while below the map's maximum; at the maximum a tap just stamps the time.
        if (mBaiduMap.getMapStatus().zoom < mBaiduMap.getMaxZoomLevel()) {
          MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
          mBaiduMap.animateMapStatus(u);
        }
      }
    });

    zoomoutButton = (ImageButton) findViewById(R.id.button_zoomout);
    zoomoutButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
        // Same guard as for zooming in, using the minimum level.
        if (mBaiduMap.getMapStatus().zoom > mBaiduMap.getMinZoomLevel()) {
          MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
          mBaiduMap.animateMapStatus(u);
        }
      }
    });


    initReLocButton();

  }

  /**
   * Does nothing when no way is shown; otherwise it shows the position against the way's track
   * points.
   */
  private void initReLocButton() {
    reLocButton = (ImageButton) findViewById(R.id.button_location);
    reLocButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
        if (WayEditAndShowConstants.WAY_SHOWING == null) {
          return;
        }
        isOnWayShow = BaiduMapUtils.showPosOnMap(ctx, mBaiduMap, isOnWayShow, null,
            LocInfoManager.getLatLngLs(WayEditAndShowConstants.WAY_SHOWING.getPoses()));
      }
    });

  }

  @Override
  protected void onPause() {
    mMapView.onPause();
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Clears the overlays before destroying the map. The two marker bitmaps are recycled last,
    // since the markers drawn from them are gone by then.
    mBaiduMap.clear();
    mMapView.onDestroy();
    mMapView = null;
    super.onDestroy();
    icon_st.recycle();
    icon_en.recycle();
  }



  // 路线共用代码
  public void initWayPointOverlay() {
    WayManager way = WayEditAndShowConstants.WAY_SHOWING;
    if (way != null) {
      List<LatLng> pointList = LocInfoManager.getLatLngLs(way.getPoses());
      if (pointList.size() > 1) {
        if (oldWayFixedPolyline == null) {
          // 定点线路
          PolylineOptions mOverlayOptionsFixed = new PolylineOptions().width(4).color(0xFF00FF00).points(pointList);
          oldWayFixedPolyline = (Polyline) mBaiduMap.addOverlay(mOverlayOptionsFixed);
        } else {
          oldWayFixedPolyline.setPoints(pointList);
        }
      }

      // 画线路起始点
      int size = pointList.size();
      if (pointList != null && size > 10) {
        // The start marker gets z-index 19 and the end marker 18, so the start icon is drawn on
        // top when the two overlap.
        addMark(pointList.get(0), icon_st, "开始", 19);
        addMark(pointList.get(size - 1), icon_en, "结束", 18);
      }
      
      if (way != null && way.getWayPointList() != null) {
        // 显示定点拍照标注
        if (way != null && way.getWayPointList() != null) {
          WayBgTask.showWayPointMarksByNewThread(ctx, mBaiduMap, way.getWayPointList(), false);
        }
        BaiduMapUtils.delayShowPosOnMap(ctx, mBaiduMap, false, null, pointList, 1000, null);
      }
    }
  }


  /**
   * Created as field initializers, before `onCreate` runs; they are shared by both end markers and
   * recycled in `onDestroy`.
   */
  BitmapDescriptor icon_st = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
  BitmapDescriptor icon_en = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);

  private Marker addMark(LatLng locLatLng, BitmapDescriptor bitmap, String title, int zIndex) {
    return addMark(mBaiduMap, locLatLng, bitmap, title, zIndex);
  }

  /**
   * Static so other code can place markers on any map. The anchor of (0.5, 0.5) centres the icon
   * on the point, and a title is attached only when non-null.
   */
  public static Marker addMark(BaiduMap mBaiduMap, LatLng locLatLng, BitmapDescriptor bitmap, String title,
      int zIndex) {
    MarkerOptions options = new MarkerOptions().position(locLatLng).icon(bitmap).zIndex(zIndex).anchor(0.5f, 0.5f);
    Marker marker;
    if (title != null) {
      marker = (Marker) mBaiduMap.addOverlay(options.title(title));
    } else {
      marker = (Marker) mBaiduMap.addOverlay(options);
    }
    return marker;
  }



  // 地图触摸与标注点击事件
  public void initMarkerEvents() {
    // Any touch on the map stamps the time; the touch itself is not handled.
    mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

      public void onTouch(MotionEvent event) {
        WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
      }

    });


    // Always returns true, so the SDK's default marker handling never runs. Nothing happens when
    // `wayPointMarker` is null.
    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
      public boolean onMarkerClick(final Marker marker) {
        WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
        if (marker.getTitle() != null) {}
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);

        if (WayEditAndShowConstants.wayPointMarker != null) {
          WayPointManager wayPointManager = WayEditAndShowConstants.getMarkWayPointShow(marker);
          Map<CommonCallback, Marker> wayMarkerEvents = WayEditAndShowConstants.wayMarkerEvents;

          CommonCallback callback = null;
          // Linear search for the callback whose registered marker is the same object (==) as the
          // clicked one.
          for (Iterator<CommonCallback> it = wayMarkerEvents.keySet().iterator(); it.hasNext();) {
            callback = it.next();

            if (wayMarkerEvents.get(callback) != null && marker == wayMarkerEvents.get(callback)) {
              break;
            }
            // Cleared on every miss, so a loop that ends without a match leaves `callback` null.
            callback = null;
          }

          if (callback != null) {
            // The callback receives the waypoint data when `getMarkWayPointShow` finds it, and
            // otherwise the raw `Marker`.
            if (wayPointManager == null) {
              callback.exec(marker);
            } else {
              callback.exec(wayPointManager);
            }
          } else {
            // No registered callback: a toast shows the marker's latitude and longitude instead.
            ToastUtil.show(ctx, "该路点无详细信息，位置：" + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
          }
          return true;
        } else {
          return true;
        }

      }
    });
  }

}
