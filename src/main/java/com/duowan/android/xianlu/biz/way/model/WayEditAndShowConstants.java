/*
 * Holds static state that the way edit and show screens share: the way on screen, its waypoint
 * list and current waypoint, the near-by waypoints, the edit fields, and collections linking
 * waypoints and callbacks to map markers. Callers set the current waypoint together with its list,
 * and index lookups then scan that list. The static block runs clear, so the marker collections
 * exist before first use. clear also resets the near-by and shown state, which clearEditing leaves
 * alone.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.baidu.mapapi.map.Marker;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.util.log.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class WayEditAndShowConstants {
	
	/**
	 * Set once, when the class is loaded.
	 */
	public static long showCurrentPosTime = System.currentTimeMillis();
	
	public static WayPointManager lastNearByWayPoint;//线路最新一个近距离航点
	public static WayPointManager lastAlertNearByWayPoint;//线路最新一个近距离航点(已弹框)
	public static boolean isFinishIntent = false;
	public static double currentPosAndWayDistance = 0;//当前位置与线路的距离
	public static boolean isWayPointShow = true;
	
	public static String WAY_EDIT_UUID;
	public static WayManager WAY_LOCAL;
	public static WayPointManager WAYPOINT_EDIT;
	// 编辑和展示共用
	public static 		  WayManager WAY_SHOWING;//展示的线路
	private static        WayManager WAY_SHOWING_REMOTE;
	private static 		  List<WayPointManager> WAYPOINT_SHOWING_LIST;
	private static        WayPointManager WAYPOINT_SHOWING;//航点
	private static        boolean WAYPOINT_SHOWING_IS_RECORDING;
	
	// 编辑用, clear表示重置
	public static 		  Map<WayPointManager, Marker> wayPointMarker;
	public static 		  Set<Marker> wayMarker;
	public static 		  Map<CommonCallback, Marker>  wayMarkerEvents;
	public static 	 	  int wayPointMarkerChange = 0;// 是否changed
	public static 		  boolean PUBLIC ;//公开线路
	public static 	      String FRONT_IMG ;
	public static 	      String COMMENTS ;
	/**
	 * The static block runs after this initializer, so clear replaces this HashSet with a
	 * CopyOnWriteArraySet before any caller sees it.
	 */
	public static 		  Set<String> SEL_TAGS_CODE = new HashSet<String>();
	
	static {
		// 初始化clear
		clear();
	}

	public static WayManager getWayShowing() {
		return WAY_SHOWING;
	}

	public static WayManager getWayShowingRemote() {
		return WAY_SHOWING_REMOTE;
	}

	public static void setWayShowingRemote(WayManager wayshowingremote) {
		WAY_SHOWING_REMOTE = wayshowingremote;
	}

	public static WayPointManager getWaypointShowing() {
		return WAYPOINT_SHOWING;
	}
	
	public static List<WayPointManager> getWaypointShowingList() {
		return WAYPOINT_SHOWING_LIST;
	}
	
	public static boolean isRecordingWayPoint(){
		return WAYPOINT_SHOWING_IS_RECORDING;
	}
	
	public static void clearWaypointShowing(){
		// Leaves WAY_SHOWING and the recording flag as they are.
		WAYPOINT_SHOWING_LIST = null;
		WAYPOINT_SHOWING = null;
	}
	
	/**
	 * Stores the point together with the list it came from, so later index lookups search the
	 * matching list.
	 */
	public static void setWaypointShowing(boolean recording,WayPointManager point,List<WayPointManager> list,WayManager way){
		WAYPOINT_SHOWING_IS_RECORDING = recording;
		WAYPOINT_SHOWING = point;
		WAYPOINT_SHOWING_LIST = list;
		WAY_SHOWING = way;
	}
	
	/**
	 * Returns null and keeps the old waypoint when the list is null or empty; otherwise List.get
	 * throws for an idx outside 0..size-1, e.g. idx 3 on a list of 3.
	 */
	public static WayPointManager setWayPointShowingByIdx(int idx){
		WayPointManager ret = null;
		if(WAYPOINT_SHOWING_LIST != null && WAYPOINT_SHOWING_LIST.size() > 0){
			WAYPOINT_SHOWING = WAYPOINT_SHOWING_LIST.get(idx);
			ret = WAYPOINT_SHOWING;
		}
		return ret;
	}
	
	public static int getWayPointShowingIdx(){
		return getWayPointShowingIdx(WAYPOINT_SHOWING_LIST, WAYPOINT_SHOWING);
	}
	
	public static synchronized void removemyWayPointMark(WayPointManager wPoint) {
		// The waypoint key is removed below even when it has no marker, so no stale entry is left.
		Marker marker = wayPointMarker.get(wPoint);
		if (null != marker) {
			if (marker.isVisible()) {
				marker.setVisible(false);
			}
			wayMarker.remove(marker);
			// The marker is also dropped from wayMarker so both collections stay in step.
			marker.remove();
		}
		wayPointMarker.remove(wPoint);
	}
	
	public static void addPointMark(WayPointManager point, Marker marker) {
		// point is dereferenced here, so it must be non-null; ConcurrentHashMap also rejects a
		// null marker with a NullPointerException.
		Log.i(null, "addPointMark:" + marker + "  " + point.frontImg);
		wayPointMarker.put(point, marker);
		wayMarker.add(marker);
	}
	
	public static boolean isWayPointContains(WayPointManager wPoint){
		return wayPointMarker.containsKey(wPoint);
	}
	
	/**
	 * 说明：获取当前地图展示的航点
	 */
	public static WayPointManager getMarkWayPointShow(Marker marker){
		Map map = WayEditAndShowConstants.wayPointMarker;
		Set<WayPointManager> set = map.keySet();
		for(Iterator it = set.iterator() ; it.hasNext();){
			WayPointManager wayPointManager = (WayPointManager) it.next();
			// Compares markers by reference in a linear scan and returns the first key that
			// matches, or null if none does.
			if(map.get(wayPointManager) != null && marker == map.get(wayPointManager)){
				return wayPointManager;
			}
		}
		return null;
	}

	
	public static int getWayPointShowingIdx(List<WayPointManager> list, WayPointManager curr) {
		int i = 0;
		int ret = -1;
		if(list != null && list.size() > 0){
			for (WayPointManager wayPoint : list) {
				// Matches by equals, not identity; if curr equals the third element, 2 is
				// returned. No match, a null list or an empty list gives -1.
				if(wayPoint.equals(curr)){
					ret = i;
					break;
				}
				i++;
			}
		}
		return ret;
	}
	
	public static void clear() {
		
		lastNearByWayPoint = null;//线路最新一个近距离航点
		lastAlertNearByWayPoint = null;//线路最新一个近距离航点(已弹框)
		
		// WAY_SHOWING_REMOTE, the waypoint list, the recording flag and WAY_EDIT_UUID are not
		// reset here.
		WAY_SHOWING = null;
		WAYPOINT_SHOWING = null;
		
		PUBLIC = true;// 公开 
		FRONT_IMG= null;
		COMMENTS = null;//备注
		
		wayPointMarkerChange = 0;
		// New collections are made rather than emptied, so a reference kept to the old ones still
		// holds the old entries.
		wayPointMarker = new ConcurrentHashMap<WayPointManager, Marker>();
		wayMarker = new CopyOnWriteArraySet<Marker>();
		wayMarkerEvents = new ConcurrentHashMap<CommonCallback, Marker>();
		SEL_TAGS_CODE  = new CopyOnWriteArraySet<String>();
	}
	
	/**
	 * 已编辑态的清理
	 */
	public static void clearEditing() {
		
		// Unlike clear, keeps the near-by waypoints and the shown way and waypoint.
		PUBLIC = true;// 公开 
		FRONT_IMG= null;
		COMMENTS = null;//备注
		
		wayPointMarkerChange = 0;
		wayPointMarker = new ConcurrentHashMap<WayPointManager, Marker>();
		wayMarker = new CopyOnWriteArraySet<Marker>();
		wayMarkerEvents = new ConcurrentHashMap<CommonCallback, Marker>();
		SEL_TAGS_CODE  = new CopyOnWriteArraySet<String>();
	}
}
