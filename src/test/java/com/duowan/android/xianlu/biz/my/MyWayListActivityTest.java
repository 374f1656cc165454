/*
 * Covers the my-ways list for recorded, imported and downloaded ways, each reached from a row on
 * the me tab. Rows are WayManager objects, and titles maps them to their titles so the checks read
 * as lists of strings. The first test mixes one device-only way with nine uploaded ones and checks
 * that the first page merges both before more server rows load. The second shows the blank page
 * for an empty list, and the third downloads another user's way and follows it through the
 * relation sync into the downloads list and its history page.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.DataTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.broadcast.util.BroadcastSendUtil;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshListView;
import com.duowan.android.xianlu.lib.xlistview.XListView;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWayListActivityTest {

	static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		for (Object way : rows(list)) {
			// Every row must be a WayManager, or this cast throws.
			titles.add(((WayManager) way).getTitle());
		}
		return titles;
	}

	@Test
	public void recordedWaysMergeLocalAndServerRowsRefreshLoadMoreAndOpen() throws Exception {
		signIn("13700001111");
		// One way is kept only on the device and nine are on the server, all owned by this user.
		localWay("本机线路");
		for (int i = 1; i <= 9; i++) {
			serverWay("线路" + i);
		}
		MainActivity main = startMainOnMeTab();
		main.findViewById(R.id.f_my_tr_way_pass).performClick();
		MyWayListActivity activity = next(main, MyWayListActivity.class);
		assertEquals("录制的线路", text(activity, R.id.titleTextView));
		XListView list = (XListView) activity.findViewById(R.id.f_myway_list_ptr_list_view);
		// The first page shows nine rows: the local way together with the eight newest server
		// ways, 线路2 to 线路9. That leaves 线路1, the oldest, for the next page.
		waitUntil(() -> titles(list).size() == 9);
		// The list is passed as the assertion message, so a failure prints what was shown.
		assertTrue(titles(list).toString(), titles(list).contains("本机线路"));
		assertTrue(titles(list).contains("线路9"));
		assertFalse(titles(list).contains("线路1"));

		loadMore(list);
		waitUntil(() -> titles(list).contains("线路1"));
		// Loading more adds the last server way: 1 local way plus 9 server ways makes 10 rows.
		assertEquals(10, titles(list).size());

		// A way uploaded after the list opened appears only after pull-down, and it comes first;
		// 10 + 1 gives 11 rows.
		serverWay("新线路");
		pullDown(list);
		waitUntil(() -> titles(list).size() == 11);
		assertEquals("新线路", titles(list).get(0));

		View row = rowView(list, 0);
		// performItemClick takes an adapter position, so the header count is added to data index
		// 0.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent show = started(activity, WayShowAty.class);
		// The show page receives the clicked row's UUID in the wayUuid extra.
		assertEquals(((WayManager) rows(list).get(0)).getUuid(), show.getStringExtra("wayUuid"));
		// The author head on one's own way opens the profile for the signed-in uid.
		row.findViewById(R.id.li_myway_iv_user_head).performClick();
		Intent author = started(activity, UserInfoDetailActivity.class);
		assertEquals(UserUtil.getLoginUid(), author.getStringExtra("userUid"));
	}

	@Test
	public void emptyListShowsBlankPageThatOpensExplore() throws Exception {
		signIn("13700002222");
		MainActivity main = startMainOnMeTab();
		main.findViewById(R.id.f_my_tr_way_import).performClick();
		MyWayListActivity activity = next(main, MyWayListActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.a_myway_list_ViewPager);
		// This new user has no ways in the list opened from the import row, so the list switches
		// its pager to the blank page.
		waitUntil(() -> pager.getCurrentItem() == MyWayListActivity.MY_WAY_BLANK);
		assertEquals(MyWayListActivity.MY_WAY_BLANK, pager.getCurrentItem());
		activity.findViewById(R.id.f_myway_blank_btn).performClick();
		Intent explore = started(activity, MainActivity.class);
		// The blank page's button returns to MainActivity with showFragmentIndex set to "0".
		assertEquals("0", explore.getStringExtra("showFragmentIndex"));
	}

	@Test
	public void wayDownloadedFromItsPageIsListedWithOneRelation() throws Exception {
		// Wi-Fi is set before anything else. The way is uploaded under one account, which then
		// logs out so a second user can download it.
		network(ConnectivityManager.TYPE_WIFI);
		login("13700003333");
		serverWay("别人的线路");
		logout();
		signIn("13700004444");
		MainActivity main = startMainOnMeTab();
		// The way is opened by the id "1", the same id the later sync and relation checks use.
		UiSwitchUtil.toWayShow(main, "1", null);
		WayShowAty page = next(main, WayShowAty.class);
		// Waits until the download control is both visible and reads 下载 before clicking it.
		waitUntil(() -> page.findViewById(R.id.a_way_show_download_tv).isShown() && "下载".equals(text(page, R.id.a_way_show_download_tv)));
		page.findViewById(R.id.a_way_show_download_ll).performClick();
		// waitUntil returns whether the condition came true, so asserting it makes a timeout fail
		// here rather than at a later step.
		assertTrue(waitUntil(() -> "已下载".equals(text(page, R.id.a_way_show_download_tv))));
		// downloaded again, as the page's 下载 starts it, after its copy is removed
		clearLocalWays();
		sync(remoteWay("1"));

		// Two downloads of the same way must leave a single relation on the server, and its type
		// is 3.
		JSONArray rels = JSON.parseObject(post("/rel/getUserWayRelList", "uid=" + UserUtil.getLoginUid() + "&token="
				+ UserUtil.getUserToken())).getJSONArray("message");
		assertEquals(1, rels.size());
		assertEquals(3, rels.getJSONObject(0).getIntValue("type"));
		// the relation sync brings it to this device
		BroadcastSendUtil.sendBroadcastToSyncUserWayRel(app());
		// Both conditions are waited on together: the local relation row for way "1" with type 3,
		// and the me tab's download count reading 1.
		assertTrue(waitUntil(() -> new UserWayRelDao(app()).checkIfExist("1", null, 3)
				&& "1".equals(text(main, R.id.f_my_tv_download_num))));
		main.findViewById(R.id.f_my_tr_way_download).performClick();
		MyWayListActivity activity = next(main, MyWayListActivity.class);
		assertEquals("下载的线路", text(activity, R.id.titleTextView));
		XListView list = (XListView) activity.findViewById(R.id.f_myway_list_ptr_list_view);
		// The downloads list holds exactly this one way, so the second download added no duplicate
		// row.
		assertTrue(waitUntil(() -> titles(list).equals(Arrays.asList("别人的线路"))));
		// its download history, from the title bar's right button
		assertTrue(activity.findViewById(R.id.rightImageView).isShown());
		activity.findViewById(R.id.rightImageView).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.a_myway_list_ViewPager);
		assertEquals(MyWayListActivity.MY_WAY_DOWNLOAD_HIS, pager.getCurrentItem());
		ListView history = ((PullToRefreshListView) activity.findViewById(R.id.f_myway_downhis_ptr_list_view)).getRefreshableView();
		// History is a separate pull-to-refresh list, and it holds one entry for the way.
		assertTrue(waitUntil(() -> rows(history).size() == 1));
		assertEquals("别人的线路", ((WayManager) rows(history).get(0)).getTitle());
	}
}
