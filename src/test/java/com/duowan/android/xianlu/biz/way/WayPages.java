/*
 * Helpers shared by the way page tests, with no state of their own. Ways are built by newWay and
 * then saved locally as after a recording, uploaded to the test server through the app's upload
 * form, or both through sync; serverWay and serverRels read the server back. The way page is
 * opened through the same switch the lists use, and the tap and menu helpers cover the page's
 * one-tap-per-second rule and its pop-up menus.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.next;
import static com.duowan.android.xianlu.AppTestSupport.post;
import static com.duowan.android.xianlu.AppTestSupport.settle;
import static com.duowan.android.xianlu.AppTestSupport.text;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.StringZipUtil;
import com.duowan.android.xianlu.util.UserUtil;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Shared steps of the way page tests: ways are made the way the app makes them
 * (saved after a recording, uploaded to the server), and the way page is opened and used.
 */
class WayPages {

	/** A JPEG photo on the storage. */
	static String photo(String name, int color) throws Exception {
		// Fixed 400 by 300 size filled with one color, so photos differ only by color and name.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		// A file of the same name in the storage root is overwritten.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		// JPEG at quality 90; the stream is closed before the path is returned so readers see the
		// whole file.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	static WayPointManager point(String time, String comments, String img, String... tags) {
		WayPointManager point = new WayPointManager();
		point.setTime(time);
		// Every point sits at (23.105, 113.305), which is pose i = 5 of newWay's track.
		point.setLatitude(23.105);
		point.setLongitude(113.305);
		point.setComments(comments);
		// No image gives a null list, not an empty one.
		point.setImgs(img == null ? null : new ArrayList<String>(Arrays.asList(img)));
		// Copied into an ArrayList because Arrays.asList is fixed-size, so the list can grow or
		// shrink later.
		point.setTags(new ArrayList<String>(Arrays.asList(tags)));
		return point;
	}

	/** A recorded way saved to local files as the save after a recording does (saveOnRecord). */
	static WayManager recordedWay(String title, String authority, WayPointManager... points) {
		WayManager way = newWay(title, authority, points);
		way.saveOnRecord(app());
		return way;
	}

	static WayManager newWay(String title, String authority, WayPointManager... points) {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle(title);
		way.setMod("PUBLIC");
		way.setAuthority(authority);
		// Start and end are 270 minutes apart on one day, matching setSpendMinute and
		// setSpendDays(1).
		way.setRecStartTime("2015-10-01 08:00");
		way.setRecEndTime("2015-10-01 12:30");
		way.setSpendMinute(270);
		way.setSpendDays(1);
		way.setLength(2900);
		way.setTags(new ArrayList<String>(Arrays.asList("徒步")));
		List<LocInfoManager> poses = new ArrayList<LocInfoManager>();
		for (int i = 0; i < 20; i++) {
			// 20 poses from (23.1, 113.3) in steps of 0.001 degrees on both axes, as millionths,
			// ending at (23.119, 113.319); the last argument grows by 60 per pose.
			poses.add(new LocInfoManager(23100000 + i * 1000, 113300000 + i * 1000, 10, 0, 1000000, 8, 1000 + i * 60));
		}
		way.setPoses(poses);
		way.setWayPointList(new ArrayList<WayPointManager>(Arrays.asList(points)));
		return way;
	}

	/** Puts the way on the server through the upload path (/way/uploadwayzip); returns its id. */
	static String upload(WayManager way) throws Exception {
		// The track is compressed and URL-encoded once and sent as both poses and fixPoses.
		String poses = URLEncoder.encode(StringZipUtil.compress(way.getPosesString()), "UTF-8");
		// inf carries the way without its poses, compressed and encoded the same way.
		String form = "inf=" + URLEncoder.encode(StringZipUtil.compress(way.toNoPosesJsonString()), "UTF-8")
				+ "&poses=" + poses + "&fixPoses=" + poses + "&type=WAY";
		// The server's id for the new way is read from result.id of the reply.
		return JSON.parseObject(post("/way/uploadwayzip", form)).getJSONObject("result").getString("id");
	}

	/** Uploads a local way and keeps the local copy as an upload does (saveOnLocalUpload). */
	static void sync(WayManager way) throws Exception {
		// The id is set first so saveOnLocalUpload stores the local copy with the server id.
		way.setId(upload(way));
		way.saveOnLocalUpload(app());
	}

	static JSONObject serverWay(String wayId) throws Exception {
		// withWaypoint=true asks for the way points in the result as well.
		return JSON.parseObject(post("/way/readwayinfo", "wayId=" + wayId + "&withWaypoint=true")).getJSONObject("result");
	}

	/** The logged-in user's relations on the server, as "wayId#type" strings. */
	static List<String> serverRels() throws Exception {
		List<String> rels = new ArrayList<String>();
		// Built from the signed-in user's uid and token, so signIn must have run first.
		String form = "uid=" + UserUtil.getLoginUid() + "&token=" + UserUtil.getUserToken();
		for (Object o : JSON.parseObject(post("/rel/getUserWayRelList", form)).getJSONArray("resultList")) {
			rels.add(((JSONObject) o).getString("wayId") + "#" + ((JSONObject) o).getString("type"));
		}
		return rels;
	}

	/** Starts the way page the way the lists do (UiSwitchUtil.toWayShow). */
	static WayShowAty startWay(Activity from, String wayId, String wayUuid) {
		UiSwitchUtil.toWayShow(from, wayId, wayUuid);
		return next(from, WayShowAty.class);
	}

	/** Opens the way page and waits for its title. */
	static WayShowAty openWay(Activity from, String wayId, String wayUuid, final String title) throws Exception {
		final WayShowAty page = startWay(from, wayId, wayUuid);
		// The title is filled once the way has loaded, so waiting for it means the page has its
		// data; settle then lets the remaining work finish.
		waitUntil(() -> title.equals(text(page, R.id.a_way_show_top_tv_title)));
		settle();
		return page;
	}

	static WayShowAty openWay(String wayId, String wayUuid, String title) throws Exception {
		// With no caller page, a blank Activity is built to start the way page from.
		return openWay(Robolectric.buildActivity(Activity.class).setup().get(), wayId, wayUuid, title);
	}

	/** A later tap: the pages take a user's taps at most once a second. */
	static void tapLater(View view) throws Exception {
		// The second's wait keeps the tap outside the one-second window after any earlier tap.
		Thread.sleep(1000);
		view.performClick();
	}

	/** Clicks an item of the pop-up menu that is showing. */
	static void clickMenu(int id) {
		// Takes the application's latest pop-up window, so the menu button must have been tapped
		// just before.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(id).performClick();
	}
}
