/*
 * Seeds the server with ways through the same zipped upload the app uses, then gives the explore
 * tests a started MainActivity and a way to find text in a list's last row. seedWay builds the
 * way's JSON and a one-point track, compresses each with StringZipUtil, URL-encodes them and posts
 * them to /way/uploadwayzip. It throws with the reply text when the reply does not report success.
 */
package com.duowan.android.xianlu.biz.explor;

import static com.duowan.android.xianlu.AppTestSupport.post;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.way.utils.StringZipUtil;

import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Shared steps of the explore tests: ways put on the stand-in server as the app uploads them, and
 * the main screen started, the foot of their lists.
 */
class ExploreSupport {

	/** Uploads a public way starting at (lat, lng), taking days days; gives its uuid. */
	static String seedWay(String title, String tag, int days, double lat, double lng, String frontImg) throws Exception {
		JSONObject way = new JSONObject();
		String uuid = UUID.randomUUID().toString();
		way.put("uuid", uuid);
		way.put("title", title);
		way.put("authority", "20001");
		way.put("authorityNick", "作者");
		way.put("mod", "PUBLIC");
		way.put("frontImg", frontImg);
		way.put("tags", Arrays.asList(tag));
		// Full days before the last one plus one hour; e.g. days 3 gives 2 × 1440 + 60 = 2940
		// minutes. length is 1000 per day, so three days give 3000.
		way.put("spendMinute", (days - 1) * 24 * 60 + 60);
		way.put("length", 1000 * days);
		// The track is one point with both coordinates multiplied by a million and rounded; e.g.
		// 39.9 and 116.3 give 39900000,116300000.
		String track = Math.round(lat * 1e6) + "," + Math.round(lng * 1e6);
		// Both values are encoded as form values, because post sends the body exactly as given.
		String body = "inf=" + URLEncoder.encode(StringZipUtil.compress(way.toJSONString()), "UTF-8")
				+ "&poses=" + URLEncoder.encode(StringZipUtil.compress(track), "UTF-8");
		String reply = post("/way/uploadwayzip", body);
		if (!JSON.parseObject(reply).getBooleanValue("success")) {
			throw new IllegalStateException(reply);
		}
		return uuid;
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	/** The list's foot (its last row), if it says text. */
	static TextView footer(ListView list, String text) {
		// getCount()-1 is the adapter's last item with footers included, so this checks the foot
		// row, built anew rather than read from the screen.
		return findText(list.getAdapter().getView(list.getCount() - 1, null, list), text);
	}

	/**
	 * Searches depth first and returns the first TextView whose text equals text exactly, or null
	 * when none matches.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = findText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
