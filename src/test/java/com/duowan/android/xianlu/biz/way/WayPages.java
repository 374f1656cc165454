package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.settle;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.HttpSyncClient;
import com.duowan.android.xianlu.biz.way.utils.StringZipUtil;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared steps of the way page tests: a user logs in, ways are made the way the app makes them
 * (saved after a recording, uploaded to the server), and the way page is opened and used.
 */
class WayPages {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in on the login screen as a user would. */
	static void login(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.smsCode)).setText("1234");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(() -> UserUtil.isLogin());
	}

	/** A JPEG photo on the storage. */
	static String photo(String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	static WayPointManager point(String time, String comments, String img, String... tags) {
		WayPointManager point = new WayPointManager();
		point.setTime(time);
		point.setLatitude(23.105);
		point.setLongitude(113.305);
		point.setComments(comments);
		point.setImgs(img == null ? null : new ArrayList<String>(Arrays.asList(img)));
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
		way.setRecStartTime("2015-10-01 08:00");
		way.setRecEndTime("2015-10-01 12:30");
		way.setSpendMinute(270);
		way.setSpendDays(1);
		way.setLength(2900);
		way.setTags(new ArrayList<String>(Arrays.asList("徒步")));
		List<LocInfoManager> poses = new ArrayList<LocInfoManager>();
		for (int i = 0; i < 20; i++) {
			poses.add(new LocInfoManager(23100000 + i * 1000, 113300000 + i * 1000, 10, 0, 1000000, 8, 1000 + i * 60));
		}
		way.setPoses(poses);
		way.setWayPointList(new ArrayList<WayPointManager>(Arrays.asList(points)));
		return way;
	}

	static String post(String url, Map<String, String> params) {
		return HttpSyncClient.post(url, params, new Date(), null);
	}

	/** Puts the way on the server through the upload path (/way/uploadwayzip); returns its id. */
	static String upload(WayManager way) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("inf", StringZipUtil.compress(way.toNoPosesJsonString()));
		map.put("poses", StringZipUtil.compress(way.getPosesString()));
		map.put("fixPoses", StringZipUtil.compress(way.getPosesString()));
		map.put("type", "WAY");
		return JSON.parseObject(post(ServicePath.getBaseUrl() + "/way/uploadwayzip", map)).getJSONObject("result").getString("id");
	}

	/** Uploads a local way and keeps the local copy as an upload does (saveOnLocalUpload). */
	static void sync(WayManager way) {
		way.setId(upload(way));
		way.saveOnLocalUpload(app());
	}

	static JSONObject serverWay(String wayId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("wayId", wayId);
		map.put("withWaypoint", "true");
		return JSON.parseObject(post(ServicePath.getBaseUrl() + "/way/readwayinfo", map)).getJSONObject("result");
	}

	/** The logged-in user's relations on the server, as "wayId#type" strings. */
	static List<String> serverRels() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", UserUtil.getLoginUid());
		map.put("token", UserUtil.getUserToken());
		List<String> rels = new ArrayList<String>();
		for (Object o : JSON.parseObject(post(ServicePath.getInstance().getUserWayRelList, map)).getJSONArray("resultList")) {
			rels.add(((JSONObject) o).getString("wayId") + "#" + ((JSONObject) o).getString("type"));
		}
		return rels;
	}

	/** Starts the way page the way the lists do (UiSwitchUtil.toWayShow). */
	static WayShowAty startWay(Activity from, String wayId, String wayUuid) {
		UiSwitchUtil.toWayShow(from, wayId, wayUuid);
		return Robolectric.buildActivity(WayShowAty.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Opens the way page and waits for its title. */
	static WayShowAty openWay(Activity from, String wayId, String wayUuid, final String title) throws Exception {
		final WayShowAty page = startWay(from, wayId, wayUuid);
		waitUntil(() -> title.equals(text(page, R.id.a_way_show_top_tv_title)));
		settle();
		return page;
	}

	static WayShowAty openWay(String wayId, String wayUuid, String title) throws Exception {
		return openWay(Robolectric.buildActivity(Activity.class).setup().get(), wayId, wayUuid, title);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A later tap: the pages take a user's taps at most once a second. */
	static void tapLater(View view) throws Exception {
		Thread.sleep(1000);
		view.performClick();
	}

	/** Clicks an item of the pop-up menu that is showing. */
	static void clickMenu(int id) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(id).performClick();
	}

	/** Answers the confirm dialog that is showing with its OK button. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_pos).performClick();
	}
}
