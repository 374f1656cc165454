/*
 * Runs the background loop of a route recorder drawn on a Baidu map. A worker thread drains queued
 * location fixes no more often than every 500 ms, lets WayPointManager reduce each batch to one
 * fix, and publishes it to the UI thread. There, onProgressUpdate updates elapsed time, distance,
 * the GPS-strength icon, the recorded polylines and the alerts against a followed route. Three
 * static single-thread executors keep related work in order: recording time and location storage,
 * way-point marker building, and distance plus nearest-point computation. Most shared state lives
 * in WayConstants and WayEditAndShowConstants, and nothing runs until startWork is called.
 */
package com.duowan.android.xianlu.biz.way.listenner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.WayNotify;
import com.duowan.android.xianlu.biz.way.WayPointViewer;
import com.duowan.android.xianlu.biz.way.WayRecordShow;
import com.duowan.android.xianlu.biz.way.model.LocInfo;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.PosUtils;
import com.duowan.android.xianlu.biz.way.model.Tag;
import com.duowan.android.xianlu.biz.way.model.TtsManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.processer.GpsKalmanFilter;
import com.duowan.android.xianlu.biz.way.processer.MarkProcesser;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.biz.way.utils.HardwareUtils;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.Proper;
import com.duowan.android.xianlu.biz.way.utils.SharedPreferencesUtils;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.collection.ListUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Progress values are LocInfoManager fixes. A publishProgress with no values is a timer tick, and
 * one with a value carries a newly processed location.
 */
public class WayBgTask extends
		AsyncTask<Object, LocInfoManager, Object> implements NoProguardInterface {
	private static final String TAG = WayBgTask.class.getSimpleName();
	/**
	 * Serialises recording-time updates, storing the current and recorded locations, and the
	 * initial route drawing. The executor is static, so tasks from every instance share one queue
	 * and run in submission order.
	 */
	static ExecutorService  singleThreadExecutorShowAbout = Executors.newSingleThreadExecutor();
	/**
	 * Runs way-point grouping and marker composition one pass at a time, away from the UI thread.
	 */
	static ExecutorService  singleThreadExecutorBaiduMapAbout = Executors.newSingleThreadExecutor();
	/**
	 * Computes the recorded distance and the nearest route position and way point. The results go
	 * into instance fields that alertWayPoint and alertOutWay read on later fixes.
	 */
	static ExecutorService  singleThreadExecutorAlertAbout = Executors.newSingleThreadExecutor();
	/**
	 * Left empty because doInBackground returns only after cancellation, and AsyncTask then calls
	 * onCancelled instead of this method.
	 */
	@Override
	protected void onPostExecute(Object result) {
	}

	/**
	 * Resets the map for a new recording. Overlays are removed and the polyline references set to
	 * null, so the add methods create new polylines rather than calling setPoints on removed ones.
	 * The Kalman filter is rebuilt from the WayConstants parameters so it does not continue the
	 * old track. Both static marker image caches are also emptied.
	 */
	public void clearBaiduMap() {
		mBaiduMap.clear();
		newWayPolyline= null;
		newWayFixedPolyline= null;
		oldWayPolyline= null;
		oldWayFixedPolyline= null;
		oldWayFixedPolyline2= null;
		 gpsKalmanFilter = new GpsKalmanFilter(WayConstants.dt,WayConstants.measurementNoise,WayConstants.accelNoise,WayConstants.thk);
		 if (imageBmpDescCache != null) {
			imageBmpDescCache.clear();
		}
		 if (imageBmpCache != null) {
			 imageBmpCache.clear();
		}
	}
    /**
     * Queues a raw fix. dealLocalInf takes the whole list on the worker thread and replaces it
     * with an empty one.
     */
    public void addNewPoint(LocInfoManager loc) {
    	newPoints.add(loc);
    }
	/**
	 * Receives the automatic start and stop events raised by alertOutWay. While it is null, events
	 * are dropped.
	 */
	OnEventListener onEventListener ;
	public void setOnEventListener(OnEventListener onEventListener) {
		this.onEventListener = onEventListener;
	}
	private void sendEvent(OnEventListener.EVENT event) {
		if (onEventListener != null) {
			 onEventListener.onEvent(event);
		}
	}

	/**
	 * Runs on the UI thread before the loop starts. It queues drawing of the followed route and
	 * the recorded fixed route. Each draw has its own try block, so a failure in the first still
	 * lets the second run.
	 */
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute() called");
		singleThreadExecutorShowAbout.submit(new Runnable() {
			public void run() {
				try {
					addOldPointToWayOverlay(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					addPointToWayOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * doWork says whether the loop processes fixes. isWorkStart records that the task was already
	 * executed, because an AsyncTask can be executed only once.
	 */
	private boolean doWork = true;
	private boolean isWorkStart = false;

	public boolean isStartWork() {
		return isWorkStart;
	}

	/**
	 * Synchronized so two concurrent calls cannot both see isWorkStart as false and execute the
	 * task twice; a second execute throws IllegalStateException. Running on THREAD_POOL_EXECUTOR
	 * keeps this endless loop off AsyncTask's serial default executor. Later calls only resume
	 * work and set recording on.
	 */
	public synchronized void startWork() {
		if (!isWorkStart) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		isWorkStart = true;
		doWork = true;
		setStartRecordAndShow(true);
	}

	/**
	 * Pauses processing and recording without stopping the thread. The started flag stays set,
	 * because setStartRecordAndShow only changes it when recording turns on.
	 */
	public void stopWork() {
		doWork = false;
		setStartRecordAndShow(false);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The loop ends only when AsyncTask.isCancelled() is true. stopWork only clears doWork, so
		// the thread keeps polling; while a record is paused it still ticks, so that doOnTimer
		// keeps the pause out of the total.
		while (true) {
			if (isCancelled()) {
				break;
			}
			if (doWork) {
				// add loc with LocInfo
				if (System.currentTimeMillis() - lastDealLocInf > 500) {
					// The stamp is taken after processing. Because the loop sleeps 200 ms between
					// passes, batches are handled about every 600 ms in practice.
					dealLocalInf();
					lastDealLocInf = System.currentTimeMillis();
				}
				
				// An empty publishProgress still triggers onProgressUpdate, so doOnTimer runs
				// every 200 ms while working. It also runs while started but paused.
				publishProgress();
			} else if (isStarted()) {
				publishProgress();
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Starting at 0 lets the first loop pass process fixes at once.
	 */
	long lastDealLocInf = 0;
	/**
	 * The queue is swapped for a new list before processing, so fixes added during dealWayPointLs
	 * go into the next batch. When dealWayPointLs returns null, nothing is shown or published.
	 * Otherwise the chosen fix feeds the map's location layer: radius as accuracy, direction,
	 * position and speed. It is then passed to onReceiveLocationEvent through publishProgress.
	 */
	private void dealLocalInf() {
		if (newPoints == null || newPoints.size() == 0) {
			return;
		}
		List<LocInfoManager> tempNewPoints = newPoints;
		newPoints = new ArrayList<LocInfoManager>();
		LocInfoManager mark = WayPointManager.dealWayPointLs(tempNewPoints);
		if (mark != null) {
			MyLocationData locData = new MyLocationData.Builder().accuracy(mark.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mark.getDirection()).latitude(mark.getLatitude())
					.longitude(mark.getLongitude()).speed(mark.getSpeed()).build();
			mBaiduMap.setMyLocationData(locData);
			publishProgress(mark);
		} 
	}
    /**
     * Rates a fix, and the first matching check wins. A fix scores 1000 when acceptable, 0 when
     * location failed and LocalConfig checks that, and 1 when it is not from satellites and that
     * is checked. When the radius check is on and the radius exceeds useRadiusSet, the score is
     * the negative excess: with a set value of 30 and a radius of 50, the result is -20.
     */
    public static int getLocalLevel(LocInfoManager loc) {
    	int localLevel = 1000;
    	if (!loc.isLocSuccess() && LocalConfig.isUseLocSuccess(null)) {
    		localLevel = 0;
    	} else if (!loc.isLocBySatellite() && LocalConfig.isUseLocBySatellite(null)) {
    		localLevel = 1;
		} else if (loc.getRadius() > LocalConfig.useRadiusSet && LocalConfig.isUseRadius(null)) {
			localLevel = LocalConfig.useRadiusSet - loc.getRadius(); 
		}
    	return localLevel;
    }
	/**
	 * Set by alertDia and cleared by the dialog's callback.
	 */
	boolean isDiaboxShowing = false;
	/**
	 * Runs on the UI thread. The timer work and the location handling each sit in their own try
	 * block, so a failure in one does not skip the other.
	 */
	@Override
	protected void onProgressUpdate(LocInfoManager... args) {
		try {
			doOnTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (System.currentTimeMillis() - lastLogIsStartRecordAndShow > 3000) {
			lastLogIsStartRecordAndShow = System.currentTimeMillis();
			if (args != null && args.length == 0 ) {
			}
		}
		try {
			if (args != null && args.length > 0 && args[0] != null) {
				onReceiveLocationEvent(args[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recentres the map when showCurrentPosTime is more than 20 s old. That stamp is shared
		// through WayEditAndShowConstants and reset by moveToCurrentPos.
		if (mMapView != null && mBaiduMap != null) {
			if (System.currentTimeMillis() 
					- WayEditAndShowConstants.showCurrentPosTime > 20000) {
				moveToCurrentPos();
			}
		}
	}
	/**
	 * The stamp is renewed only when a current fix exists, so each tick retries until one arrives.
	 */
	private void moveToCurrentPos() {
		if (WayConstants.getCurrenLocInfo() != null) {
			BaiduMapUtils.showCurrentPosAndStartPosOnMap(ctx, mBaiduMap,
					WayConstants.getCurrenLocInfo().getLatLng(), null);
			WayEditAndShowConstants.showCurrentPosTime = System.currentTimeMillis();
		}
	}
	/**
	 * Called on every tick from onProgressUpdate, on the UI thread.
	 */
	private void doOnTimer() {
		// While the first fix is still awaited, this repeats a location-failure hint once 15 min
		// have passed since both the start-direct time and the last hint. Resetting startLocTime
		// spaces later hints 15 min apart.
		if (WayConstants.isFirstLoc(ctx)
				&& System.currentTimeMillis() - WayConstants.getStartDirectTime() > 1000 * 60 * 15
				&& System.currentTimeMillis() - startLocTime > 1000 * 60 * 15) {
			String msg = "定位失败，可重启GPS或尝试去开阔地带定位";
			toastAndTtsMsg(msg);
			startLocTime = System.currentTimeMillis();
		}
		// lastLocalSuccTime is stamped only by setGpsLevel. After 10 s without a fix the zero-bar
		// icon is shown, and because the stamp starts at 0, the first tick shows it too.
		if (System.currentTimeMillis() - lastLocalSuccTime > 1000 * 10) {
			setGpsLeven(0);
		}
		MapStatus mapStatus = null;
		// Re-runs way-point marker display on every tick. The display step skips any list whose
		// map bounds have not changed.
		if (mBaiduMap != null && mBaiduMap.getMapStatus()  != null) {
			mapStatus = mBaiduMap.getMapStatus();
			doMapStatus(mapStatus);
		}
		
		final long currentTime = System.currentTimeMillis();
		// The total is the stored total plus the time since the last tick, and the last-tick time
		// is then set to this tick's time. For example, a stored 60000 ms last stamped 1000 ms ago
		// gives 61000. A last-record time of 0 counts as now, so it adds nothing.
		long totalTime = WayConstants.getTotalRecordTime(ctx, 0);
		if (isStartRecordAndShow()) {
			// Both are read and written on the same single-thread executor, so each tick adds to
			// what the tick before it stored, in the order the ticks submitted them.
			singleThreadExecutorShowAbout.submit(new Runnable() {
				@Override
				public void run() {
					long startRecordTime = WayConstants.getLastRecordTime(ctx, 0);
					if (startRecordTime == 0) {
						startRecordTime = currentTime;
					}
					long tempDir = currentTime - startRecordTime;
					WayConstants.setLastRecordTime(ctx, currentTime);
					WayConstants.setTotalRecordTime(ctx,
							 WayConstants.getTotalRecordTime(ctx, 0) + tempDir);
				}
			});
		} else {
			// While not recording, the last-record time still moves to now, so a pause is not
			// added when recording resumes. After a 5 min pause, the first recording tick finds a
			// stamp about 200 ms old and adds only that.
			singleThreadExecutorShowAbout.submit(new Runnable() {
				@Override
				public void run() {
					WayConstants.setLastRecordTime(ctx, currentTime);
				}
			});
		}

		// totalTime was read before this tick's update was queued, so the label shows the total as
		// stored up to the previous tick. For example, 3725 s shows as 01:02:05, and a value of 0
		// or 1 s leaves the label blank.
		useSec = (int) (totalTime / 1000);
		String useText = "";
		if (useSec > 1) {
			int hour = useSec / 3600;
			int min = (useSec / 60) % 60;
			int second = useSec % 60;
			useText = String.format("%02d:%02d:%02d", hour, min, second);
		}
		if (textTop != null) {
			textTop.setText(useText);
		}

		// The distance is summed over the fixed fixes and posted to changeDistanceHandler. That
		// handler runs changeDistance on the Looper of the thread that created this task.
		singleThreadExecutorAlertAbout.submit(new Runnable() {
			@Override
			public void run() {
				try {
					double distance = 0;
					distance = LocInfoManager.dictnict(WayConstants
							.getFixLocInfos());
					WayConstants.setRecordDistance(distance);
					Message msg = new Message();
					// Silent while the app is in front: changeDistance then refreshes the labels but
					// not the notification.
					msg.obj = wnmv.isAppOnForeground();
					changeDistanceHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When a route is being followed, the nearest route position and its distance are
				// stored for alertOutWay. The nearest way point is found by a linear scan from
				// Integer.MAX_VALUE, and only a strictly smaller distance wins, so the earlier
				// point wins a tie. With an empty way-point list the previous nearByWayPoint is
				// kept and its distance becomes Integer.MAX_VALUE.
				if (WayConstants.getWayDirect() != null) {
					LocInfoManager currenLocInfo = WayConstants
							.getCurrenLocInfo();
					currentPosToDirectWayDistanceMinLocInfo =
							LocInfoManager.nearbyPos(
									WayConstants.getCurrenLocInfo(),
					WayConstants.getWayDirect().getPoses());
					currentPosToDirectWayDistanceMinDistance =
							LocInfoManager.dictnict(currenLocInfo,
					currentPosToDirectWayDistanceMinLocInfo);
					double minDistance = Integer.MAX_VALUE;
					WayPointManager shortestWayPoint = nearByWayPoint;
					for (WayPointManager wpm : WayConstants
							.getWayDirect().getWayPointList()) {
						double  distance = DistanceUtil.getDistance(currenLocInfo.getLatLng(),wpm.getLatLng());
						if (distance < minDistance) {
							minDistance = distance;
							shortestWayPoint = wpm;
						}
					}
					nearByWayPointMinDistance = minDistance;
					nearByWayPoint = shortestWayPoint;
				}
			}
		});
	}
	
	/**
	 * The descriptor cache is keyed by image URL plus isMypoint, nextPointFlag and group size, so
	 * each bubble variant is composed once. The bitmap cache is keyed by the image URL alone and
	 * holds the loaded photo. Both are static, shared by all instances, and emptied by
	 * clearBaiduMap.
	 */
	static private Map<String, BitmapDescriptor> imageBmpDescCache = new HashMap<>();
	static private Map<String, Bitmap> imageBmpCache = new HashMap<>();
	/**
	 * A level of 0 is ignored, so the last nonzero zoom stays in use.
	 */
	synchronized public void onZoom(int level) {
		if (level != 0) {
			zoom = level;
		}
	}
	
	
	/**
	 * Only a nonzero zoom triggers the redraw. The float zoom is truncated, so 15.7 becomes 15,
	 * and both the own and the followed way-point markers are redrawn.
	 */
	synchronized public void doMapStatus(MapStatus mapStatus) {
		if (mapStatus.zoom != 0 ) {
				zoom = (int) mapStatus.zoom;
				resumeWayRecordMark();
				resumeWayDirectMark(null);
		}
	}
	/**
	 * Static and shared. The marker runnable reads it when it runs, not when it is queued.
	 */
	public  static int zoom = 0;
	private static HashMap<String, Long> firstTimeShowMap = new HashMap<>();
	/**
	 * These maps are keyed by a way-point list's signature and hold the time, bounds and zoom of
	 * the last drawing.
	 */
	private static HashMap<String, Long> lastTimeShowMap = new HashMap<>();
	private static HashMap<String, String> lastMapStatusMap = new HashMap<>();
	private static HashMap<String, String> lastMapZoomMap = new HashMap<>();
	private static HashMap<String, Long> lastMapZoomTimeMap = new HashMap<>();
	/**
	 * Index 0 is subtracted from the bubble frame's width to give the square photo size. Index 1
	 * is the x and y offset at which the photo is drawn. Group bubbles use the wider margins.
	 */
	private static int[] multiW = {18,10};
	private static int[] singleW = {6,2};
	/**
	 * 
	 * @param context
	 * @param mBaiduMap
	 * @param wayPointList
	 * @param isMypoint  true 为自己的路点
	 */
	public static void showWayPointMarksByNewThread(final Context context, final BaiduMap mBaiduMap,
			final List<WayPointManager> wayPointList, final boolean isMypoint) {
		try {
			if (WayEditAndShowConstants.isWayPointShow) {
				_showWayPointMarksByNewThread(context, mBaiduMap, wayPointList, isMypoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static and synchronized, so only one call at a time, across all instances, touches the
	 * static maps.
	 */
	private synchronized static void _showWayPointMarksByNewThread(final Context ctx, final BaiduMap mBaiduMap,
			final List<WayPointManager> wayPointList, final boolean isMypoint) {
		try {
			if (wayPointList != null) {
				// 查看之前是否已经显示过图标
				final boolean isZoomChangedEvent;
				// The signature is "isMypoint=" followed by each way point's hashCode in list
				// order, so the same points in a different order count as a different list.
				StringBuffer  stringBuffer = new StringBuffer("isMypoint=" + isMypoint );
				for (WayPointManager wayPointManager : wayPointList) {
					stringBuffer.append(wayPointManager.hashCode());
				}
				String zoomKey = stringBuffer.toString() +"=" + zoom;
				String string = lastMapZoomMap.get(stringBuffer.toString());
				// isZoomChangedEvent is true when this list has no stored zoom or was last drawn
				// at a different zoom.
				if (string == null  || !string.equals("" + zoom)) {
					Long lastTime = lastMapZoomTimeMap.get(zoomKey);
					if (lastTime != null 
							&& System.currentTimeMillis() - lastTime < 300) {
					}
					isZoomChangedEvent = true;
				} else {
					isZoomChangedEvent = false;
				}
				lastMapZoomTimeMap.put(zoomKey, System.currentTimeMillis());
				LatLngBounds bounds = mBaiduMap.getMapStatus().bound;

				// Bounds are compared as the text "northeast,southwest". Only changed bounds queue
				// a redraw, so ticks on an unmoved map do nothing.
				final String oldBounds = bounds.northeast.toString() + "," + bounds.southwest.toString();
				final LatLngBounds finalBound = bounds;
					if (!isLastMapStatus(stringBuffer, oldBounds)) {
					Log.d(null, String.format("isLastMapStatus=true zoom=%s bound=%s %s", zoom, oldBounds, 
							stringBuffer));
					 
					 // The state is stored before the runnable runs, so a following tick does not
					 // queue a duplicate pass while this one is still drawing.
					 lastTimeShowMap.put(stringBuffer.toString(), System.currentTimeMillis());
					 lastMapStatusMap.put(stringBuffer.toString(), oldBounds);
					 lastMapZoomMap.put(stringBuffer.toString(), "" + zoom);
					singleThreadExecutorBaiduMapAbout.submit(new Runnable() {
						public void run() {
							// MarkProcesser groups the points inside the bounds, and
							// getGroupFirstWayPoint gives one representative per group. The loop
							// below pairs representatives with groups by index, so both lists must
							// be in the same order.
							MarkProcesser m = initMarkProcesser(zoom);
							WayPointManager nearByWayPoint = WayEditAndShowConstants.lastNearByWayPoint;
							List<List<MarkProcesser.WayMark>> wayMark2dLs = m
									.groupShow(finalBound, wayPointList,
											nearByWayPoint);
							List<WayPointManager> wayPointFirstList = m
									.getGroupFirstWayPoint(wayMark2dLs);

							// Grouping depends on zoom, so after a zoom change every marker of
							// this list is removed first; otherwise markers of the old groups
							// would remain.
							if (isZoomChangedEvent) {
								// 如果比例尺发生变化那么清空之前的所有显示
								for (WayPointManager wayPoint : wayPointList) {
									WayEditAndShowConstants.removemyWayPointMark(wayPoint);
								}
							}
							int i = 0;
							for (WayPointManager wayPoint : wayPointFirstList) {
								// Representatives already on the map are skipped, so a pan adds
								// markers only for newly grouped points.
								if (!WayEditAndShowConstants.isWayPointContains(wayPoint)) {
									addCacheAndShowWayPoint(ctx, mBaiduMap, isMypoint, nearByWayPoint,
											wayMark2dLs.get(i), wayPoint);
								}
								i++;
							}
						}

						// Only way points with at least one image get a marker. If the composed
						// descriptor is cached, it is shown directly. If only the photo is cached,
						// it is composed. Otherwise the "_150" variant of the URL is loaded, and
						// if that fails the plain URL is loaded; both paths store the photo under
						// the plain URL.
						private void addCacheAndShowWayPoint(final Context context, final BaiduMap mBaiduMap,
								final boolean isMypoint, final WayPointManager nearByWayPoint,
								final List<MarkProcesser.WayMark> wayMarkLs, final WayPointManager wayPoint) {

							if (wayPoint.getImgs() != null && 
									wayPoint.getImgs().size() > 0 ) {
								final String cacheKey = ImgUtils.forImageLoaderUrl(wayPoint.getImgs().get(0));
								final boolean nextPointFlag = nearByWayPoint != null
										&& wayPoint.equals(nearByWayPoint);
								// The group size is drawn as a count badge when it is greater than
								// 1.
								final int pointNumber = wayMarkLs.size();
								final String keyAddition = cacheKey + ";"
										+ String.format("%s,%s,%s",
												isMypoint,
												nextPointFlag,
												pointNumber);
								BitmapDescriptor bmpDescImage = imageBmpDescCache.get(keyAddition);
								if (bmpDescImage == null) {
									final long startTime = System.currentTimeMillis();
									
									Bitmap bitmap = imageBmpCache.get(cacheKey);
									if (bitmap == null) {
										SimpleImageLoadingListener smpleLoader =
												new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete
												(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												imageBmpCache.put(cacheKey, loadedImage);
												cacheAndShowWayPointMark(context, mBaiduMap, isMypoint, wayPoint,
														nextPointFlag, pointNumber, keyAddition, startTime,
														loadedImage);
											}
										};
										ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String imageUri, View view) {
											}

											public void onLoadingComplete(String imageUri, View view,
													Bitmap loadedImage) {
												imageBmpCache.put(cacheKey, loadedImage);
												cacheAndShowWayPointMark(context, mBaiduMap, isMypoint, wayPoint,
														nextPointFlag, pointNumber, keyAddition, startTime,
														loadedImage);
											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												ImageLoader imageLoader = ImageLoader.getInstance();
												imageLoader.loadImage(cacheKey, smpleLoader);
											}

											@Override
											public void onLoadingCancelled(String imageUri, View view) {
											}
										};
										ImageLoader imageLoader = ImageLoader.getInstance();
										// Loading is asynchronous, so the composition and the
										// marker are added later from the listener callbacks.
										imageLoader.loadImage(cacheKey + "_150", imageLoadListener);
									} else {
										cacheAndShowWayPointMark(context, mBaiduMap, isMypoint, wayPoint, nextPointFlag,
												pointNumber, keyAddition, startTime, bitmap);
									}
								} else {
									showWayPointMark(context, mBaiduMap, bmpDescImage, wayPoint, isMypoint, pointNumber);
								}
							}
						}

						// The composed bubble is cached under the full variant key before display,
						// so later passes with the same key skip composition.
						private void cacheAndShowWayPointMark(final Context context, final BaiduMap mBaiduMap,
								final boolean isMypoint, final WayPointManager wayPoint, final boolean nextPointFlag,
								final int pointNumber, final String keyAddition, final long startTime, Bitmap bitmap) {
							Bitmap bitmap2 = additionBitmap(context, bitmap, isMypoint, nextPointFlag,pointNumber);
							BitmapDescriptor bmpDescImage = BitmapDescriptorFactory.fromBitmap(bitmap2);

							imageBmpDescCache.put(keyAddition, bmpDescImage);
							showWayPointMark(context, mBaiduMap, bmpDescImage, wayPoint, isMypoint, pointNumber);
						}

					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when the stored bounds for this signature equal currentBounds exactly as text. A
	 * signature with no stored bounds gives false.
	 */
	private static boolean isLastMapStatus(StringBuffer stringBuffer, final String currentBounds) {
		boolean isLastMapStatus = false;
		String oldBounds = lastMapStatusMap.get(stringBuffer.toString());
		if (oldBounds != null && oldBounds.equals(currentBounds)) {
			isLastMapStatus = true;
		}
		return isLastMapStatus;
	}

	/**
	 * The scale distance for this zoom is converted to degrees through LocInfo, and MarkProcesser
	 * receives 10% more than that.
	 */
	private static MarkProcesser initMarkProcesser(int zoomInt) {
		int dist = BaiduMapUtils.getScale(zoomInt);
		double lldist = LocInfo.dist2LantitudeLongitude(dist );
		Log.i(null, String.format("zoom:%s, dist:%s lldist:%s", zoomInt + "", dist + "", lldist + ""));
		MarkProcesser m = new MarkProcesser(lldist * 1.1);
		return m;
	}

	/**
	 * Own way points use the single or group own-point frame. For followed-route points, the
	 * next-point frame takes precedence over the group and single frames.
	 */
	private static Bitmap additionBitmap(Context context, Bitmap bitmap, final boolean isMypoint,
			final boolean nextPointFlag, final int pointNumber) {
		boolean isMulti = false;
		if (pointNumber > 1) {
			isMulti = true;
		}
		Bitmap frontBitmap = null;
		
		if (isMypoint) {
			if (isMulti) {
				frontBitmap = BitmapFactory
						.decodeResource(context.getResources(), R.drawable.bubble_mypointmulti);
			} else {
				frontBitmap = BitmapFactory
						.decodeResource(context.getResources(), R.drawable.bubble_mypoint);
			}
		} else {
			if (nextPointFlag) {
				frontBitmap = BitmapFactory
						.decodeResource(context.getResources(), R.drawable.bubble_nextpoint);
			} else {
				if (isMulti) {
					frontBitmap = BitmapFactory
							.decodeResource(context.getResources(), R.drawable.bubble_pointmulti);
				} else {
					frontBitmap = BitmapFactory
							.decodeResource(context.getResources(), R.drawable.bubble_point);
				}
			}
		}
		
		Bitmap bitmap2 = additionBitmapMark(context, bitmap, frontBitmap, isMypoint, nextPointFlag, pointNumber);
		return bitmap2;
	}

	/**
	 * If either bitmap is null, src is returned unchanged. The group layout applies only when the
	 * count exceeds 1 and the point is not the next one. A photo larger than the frame in either
	 * dimension is scaled and cropped to a square of frame width minus offset. With a 100 px
	 * frame, that is 94 px at (2,2) for a single point or 82 px at (10,10) for a group. A
	 * zero-sized photo, or any drawing exception, gives null.
	 */
	private static Bitmap additionBitmapMark(Context context, Bitmap src, Bitmap frontBmp,final boolean isMypoint,
			final boolean nextPointFlag, final int pointNumber) {
		if (src == null || frontBmp == null) {
			Log.d(TAG, "src is null");
			return src;
		}
		boolean isMulti = false;
		if (pointNumber > 1 && ! nextPointFlag) {
			isMulti = true;
		}
		int offset = singleW[0];
		if (isMulti) {
			offset = multiW[0];
		}
		int offset2 =  singleW[1];
		if (isMulti) {
			offset2 = multiW[1];
		}
		// 获取原始图片与水印图片的宽与高
		int w = src.getWidth();
		int h = src.getHeight();
		int width = frontBmp.getWidth();
		int height = frontBmp.getHeight();
		Bitmap newb = null;
		if (w != 0 && h != 0) {
			// 创建新图片
			int temp = width - offset;
			if (w > width || h > height) {
				src = ImgUtils.ratio(src, temp, temp);
				src = ImgUtils.rectToRect(src, temp, temp);
			}
			newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			try {

				Canvas cv = new Canvas(newb);
				cv.drawColor(0);
				cv.drawBitmap(src, offset2, offset2, null);
				// 从0，0开始画入水印图片
				cv.drawBitmap(frontBmp, 0, 0, null);
				// The count is drawn right-aligned at x = square size + 4, with its baseline 4 px
				// below a 12 dp text height.
				if (pointNumber > 1) {
					int singleSzie = 12;
					int px = Utils.dip2px(context, singleSzie);
					Paint pc = new Paint();
					pc.setTextSize(px);
					pc.setColor(Color.WHITE);
					pc.setTypeface(Typeface.DEFAULT_BOLD);
					pc.setTextAlign(Paint.Align.RIGHT);
					cv.drawText("" + pointNumber, temp + 4, px + 4, pc);
				}
				cv.save(Canvas.ALL_SAVE_FLAG);
				cv.restore();
			} catch (Exception e) {
				e.getStackTrace();
				newb = null;
			}
		}
		return newb;
	}
	/**
	 * Unpacks the map built by showWayPointMark; the key names must match on both sides. The
	 * handler is bound to the Looper of the thread that initialises the class, so map changes run
	 * there rather than on an executor.
	 */
	private static class ShowWayPointMarkHandler extends Handler {
		public void handleMessage(Message msg) {
			Map sourceMap = (Map ) msg.obj;
			WayPointManager wayPoint = (WayPointManager) sourceMap.get("wayPoint");
			boolean isMypoint = (boolean) sourceMap.get("isMypoint");
			int pointNumber = (int) sourceMap.get("pointNumber");
			BitmapDescriptor imageBDShow = (BitmapDescriptor) sourceMap.get("imageBDShow");
			addWayPointMark((Context) sourceMap.get("ctx"), 
					(BaiduMap) sourceMap.get("mBaiduMap"), imageBDShow,
					wayPoint, isMypoint, pointNumber);
		}
	}
	private static Handler showWayPointMarkHandler = new ShowWayPointMarkHandler();
	/**
	 * Packs the arguments into a map because a Message carries one object. The boolean and the int
	 * are boxed here and unboxed by the handler's casts.
	 */
	private static void showWayPointMark(Context context, BaiduMap mBaiduMap, BitmapDescriptor imageBDShow,
			WayPointManager wayPoint, boolean isMypoint, int pointNumber) {
		Message  msg = new Message();
		Map data = new HashMap();
		data.put("imageBDShow", imageBDShow);
		data.put("isMypoint", isMypoint);
		data.put("pointNumber", pointNumber);
		data.put("wayPoint", wayPoint);
		data.put("mBaiduMap", mBaiduMap);
		data.put("ctx", context);
		msg.obj = data;
		showWayPointMarkHandler.sendMessage(msg);
	}
	/**
	 * A null descriptor adds nothing. Any existing marker for this way point is removed first, so
	 * a redraw replaces the marker instead of stacking a second one.
	 */
	private static void addWayPointMark(Context context, BaiduMap mBaiduMap, BitmapDescriptor imageBDShow,
			WayPointManager wayPoint, boolean isMypoint, int pointNumber) {
		if (imageBDShow != null) {
			ArrayList<BitmapDescriptor> imagesLs = new ArrayList<BitmapDescriptor>();
			imagesLs.add(imageBDShow);
			try {
				WayEditAndShowConstants.removemyWayPointMark(wayPoint);
				addMark(context, mBaiduMap, wayPoint, imageBDShow, imagesLs, isMypoint, pointNumber) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	private static boolean isTest = false;
	/**
	 * The marker title is at most the first 120 characters of the first image path after its first
	 * 20 characters are dropped. A path shorter than 20 characters throws, and addWayPointMark
	 * catches it. The z-index is 2 for followed points and 3 for own ones, but 1 for the last
	 * nearby way point whichever list it is in.
	 */
	private static void addMark(final Context finalContext, BaiduMap mBaiduMap, final WayPointManager wayPoint,
			BitmapDescriptor imageBDShow, ArrayList<BitmapDescriptor> imagesLs, final boolean isMypoint, int pointNumber) {
		LatLng locLatLng = wayPoint.getLatLng();
		String strComment = wayPoint.getComments();
		String imgPath = wayPoint.getImgs().get(0);
		imgPath = imgPath.substring(20);
		int strLen = 120;
		if (imgPath != null) {
			if (imgPath.length() < strLen) {
				strLen = imgPath.length();
			}
			strComment = imgPath.substring(0, strLen);
		} else {
			strComment = "xxxx";
		}
		int zIndex = 2;
		if (isMypoint) {
			zIndex = 3;
		}
		if (WayEditAndShowConstants.lastNearByWayPoint != null &&
				wayPoint.equals(WayEditAndShowConstants.lastNearByWayPoint)) {
			zIndex = 1;
		}
		Marker wayMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(locLatLng)
				.icon(imageBDShow).icons(imagesLs).zIndex(zIndex).anchor(0.7f, 0.9f)
				.title(strComment));
		if (isTest) {
			Bitmap additionBitmapMster = BitmapFactory
					.decodeResource(finalContext.getResources(), R.drawable.page_indicator_focused);
			
			BitmapDescriptor imageBDShow1 = BitmapDescriptorFactory.fromBitmap(additionBitmapMster);
			ArrayList<BitmapDescriptor> imagesLs1 = new ArrayList<BitmapDescriptor>();
			imagesLs.add(imageBDShow1);
			mBaiduMap.addOverlay(new MarkerOptions().position(locLatLng)
					.icon(imageBDShow1).icons(imagesLs1).zIndex(zIndex).anchor(0f, 0f));
		}

		WayEditAndShowConstants.addPointMark(wayPoint, wayMarker);
		// The click callback is stored with its marker. When clicked, it fills the showing list
		// from the own list or from the followed route. WayPointViewer opens only when that list
		// is not empty.
		WayEditAndShowConstants.wayMarkerEvents.put(new CommonCallback() {
			@Override
			public void exec(Object t) {
				if (t != null && t instanceof WayPointManager) {
					WayPointManager clickPoint = (WayPointManager) t;
					if (clickPoint != null) {
						if (isMypoint) {
							WayEditAndShowConstants.setWaypointShowing(true,
									clickPoint, WayConstants.getWayPointList(),  null);
						} else {
							WayEditAndShowConstants.setWaypointShowing(false, clickPoint,
									WayConstants.getWayDirect().getWayPointList(), WayConstants.getWayDirect());
						}
						if (!ListUtil.isNullOrEmpty(WayEditAndShowConstants.getWaypointShowingList())) {
							Intent intent = new Intent(finalContext, WayPointViewer.class);
							finalContext.startActivity(intent);
						}

					}
				}
			}
		}, wayMarker);
	}
	
	/**
	 * msg.obj is the boxed Boolean set on the alert executor, true while the app is in the
	 * foreground.
	 */
	Handler changeDistanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isSilent = (boolean) msg.obj;
			changeDistance(isSilent);
		}
	};
	/**
	 * Distance is stored in metres, and the integer steps truncate it to kilometres with two
	 * decimals: 12345 m becomes 1234 / 100.0 = 12.34.
	 */
	private void changeDistance(boolean isSilent) {
		int dis = (int) WayConstants.getRecordDistance();
		String disText = String.format("%s", dis / 10 / 100.0);
		if (distanceTop != null) {
			distanceTop.setText(disText);
		}
		useSec = (int) (WayConstants
				.getTotalRecordTime(ctx, 0) / 1000);
		
		String useText = "";
		if (useSec > 1) {
			int hour = useSec / 3600;
			int min = (useSec / 60) % 60;
			int second = useSec % 60;
			useText = String.format("%s:%s:%s",
					String.format("%02d", hour),
					String.format("%02d", min),
					String.format("%02d", second));
		}
		if (wayNotify != null) {
			String topText = "已记录" + disText + "km";
			if (useText.length() > 0) {
				topText = topText + "，用时 " + useText;
			}
			if (isStarted() && !isSilent ) {
				try {
					wayNotify.showButtonNotify(topText, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only stores the views and services. Nothing runs until startWork.
	 */
	public WayBgTask(Context ctx,
			final WayNotifyMainViewInterface wnmv, MapView mMapView, BaiduMap mBaiduMap,
			WayNotify wayNotify, TextView distanceTop,
			TextView textTop,ImageView mGpsLevel, 
			Vibrator vibrator) {
		this.wayNotify = wayNotify;
		this.mMapView = mMapView;
		this.mBaiduMap = mBaiduMap;
		this.vibrator = vibrator;
		this.distanceTop = distanceTop;
		this.textTop = textTop;
		this.mGpsLevel = mGpsLevel;
		this.ctx = ctx;
		this.wnmv = wnmv;
	}
	/**
	 * Both flags are stored in WayConstants through ctx. The started flag survives pauses, while
	 * the recording flag follows start and stop.
	 */
	public boolean isStarted() {
		return WayConstants.isStarted(ctx);
	}
	public static boolean isStartRecordAndShow(Context ctx) {
		return WayConstants.isRecording(ctx);
	}
	public boolean isStartRecordAndShow() {
		return WayConstants.isRecording(ctx);
	}
	/**
	 * The start time is set, and the first fix awaited, only when switching from not started to
	 * started. Stopping never clears the started flag.
	 */
	private void setStartRecordAndShow(boolean isStartRecordAndShow) {
		WayConstants.setRecording(ctx, isStartRecordAndShow);
		if (isStartRecordAndShow) {
			 boolean isOldStarted = WayConstants.isStarted(ctx);
			WayConstants.setStarted(ctx, true);
			 if (! isOldStarted) {
				 WayConstants.setStartTime(ctx, System.currentTimeMillis());
				 WayConstants.setFirstLoc(ctx, true);
			 }
		}
	}
    private ConcurrentHashMap<String, Long> lastSleepTimeMap = new ConcurrentHashMap<>();
	/**
	 * Returns true, and stamps now for the key, when more than thanSleepTime ms have passed since
	 * the last true for that key. An unseen key counts as stamped at 0, so its first call returns
	 * true. For example, with a stamp at 10000 and a limit of 3000, a call at 12000 returns false,
	 * and one at 13500 returns true and stamps 13500.
	 */
	private boolean doSleep(String doSleepKey, long thanSleepTime) {
		boolean isDoSleep = false;
		Long lastDoSleepTime = lastSleepTimeMap.get(doSleepKey);
		if (lastDoSleepTime == null) {
			lastDoSleepTime = 0L;
		}
		if (System.currentTimeMillis() - lastDoSleepTime > thanSleepTime) {
			isDoSleep = true;
			lastSleepTimeMap.put(doSleepKey, System.currentTimeMillis());
		}
		return isDoSleep;
	}

	private long lastLocalSuccTime = 0;
	/**
	 * Every fix stamps the success time. Satellites map to bars: 2–4 gives 1, 5–7 gives 2, 8–10
	 * gives 3, 11–13 gives 4, and 14 or more gives 5. With 0 or 1 satellites the icon is left as
	 * it is.
	 */
	private void setGpsLevel(LocInfoManager loc) {
		lastLocalSuccTime = System.currentTimeMillis();
		if (loc.getSatelliteNumber() > 1) {
			if (loc.getSatelliteNumber() > 1
					&& loc.getSatelliteNumber() <= 4) {
				setGpsLeven(1);
			} else if (loc.getSatelliteNumber() > 4
					&& loc.getSatelliteNumber() <= 7) {
				setGpsLeven(2);
			} else if (loc.getSatelliteNumber() > 7
					&& loc.getSatelliteNumber() <= 10) {
				setGpsLeven(3);
			} else if (loc.getSatelliteNumber() > 10
					&& loc.getSatelliteNumber() <= 13) {
				setGpsLeven(4);
			} else if (loc.getSatelliteNumber() > 13) {
				setGpsLeven(5);
			}
		}
	}
	public void onReceivePoi(BDLocation arg0) {
	}
	MapView mMapView;
	BaiduMap mBaiduMap;
	Vibrator vibrator;
	/**
	 * Runs on the UI thread from onProgressUpdate. Storing the current fix and, while recording,
	 * adding it through the Kalman filter both go to the show executor, so they stay in arrival
	 * order.
	 */
	public void onReceiveLocationEvent(final LocInfoManager loc) {
		singleThreadExecutorShowAbout.submit(new Runnable() {
			public void run() {
				WayConstants.setCurrenLocInfo(ctx, loc);
			}
		});
		if (isStartRecordAndShow()) {
			singleThreadExecutorShowAbout.submit(new Runnable() {
				public void run() {
					WayConstants.addLocInfo(ctx, loc, gpsKalmanFilter);
				}
			});
		} else {
			Log.i(TAG, String.format("isStartRecordAndShow:%s", 
					isStartRecordAndShow()));
		}
		try {
			setGpsLevel(loc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The first fix after a start clears the flag, stamps the time, pans the map and shows a
		// toast. Later fixes go through the alerts, but only while the navigation setting is on,
		// which is the default.
		if (WayConstants.isFirstLoc(ctx)) {
			WayConstants.setFirstLoc(ctx, false);
			WayConstants.setFirstLocTime(ctx, System.currentTimeMillis());
			
			MapStatusUpdate u2=MapStatusUpdateFactory.newLatLng(WayConstants.getCurrenLocInfo().getLatLng());    
			mBaiduMap.animateMapStatus(u2);
			ToastUtil.show(ctx, "已开始记录线路。");
		} else {
			// Time is whole seconds since the first fix: a first fix at 1000000 ms and now at
			// 1065500 ms give 65.
			loc.setTime((int) ((System.currentTimeMillis() - WayConstants
					.getFirstLocInfoTime()) / 1000));
			
			if (SharedPreferencesUtils.readBoolean(ctx,  WayConstants.DATA_KEY.WAY_SYS_NAVI_SETTING_KEY.toString(),
					WayConstants.DATA_KEY.NAVI_OPEN_SET.toString(), true)) {
				boolean isStartRecord = isStartRecordAndShow();
				try {
					if (isStartRecord) alertWayPoint(loc);
					// Also while paused for being far from the way: near it again, this resumes.
					alertOutWay(loc);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					addPointToWayOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (MySetHelper.getInstance(ctx).getMySetBean().isNaviNoticeKm()
						&& isStartRecord
						) {
					alertPerKm();
				}
				if (isStartRecordAndShow() && WayConstants.getLocInfos().size() > 10) {
				}
			}
		}
	}

	/**
	 * Runs at most every 20 s. The temporary file is rewritten only when it holds fewer
	 * ';'-separated entries than the recorded list: a file "a;b;c" gives 3, so 5 fixes trigger a
	 * write. The stamp moves only on a write, and the write time is also stored in the base
	 * config.
	 */
	private void saveWayTemp() {
		long timeInter = 1000 * 20;
		if (System.currentTimeMillis() - lastSaveTempTime > timeInter) {
			String oldWayContent = FileUtil.readFile(ctx, "wayInfoTmp.txt");
			int oldSize = 0;
			if (oldWayContent != null) {
				oldSize = oldWayContent.split(";").length;
			}
			if (oldSize < WayConstants.getLocInfos().size()) {
				StringBuffer stringBuffer = PosUtils.getLocInfoStringBuffer(
						WayConstants.getLocInfos());
				FileUtil.writeFile(ctx, "wayInfoTmp.txt",
						stringBuffer.toString());
				ToastUtil.show(ctx, "自动保存临时线路");
				lastSaveTempTime = System.currentTimeMillis();
				Proper.getBaseConfig(ctx).setProperty("TEMP_LOC_TIME", "" + lastSaveTempTime);
			}
		}
	}
	
	long lastSaveTempTime = 0;
	long lastAlertLeftTime = 0;
	long lastAlertMovePointTime = 0;
	int alertMovePointTimes = 0;
	Polyline newWayPolyline;
	Polyline newWayFixedPolyline;
	Polyline oldWayPolyline;
	Polyline oldWayFixedPolyline;
	Polyline oldWayFixedPolyline2;
	LatLng lastAlertMovePoint;
	List<LocInfoManager> newPoints = new ArrayList<LocInfoManager>();
	/**
	 * alertMovePointTimes holds the highest whole kilometre already announced, so each kilometre
	 * is announced once. Speed is metres × 3.6 / seconds, truncated to two decimals. For 2050 m in
	 * 1000 s, that gives 7.38 km/h, with a time of 0 h 16 min.
	 */
	public void alertPerKm() {
		if (doSleep("alertPerKm", 1000 * 3)) {
			return;
		}
		int nowDirInt = (int) WayConstants.getRecordDistance() / 1000;
		if (nowDirInt > alertMovePointTimes) {
			alertMovePointTimes = nowDirInt;
			String msg = String.format("你累计移动了%s公里！", nowDirInt + "");
			msg += String.format("用时%s小时%s分钟,", useSec / 3600, 
					useSec / 60 % 60)	;
			double speed = (int) ((WayConstants.getRecordDistance() * 3.6)
					/ useSec* 100) / 100.0;
			msg += String.format("平均速度%s公里每小时.", speed);
			HardwareUtils.vibrate(vibrator);
			toastAndTtsMsg(msg);
			lastAlertMovePointTime = System.currentTimeMillis();
		}
	}
	/**
	 * Needs a followed route and the way-point notice setting. The nearest way point becomes
	 * lastNearByWayPoint, which controls its marker's z-index. An alert needs the point within 100
	 * m and fires once per point, because lastAlertNearByWayPoint blocks repeats for the same
	 * point. The distance comes from the latest finished run of the alert executor.
	 */
	public void alertWayPoint(LocInfoManager loc) {
		if (doSleep("alertWayPoint", 1000 * 3)) {
			return;
		}
		if (WayConstants.getWayDirect() == null ) {
			return;
		}
		if (! MySetHelper.getInstance(ctx).getMySetBean().isNaviNoticeWayPoint()){
			return ;
		}
		if ( nearByWayPoint != null  &&
				(WayEditAndShowConstants.lastNearByWayPoint == null 
				|| ! WayEditAndShowConstants.lastNearByWayPoint.equals(nearByWayPoint))) {
			WayEditAndShowConstants.lastNearByWayPoint = nearByWayPoint;
		}
		if (nearByWayPoint != null && 
				(WayEditAndShowConstants.lastAlertNearByWayPoint == null 
				|| ! WayEditAndShowConstants.lastAlertNearByWayPoint.equals(nearByWayPoint))
				) {
			int radius = 100;
			if (nearByWayPointMinDistance < radius) {
				WayEditAndShowConstants.lastAlertNearByWayPoint = nearByWayPoint;
				String msg = String.format("距离最近路点还有%s米！",
						(int) nearByWayPointMinDistance);
				HardwareUtils.vibrate(vibrator);
				if (! ListUtil.isNullOrEmpty(nearByWayPoint.getTags())) {
					msg += Tag.tagString(nearByWayPoint.getTags()) + ",";
				}
				if (nearByWayPoint.getComments() != null && 
						nearByWayPoint.getComments().length() > 1) {
					msg += nearByWayPoint.getComments();
				}
				if (nearByWayPoint.isDirect()) {
					msg += "该路口有图片指示方向，可查看详细信息。";
				}
				toastAndTtsMsg(msg);
				if (nearByWayPoint.getAudio() != null && 
						nearByWayPoint.getAudio().length() > 0) {
					TtsManager.playAudio(nearByWayPoint.getAudio());
				}
				resumeWayDirectMark(nearByWayPoint);
			}
		}
	}
    /**
     * Starting at -1 means the first onResume redraws as soon as the shared counter is 0 or more.
     */
    private int currentWayPointMarkerChange = -1;
	/**
	 * When started, own markers are redrawn only if wayPointMarkerChange has advanced since the
	 * last redraw. When not started, the map is cleared once, because the canClear flag is reset
	 * before clearing.
	 */
	public void onResume () {
		isStarted = isStarted();
		Log.d(TAG, "isStarted:" + isStarted);
		if (isStarted != null && isStarted) {
			if (WayEditAndShowConstants.wayPointMarkerChange > currentWayPointMarkerChange) {
				currentWayPointMarkerChange = WayEditAndShowConstants.wayPointMarkerChange;
				resumeWayRecordMark();
			}
		} else {
			if (WayConstants.canClear(ctx)) {
				WayConstants.setCanClear(ctx, false);
				clearBaiduMap();
			}
		}
	}

	public void resumeWayRecordMark() {
		showWayPointMarksByNewThread(ctx, mBaiduMap, WayConstants.getWayPointList(), true);
	}
	/**
	 * Runs only when a followed route with a way-point list exists.
	 */
	public void resumeWayDirectMark(WayPointManager currentPoint ) {
		if (WayConstants.getWayDirect() != null && 
				WayConstants.getWayDirect().getWayPointList() != null) {
			showWayPointMarksByNewThread(ctx, mBaiduMap, WayConstants.getWayDirect().getWayPointList(), false);
		}
	}
	
	/**
	 * Loads the next point's first image synchronously and builds descriptors at 80 and 60 px; the
	 * loop stops before 40. The marker is replaced using the 80 px one as icon and both in the
	 * icon list, drawn as a single followed-route point.
	 */
	public void ___bigWayPiontMark() {
		WayPointManager nextPoint =  WayEditAndShowConstants.lastNearByWayPoint;
		if (nextPoint != null) {
			List<String> imgs = nextPoint.getImgs();
			if (imgs.size() > 0 ) {
				String imageUrl = ImgUtils.forImageLoaderUrl(imgs.get(0));
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				Bitmap bitmap = imageLoader.loadImageSync(imageUrl);
				
				BitmapDescriptor imageBDShow = BitmapDescriptorFactory.
						fromResource(R.drawable.bubble_nextpoint);
				ArrayList<BitmapDescriptor> imagesLs = new ArrayList<BitmapDescriptor>();
				int maxSize = 80;
				int minSize = 60;
				for (int i = maxSize ; i >= minSize  ; i -=20) {
					imagesLs.add( BitmapDescriptorFactory.fromBitmap(
							ImgUtils.resizeBmp(null, bitmap, i)));
				}
				WayEditAndShowConstants.removemyWayPointMark(nextPoint);
				addMark(ctx, mBaiduMap, nextPoint, imagesLs.get(0), imagesLs, false, 1) ;
			}
		}
	}
	/**
	 * Set in onCancelled. The loop in doInBackground checks AsyncTask's own isCancelled() method,
	 * not this field.
	 */
	private boolean isCancelled = false;
	@Override
	protected void onCancelled() {
		isCancelled = true;
	}

	@Override
	protected void onCancelled(Object o) {
		super.onCancelled(o);
	}

	/**
	 * 添加路线到地图上
	 */
	public void addOldPointToWayOverlay(boolean isFix) {
		List<LocInfoManager> locLs =  WayConstants.getOldLocInfos();
		if (isFix) {
			locLs = WayConstants.getOldFixLocInfos();
		}
		if (locLs != null) {
			if (locLs.size() > 10000) {
				locLs = WayConstants.getShowLocInfos(locLs);
			} 
			List<LatLng> ptsFixedOld = LocInfoManager.getLatLngLs(locLs);
			if (locLs.size() > 1) {
				if (oldWayFixedPolyline == null || WayConstants.canRenewWayDirectPointShow) {
					PolylineOptions ooPolyline = new PolylineOptions().width(8)
							.dottedLine(false).zIndex(10)
							.color(0xFFFF6C00).points(ptsFixedOld);
					oldWayFixedPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
				} else {
					oldWayFixedPolyline.setPoints(LocInfoManager.getLatLngLs(locLs));
				}
				WayConstants.canRenewWayDirectPointShow = false;
			}
		}
	}
	
	/**
	 * Builds a 64×64 ALPHA_8 bitmap and sets every pixel to Color.BLACK.
	 */
	private Bitmap blankBitMap() { 
	    int endPixels[] = new int[64*64];
	    int startPixels[] = new int[64*64];
	    for(int i = 0; i < 64; i++){
	 
	        for(int j = 0; j < 64; j++ ){
	        	int idx = i * 64 + j;
	        	
	        	int r = (startPixels[idx] >> 16) & 0xFF | 0xFF;
	        	int g = (startPixels[idx] >> 8) & 0xFF | 0xFF;
	        	int b = (startPixels[idx] ) & 0xFF | 0xFF;
	        	endPixels[idx] = 0xFF << 24|(r<<16)|(g<<8)|b;
	        	
	        	endPixels[idx]  = Color.BLACK ;
	        }
	    }
	     Bitmap endBitMap  = Bitmap.createBitmap(64,64, Bitmap.Config.ALPHA_8);
	    endBitMap.setPixels(endPixels, 0, 64, 0, 0, 64, 64);
	     return  endBitMap;
	}
	
	/**
	 * Uses the same guard as the overload without arguments: more than three fixed fixes are
	 * needed.
	 */
	public void addPointToWayOverlay(LocInfoManager newLoc) {
		
		Log.i(TAG, "FixLocInfos.size=" + WayConstants.getFixLocInfos().size());
		if (WayConstants.getFixLocInfos() != null && WayConstants.getFixLocInfos().size() > 3) {
			addPointToWayOverlay();
		}
	}
	/**
	 * Draws the recorded fixed route in blue at z-index 12, above the orange followed route. The
	 * start marker is added only when the polyline is created; later calls just replace the
	 * points, so it is not duplicated. After clearBaiduMap the polyline is null again, so a new
	 * start marker is drawn.
	 */
	public void addPointToWayOverlay() {
		if (WayConstants.getFixLocInfos() != null  && WayConstants.getFixLocInfos().size() > 3) {
			 List<LatLng> ptsFixed = LocInfoManager.getLatLngLs(WayConstants.getFixLocInfos());
			if (ptsFixed.size() > 1) {
				if (newWayFixedPolyline == null) {
					PolylineOptions options = new PolylineOptions()
							.width(8).dottedLine(false).zIndex(12)
							.color(0xFF00A2FF).points(ptsFixed);
					newWayFixedPolyline = (Polyline) mBaiduMap.addOverlay(options);
					LatLng startLocLatLng = ptsFixed.get(0);
					BitmapDescriptor patnIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_start);
					WayRecordShow.addMark(mBaiduMap, startLocLatLng, patnIcon, "开始",19 );
				} else {
					newWayFixedPolyline.setPoints(ptsFixed);
				}
			}
		}
	}
	
	/**
	 * The checks run in this order: rate limit, followed route, setting, route positions, 60 s
	 * since the last off-route warning, and more than 10 m off the route. The initial -1 distance
	 * stops here until a distance is computed. Within 2000 m with the flag unset, recording starts
	 * automatically. The local flag was read before being set, so that same call then takes the
	 * unset branch and returns without a warning.
	 */
	public void alertOutWay(LocInfoManager loc) {

		if (doSleep("alertOutWay", 1000 * 3)) {
			return;
		}
		if ( WayConstants.getWayDirect() == null) {
			return;
		}
		if (! MySetHelper.getInstance(ctx).getMySetBean().isNaviNoticeOutWay()) {
			return ;
		}
		if (WayConstants.getWayDirect().getPoses() == null) {
			return ;
		}
		if (System.currentTimeMillis() - lastAlertLeftTime > 1000 * 60) {
		} else {
			return;
		}
		if (currentPosToDirectWayDistanceMinDistance <= 10) {
			return;
		}
		boolean isUserForceRecording = 
				WayConstants.isBoolean(ctx, WayConstants.DATA_KEY.WAY_IS_USER_FORCE_RECORDEDING.name());
		Log.i(null, String.format("isUserForceRecording:%s " + "" +
				"currentPosToDirectWayDistanceMinDistance:%s", isUserForceRecording + "",
				currentPosToDirectWayDistanceMinDistance + ""));
		if (currentPosToDirectWayDistanceMinDistance < 2000) {
			if (! isUserForceRecording ) {
				WayConstants.setBoolean(ctx, WayConstants.DATA_KEY.WAY_IS_USER_FORCE_RECORDEDING.name(), true);
				setStartRecordAndShow(true);
				sendEvent(OnEventListener.EVENT.RECORD_AUTO_START);
				toastMsg("已开始导航并记录线路。");
			}
		}
		
		// Beyond 2000 m, and at most once a minute, recording pauses. A dashed line is drawn to
		// the nearest route position and the view is fitted to the route.
		if (! isUserForceRecording) { // 说明自动停止
			if (currentPosToDirectWayDistanceMinDistance > 2000
					&& System.currentTimeMillis() - lastOutWayTime > 60 * 1000) {
				lastOutWayTime = System.currentTimeMillis();
				setStartRecordAndShow(false);
				sendEvent(OnEventListener.EVENT.RECORD_AUTO_STOP);
				toastMsg("当前位置距导航线路较远，已暂停记录您的线路，靠近线路后自动恢复记录。");
				setCurrentPosToStartPosPolyline(loc, currentPosToDirectWayDistanceMinLocInfo);
				showFollowWay();
			}
			return;
		}
		// With the flag set and recording on, the dashed guide line is removed. A warning is given
		// past 100 m: at 150 m it reports 150, and the next one comes no sooner than 60 s later.
		if (isStartRecordAndShow()) {
			if (currentPosToStartPosPolyline != null) {
				currentPosToStartPosPolyline.remove();
				currentPosToStartPosPolyline = null;
			}
			
				if (currentPosToDirectWayDistanceMinDistance > 100) {
					String msgX = String.format("偏离轨迹%s米！", ((int) currentPosToDirectWayDistanceMinDistance));
					HardwareUtils.vibrate(vibrator);
					toastAndTtsMsg(msgX);
					lastAlertLeftTime = System.currentTimeMillis();
				}
		}
	}


	/**
	 * Starts at construction time and is reset by each location-failure hint. useSec is shared by
	 * the timer, changeDistance and alertPerKm.
	 */
	private long startLocTime = System.currentTimeMillis();
	private int useSec = 0;
	private long lastOutWayTime  = 0;
	private long lastLogIsStartRecordAndShow = 0;
	/**
	 * Fits the map to every non-null position of the followed route, and needs at least two
	 * positions.
	 */
	private void showFollowWay() {
		List<LocInfoManager> locLs = WayConstants.getOldLocInfos();
		if (locLs != null && locLs.size() >= 2) {
			List<LatLng> followpLatLngLs = new ArrayList<LatLng>();
			if (locLs != null && locLs.size() >= 2) {
				for (LocInfoManager loc : locLs) {
					if (loc != null) {
						followpLatLngLs.add(loc.getLatLng());
					}
				}
			}
			BaiduMapUtils.showPosOnMap(ctx, mBaiduMap, BaiduMapUtils.SHOW_POS_TYPE.all_pos, null,  followpLatLngLs);
		}
	}
	 Polyline currentPosToStartPosPolyline;
	/**
	 * Starts at Integer.MAX_VALUE, so no way-point alert can fire before the first distance is
	 * computed.
	 */
	double nearByWayPointMinDistance = Integer.MAX_VALUE;
	WayPointManager nearByWayPoint = null;
	private Boolean isStarted = null;
	private final int CHANGE_TIME_SET = 300;
	/**
	 * Draws a two-point red dashed line at z-index 15, above both routes. alertOutWay passes the
	 * nearest route position as startPos. It needs a current fix and a followed route with more
	 * than one position and a non-null first one, and an existing line is reused.
	 */
	public void setCurrentPosToStartPosPolyline(LocInfoManager currentPos,LocInfoManager startPos) {
		if (WayConstants.getCurrenLocInfo() != null
				&& WayConstants.getOldLocInfos().size() > 1 && WayConstants.getOldLocInfos().get(0)  != null) {
			List<LatLng> followpLatLngLs = new ArrayList<LatLng>();
			followpLatLngLs.add(currentPos.getLatLng());
			followpLatLngLs.add(startPos.getLatLng());
			if (currentPosToStartPosPolyline == null) {
				PolylineOptions ooPolyline = new PolylineOptions().width(4)
						.zIndex(15)
						.color(Color.RED).dottedLine(true).points(followpLatLngLs);
				currentPosToStartPosPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			}else {
				currentPosToStartPosPolyline.setPoints(followpLatLngLs);
			}
		}
	}
	/**
	 * Stays -1 until the alert executor computes a distance, which alertOutWay treats as on the
	 * route.
	 */
	private double currentPosToDirectWayDistanceMinDistance = -1;
	private  LocInfoManager currentPosToDirectWayDistanceMinLocInfo = null;
	TextView distanceTop;
	TextView textTop;
	private ImageView mGpsLevel;
	WayNotifyMainViewInterface wnmv;
	Context ctx;
	WayNotify wayNotify; 
	/**
	 * Replaced with a new filter by clearBaiduMap.
	 */
	GpsKalmanFilter gpsKalmanFilter = new GpsKalmanFilter(WayConstants.dt,
			WayConstants.measurementNoise,WayConstants.accelNoise,WayConstants.thk);
	/**
	 * Clamps to 0–5 before choosing the icon, so 7 shows five bars and -2 shows none.
	 */
	public void setGpsLeven(int gpsLevel) {
		if (gpsLevel < 0) {
			gpsLevel = 0;
		}
		if (gpsLevel > 5) {
			gpsLevel = 5;
		}
		switch (gpsLevel) {
		case 0:
			mGpsLevel.setBackgroundResource(R.drawable.gps0);
			break;
		case 1:
			mGpsLevel.setBackgroundResource(R.drawable.gps1);
			break;
		case 2:
			mGpsLevel.setBackgroundResource(R.drawable.gps2);
			break;
		case 3:
			mGpsLevel.setBackgroundResource(R.drawable.gps3);
			break;
		case 4:
			mGpsLevel.setBackgroundResource(R.drawable.gps4);
			break;
		case 5:
			mGpsLevel.setBackgroundResource(R.drawable.gps5);
			break;
		}
	}
	private void toastMsg(String msg) {
		ToastUtil.show(ctx, msg);
	}
	/**
	 * Spoken as well as shown. Automatic start and stop use toastMsg, which only shows the text.
	 */
	private void toastAndTtsMsg(String msg) {
		ToastUtil.show(ctx, msg);
		TtsManager.speak(msg);
	}
	private void alertDia(String msg) {
		isDiaboxShowing = true;
		ToastUtil.showNormalDia(ctx, msg, new CommonCallback() {
			@Override
			public void exec(Object t) {
				isDiaboxShowing = false;
			}
		});
	}
	/**
	 * alertOutWay sends RECORD_AUTO_START and RECORD_AUTO_STOP through sendEvent, which ignores
	 * the boolean result.
	 */
	public interface OnEventListener {
		public enum EVENT {RECORD_AUTO_START,RECORD_AUTO_STOP, LOC_FAILD, LOC_DISTANCE };
		public boolean onEvent(EVENT event);
	}
	
}
