/*
 * Holds one location fix as integers scaled up from the raw values (degrees and speed times 1E6,
 * direction times 10) and converts them back on read. Records travel as comma-separated text:
 * toNewStringBuffer writes the raw fields in a fixed order, and toObject splits and parses them
 * and passes them to xyrFromArr, which picks a constructor by field count. Static helpers measure
 * distance between fixes from differences in millionths of a degree, scaled by a fixed factor.
 * LocInfoManager subclasses it and passes its instances into these helpers.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class LocInfo {

    /**
     * 时间，单位秒
     */
    protected int time = 0;

    /**
     * 百度经纬度坐标（详情见BDLocation类），原始格式 * 1E6
     */
    protected final int latitude;
    /**
     * Uses the same millionths-of-a-degree scaling as latitude.
     */
    protected final int longitude;

    /**
     * 误差，单位米
     */
    protected final int radius;

    /**
     * 方向,单位： 度，原始格式 * 10
     * 度：东北->北：在0~90度，北->西北：90~180度，西北->西南：180~270度，西南->东南：270~360度
     */
    protected final int direction;

    /**
     * m/s 原始格式 * 1E6
     */
    protected final int speed;

    /**
     * 卫星颗数
     */
    protected final int satelliteNumber;

    /**
     * Only the four-argument constructor sets altitude, and toNewStringBuffer doesn't write it, so
     * it doesn't survive a text round trip.
     */
    protected final int altitude;


    /**
     * Sets radius and speed to 0 and direction and satelliteNumber to -1, so isLocBySatellite is
     * false for fixes built here.
     */
    public LocInfo(int latitude, int longitude, int altitude, int time){
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.radius = 0;
        this.direction = -1;
        this.speed = 0;
        this.satelliteNumber = -1;
        this.time = time;
    }

    /**
     * Leaves time and altitude at 0, and direction -1 makes getDirection return -0.1.
     */
    public LocInfo(int latitude, int longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = 0;
        this.radius = 0;
        this.direction = -1;
        this.speed = 0;
        this.satelliteNumber = -1;
    }

    public LocInfo(int latitude, int longitude, int radius, int direction,
                   int speed, int satelliteNumber, int time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = 0;
        this.radius = radius;
        this.direction = direction;
        this.speed = speed;
        this.satelliteNumber = satelliteNumber;
        this.time = time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
    
    /**
     * 获取系统时间,即unix时间,时间值过小时加上给定的时间差
     * @param timeDiff
     * @return
     */
    public int getSystemTypeTime(int timeDiff) {
    	// A value under 1,000,000 is treated as an offset and added to timeDiff: time 30 with
    	// timeDiff 5000000 gives 5000030, while a larger time is returned unchanged.
    	return this.time < 1000000 ? timeDiff+this.time : this.time;
    }

    /**
     * @return 纬度
     */
    public double getLatitude() {
        // Undoes the 1E6 scaling: 39908765 becomes 39.908765.
        return latitude / 1E6;
    }

    /**
     * @return 经度
     */
    public double getLongitude() {
        return longitude / 1E6;
    }

    /**
     * @return 纬度
     */
    public int getLatitudeInt() {
        return latitude;
    }

    /**
     * @return 经度
     */
    public int getLongitudeInt() {
        return longitude;
    }

    /**
     * @return 速度
     */
    public float getSpeed() {
        return speed / 1E6f;
    }

    /**
     * 误差
     *
     * @return
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 方向,单位： 度
     *
     * @return
     */
    public float getDirection() {
        // The value is stored in tenths, so 905 reads as 90.5 degrees.
        return direction / 10f;
    }

    /**
     * 参与定位卫星的数目
     *
     * @return
     */
    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /**
     * 定位是否成功
     *
     * @return
     */
    public boolean isLocSuccess() {
        // Double.MIN_VALUE is the smallest positive double, so this is true when either coordinate
        // is positive and false for 0,0.
        return (getLatitude() > Double.MIN_VALUE
                || getLongitude() > Double.MIN_VALUE);
    }

    public boolean isLocBySatellite() {
        // Two or more satellites count, and the default of -1 never does.
        return satelliteNumber > 1;
    }

    @Override
    public String toString() {
        // Unlike toNewStringBuffer, this prints direction and speed already divided, so its output
        // isn't the all-integer form that toObject parses.
        StringBuffer sb = new StringBuffer();
        sb.append(getLatitudeInt()).append(",");
        sb.append(getLongitudeInt()).append(",");
        sb.append(getRadius()).append(",");
        sb.append(getDirection()).append(",");
        sb.append(getSpeed()).append(",");
        sb.append(getSatelliteNumber()).append(",");
        sb.append(getTime());
        return sb.toString();
    }

    public String toNewString() {
        return toNewStringBuffer().toString();
    }

    public StringBuffer toNewStringBuffer() {
        //输出的字符串必须能被LocInfo#toObject解释，角标顺序必须相互对应
        StringBuffer sb = new StringBuffer();
        sb.append(latitude).append(",");
        sb.append(longitude).append(",");
        sb.append(radius).append(",");
        sb.append(direction).append(",");
        sb.append(speed).append(",");
        sb.append(satelliteNumber).append(",");
        sb.append(time);
        return sb;
    }

    public static LocInfo toObject(String inf) {
        // A string of ten characters or fewer gives null. A field that fails to parse is printed
        // and left as 0 in its slot, so later fields keep their indexes.
        if (inf != null && inf.length() > 10) {
            String[] i = inf.split(",");
            if (i.length >= 2) {
                int[] ii = new int[i.length];
                int ik = 0;
                for (String s : i) {
                    try {
                        ii[ik] = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ik++;
                }
                return xyrFromArr(ii);
            }
        }
        return null;
    }

    /**
     * Sums the distances between consecutive non-null entries and skips nulls without breaking the
     * chain. A null list or one with fewer than two entries gives 0.
     */
    public static double dictnict(List<LocInfoManager> locs) {
        double dictn = 0;
        if (locs != null && locs.size() >= 2) {
            LocInfoManager loc0 = null;
            for (LocInfoManager loc : locs) {
                if (loc != null) {
                    if (loc0 == null) {
                        loc0 = loc;
                    } else {
                        dictn = dictn + dictnict(loc0, loc);
                        loc0 = loc;
                    }
                }
            }
        }
        return dictn;
    }

    public static double dictnict(LocInfoManager loc0, LocInfoManager loc) {
        return dictnictM(loc0.latitude, loc0.longitude, loc.latitude, loc.longitude);
    }
    
    public static double dictnict(LatLng loc0, LatLng loc1) {
        return dictnictM(toMillInt(loc0.latitude), toMillInt(loc0.longitude), toMillInt(loc1.latitude), toMillInt(loc1.longitude));
    }

    public static int toMillInt(double num) {
		// Truncates toward zero after scaling, so 39.9087659 becomes 39908765. Values beyond the
		// int range saturate at Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (int) (1000000*num);
	}
    
    public static int toInt(double num) {
		return (int) num;
	}

    public static double dictnictM(int loc0Lati, int loc0Longi, int loc1Lati, int loc1Longi) {
        double laD = loc0Lati - loc1Lati;
        double loD = loc0Longi - loc1Longi;
        // Takes the Euclidean difference in millionths, scales it with lantitudeLongitude2Dist and
        // divides by 1E6. A latitude gap of 1000 with no longitude gap gives 1000 * 111133.33 /
        // 1E6 ≈ 111.13.
        return lantitudeLongitude2Dist(Math.sqrt(laD * laD + loD * loD)) / 1000000;
    }

    /**
     * 把实际距离换算成经纬度
     *
     * @param dist
     * @return
     */
    public static double dist2LantitudeLongitude(double dist) {
        // Multiplies by 8.999 and divides by 1E6, so 1000 gives about 0.009.
        return dist * 8.999 / 1000000;
    }

    /**
     * 把经纬度换算成实际距离
     *
     * @param diff
     * @return
     */
    public static double lantitudeLongitude2Dist(double diff) {
        double rs = diff * 111133.3333333333;
        return rs;
    }

    public static double dictnictCoord(double loc0Lati, double loc0Longi, double loc1Lati, double loc1Longi) {
        double laD = loc0Lati * 1000000 - loc1Lati * 1000000;
        double loD = loc0Longi * 1000000 - loc1Longi * 1000000;
        // Returns the plain planar difference in degrees with no distance factor: (0,0) to
        // (0.003,0.004) gives 0.005.
        return Math.sqrt((laD * laD + loD * loD)) / 1000000;
    }

    public static LocInfo xyrFromArr(int[] i) {
        LocInfo xyr;
        // Seven or more values use the full constructor, and exactly six leave time at 0. Four or
        // five values go to the (latitude, longitude, altitude, time) constructor with i[2] and
        // i[3]. Two or three keep only the coordinates, and fewer give null.
        if (i.length >= 6) {
            int t = 0;
            if (i.length > 6) {
                t = i[6];
            }
            xyr = new LocInfo(i[0], i[1], i[2], i[3], i[4], i[5], t);
        } else if (i.length >= 4) {
            xyr = new LocInfo(i[0], i[1], i[2], i[3]);
        } else if (i.length >= 2) {
            xyr = new LocInfo(i[0], i[1]);
        } else {
            xyr = null;
        }
        return xyr;
    }

}
