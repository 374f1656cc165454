/*
 * Checks how relations between users and ways (favourites, recorded ways) are synced between the
 * local table and the server. @Before has one user upload two private ways, ids 1 and 2, delete
 * way 2 on the server, wipe local ways and sign out. The tests then add relations locally and on
 * the server, start MainActivity and wait for the start sync, the sync broadcast or a sign-in to
 * reconcile them. Results are read from UserWayRelDao, the server's relation list and the
 * favourite count on the my tab.
 */
package com.duowan.android.xianlu.broadcast;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.login;
import static com.duowan.android.xianlu.AppTestSupport.logout;
import static com.duowan.android.xianlu.AppTestSupport.post;
import static com.duowan.android.xianlu.AppTestSupport.settle;
import static com.duowan.android.xianlu.AppTestSupport.signIn;
import static com.duowan.android.xianlu.AppTestSupport.signInAtServer;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static com.duowan.android.xianlu.DataTestSupport.clearLocalWays;
import static com.duowan.android.xianlu.DataTestSupport.recordWay;
import static com.duowan.android.xianlu.DataTestSupport.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.broadcast.util.BroadcastSendUtil;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class UserWayRelSyncTest {

	/**
	 * Way 1, which stays on the server.
	 */
	private WayManager kept;
	/**
	 * Way 2, deleted on the server in setup.
	 */
	private WayManager deleted;
	private UserWayRelDao dao;
	private ActivityController<MainActivity> main;

	/** Someone else's two ways on the server; the second is then deleted there. */
	@Before
	public void twoWaysOneDeleted() throws Exception {
		login("13900000001");
		kept = recordWay(UserUtil.getLoginUid(), "留下", "PRIVATE");
		deleted = recordWay(UserUtil.getLoginUid(), "删除", "PRIVATE");
		kept = sync(kept);
		deleted = sync(deleted);
		// wayIds=2 relies on the second upload having received id 2.
		post("/way/deleteWay", "uid=" + UserUtil.getLoginUid() + "&wayIds=2&token=" + UserUtil.getUserToken());
		clearLocalWays();
		logout();
		dao = new UserWayRelDao(app());
	}

	@After
	public void leave() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/**
	 * Builds a favourite relation (type 4) for the given user and way; the device id is what lets
	 * the assertions tell this device's copy from other devices' copies.
	 */
	private UserWayRel rel(String uid, WayManager way, String device) {
		UserWayRel uwr = new UserWayRel();
		uwr.setUid(uid);
		uwr.setWayId(way.getId());
		uwr.setWayUuid(way.getUuid());
		uwr.setType(4);
		uwr.setState("S0A");
		uwr.setRemark("收藏");
		uwr.setDeviceId(device);
		return uwr;
	}

	@Test
	public void relationsSyncWhenTheAppStarts() throws Exception {
		String uid = login("13900000002");
		String device = DeviceUtil.getDeviceId(app());
		// This device holds favourites of both ways, including the one already deleted on the
		// server.
		dao.addOne(rel(uid, kept, device));
		dao.addOne(rel(uid, deleted, device));
		post("/rel/addUserWayRel", "uid=" + uid + "&token=" + UserUtil.getUserToken() + "&uwrStr="
				+ URLEncoder.encode(JSON.toJSONString(rel(uid, kept, "other-phone")), "UTF-8"));
		// favoured on another phone before the way was deleted: not pulled back
		post("/rel/addUserWayRel", "uid=" + uid + "&token=" + UserUtil.getUserToken() + "&uwrStr="
				+ URLEncoder.encode(JSON.toJSONString(rel(uid, deleted, "other-phone")), "UTF-8"));

		// Opening the main screen and the my tab triggers the first sync; the wait needs both the
		// success marker and two relations on the server.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.a_main_tab_rb_my).performClick();
		waitUntil(() -> "true".equals(SharedPreferencesUtil.getString("firstSyncUserWayRelSuccess"))
				&& serverRels(uid).size() == 2);

		// No relation to the deleted way is left locally, from any device.
		assertFalse(dao.checkIfExist(deleted.getId(), null, null));
		assertTrue(dao.checkIfExist(kept.getId(), null, 4));
		// Exactly one relation from the other device came down: the one to the kept way.
		assertEquals(1, dao.queryList("device_id=?", new String[] { "other-phone" }).size());
		assertEquals(2, serverRels(uid).size());
		// The count reads 1 even though two favourite rows for the kept way exist locally, one per
		// device.
		waitUntil(() -> "1".equals(favourites()));
		assertEquals("1", favourites());

		// later, on the broadcast: only what is new comes in
		post("/rel/addUserWayRel", "uid=" + uid + "&token=" + UserUtil.getUserToken() + "&uwrStr="
				+ URLEncoder.encode(JSON.toJSONString(rel(uid, kept, "third-phone")), "UTF-8"));
		// The broadcast starts a later sync that brings in the new third-device relation.
		BroadcastSendUtil.sendBroadcastToSyncUserWayRel(app());
		waitUntil(() -> dao.queryList("device_id=?", new String[] { "third-phone" }).size() == 1);
		assertEquals(1, dao.queryList("device_id=?", new String[] { "third-phone" }).size());
		// Rows already present are not duplicated: still one from the other device and one from
		// this one.
		assertEquals(1, dao.queryList("device_id=?", new String[] { "other-phone" }).size());
		assertEquals(1, dao.queryList("uid=? and device_id=?", new String[] { uid, device }).size());
	}

	@Test
	public void signingInSyncsTheRelations() throws Exception {
		// The user exists on the server, but the device stays signed out until signIn below.
		JSONObject user = signInAtServer("13900000004");
		post("/rel/addUserWayRel", "uid=" + user.getString("uid") + "&token=" + user.getString("token") + "&uwrStr="
				+ URLEncoder.encode(JSON.toJSONString(rel(user.getString("uid"), kept, "other-phone")), "UTF-8"));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.a_main_tab_rb_my).performClick();
		settle(); // the start's sync, signed out
		signIn("13900000004");
		// Signing in alone brings the server's favourite into the count.
		assertTrue(waitUntil(() -> "1".equals(favourites())));
	}

	@Test
	public void loggedOutOnlyRelationsOfDeletedWaysAreRemoved() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Signed out, the start still removes relations to the deleted way but keeps way 1's
		// type-1 relation and never sets the first-sync marker.
		waitUntil(() -> !dao.checkIfExist(deleted.getId(), null, null));
		assertFalse(dao.checkIfExist(deleted.getId(), null, null));
		assertTrue(dao.checkIfExist(kept.getId(), null, 1));
		assertNull(SharedPreferencesUtil.getString("firstSyncUserWayRelSuccess"));
	}

	@Test
	public void wayRecordedLoggedOutIsSentOnceLoggedIn() throws Exception {
		WayManager way = recordWay(null, "未登录录制", "PRIVATE");
		// what saving a recorded way does
		UserWayRelHelper.savePassRecord(app(), UserUtil.getLoginUid(), null, way.getUuid());
		String uid = login("13900000003");

		main = Robolectric.buildActivity(MainActivity.class).setup();
		// After signing in and starting the app, the relation reaches the server under the new
		// user's uid.
		waitUntil(() -> serverRels(uid).toJSONString().contains(way.getUuid()));
		assertTrue(serverRels(uid).toJSONString().contains(way.getUuid()));
	}

	private String favourites() {
		TextView view = main.get().findViewById(R.id.f_my_tv_favorite_num);
		// Null while the my tab's view is not in the layout, so the wait lambdas keep polling
		// instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	private JSONArray serverRels(String uid) throws Exception {
		// The server returns the relation list under "message".
		return JSON.parseObject(post("/rel/getUserWayRelList", "uid=" + uid + "&token=" + UserUtil.getUserToken()))
				.getJSONArray("message");
	}
}
