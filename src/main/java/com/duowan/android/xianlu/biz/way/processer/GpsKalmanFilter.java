/*
 * Passes each position through unchanged; the constructor ignores its four parameters.
 */
package com.duowan.android.xianlu.biz.way.processer;

import com.duowan.android.xianlu.biz.way.model.LocInfoManager;

public class GpsKalmanFilter {

	public GpsKalmanFilter(double Q, double R, double p, double x) {
	}

	// 未做滤波，原样返回
	public LocInfoManager newPos(LocInfoManager data) {
		return data;
	}

	public static void main(String[] args) {
	}
}
