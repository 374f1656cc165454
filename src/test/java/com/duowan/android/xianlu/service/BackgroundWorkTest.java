/*
 * Checks background work driven by network changes and the auto-sync services. Deleting a synced
 * way offline queues its id in the unsubmitted-deletions list, which is sent on the next
 * connectivity broadcast, even over a mobile network; ways themselves are synced only when Wi-Fi
 * connects with the auto-sync setting on. AutoJobService and SyncJobService start with the app,
 * and their onHandleIntent uploads unsynced ways only while a user is signed in. Every test starts
 * from freshBackgroundWorker(), and onServer() asks readwayinfo whether a way still exists.
 */
package com.duowan.android.xianlu.service;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.login;
import static com.duowan.android.xianlu.AppTestSupport.logout;
import static com.duowan.android.xianlu.AppTestSupport.network;
import static com.duowan.android.xianlu.AppTestSupport.post;
import static com.duowan.android.xianlu.AppTestSupport.settle;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static com.duowan.android.xianlu.DataTestSupport.freshBackgroundWorker;
import static com.duowan.android.xianlu.DataTestSupport.recordWay;
import static com.duowan.android.xianlu.DataTestSupport.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncTaskManagerApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.util.UserWayHelper;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

	private ActivityController<MainActivity> main;

	@After
	public void leave() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Before
	public void worker() throws Exception {
		freshBackgroundWorker();
	}

	/** The system's broadcast when the network changes. */
	private void networkChanges(int type) {
		network(type);
		// network() only changes the reported network type; the connectivity broadcast is what
		// makes the app react.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private boolean onServer(String wayId) throws Exception {
		return post("/way/readwayinfo", "wayId=" + wayId).contains("\"success\":true");
	}

	@Test
	public void deletionMadeOfflineIsSentWhenTheNetworkReturns() throws Exception {
		login("13700000001");
		WayManager way = sync(recordWay(UserUtil.getLoginUid(), "离线删除"));
		UserWayRelDao dao = new UserWayRelDao(app());
		// Uploading wrote a type-1 relation for the way.
		assertTrue(dao.checkIfExist(way.getId(), way.getUuid(), 1));

		network(-1);
		// what the way page's delete does for a synced way
		UserWayHelper.deleteUserWayFromServer(app(), way.getId());
		// Offline, the way's id is queued (only this one id) and the server still has the way.
		assertEquals(way.getId(), UserWayHelper.getUnSubmitDeleteUserWayIds(app()));
		assertTrue(onServer(way.getId()));

		// over a mobile network ways are not synced, even with the Wi-Fi auto-sync setting on
		MySetHelper.getInstance(app()).saveConnectWifiAutoSyncWay(true);
		WayManager unsynced = recordWay(UserUtil.getLoginUid(), "未同步");
		// Switching to a mobile network sends the queued deletion.
		networkChanges(ConnectivityManager.TYPE_MOBILE);
		waitUntil(() -> !onServer(way.getId()) && StringUtil.isEmpty(UserWayHelper.getUnSubmitDeleteUserWayIds(app()))
				&& !dao.checkIfExist(way.getId(), null, null));
		assertFalse(onServer(way.getId()));
		assertTrue(StringUtil.isEmpty(UserWayHelper.getUnSubmitDeleteUserWayIds(app())));
		// the relation of the deleted way goes too (event 1011)
		assertFalse(dao.checkIfExist(way.getId(), null, null));
		// No sync task exists for the unsynced way, so the mobile network started no upload.
		assertNull(WaySyncTaskManagerApi.queryWaySyncStatus(unsynced.getUuid()));
	}

	@Test
	public void deletionQueuedOfflineStaysQueuedAfterAnotherIsSent() throws Exception {
		login("13700000009");
		WayManager queued = sync(recordWay(UserUtil.getLoginUid(), "先离线删"));
		WayManager sent = sync(recordWay(UserUtil.getLoginUid(), "后在线删"));
		network(-1);
		// Offline, this deletion is only queued.
		UserWayHelper.deleteUserWayFromServer(app(), queued.getId());
		network(ConnectivityManager.TYPE_WIFI);
		UserWayHelper.deleteUserWayFromServer(app(), sent.getId());
		assertTrue(waitUntil(() -> !onServer(sent.getId())));
		// settle() lets any follow-up work finish, so the queue is read only after it has run.
		settle();
		// Sending a deletion while online leaves the earlier queued id in place; that way is still
		// on the server.
		assertEquals(queued.getId(), UserWayHelper.getUnSubmitDeleteUserWayIds(app()));
		assertTrue(onServer(queued.getId()));
	}

	@Test
	public void waysSyncWhenWifiConnectsWithTheSettingOn() throws Exception {
		String uid = login("13700000002");
		WayManager first = recordWay(uid, "自动一");
		WayManager second = recordWay(uid, "自动二");
		MySetHelper.getInstance(app()).saveConnectWifiAutoSyncWay(true);
		main = Robolectric.buildActivity(MainActivity.class).setup();

		networkChanges(ConnectivityManager.TYPE_WIFI);
		// Both ways get server ids 1 and 2 and exist on the server, so the Wi-Fi connection
		// uploaded each of them.
		waitUntil(() -> onServer("1") && onServer("2") && StringUtil.isNotEmpty(WayApi.queryLocalWayInfoByUuid(first.getUuid()).getId())
				&& StringUtil.isNotEmpty(WayApi.queryLocalWayInfoByUuid(second.getUuid()).getId()));
		assertTrue(StringUtil.isNotEmpty(WayApi.queryLocalWayInfoByUuid(first.getUuid()).getId()));
		assertTrue(StringUtil.isNotEmpty(WayApi.queryLocalWayInfoByUuid(second.getUuid()).getId()));
		// The first notification posted announces the Wi-Fi auto-sync.
		Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("WiFi已连接，开始自动同步线路", shadowOf(shown).getContentText());
	}

	@Test
	public void autoSyncServicesStartWithTheAppAndSyncWhenAllowed() throws Exception {
		// The app's start starts AutoJobService first and SyncJobService second; each
		// getNextStartedService call takes the next one in that order.
		assertEquals(AutoJobService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(SyncJobService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		String uid = login("13700000003");
		WayManager first = recordWay(uid, "服务一");
		network(ConnectivityManager.TYPE_WIFI);
		MySetHelper.getInstance(app()).saveConnectWifiAutoSyncWay(true);
		ServiceController<AutoJobService> auto = Robolectric.buildService(AutoJobService.class).create();
		ServiceController<SyncJobService> sync = Robolectric.buildService(SyncJobService.class).create();
		try {
			// logged out: the service's work ends without syncing
			logout();
			Thread.currentThread().interrupt(); // ends the service's first five-second wait at once
			auto.get().onHandleIntent(null);
			// No status means no sync task was made while signed out.
			assertNull(WaySyncTaskManagerApi.queryWaySyncStatus(first.getUuid()));

			login("13700000003");
			// The interrupt is set again before every run, because each run starts with its own
			// wait.
			Thread.currentThread().interrupt();
			auto.get().onHandleIntent(null);
			waitUntil(() -> "1".equals(WayApi.queryLocalWayInfoByUuid(first.getUuid()).getId()));
			assertEquals("1", WayApi.queryLocalWayInfoByUuid(first.getUuid()).getId());
			assertTrue(onServer("1"));

			WayManager second = recordWay(uid, "服务二");
			Thread.currentThread().interrupt();
			sync.get().onHandleIntent(null);
			waitUntil(() -> "2".equals(WayApi.queryLocalWayInfoByUuid(second.getUuid()).getId()));
			assertEquals("2", WayApi.queryLocalWayInfoByUuid(second.getUuid()).getId());
			assertTrue(onServer("2"));
		} finally {
			// Thread.interrupted() clears the flag so a pending interrupt does not reach later
			// tests on this thread, even when an assertion fails.
			Thread.interrupted();
			auto.destroy();
			sync.destroy();
		}
	}
}
