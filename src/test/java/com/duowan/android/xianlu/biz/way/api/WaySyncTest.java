/*
 * Drives the way page (WayShowAty) against the test server to check how a way is synced from it.
 * Each test sets up users, network and ways with the support helpers, opens the page through
 * open(), clicks the sync bar and waits for its label to change. It then checks the local way
 * store, the user-way relation table and the server's readwayinfo answer. open() and the @After
 * close() share the shown controller, so only one page is alive at a time. The cases are uploading
 * one's own way, downloading another user's way and reopening it offline, fetching a newer server
 * version, keeping a photo through a fetched-and-edited upload, and refusing an upload when nobody
 * is signed in.
 */
package com.duowan.android.xianlu.biz.way.api;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.get;
import static com.duowan.android.xianlu.AppTestSupport.login;
import static com.duowan.android.xianlu.AppTestSupport.logout;
import static com.duowan.android.xianlu.AppTestSupport.network;
import static com.duowan.android.xianlu.AppTestSupport.post;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static com.duowan.android.xianlu.DataTestSupport.clearLocalWays;
import static com.duowan.android.xianlu.DataTestSupport.recordWay;
import static com.duowan.android.xianlu.DataTestSupport.remoteWay;
import static com.duowan.android.xianlu.DataTestSupport.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPoint;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WaySyncTest {

	/**
	 * Controller of the page that is open now, or null when none is; open() sets it and close()
	 * clears it.
	 */
	private ActivityController<WayShowAty> shown;

	/** Opens the way page as the way lists do (UiSwitchUtil.toWayShow); the page shown before is left. */
	private WayShowAty open(WayManager way) {
		// Closing first means a test that reopens the page, as the download test does when
		// offline, never has two instances alive, and the @After pass only has the last one to
		// tear down.
		close();
		// Both extras are always put, but the download test builds a way from an id alone, so the
		// uuid extra can be null there.
		Intent intent = new Intent(app(), WayShowAty.class).putExtra("wayId", way.getId()).putExtra("wayUuid", way.getUuid());
		// setup() runs the activity through create, start, resume and visible, so the page's
		// loading begins before the test looks at it.
		shown = Robolectric.buildActivity(WayShowAty.class, intent).setup();
		return shown.get();
	}

	@After
	public void close() {
		if (shown != null) {
			// The lifecycle is walked in order, pause then stop then destroy, so the page tears
			// down as it would when the user leaves.
			shown.pause().stop().destroy();
			shown = null;
		}
	}

	@Test
	public void uploadOwnWayFromWayPage() throws Exception {
		String uid = login("13800000001");
		network(ConnectivityManager.TYPE_WIFI);
		// The recorded way's first point carries a photo and an audio file; their bytes are read
		// now so they can be compared with what the server serves back after the upload.
		WayManager way = recordWay(uid, "上传");
		WayPoint point = way.getWayPointList().get(0);
		byte[] photo = FileUtil.file2Byte(point.getImgs().get(0));
		byte[] voice = FileUtil.file2Byte(point.getAudio());

		WayShowAty page = open(way);
		final TextView label = page.findViewById(R.id.a_way_show_download_tv);
		// The bar must first show its not-synced label; clicking before that would hit a page that
		// has not finished loading the way.
		waitUntil(() -> "未同步".equals(label.getText().toString()));
		page.findViewById(R.id.a_way_show_download_ll).performClick();
		waitUntil(() -> "已同步".equals(label.getText().toString()));
		assertEquals("已同步", label.getText().toString());

		// After the upload the local copy holds the server's id, which is 1 for the first way
		// stored in this test.
		assertEquals("1", WayApi.queryLocalWayInfoByUuid(way.getUuid()).getId());
		// The upload also writes a relation of type 1 between the user and the way, keyed by the
		// new id and the uuid.
		assertTrue(new UserWayRelDao(app()).checkIfExist("1", way.getUuid(), 1));
		// withWaypoint=true makes the answer carry the points; the first is parsed back into a
		// WayPoint so that get() can fetch its photo and audio addresses for a byte-for-byte
		// comparison.
		JSONObject remote = JSON.parseObject(post("/way/readwayinfo", "wayId=1&withWaypoint=true")).getJSONObject("result");
		assertEquals(uid, remote.getString("authority"));
		WayPoint remotePoint = new WayPoint(remote.getJSONArray("wayPointList").getString(0));
		assertArrayEquals(photo, get(remotePoint.getImgs().get(0)));
		assertArrayEquals(voice, get(remotePoint.getAudio()));
	}

	@Test
	public void downloadOthersWayFromWayPage() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Another user records and uploads the way; the local copies are then wiped and a third
		// user signs in, so the way exists only on the server and belongs to someone else.
		WayManager way = recordWay(login("13800000002"), "下载");
		sync(way);
		clearLocalWays();
		logout();
		login("13800000003");

		// A way holding only the server id has no local copy, so the page must load it by id from
		// the server.
		WayShowAty page = open(WayManager.toObject(JSON.parseObject("{\"id\":\"1\"}")));
		final TextView label = page.findViewById(R.id.a_way_show_download_tv);
		// the layout already reads "下载": wait until the loaded way shows the bar, as the user sees it
		waitUntil(() -> label.isShown() && "下载".equals(label.getText().toString()));
		page.findViewById(R.id.a_way_show_download_ll).performClick();
		waitUntil(() -> "已下载".equals(label.getText().toString()));
		assertEquals("已下载", label.getText().toString());

		// The stored copy is marked downloaded and carries the track's positions (two here) and
		// the point's files, whose bytes must equal the originals.
		WayManager local = WayApi.queryLocalWayByUuid(way.getUuid());
		assertTrue(local.isDownload());
		assertEquals(2, local.getPoses().size());
		WayPoint point = local.getWayPointList().get(0);
		assertArrayEquals(FileUtil.file2Byte(way.getWayPointList().get(0).getImgs().get(0)), FileUtil.file2Byte(point.getImgs().get(0)));
		assertArrayEquals(FileUtil.file2Byte(way.getWayPointList().get(0).getAudio()), FileUtil.file2Byte(point.getAudio()));

		// offline, the way page opens the downloaded copy
		network(-1);
		// With no network type the page can only show what was stored by the download.
		page = open(local);
		// A final copy is needed for the lambda, since page is reassigned.
		final WayShowAty offline = page;
		waitUntil(() -> "已下载".equals(((TextView) offline.findViewById(R.id.a_way_show_download_tv)).getText().toString()));
		assertEquals("已下载", ((TextView) offline.findViewById(R.id.a_way_show_download_tv)).getText().toString());
	}

	@Test
	public void ownWayNewerOnServerIsFetchedFromWayPage() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		String uid = login("13800000004");
		// sync returns the way as the server accepted it, so its id is set for the later version.
		WayManager way = sync(recordWay(uid, "旧标题"));
		String dir = FilePathUtil.getInstance().getWayCacheDir();
		// The saved file of the first version is kept to be written back under the same WAY_SAVE_
		// name once the second version is on the server.
		String first = FileUtil.readInPathFile(dir, "WAY_SAVE_" + way.getUuid());
		way.setTitle("新标题");
		// saveNewLocalVersion raises the version, so the second sync uploads version 2.
		way.saveNewLocalVersion(app());
		sync(way);
		// this device still holds the first version, the server the second (made elsewhere)
		FileUtil.writeInPathFile(app(), dir, "WAY_SAVE_" + way.getUuid(), first);
		WayManager old = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		// Version 1 here proves the rewrite replaced the local copy.
		assertEquals(1, old.getVersion());

		WayShowAty page = open(old);
		final TextView label = page.findViewById(R.id.a_way_show_download_tv);
		waitUntil(() -> "未同步".equals(label.getText().toString()));
		page.findViewById(R.id.a_way_show_download_ll).performClick();
		// The label alone does not show that the newer copy was stored, so the wait also requires
		// local version 2.
		waitUntil(() -> "已同步".equals(label.getText().toString()) && WayApi.queryLocalWayInfoByUuid(way.getUuid()).getVersion() == 2);
		assertEquals("已同步", label.getText().toString());
		WayManager local = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		assertEquals("新标题", local.getTitle());
		// A fetched own way is not marked as downloaded, unlike another user's way in the download
		// test.
		assertFalse(local.isDownload());
	}

	@Test
	public void ownWayFetchedFromTheServerKeepsItsPhotoWhenEditedAndUploaded() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		WayManager way = recordWay(login("13800000005"), "照片");
		byte[] photo = FileUtil.file2Byte(way.getWayPointList().get(0).getImgs().get(0));
		sync(way);
		clearLocalWays();
		// the server's copy, with the photo's address, edited on a device that fetched it
		WayManager fetched = remoteWay("1");
		fetched.setTitle("改过的标题");
		fetched.saveNewLocalVersion(app());
		// The fetched copy's photo is the server's address rather than a local file, and this
		// upload must keep it.
		sync(fetched);

		JSONObject remote = JSON.parseObject(post("/way/readwayinfo", "wayId=1&withWaypoint=true")).getJSONObject("result");
		assertEquals("改过的标题", remote.getString("title"));
		WayPoint remotePoint = new WayPoint(remote.getJSONArray("wayPointList").getString(0));
		// After the second upload the server still serves the original photo bytes.
		assertArrayEquals(photo, get(remotePoint.getImgs().get(0)));
	}

	@Test
	public void uploadNeedsLogin() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Recorded with no user, so the upload has no uid to send.
		WayManager way = recordWay(null, "未登录");
		WayShowAty page = open(way);
		final TextView label = page.findViewById(R.id.a_way_show_download_tv);
		waitUntil(() -> "未同步".equals(label.getText().toString()));
		page.findViewById(R.id.a_way_show_download_ll).performClick();
		// The status is null until a sync task exists, so it is checked for null before
		// isTaskFailed is read.
		waitUntil(() -> WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid()) != null
				&& WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid()).isTaskFailed());
		WaySyncStatus status = WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid());
		// The failure is recorded as waiting for login, and the last message of the task is the
		// login prompt.
		assertTrue(status.resourceStatus.waitingLogin);
		assertEquals("请先登录", status.waySyncMsgs.get(status.waySyncMsgs.size() - 1).msg);
		assertEquals("未同步", label.getText().toString());
		// The server has no way 1, so its answer reports failure.
		assertTrue(post("/way/readwayinfo", "wayId=1").contains("\"success\":false"));
	}
}
