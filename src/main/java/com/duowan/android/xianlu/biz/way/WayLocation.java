/*
 * Fragment that shows a Baidu map with the device position and the buttons that lead to way
 * recording, listing and upload. Setup runs in onActivityCreated through the plain method
 * onCreate, because every step looks views up with getView(). A LocationClient delivers fixes to
 * myListener, which moves the location marker, keeps the latest fix in currenLocInfo and
 * currenPoint, and centres the map only on the first fix. onDestroy stops the client and nulls
 * mMapView, and the listener's null check then drops any late fixes.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.BaseFragment;
import com.duowan.android.xianlu.biz.my.fragment.MyWayListFragment;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;

public class WayLocation extends BaseFragment {
    
    private static final String TAG = WayLocation.class.getSimpleName();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.fragment_way_main_ptr, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	initBase();
	// Runs after super, so the fragment view already exists when onCreate calls getView().
	onCreate();
    }
    
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    /**
     * Stays true until the first fix arrives; that fix centres the map once, and later fixes only
     * move the marker.
     */
    boolean isFirstLoc = true;
    Activity ctx;
    String tempInfoFileName = "wayInfoTmp.txt";
    String infoFileName = "wayInfo.txt";
    AlertDialog.Builder askDialogBuilder;
    AlertDialog.Builder recordDialogBuilder;
    AlertDialog.Builder menuDialogBuilder;
    
    Button myButton;
    
    Button settingButton;
    Button wayLsButton;
    Button uploadButton;
    Button toRecordButton;
    ImageButton zoominButton, zoomoutButton, reLocButton, mapTypeButton;
    // records
    ImageView recordButton;
    // choice
    ImageView choiceButton;
    
    // 详细记录
    Button startButton;
    Button stopButton;
    Button requestLocButton;
    
    View choiceLayer;
    LocInfoManager currenLocInfo;
    // location
    LatLng currenPoint;
    
    EditText ask;
    Vibrator vibrator;
    
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BaiduMap mBaiduMap;
    // UI相关
    MapView mMapView;
    
    public BDLocationListener myListener;
    LocationClient mLocClient;
    
    /**
     * 百度地图初始化
     */
    public void onCreate() {
	ctx = getActivity();
	mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	
	// If the vibrator lookup throws, the exception is printed and vibrator stays null.
	try {
	    vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
	
	// 获取地图控件引用
	mMapView = (MapView) getView().findViewById(R.id.bmapView);
	mBaiduMap = mMapView.getMap();
	
	myListener = new BDLocationListener() {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
		// map view 销毁后不在处理新接收的位置
		if (location == null || mBaiduMap == null || mMapView == null) {
		    return;
		}
		
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(location.getDirection()).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		location.getSpeed();
		mBaiduMap.setMyLocationData(locData);
		// Both fields are replaced on every fix; currenPoint is what the re-locate button centres
		// on, and it is null until the first fix.
		currenLocInfo = new LocInfoManager(location, 0);
		currenPoint = new LatLng(location.getLatitude(), location.getLongitude());
		if (isFirstLoc) {
		    isFirstLoc = false;
		    LatLng ll = currenPoint;
		    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		    mBaiduMap.animateMapStatus(u);
		}
	    }
	};
	
	// Zoom level 18 is set before any fix arrives; the first-fix update uses newLatLng, which
	// changes only the centre, so this zoom is kept.
	MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
	mBaiduMap.animateMapStatus(msu);
	
	initButtons();
	initBase();
	// 开启定位图层
	mBaiduMap.setMyLocationEnabled(true);
	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	
	// The listener is registered before start() so that the first fix is delivered to it.
	mLocClient = new LocationClient(ctx);
	mLocClient.registerLocationListener(myListener);
	LocationClientOption option = new LocationClientOption();
	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	// 打开gps
	option.setOpenGps(true);
	// 设置坐标类型
	option.setCoorType("bd09ll");
	// A 1000 ms scan span requests a new fix about once per second, each one passing through
	// myListener.
	option.setScanSpan(1000);
	mLocClient.setLocOption(option);
	mLocClient.start();
	
	// If a recording is already marked as started, its state is reinitialised and WayRecordShow
	// opens at once to continue it. The intent uses the class name as its action string.
	if (WayConstants.isStarted(ctx)) {
	    WayConstants.reinit(ctx);
	    Intent intent = new Intent(WayRecordShow.class.getName());
	    startActivity(intent);
	}
	ctx.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    // 初始化
    private void initButtons() {
	recordButton = (ImageView) getView().findViewById(R.id.recordButton);
	recordButton.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		Intent intent = new Intent(WayRecordShow.class.getName());
		WayLocation.this.ctx.startActivity(intent);
	    }
	});
	// choice
	this.choiceButton = (ImageView) getView().findViewById(R.id.choiceButton);
	
	this.choiceButton.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		Intent intent = new Intent(MyWayListFragment.class.getName());
		WayLocation.this.ctx.startActivity(intent);
	    }
	});
	
	// 上传同步按钮
	this.uploadButton = (Button) getView().findViewById(R.id.button_upload);
	
	this.uploadButton.setOnClickListener(new View.OnClickListener() {
	    
	    public void onClick(View v) {
		WaySyncApi.uploadAllLocalWay(ctx);
		
	    }
	});
	// 录制新线路
	this.toRecordButton = (Button) getView().findViewById(R.id.button_addway);
	// The "\r\n" splits the label over two lines.
	this.toRecordButton.setText("录制\r\n线路");
	this.toRecordButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Recorded state is cleared before the jump, so the new recording carries nothing over
		// from the previous one.
		WayConstants.clear(ctx);
		WayRecordShow.jumpToWayRecordShow(ctx, true);
		
	    }
	});
	// map
	this.initMapAboutButton();
    }
    
    private void initMapAboutButton() {
	mapTypeButton = (ImageButton) getView().findViewById(R.id.button_maplayers);
	mapTypeButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		
		// Toggles normal to satellite and satellite to normal; any other map type goes to
		// satellite.
		if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
		    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		} else if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
		    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		} else
		    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		
	    }
	});
	// 隐藏地图自带的缩放控件
	int childCount = mMapView.getChildCount();
	View zoom = null;
	for (int i = 0; i < childCount; i++) {
	    View child = mMapView.getChildAt(i);
	    if (child instanceof ZoomControls) {
		zoom = child;
		break;
	    }
	}
	zoom.setVisibility(View.GONE);
	// 自定义的按钮
	zoominButton = (ImageButton) getView().findViewById(R.id.button_zoomin);
	zoominButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Zooms in only while below the maximum level; a tap at the maximum does nothing.
		if (mBaiduMap.getMapStatus().zoom < mBaiduMap.getMaxZoomLevel()) {
		    
		    MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
		    mBaiduMap.animateMapStatus(u);
		}
	    }
	});
	zoomoutButton = (ImageButton) getView().findViewById(R.id.button_zoomout);
	zoomoutButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Zooms out only while above the minimum level.
		if (mBaiduMap.getMapStatus().zoom > mBaiduMap.getMinZoomLevel()) {
		    
		    MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
		    mBaiduMap.animateMapStatus(u);
		}
	    }
	});
	// 定位
	reLocButton = (ImageButton) getView().findViewById(R.id.button_location);
	reLocButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// Passes the latest currenPoint, which is still null if no fix has come in.
		BaiduMapUtils.showPosOnMap(ctx, mBaiduMap, true, currenPoint, null);
	    }
	});
    }
    
    @Override
    public void onResume() {
	// mMapView is null after onDestroy, so the resume is forwarded only while the view exists.
	if (mMapView != null) {
	    mMapView.onResume();
	}
	
	super.onResume();
    }
    
    @Override
    public void onDestroy() {
	// 退出时销毁定位
	if (mLocClient != null) {
	    // Stopping the client ends the once-per-second fixes before the map is torn down.
	    mLocClient.stop();
	}
	// 关闭定位图层
	if (mBaiduMap != null)
	    mBaiduMap.setMyLocationEnabled(false);
	if (mMapView != null) {
	    mMapView.onDestroy();
	    mMapView = null;
	}
	super.onDestroy();
	
    }
}
