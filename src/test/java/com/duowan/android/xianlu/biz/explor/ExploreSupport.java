package com.duowan.android.xianlu.biz.explor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.way.utils.StringZipUtil;
import com.duowan.android.xianlu.util.ServicePath;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Shared steps of the explore tests: ways put on the stand-in server as the app uploads them, and
 * the main screen started and laid out as on a 480x800 screen.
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
		way.put("spendMinute", (days - 1) * 24 * 60 + 60);
		way.put("length", 1000 * days);
		String track = Math.round(lat * 1e6) + "," + Math.round(lng * 1e6);
		String body = "inf=" + URLEncoder.encode(StringZipUtil.compress(way.toJSONString()), "UTF-8")
				+ "&poses=" + URLEncoder.encode(StringZipUtil.compress(track), "UTF-8");
		String reply = post(ServicePath.getBaseUrl() + "/way/uploadwayzip", body);
		if (!JSON.parseObject(reply).getBooleanValue("success")) {
			throw new IllegalStateException(reply);
		}
		return uuid;
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			all.write(b);
		}
		return all.toString("UTF-8");
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	/** Measures and lays out the window as a 480x800 screen would, so list rows and pages exist. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
