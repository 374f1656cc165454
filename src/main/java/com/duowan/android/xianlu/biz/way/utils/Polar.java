/*
 * Turns a semicolon-separated list of "a,b" pairs into successive displacement vectors in polar
 * form, and back. polar(String) parses, shifts and scales each pair, then hands the array to
 * polar(double[][]). That overload uses PolarPoint to give each point's distance and angle from
 * the previous point, starting from the origin. axes sums those vectors to rebuild the absolute
 * positions.
 */
package com.duowan.android.xianlu.biz.way.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

public class Polar {

	public static void main(String[] args) {
		double[][] pointsArray = polar("1,1;2,1;1,1;2,3;");
		for (double[] dd : pointsArray) {
			System.out.println(Arrays.toString(dd));
		}
		double[][] doubles = axes(pointsArray);
		for (double[] dd : doubles) {
			System.out.println(Arrays.toString(dd));
		}
	}

	public static double[][] polar(String points) {
		double[][] dd = (double[][]) Array.newInstance(double.class, points.split(";").length, 2);
		// With one entry or none, nothing is parsed and every row stays (0,0). A trailing
		// semicolon adds no entry because split drops trailing empty strings. Entries without
		// exactly two parts do not advance i, so their zero rows gather at the end.
		if (points.split(";").length>1) {
			int i = 0;
			for (String pp : points.split(";")) {
				if (pp.split(",").length == 2) {
					String dddd = pp.split(",")[0];
					String dddx = pp.split(",")[1];
					try {
						// Each value is multiplied by a million, shifted by a fixed offset and
						// divided by 3; if either value fails to parse, the row stays zero.
						double x = Double.parseDouble(dddd) * 1000000 - 23130000;
						double y = Double.parseDouble(dddx) * 1000000 - 113377000;
						dd[i][0] = x / 3;
						dd[i][1] = y / 3;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					i += 1;
				}
			}
		}
		return polar(dd);
	}
	

    /**
     * For the points (0,0) and (3,4), the rows are (0,0) and then (5, about 0.927 radians).
     */
    public static double[][] polar(double[][] points) {
    	
        double[][] pointsArray = new double[points.length][2];
        double x_0 = 0, y_0 = 0, x_1 = 0, y_1 = 0;
        for (int i = 0; i < points.length; i++) {
            x_1 = points[i][0];
            y_1 = points[i][1];
            PolarPoint ref = new PolarPoint(x_0, y_0, x_1, y_1).invoke();
            double ρ = ref.getΡ();
            double θ = ref.getΘ();
            pointsArray[i][0] = ρ;
            pointsArray[i][1] = θ;

            x_0 = x_1;
            y_0 = y_1;
        }
        return pointsArray;
    }

    /**
     * Running sums undo the two-array polar, up to rounding.
     */
    public static double[][] axes(double[][] polarPoints) {
        double x = 0, y = 0;
        double[][] pointsArray = new double[polarPoints.length][2];
        for (int i = 0; i < polarPoints.length; i++) {
            double ρ = polarPoints[i][0];
            double θ = polarPoints[i][1];
            x += ρ * Math.cos(θ);
            y += ρ * Math.sin(θ);
            pointsArray[i][0] = x;
            pointsArray[i][1] = y;
        }
        return pointsArray;
    }

    private static class PolarPoint {
        private double x_0;
        private double y_0;
        private double x_1, y_1;
        private double θ;
        private double ρ;

        public PolarPoint(double x_0, double y_0, double x_1, double y_1) {
            this.x_0 = x_0;
            this.y_0 = y_0;
            this.x_1 = x_1;
            this.y_1 = y_1;
        }

        public double getΘ() {
            return θ;
        }

        public double getΡ() {
            return ρ;
        }

        public PolarPoint invoke() {
            θ = Math.atan2(y_1 - y_0, x_1 - x_0);
            ρ = Math.sqrt((x_1 - x_0) * (x_1 - x_0) + (y_1 - y_0) * (y_1 - y_0));
            return this;
        }
    }

}
