/*
 * Static holding area for the values of the single waypoint being added: coordinates, distance,
 * image and audio paths, comments and the selected tag codes. setWayPoint fills them from a
 * WayPointManager and clear resets them; because every field is static, all callers share one set.
 */
package com.duowan.android.xianlu.biz.way.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * 单次添加一个记录点的时候的参数值
 */
public class WayPointConstants {
	public static double LATITUDE;
	public static double LONGITUDE;
	public static int DISTANCE;
	public static String FRONT_IMG = null;
	public static String FRONT_IMG_DIRECT = null;
	public static boolean IS_FRONT_IMG_DIRECTED = false;
	public static String AUDIO_FILE = null;
	public static String COMMENTS = null;
	public static Set<String> SEL_TAGS_CODE = new HashSet<String>();
	/**
	 * 设置要显示的数据
	 */
	public static Map<String, String> WAYPOINT_TAGS = new HashMap<String, String>();
	public static String[] WAYPOINT_TAGS_LIST = { "路口", "直行", "右转", "左转", "休息点",
			"露营点", "卫生间", "商店", "水源", "烧烤区", "淋浴间", "可充电", "装备租赁", "停车场" };
	static {
		// Maps each tag to itself, so display text and code are the same string.
		for (String tag : WAYPOINT_TAGS_LIST) {
			WAYPOINT_TAGS.put(tag, tag);
		}
	}

	/**
	 * 单点-置空
	 */
	public static void clear() {

		FRONT_IMG = null;
		FRONT_IMG_DIRECT = null;
		IS_FRONT_IMG_DIRECTED = false;
		AUDIO_FILE = null;
		WayPointConstants.COMMENTS = null;
		LATITUDE = 0;
		LONGITUDE = 0;
		DISTANCE = 0;
		SEL_TAGS_CODE.clear();
	}

	public static void setWayPoint(WayPointManager wayPoint) {

		if (wayPoint != null) {
			if (wayPoint.getImgs() != null && wayPoint.getImgs().size() > 0) {
				WayPointConstants.FRONT_IMG = wayPoint.getImgs().get(0);
			}
			WayPointConstants.AUDIO_FILE = wayPoint.getAudio();
			WayPointConstants.COMMENTS = wayPoint.getComments();
			WayPointConstants.LATITUDE = wayPoint.getLatitude();
			WayPointConstants.LONGITUDE = wayPoint.getLongitude();
			WayPointConstants.DISTANCE = wayPoint.getDistance();
			if (wayPoint.tags != null && !wayPoint.tags.isEmpty()) {
				WayPointConstants.SEL_TAGS_CODE.addAll(wayPoint.tags);
			}
		}
	}
}
