/*
 * Helpers around a Baidu map: reverse-geocode and nearby-POI lookups that pass a place name to a
 * callback, and camera moves that frame the user's position and route points. They also place
 * overlays marking the current position and look up a scale value per zoom level. Each lookup
 * creates a one-shot GeoCoder or PoiSearch and destroys it in its own result listener. The
 * showPosOnMap overloads choose between framing the route, framing the route plus the current
 * position, or centring on one point, and report which view they applied.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.listenner.TimerCallback;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaiduMapUtils {
	
	/**
	 * Which view a camera move asked for or applied; unknow is returned when there was nothing to
	 * show.
	 */
	public static enum SHOW_POS_TYPE {
		current_pos, all_pos, way_pos, unknow
	}
	
	public static void queryPosPoi(final Context context, LatLng pos, final CommonCallback callback) {
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(pos);
		final GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The coder serves this single request, so it is destroyed before the result is
				// read.
				coder.destroy();
				List<PoiInfo> list = result.getPoiList();
				String addressStr = "";
				if (list != null && list.size() > 0) {
					addressStr = list.get(0).name;
				}
				// Only the first POI's name is passed on, or an empty string when the list is null
				// or empty.
				callback.exec(addressStr);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}
		});
		coder.reverseGeoCode(op);
	}

	public static void queryPosPoiByKeyWord(final Context context, LatLng pos, String key, final CommonCallback callback) {
		final PoiSearch mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				mPoiSearch.destroy();
				// A null result, RESULT_NOT_FOUND or any other error all yield an empty string, so
				// every outcome still reaches the callback.
				if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						List<PoiInfo> list = result.getAllPoi();
						String name = "";
						if (list != null && list.size() > 0) {
							name = list.get(0).name;
						}
						callback.exec(name);
					} else {
						callback.exec("");
					}
				} else {
					callback.exec("");
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {
			}
		});

		PoiNearbySearchOption op = new PoiNearbySearchOption();
		op.location(pos);
		// With no keyword, radius 2000, one result per page and nearest-first sorting, the search
		// asks for the single closest POI around pos.
		op.keyword(null);
		op.radius(2000);
		op.pageNum(0);
		op.pageCapacity(1);
		op.sortType(PoiSortType.distance_from_near_to_far);
		mPoiSearch.searchNearby(op);
	}

	public static boolean showCurrentPosAndStartPosOnMap(Context context, BaiduMap baiduMap, LatLng showPos, List<LatLng> posList) {
		return showCurrentPosAndStartPosOnMap(context, baiduMap, showPos, posList, false);
	}
	
	/**
	 * Returns true when posList has points. With none, the map animates to showPos. With two or
	 * more, it frames showPos and the first route point, then zooms out one step. With exactly
	 * one, it animates to that point.
	 */
	public static boolean showCurrentPosAndStartPosOnMap(Context context, BaiduMap baiduMap, LatLng showPos, List<LatLng> posList, boolean showGoalPos) {
		if (showPos == null && posList == null) {
			return false;
		}
		boolean isShowPos = true;
		if (posList != null && posList.size() > 0) {
			isShowPos = true;
		} else {
			isShowPos = false;
		}

		if (!isShowPos) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(showPos));
		} else if (isShowPos) {
			if (posList.size() > 1) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				if (showPos != null) {
					builder.include(showPos);
				}
				
				LatLng start = posList.get(0);
				if (start != null) {
					builder.include(start);
				}
				
				try {
					// Any exception from building or applying the bounds is printed and the method
					// still returns true.
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
					baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (posList.size() > 0) {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(posList.get(0)));
			}
		}
		return isShowPos;
	}

	public static void delayShowCurrentPosAndStartPosOnMap(final Context context, final BaiduMap baiduMap, final boolean showGoalPos, final LocInfoManager showPos, final List<LatLng> posList, long delay) {
		// The task cancels itself after its first run, so the long period never repeats it. The
		// work runs on the Timer's thread, not the UI thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				LatLng showLalLng = null;
				if (showPos != null) {
					showLalLng = showPos.getLatLng();
				}
				showCurrentPosAndStartPosOnMap(context, baiduMap, showLalLng, posList);
				cancel();
			}
		}, delay, 30 * 1000 * 1000);
	}
	
	public static void delayShowPosOnMap(final Context context, final BaiduMap baiduMap, final boolean showGoalPos, final LocInfoManager showPos, final List<LatLng> posList, final long delay, final CommonCallback callback) {
		UiUtils.timerWork(context, new TimerCallback() {
			@Override
			public void exec(Object param) {
				LatLng showLalLng = null;
				if (showPos != null) {
					showLalLng = showPos.getLatLng();
				}
				// The callback receives the Boolean from showPosOnMap, which is true only when the
				// route-only framing was applied.
				boolean result = showPosOnMap(context, baiduMap, showGoalPos, showLalLng, posList);
				if (callback != null) {
					callback.exec(result);
				}
			}
		}, delay, -1);
	}
	
	/**
	 * whiteRedCercleMarker needs at least three slots. Slots 0 and 1 hold the white dot of radius
	 * 8 and the smaller orange dot of radius 6, and slot 2 holds the icon marker. Old overlays in
	 * these slots are removed before new ones are stored, so repeated calls leave one set on the
	 * map.
	 */
	public static void bigPosOnMap(final Context context, final BaiduMap baiduMap, final LatLng showPos, final List<LatLng> posList, Overlay[] whiteRedCercleMarker, List<Overlay[]> directionMarkers) {
		if (showPos == null && posList == null) {
			return;
		}
		
		OverlayOptions whiteDot = new DotOptions().radius(8)
				.center(showPos).zIndex(10).color(0xFFFFFFFF);

		OverlayOptions redDot = new DotOptions().radius(6)
				.center(showPos).zIndex(10).color(0xFFFF8C00);

		// Slots 0 and 1 are always filled together, so a non-null slot 0 means slot 1 is set too.
		if (whiteRedCercleMarker[0] != null) {
			whiteRedCercleMarker[0].remove();
			whiteRedCercleMarker[1].remove();
		}

		whiteRedCercleMarker[0] = baiduMap.addOverlay(whiteDot);
		whiteRedCercleMarker[1] = baiduMap.addOverlay(redDot);

		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.current);
		OverlayOptions ooDiffer = new MarkerOptions().position(showPos).icon(bd)
				.zIndex(10).anchor( 0.5f, 1.0f );
		Overlay beachfront = baiduMap.addOverlay(ooDiffer);
		// The new marker is already on the map, so only the previous one is removed here.
		if (whiteRedCercleMarker[2] != null) {
			whiteRedCercleMarker[2].remove();
		}
		whiteRedCercleMarker[2] = beachfront;
	}

	/**
	 * true requests current_pos and false requests way_pos, and the result is true only when
	 * way_pos comes back. Example: false with three route points returns true; false with one
	 * point returns false.
	 */
	public static boolean showPosOnMap(Context context, BaiduMap baiduMap, boolean isShowWayPos, LatLng showPos, List<LatLng> posList) {
		boolean isShowingWayPos;
		SHOW_POS_TYPE showType = SHOW_POS_TYPE.way_pos;
		if (isShowWayPos) {
			showType = SHOW_POS_TYPE.current_pos;
		}
		
		SHOW_POS_TYPE realType = showPosOnMap(context, baiduMap, showType, showPos, posList);
		isShowingWayPos = realType == SHOW_POS_TYPE.way_pos ? true : false;
		return isShowingWayPos;
	}
	
	public static SHOW_POS_TYPE showPosOnMap(Context context, BaiduMap baiduMap, SHOW_POS_TYPE showType, LatLng showPos, List<LatLng> posList) {
		SHOW_POS_TYPE realType = SHOW_POS_TYPE.unknow;
		if (showPos == null && posList == null) {
			return realType;
		}
		
		// Route framing is tried for way_pos and all_pos. With a single point the camera centres
		// on it and current_pos is returned, whatever showPos is.
		if (posList != null && (showType == SHOW_POS_TYPE.way_pos || showType == SHOW_POS_TYPE.all_pos)) {
			if (posList.size() > 1) {
				realType = SHOW_POS_TYPE.way_pos;
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng way : posList) {
					builder.include(way);
				}
				
				// all_pos widens the bounds with showPos; when showPos is null the result falls
				// back to way_pos.
				if (showType == SHOW_POS_TYPE.all_pos && showPos != null) {
					builder.include(showPos);
					realType = SHOW_POS_TYPE.all_pos;
				}
				try {
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
					return realType;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached only after setMapStatus threw, and the chosen type is still returned.
				return realType;
			} else if (posList.size() > 0) {
				LatLng start = posList.get(0);
				if (start != null) {
					try {
						baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(start));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return SHOW_POS_TYPE.current_pos;
			}
		}
		
		// Also reached with way_pos or all_pos when posList is null or empty; only current_pos
		// moves the camera here, so those cases return unknow.
		if (showType == SHOW_POS_TYPE.current_pos && showPos != null) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(showPos));
			realType = SHOW_POS_TYPE.current_pos;
		}
		
		return realType;
	}

	/**
	 * Eighteen ascending values; getScale maps higher levels to earlier entries.
	 */
	private static final int[] SCALES = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10 * 1000, 20 * 1000, 25 * 1000, 50 * 1000, 100 * 1000, 200 * 1000, 500 * 1000, 1000 * 1000, 2000 * 1000 };
	private static final int MAX_LEVEL = SCALES.length;

	private static int getScaleIndex(int level) {
		// With MAX_LEVEL 18, level 19 gives index 1 (value 20) and level 3 gives index 17 (value
		// 2000000). Indexes outside 0..17 are clamped, so level 20 and above give 10, and level 2
		// and below give 2000000.
		int index = MAX_LEVEL - level + 2;
		if (index < 0) {
			index = 0;
		}

		if (index > MAX_LEVEL - 1) {
			index = MAX_LEVEL - 1;
		}
		return index;
	}

	public static int getScale(int level) {
		return SCALES[getScaleIndex(level)];
	}
}
