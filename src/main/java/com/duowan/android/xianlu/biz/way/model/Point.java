/*
 * Immutable pair of double coordinates with value equality and a total order by x, then y. equals
 * and hashCode compare exact bit patterns from doubleToLongBits, so NaN equals NaN and 0.0 differs
 * from -0.0. compareTo uses == and <, so it treats 0.0 and -0.0 as equal.
 */
package com.duowan.android.xianlu.biz.way.model;

public class Point implements Comparable{
	public final double x;
	public final double y;
	
	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		Point other = (Point) obj;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
			return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
			return false;
		return true;
	}


	@Override
	public int compareTo(Object another) {
		// Because Comparable is raw here, any argument that isn't a Point throws
		// ClassCastException.
		Point another2 = (Point) another;
		if (x == another2.x) {
			return compareCoord(y, another2.y);
		}else {
			return compareCoord(x, another2.x);
		}
	}
	
	private int compareCoord(double coord0, double coord1) {
		if (coord0 > coord1 ) {
			return 1;
		}else if (coord0 < coord1) {
			return -1;
		}else {
			return 0;
		}
	}
}
