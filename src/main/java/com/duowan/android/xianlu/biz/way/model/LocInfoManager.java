/*
 * Adds conversions between LocInfo fixes, map LatLng points and BDLocation results, plus a time
 * ordering through Comparable and a nearest-point search built on LocInfo's distance helpers.
 * Coordinates go in through toMillInt and come back through getLatitude and getLongitude, so a
 * LatLng round trip keeps six decimal places, truncated. Its toObject and xyrFromArr mirror
 * LocInfo's parsing but return this subclass.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocInfoManager extends LocInfo  implements Comparable<LocInfoManager>{

    public LocInfoManager(int x, int y) {
        super(x, y);
    }

    public LocInfoManager(int x, int y, int radius, int direction, int sudu, int sateNum, int time) {
        super(x, y, radius, direction, sudu, sateNum, time);
    }

    /**
     * Scales the location's fields into LocInfo's integer form: degrees and speed times 1E6,
     * radius truncated, and direction times 10.
     */
    public LocInfoManager(BDLocation location, int time) {
        super(LocInfo.toMillInt(location.getLatitude()), LocInfo.toMillInt(location.getLongitude()), LocInfo.toInt(location.getRadius()), LocInfo.toInt(location.getDirection() * 10), LocInfo.toMillInt(location.getSpeed()),
                location.getSatelliteNumber(), time);
    }

    
    public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}
    public static List<LocInfoManager> getLocInfos(List<LatLng> locals) {
    	List<LocInfoManager> locInfos = new ArrayList<LocInfoManager>();
    	// The input list must be non-null. Each entry becomes a fix with only its coordinates set
    	// and time 0.
    	for (LatLng latLng : locals) {
    		LocInfoManager locInfo = new LocInfoManager(toMillInt(latLng.latitude), toMillInt(latLng.longitude));
    		locInfos.add(locInfo);
		}
    	return locInfos;
	}
    
    public static List<LatLng> getLatLngLs(List<LocInfoManager> locInfos) {
    	List<LatLng> locals = new ArrayList<LatLng>();
    	// A null list gives null, and null entries are dropped, so the result can be shorter than
    	// the input.
    	if (locInfos == null) {
			return null;
		}
    	for (LocInfoManager locInfo : locInfos) {
			if (locInfo != null) {
				locals.add(locInfo.getLatLng());
			}
		}
    	return locals;
	}

        /**
     * 找到离给定点最近的那个点
     *
     * @param centLoc
     * @param points
     * @return locInfo == null 表示不满足条件的
     */
    public static LocInfoManager nearbyPos(LocInfoManager centLoc, List<LocInfoManager> points) {
    	// Starting at Integer.MAX_VALUE means a point is accepted only if it is closer than that.
    	// On ties the earliest point is kept, because the comparison is strict.
    	double MAX = Integer.MAX_VALUE;
        LocInfoManager nearbyLocInfo = null;
        if (centLoc != null && points != null) {
            MAX = Integer.MAX_VALUE;
            for (LocInfoManager pLoc : points) {
                if (pLoc != null) {
                    double dictc = dictnict(centLoc, pLoc);
                    if (dictc < MAX) {
                    	MAX = dictc;
                    	nearbyLocInfo = pLoc;
                    }
                }
            }
            // No point was accepted, for example because the list was empty or held only nulls, so
            // there is no nearest point to return.
            if (MAX > Integer.MAX_VALUE-1) {
				return null;
			}
        }
        return nearbyLocInfo;
    }
    
    public static double dictnict(LatLng loc0, LatLng loc1) {
        return dictnictM(LocInfo.toMillInt(loc0.latitude), LocInfo.toMillInt(loc0.longitude), LocInfo.toMillInt(loc1.latitude), LocInfo.toMillInt(loc1.longitude));
    }

    @Override
    public boolean isLocSuccess() {
        return (getLatitude() > Double.MIN_VALUE || getLongitude() > Double.MIN_VALUE);
    }

    @Override
    public boolean isLocBySatellite() {
        return satelliteNumber > 1;
    }

    public static LocInfoManager toObject(String inf) {
        LocInfo xyr = LocInfo.toObject(inf);
        if (xyr == null) {
            return null;
        } else {
        	// The seven-value constructor sets altitude to 0.
        	return new LocInfoManager(xyr.latitude, xyr.longitude, xyr.radius, xyr.direction, xyr.speed, xyr.satelliteNumber, xyr.time);        }
    }

    public static LocInfoManager xyrFromArr(int[] i) {
        LocInfoManager xyr;
        // Unlike LocInfo.xyrFromArr, four or five values keep only latitude and longitude here.
        if (i.length >= 6) {
            int t = 0;
            if (i.length > 6) {
                t = i[6];
            }
            xyr = new LocInfoManager(i[0], i[1], i[2], i[3], i[4], i[5], t);
        } else if (i.length >= 2) {
            xyr = new LocInfoManager(i[0], i[1]);
        } else {
            xyr = null;
        }
        return xyr;
    }
    
    /**
     * Equal times compare as 0, so sorting keeps no set order between fixes that share a
     * timestamp.
     */
    @Override
    public int compareTo(LocInfoManager another) {
    	//从小到大排序
    	if (another.time > time) {
    		return -1;
		}else if (another.time < time) {
			return 1;
		}else {
			return 0;
		}
    }
}
