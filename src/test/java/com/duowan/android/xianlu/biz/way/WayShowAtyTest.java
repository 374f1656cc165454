/*
 * Exercises WayShowAty, the page for one way, using AppTestSupport and WayPages to build ways
 * locally or on the test server, sign in, switch the network and open the page. Each test prepares
 * a way that is recorded, uploaded or synced, opens the page by id, uuid or both, then clicks and
 * checks texts, drawables, the local database and the server. NATIVE graphics mode gives bitmaps
 * real pixels, so the cover's colour can be read back. Asynchronous loads and requests are awaited
 * with waitUntil before asserting.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.way.WayPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.CommonEvent;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.util.UserWayHelper;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.UserUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The way page (WayShowAty): showing a way, favourite, share, navigate and delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayShowAtyTest {

	/** Catches the "way deleted" events the way lists act on. */
	public static class DeleteEvents {
		/**
		 * Collects every value of each matching event's para map. The delete tests look for the
		 * deleted way's uuid among them.
		 */
		final List<Object> uuids = new ArrayList<Object>();

		public void onEvent(CommonEvent event) {
			// Only events with code 1006 are collected. All others are ignored.
			if (event.getEventCode() == 1006) {
				uuids.addAll(event.getParaMap().values());
			}
		}
	}

	private static boolean mapShows(WayShowAty page, double lat, double lng) {
		MapStatus status = ((MapView) page.findViewById(R.id.bmapView)).getMap().getMapStatus();
		// True when the map centre is within 0.02 degrees, about 2.2 km of latitude, of the given
		// point.
		return Math.abs(status.target.latitude - lat) < 0.02 && Math.abs(status.target.longitude - lng) < 0.02;
	}

	@Test
	public void localWayShowsFromItsFiles() throws Exception {
		// Signing in first makes the recorded way the user's own, so the top menu shows.
		signIn("13800000001");
		String audio = photo("note.mp3", 0); // any file stands for the recorded note
		// Two points an hour apart. The second has no photo or tags but is given an audio file
		// below.
		WayManager way = recordedWay("白云山", UserUtil.getLoginUid(),
				point("2015-10-01 09:00:00", "山顶", photo("p1.jpg", 0xff22aa22), "风景"),
				point("2015-10-01 10:00:00", "水源", null));
		way.setAuthorityNick(UserUtil.getUserNick());
		way.setComments("一条好路");
		way.setFrontImg(photo("cover.jpg", 0xff3366cc));
		way.getWayPointList().get(1).setAudio(audio);
		// The way and its files are written before the page opens it by uuid alone.
		way.saveOnRecord(app());

		final WayShowAty page = openWay(null, way.getUuid(), "白云山");
		assertEquals("2.9公里", text(page, R.id.a_way_show_top_tv_distance));
		assertEquals("5小时", text(page, R.id.a_way_show_top_tv_time));
		assertEquals("2个路点", text(page, R.id.a_way_show_top_tv_waypoint));
		assertEquals("标签:徒步", text(page, R.id.a_way_show_top_tv_tag));
		assertEquals("一条好路", text(page, R.id.a_way_show_top_tv_comments));
		assertEquals(UserUtil.getUserNick(), text(page, R.id.a_way_show_tv_user_nick));
		// The owner sees the top menu. A way by another user leaves it INVISIBLE.
		assertEquals(View.VISIBLE, page.findViewById(R.id.a_way_show_iv_top_pop_menu).getVisibility());
		// the cover photo, not the default cover
		assertTrue(waitUntil(() -> ((ImageView) page.findViewById(R.id.a_way_show_iv_front_img)).getDrawable() instanceof BitmapDrawable));
		Bitmap cover = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.a_way_show_iv_front_img)).getDrawable()).getBitmap();
		// The cover's blue channel must be within 10 of 0xcc, the colour cover.jpg was made with.
		assertTrue(Math.abs(Color.blue(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)) - 0xcc) < 10);
		// the track: the map is fitted to it
		assertTrue(waitUntil(() -> mapShows(page, 23.11, 113.31)));

		ListView list = (ListView) page.findViewById(R.id.a_way_show_lv_main_list);
		// Two rows come before the points, so the first point is at position 2 and the second at
		// 3.
		assertEquals(2 + 2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("山顶", text(first, R.id.li_waypoint_tv_comments));
		assertEquals("风景", text(first, R.id.li_waypoint_tv_tags));
		// Only the second point has audio, so only its voice row shows, with a progress bar.
		assertEquals(View.GONE, first.findViewById(R.id.li_waypoint_ll_voice).getVisibility());
		View second = list.getAdapter().getView(3, null, list);
		assertEquals("10:00", text(second, R.id.li_waypoint_tv_time));
		assertEquals(View.VISIBLE, second.findViewById(R.id.li_waypoint_ll_voice).getVisibility());
		assertTrue(second.findViewById(R.id.li_waypoint_cpb_progresbar) != null);
	}

	@Test
	public void serverWayShowsAfterRetryWhenOffline() throws Exception {
		WayManager way = newWay("远方", "20001");
		way.setAuthorityNick("老王");
		String id = upload(way);

		// With the network off, the page is started from a bare activity and must show the network
		// error layer.
		network(-1);
		final WayShowAty page = startWay(Robolectric.buildActivity(Activity.class).setup().get(), id, null);
		assertTrue(waitUntil(() -> page.findViewById(R.id.f_error_network_ll).getVisibility() == View.VISIBLE));

		network(ConnectivityManager.TYPE_WIFI);
		// Once Wi-Fi is back, the retry button loads the way and hides the error layer.
		page.findViewById(R.id.f_error_network_btn).performClick();
		assertTrue(waitUntil(() -> "远方".equals(text(page, R.id.a_way_show_top_tv_title))));
		assertEquals(View.GONE, page.findViewById(R.id.f_error_network_ll).getVisibility());
		assertEquals("老王", text(page, R.id.a_way_show_tv_user_nick));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.a_way_show_iv_top_pop_menu).getVisibility());
		// the track from /way/readwayposes
		assertTrue(waitUntil(() -> mapShows(page, 23.11, 113.31)));
		// no way points: the empty footer
		assertEquals("DAY 01 2015-10-01", text(page, R.id.li_waypoint_empty_tv_day));
		// not downloaded: no navigation
		page.findViewById(R.id.a_way_show_navi_ll).performClick();
		// A way not downloaded cannot be navigated, and the tap only toasts.
		waitUntil(() -> "先下载完线路才能导航".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("先下载完线路才能导航", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		WayManager way = newWay("远方", "20001");
		String id = upload(way);
		WayShowAty page = openWay(id, null, "远方");
		ImageView icon = (ImageView) page.findViewById(R.id.a_way_show_favorite_iv);

		// logged out: login first
		page.findViewById(R.id.a_way_show_favorite_ll).performClick();
		// Logged out, the favourite tap opens LoginActivity and changes nothing.
		started(page, LoginActivity.class);

		signIn("13800000002");
		tapLater(page.findViewById(R.id.a_way_show_favorite_ll));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collected_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A favourite is stored as relation type 4 in the local table and on the server.
		// Unfavouriting removes both.
		assertTrue(new UserWayRelDao(app()).checkIfExist(id, way.getUuid(), 4));
		assertTrue(waitUntil(() -> serverRels().contains(id + "#4")));

		tapLater(page.findViewById(R.id.a_way_show_favorite_ll));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertFalse(new UserWayRelDao(app()).checkIfExist(id, way.getUuid(), 4));
		assertTrue(waitUntil(() -> !serverRels().contains(id + "#4")));
	}

	@Test
	public void shareOpensTheShareDialogOnceSynced() throws Exception {
		signIn("13800000003");
		WayManager way = recordedWay("我的路", UserUtil.getLoginUid());
		WayShowAty page = openWay(null, way.getUuid(), "我的路");

		page.findViewById(R.id.a_way_show_share_ll).performClick();
		// A way without a server copy cannot be shared yet.
		assertEquals("同步后可分享线路", ShadowToast.getTextOfLatestToast());

		// sync gives the way a server id, which the copied link must end with.
		sync(way);
		tapLater(page.findViewById(R.id.a_way_show_share_ll));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_share_dialog_iv_copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.endsWith("：我的路  http://share.example/detail.html?wayId=" + way.getId()));
	}

	@Test
	public void navigateLoadsTheWayAndOpensTheRecordTab() throws Exception {
		WayManager way = recordedWay("导航路", "");
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled and MainActivity exists before the page opens, so navigation has a main
		// screen to return to.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		final WayShowAty page = openWay(main, null, way.getUuid(), "导航路");

		page.findViewById(R.id.a_way_show_navi_ll).performClick();
		assertTrue(waitUntil(() -> page.isFinishing()));
		// Navigating sets this way, with its 20 poses, as WayConstants' way to follow.
		assertEquals(way.getUuid(), WayConstants.getWayDirect().getUuid());
		assertEquals(20, WayConstants.getWayDirect().getPoses().size());
		started(page, MainActivity.class);
		// the record tab's map layer is shown over the current tab
		assertEquals(View.VISIBLE, main.findViewById(R.id.bmapLayout).getVisibility());
	}

	@Test
	public void ownerDeletesTheWay() throws Exception {
		signIn("13800000004");
		WayManager way = recordedWay("要删的路", UserUtil.getLoginUid());
		sync(way);
		// A pass record is added so the delete must also remove relation type 1 for this uuid.
		UserWayRelHelper.savePassRecord(app(), UserUtil.getLoginUid(), way.getId(), way.getUuid());
		DeleteEvents events = new DeleteEvents();
		EventBus.getDefault().register(events);
		// The finally block unregisters the listener even if a check fails, so later tests' events
		// never reach it.
		try {
			final WayShowAty page = openWay(way.getId(), way.getUuid(), "要删的路");
			page.findViewById(R.id.a_way_show_iv_top_pop_menu).performClick();
			clickMenu(R.id.a_way_show_top_pop_menu_ll_delete);
			answerDialog(true);
			assertTrue(waitUntil(() -> page.isFinishing()));
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertFalse(WayApi.isWayInLocalByUuid(way.getUuid()));
			assertFalse(new UserWayRelDao(app()).checkIfExist(null, way.getUuid(), 1));
			assertTrue(waitUntil(() -> serverWay(way.getId()) == null));
			// The deleted way's uuid must reach the listener through the 1006 event.
			assertTrue(events.uuids.contains(way.getUuid()));
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void deleteOfflineQueuesTheServerDelete() throws Exception {
		signIn("13800000005");
		WayManager way = recordedWay("离线删", UserUtil.getLoginUid());
		sync(way);
		network(-1);
		final WayShowAty page = openWay(way.getId(), way.getUuid(), "离线删");
		page.findViewById(R.id.a_way_show_iv_top_pop_menu).performClick();
		clickMenu(R.id.a_way_show_top_pop_menu_ll_delete);
		answerDialog(true);
		assertTrue(waitUntil(() -> page.isFinishing()));
		assertFalse(WayApi.isWayInLocalByUuid(way.getUuid()));
		// Offline, the way leaves local storage at once. Its id is queued as an unsubmitted delete
		// while the server copy stays.
		assertEquals(way.getId(), UserWayHelper.getUnSubmitDeleteUserWayIds(app()));
		assertEquals("离线删", serverWay(way.getId()).getString("title"));
	}

	@Test
	public void deleteAfterASyncOnThePage() throws Exception {
		signIn("13800000006");
		WayManager way = recordedWay("刚同步", UserUtil.getLoginUid());
		final WayShowAty page = openWay(null, way.getUuid(), "刚同步");
		network(ConnectivityManager.TYPE_WIFI);
		// The download button syncs the way from the page. The server id is then read from the
		// local info, since the way object was built before the sync.
		tapLater(page.findViewById(R.id.a_way_show_download_ll));
		assertTrue(waitUntil(() -> "已同步".equals(text(page, R.id.a_way_show_download_tv))));
		final String id = WayApi.queryLocalWayInfoByUuid(way.getUuid()).getId();
		tapLater(page.findViewById(R.id.a_way_show_iv_top_pop_menu));
		clickMenu(R.id.a_way_show_top_pop_menu_ll_delete);
		answerDialog(true);
		assertTrue(waitUntil(() -> page.isFinishing()));
		assertFalse(WayApi.isWayInLocalByUuid(way.getUuid()));
		assertTrue(waitUntil(() -> serverWay(id) == null));
	}
}
