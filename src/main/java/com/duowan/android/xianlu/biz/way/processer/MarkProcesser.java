/*
 * Clusters waypoint markers for map display. groupShow wraps each waypoint in a WayMark, weights
 * each mark by how many marks lie within distance on both axes, sorts by weight descending, groups
 * every mark under the first group lead in range, and keeps groups whose lead lies inside the
 * visible bounds. getGroupFirstWayPoint then takes each group's lead waypoint.
 */
package com.duowan.android.xianlu.biz.way.processer;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.duowan.android.xianlu.biz.way.model.Point;
import com.duowan.android.xianlu.biz.way.model.WayPoint;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.util.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarkProcesser {

	/**
	 * 两坐标相差多少时，合并一起
	 */
	double distance = 0.0001;

	@SuppressWarnings("unused")
	private MarkProcesser() {

	}

	public MarkProcesser(double distance) {

		this.distance = distance;
	}

	public List<List<WayMark>> groupShow(LatLngBounds bounds,
			List<WayPointManager> wayPointManagers,
			WayPointManager currDisplayedPoint) {
		List<WayMark> pointList = new ArrayList<WayMark>();
		WayMark wayMark = null;
		for (WayPoint wayPoint : wayPointManagers) {
			wayMark = new WayMark(wayPoint.getLatitude(),
					wayPoint.getLongitude(), wayPoint);
			if (currDisplayedPoint != null && currDisplayedPoint.equals(wayPoint)) {
				// The extra 1000 puts the displayed point ahead of any mark with a lower neighbour
				// count, so it leads its group.
				wayMark.weight = 1000;
			}
			pointList.add(wayMark);
		}
		weight(pointList);

		Collections.sort(pointList, new Comparator<WayMark>() {
			@Override
			public int compare(WayMark point1, WayMark point2) {
				// Subtraction sorts by weight descending; Collections.sort is stable, so equal
				// weights keep input order.
				return point2.weight - point1.weight;
			}
		});
		List<List<WayMark>> sortList = groups(pointList);
		Log.i(null, String.format("groups=%s", "" + sortList.size()));

		List<List<WayMark>> retList = new ArrayList<List<WayMark>>();
		// 只保留首点在显示范围内的组
		for (List<WayMark> pointList_ : sortList) {
			wayMark = pointList_.get(0);
			// x holds latitude and y longitude, as set when each WayMark is built.
			if (bounds.contains(new LatLng(wayMark.x, wayMark.y))) {
				retList.add(pointList_);
			}
		}
		return retList;
	}

	public List<WayPointManager> getGroupFirstWayPoint(
			List<List<WayMark>> sortList) {
		List<WayPointManager> retList = new ArrayList<WayPointManager>();
		for (List<WayMark> pointList_ : sortList) {
			// The cast holds for marks built by groupShow, whose markObj is the WayPointManager.
			retList.add((WayPointManager) pointList_.get(0).markObj);
		}
		return retList;
	}

	/**
	 * 求各点的权重
	 * 
	 * @param pointList
	 */
	private void weight(List<WayMark> pointList) {
		// A copy sorted by x lets each neighbour scan stop once the x gap reaches distance.
		List<WayMark> pointSortbyx = new ArrayList<WayMark>();
		pointSortbyx.addAll(pointList);
		Collections.sort(pointSortbyx, new Comparator<Point>() {
			@Override
			public int compare(Point point1, Point point2) {
				// 从小到大
				if (point1.x > point2.x) {
					return 1;
				} else if (point1.x < point2.x) {
					return -1;
				} else {

					return 0;
				}
			}
		});

		for (WayMark pointTmp : pointList) {
			// Adds to the existing weight, keeping the 1000 bonus.
			pointTmp.weight = pointTmp.weight + weight(pointTmp, pointSortbyx, null);
		}

	}

	/**
	 * @param basePoint
	 *            　基准点，其它点数权重以这个点为比较基础
	 * @param pointListArrInX
	 *            按x排序的点
	 * @param pointListArr
	 * @return 范围内的点数
	 */
	private int weight(WayMark basePoint, List<WayMark> pointListArrInX,
			List<WayMark> pointListArr) {

		// Scans forward then backward from the base; the base is visited by both loops, so a mark
		// with no neighbours gets 2.
		int idx = findIdx(basePoint, pointListArrInX);
		int weight3 = 0;
		WayMark point = null;
		for (int i = idx; i < pointListArrInX.size(); i++) {
			point = pointListArrInX.get(i);
			if (isInRange(point, basePoint, distance)) {
				weight3++;
			}
			// The first mark out of x range is still tested but cannot pass, and the scan then
			// stops because later marks are farther in x.
			if (!isInRange(point.x, basePoint.x, distance)) {
				break;
			}
		}
		for (int i = idx; i >= 0; i--) {
			point = pointListArrInX.get(i);
			if (isInRange(point, basePoint, distance)) {
				weight3++;
			}
			if (!isInRange(point.x, basePoint.x, distance)) {
				break;
			}
		}
		return weight3;
	}

	/**
	 * 求出　ts　所在ret 中点的下标
	 * 
	 * @param ts
	 * @param ret
	 * @return
	 */
	private int findIdx(WayMark ts, List<WayMark> ret) {
		int i = 0;
		for (WayMark t : ret) {
			// Matches through WayMark.equals, so the base is found in the sorted copy of the same
			// marks.
			if (t.equals(ts)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * 分组显示
	 * 
	 * @param pointList
	 * @return
	 */
	private List<List<WayMark>> groups(List<WayMark> pointList) {

		List<List<WayMark>> groupsList = new ArrayList<List<WayMark>>();

		List<WayMark> eachList = null;

		// Input arrives in descending weight, so each group's lead is its heaviest mark; for
		// example, with distance 0.0001 and a lead at (30.0, 120.0), (30.00005, 120.00008) joins
		// it while (30.0002, 120.0) starts a new group.
		for (WayMark point : pointList) {
			if (groupsList.size() == 0) {
				eachList = new ArrayList<WayMark>();
				eachList.add(point);
				groupsList.add(eachList);
			} else {
				boolean isFound = false;
				for (List<WayMark> pointListTmp : groupsList) {
					// Only the lead is compared, and a mark joins the first group it fits.
					if (isInRange(pointListTmp.get(0), point, distance)) {
						pointListTmp.add(point);
						isFound = true;
						break;

					}
				}
				if (!isFound) {
					eachList = new ArrayList<WayMark>();
					eachList.add(point);
					groupsList.add(eachList);
				}
			}
		}
		return groupsList;
	}

	private boolean isInRange(WayMark point1, WayMark point2, double distance) {
		return isInRange(point1.x, point2.x, distance)
				&& isInRange(point1.y, point2.y, distance);
	}

	private boolean isInRange(double one, double tow, double distance) {
		// Strict <, so a gap exactly equal to distance is out of range.
		return Math.abs(one - tow) < distance;
	}

	public class WayMark extends Point {

		/**
		 * Mutable and left out of equals and hashCode, so weighting does not change a mark's
		 * identity.
		 */
		int weight = 0;
		public final Object markObj;

		public WayMark(double x, double y, Object markObj) {
			super(x, y);
			this.markObj = markObj;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((markObj == null) ? 0 : markObj.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!super.equals(obj)) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			WayMark other = (WayMark) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (markObj == null) {
				if (other.markObj != null) {
					return false;
				}
			} else if (!markObj.equals(other.markObj)) {
				return false;
			}
			return true;
		}

		private MarkProcesser getOuterType() {
			return MarkProcesser.this;
		}

	}

}
