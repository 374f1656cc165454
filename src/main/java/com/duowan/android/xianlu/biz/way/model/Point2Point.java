/*
 * Unordered pair of Points with the distance between them. The constructor stores whichever point
 * compareTo ranks smaller first, so (a,b) and (b,a) are equal and hash alike.
 */
package com.duowan.android.xianlu.biz.way.model;

public class Point2Point {

	final Point p1;
	final Point p2;
	final double distance;
	
	public Point2Point(Point p1, Point p2) {
		if (p1.compareTo(p2) <= 0) {
			this.p1 = p1;
			this.p2 = p2;
		}else {
			this.p1 = p2;
			this.p2 = p1;
		}
		//距离
		double laD = p1.x*1000000 - p2.x*1000000;
        double loD = p1.y*1000000 - p2.y*1000000;
        // The difference stays in millionths and is never divided back: (0,0) to (0.003,0.004)
        // gives 5000.
        distance = Math.sqrt((laD * laD + loD * loD));
	}

	public double getDistance() {
		return distance;
	}

	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((p1 == null) ? 0 : p1.hashCode());
		result = prime * result + ((p2 == null) ? 0 : p2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Point2Point other = (Point2Point) obj;
		if (p1 == null) {
			if (other.p1 != null)
				return false;
		} else if (!p1.equals(other.p1))
			return false;
		if (p2 == null) {
			if (other.p2 != null)
				return false;
		} else if (!p2.equals(other.p2))
			return false;
		return true;
	}
	
	
}
