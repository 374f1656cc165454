/*
 * A WayPoint that also implements FileObject, swapping a local media path for its uploaded
 * address, plus a helper that picks the most clustered position from a list.
 */
package com.duowan.android.xianlu.biz.way.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WayPointManager extends WayPoint implements FileObject{

	private boolean isRecordingWayPoint;

	public WayPointManager() {

	}

	public WayPointManager(String strMap) {
		super(strMap);
	}
	/**
	 * Unlike WayPoint.toObject, this never returns null; unparseable text gives a point with
	 * default fields.
	 */
	public static WayPointManager toObject(String strMap) {
		return new WayPointManager(strMap);
	}

	@Override
	public void imgUploaded(String src,String dest){
		if(audio.equals(src)){
			audio=dest;
		}
		if(video.equals(src)){
			video=dest;
		}
		if(imgs!=null){
			for (int i = 0; i < imgs.size(); i++) {
				String img = imgs.get(i);
				if(img != null && img.equals(src)){
					imgs.set(i, dest);
				}
			}
		}
	}

	/**
	 * 取密度最大的点
	 */
	public static LocInfoManager dealWayPointLs(List<LocInfoManager> poses) {
		LocInfoManager locInfoManager;
		if (poses != null && poses.size() > 0) {
			locInfoManager = poses.get(0);
		} else {
			return null;
		}
		Map<LocInfoManager, Double> dataDensity = new HashMap<LocInfoManager, Double>();
		double maxDensity = 0;
		for (LocInfoManager loc : poses) {
			Point point = new Point(loc.getLatitude(), loc.getLongitude());
			// Densities are cached per position, so equal positions are scored once.
			Double density = dataDensity.get(loc);
			if (density == null) {
				density = 0.;
				for (LocInfoManager locTmp : poses) {
					if (!locTmp.equals(loc)) {

						Point pointTmp = new Point(locTmp.getLatitude(),
								locTmp.getLongitude());
						Point2Point p2p = new Point2Point(point, pointTmp);
						if (p2p.getDistance() <= 0.0000001) {
							density++;
						} else {
							density = density + 1 / p2p.getDistance();
						}

					}
				}
				dataDensity.put(loc, density);
			}
			// Using <= lets a later position win a tie.
			if (maxDensity <= density) {
				maxDensity = density;
				locInfoManager = loc;
			}
		}
		return locInfoManager;
	}
}
