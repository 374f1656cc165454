/*
 * Reads and writes track text. Each point is a comma-separated integer record as written by
 * LocInfo.toNewStringBuffer, points are joined by ';', and named tracks are CRLF-separated lines
 * of the form name=points. arrFromString turns point text into an int matrix, xyrFromString builds
 * LocInfoManager fixes from its rows, and xyrLsFromString collects those lists per name.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.duowan.android.xianlu.util.string.StringUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosUtils {

	public static Map<String, List<LocInfoManager>> xyrLsFromString(String inf) {
		Map<String, List<LocInfoManager>> ret = new HashMap<String, List<LocInfoManager>>();
		if (inf != null) {
			// Lines without exactly one '=' are skipped, and a repeated name keeps the points from
			// its last line.
			String[] ss = inf.split("\r\n");
			for (String s : ss) {
				String[] kv = s.split("=");
				if (kv.length == 2) {
					if (kv[1] != null) {
						List<LocInfoManager> xyrs = xyrFromString(kv[1]);
						ret.put(kv[0], xyrs);
					}
				}
			}
		}
		return ret;
	}
	
	public static StringBuffer getLocInfoStringBuffer(List<LocInfoManager> posElements) {
		StringBuffer posBuff = new StringBuffer();
		int savedPointCount = 0;
		if(posElements != null) {
			final int SAVED_POINT_MAX = 100000;
			for(LocInfoManager posElement : posElements) {
				// The count rises before the check, so the 100000th point triggers the break and
				// at most 99999 points are written.
				if(++savedPointCount >= SAVED_POINT_MAX) {
					break;
				}
				posBuff.append(posElement.toNewStringBuffer()).append(";");
			}
		}
		return posBuff;
	}
	
	public static List<LocInfoManager> xyrFromString(String inf) {
		int[][] i = arrFromString(inf);
		List<LocInfoManager> points = new ArrayList<LocInfoManager>();
		if (i != null) {
			int k = 0;
			for (int[] is : i) {
				if (is.length >= 2) {
					LocInfoManager xyr = LocInfoManager.xyrFromArr(is);
					points.add(xyr);
					k++;
				}
			}
		}
		return points;
	}

	public static int[][] xyFromString(String xystring) {
		return arrFromString(xystring);
	}
	
	/**
	 * 把数据转成一定格式的int数组
	 * @param xystring
	 * @return
	 */
	public static int[][] arrFromString(String xystring) {
		if(StringUtil.isEmpty(xystring)) {
			return null;
		}
		String[] xys = xystring.split(";");
		int lnt = 0;
		if (xys.length > 0) {
			lnt = xys[0].length();
		}
		int xylen = xys.length;
		if (xylen == 0 || lnt < 2) {
			return null;
		}
		// Row width is the first record's length in characters, not its field count: for "1,2;3,4"
		// the first record "1,2" gives a width of 3.
		int[][] xy = new int[xylen][lnt];
		if (xys.length > 1 && lnt > 0) {
			int j = 0;
			int i = 0;
			for (String xyss : xys) {
				String[] xyssls = xyss.split(",");
				// Records with fewer than two fields don't advance i. A field that fails to parse
				// is logged and left as 0.
				if (xyssls.length >= 2) {
					j = -1;
					for (String xyssl : xyssls) {
						j++;
						try {
							int tmpi = Integer.parseInt(xyssl);
							xy[i][j] = tmpi;
						} catch (NumberFormatException e) {
							Log.e(null, "error:[" + i + "," + j + "] " + xyss);
						}
					}
					i++;
				}
			}
		}
		return xy;
	}
}
