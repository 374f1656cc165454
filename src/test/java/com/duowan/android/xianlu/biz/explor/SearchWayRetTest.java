/*
 * Robolectric tests of the search results screen. Each test seeds ways on the test server, opens
 * SearchWayRet with a keyword extra, and then applies the day, sort, tag and area filters through
 * their panels, waiting after each for the background search to refresh the result list. Other
 * tests cover the nearby filter with a simulated location fix, paging, an empty result, a server
 * that refuses the search and an unreachable server. The field ret holds the activity opened by
 * open and is read by every helper.
 */
package com.duowan.android.xianlu.biz.explor;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.explor.ExploreSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.common.location.LocationHelper;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWayRetTest {
	/**
	 * Set by open and read by pick, titles and the assertions, so open must run before any of
	 * them.
	 */
	private SearchWayRet ret;

	@Before
	public void provinces() throws Exception {
		// the province list the app loads in the background when the network comes up
		assertTrue(waitUntil(() -> LocationHelper.isInited()));
	}

	@Test
	public void keywordAndFiltersRunTheSearch() throws Exception {
		// Three of the four ways contain 西湖. 西湖公园 shares the keyword but lies far from the other
		// two, so the city filter later drops it. The days are 1, 3, 1 and 2.
		seedWay("西湖环线", "徒步", 1, 30.25, 120.15, "");
		seedWay("西湖群山", "登山", 3, 30.22, 120.12, "");
		seedWay("西湖公园", "徒步", 1, 39.90, 116.40, "");
		seedWay("长城", "登山", 2, 40.40, 116.57, "");
		open("西湖");
		assertTrue(waitUntil(() -> titles().size() == 3));
		// The default order is newest first, so 西湖公园, the last of the three seeded, comes first.
		assertEquals("[西湖公园, 西湖群山, 西湖环线]", titles().toString());

		// Row 3 of the day grid keeps only 西湖群山, the single 3-day way. Picking a row also closes
		// the panel and puts the choice on the button.
		pick(R.id.day_btn_layout, R.id.dayGridView, 3); // 3天
		assertTrue(waitUntil(() -> "[西湖群山]".equals(titles().toString())));
		assertEquals("3天", text(ret, R.id.day_btn));
		assertEquals(View.GONE, ret.findViewById(R.id.day_panel).getVisibility());
		// Row 0 clears the day filter and brings back all three results.
		pick(R.id.day_btn_layout, R.id.dayGridView, 0); // 不限: the button shows its caption again
		assertEquals("线路天数", text(ret, R.id.day_btn));
		assertTrue(waitUntil(() -> titles().size() == 3));

		// Under this sort, 西湖群山 moves to the top. Row 0 restores newest-first order and the
		// button's caption.
		pick(R.id.sort_btn_layout, R.id.sortListView, 2); // 距离最长
		assertTrue(waitUntil(() -> titles().get(0).equals("西湖群山")));
		assertEquals("距离最长", text(ret, R.id.sort_btn));
		pick(R.id.sort_btn_layout, R.id.sortListView, 0); // 最新发布
		assertEquals("排序", text(ret, R.id.sort_btn));
		assertTrue(waitUntil(() -> titles().get(0).equals("西湖公园")));

		ret.findViewById(R.id.label_btn_layout).performClick();
		TagFallsLayout tags = (TagFallsLayout) ret.findViewById(R.id.label_fallslayout);
		// Tag child 1 is 徒步. Picking it keeps only the two 徒步 ways and shows the tag on the
		// button.
		assertEquals("徒步", ((TextView) tags.getChildAt(1)).getText().toString());
		tags.getChildAt(1).performClick();
		assertTrue(waitUntil(() -> "[西湖公园, 西湖环线]".equals(titles().toString())));
		assertEquals("徒步", text(ret, R.id.label_btn));

		// a province, then one of its cities
		ret.findViewById(R.id.area_btn_layout).performClick();
		ListView areas = (ListView) ret.findViewById(R.id.areaListView);
		// The province is found by name because its index depends on the loaded province list.
		int zhejiang = -1;
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if ("浙江省".equals(name(areas, i))) {
				zhejiang = i;
			}
		}
		// Two fixed entries sit ahead of the provinces.
		assertEquals("不限", name(areas, 0));
		assertEquals("附近", name(areas, 1));
		click(areas, zhejiang);
		ListView cities = (ListView) ret.findViewById(R.id.cityListView);
		assertEquals("杭州市", name(cities, 0));
		click(cities, 0);
		assertEquals("杭州市", text(ret, R.id.area_btn));
		// The keyword, the 徒步 tag and the city together leave only 西湖环线, because 西湖公园 lies outside
		// the city.
		assertTrue(waitUntil(() -> "[西湖环线]".equals(titles().toString())));

		// a tapped result opens its way
		ListView list = (ListView) ret.findViewById(R.id.wayListView);
		layout(ret);
		// The first data row sits just after the header views, so its position equals the header
		// count.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		PopListTest.assertWayShow(ret, ((Way) list.getItemAtPosition(row)).getUuid());
	}

	@Test
	public void theFirstResultsOfANewProcessHaveTheProvinces() throws Exception {
		// a new process: no provinces loaded yet
		for (String loaded : new String[] { "isInited", "provinceArr" }) {
			Field f = LocationHelper.class.getDeclaredField(loaded);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? false : null);
		}
		app().onCreate(); // the start of a new process
		// This wait's result is not checked. The province count asserted below is the real check.
		waitUntil(() -> LocationHelper.isInited());
		open(null);
		ret.findViewById(R.id.area_btn_layout).performClick();
		// More than two rows means provinces follow 不限 and 附近.
		assertTrue(((ListView) ret.findViewById(R.id.areaListView)).getCount() > 2); // 不限, 附近, provinces
	}

	@Test
	public void nearbyUsesTheLastFixAndMorePagesFollow() throws Exception {
		// Twenty-one nearby ways are spaced 0.001° of latitude apart, spanning about 2.3 km around
		// the fix. One far way is added, 22 ways in all.
		for (int i = 1; i <= 21; i++) {
			seedWay("近处" + i, "徒步", 1, 30.25 + i * 0.001, 120.15, "");
		}
		seedWay("远处", "徒步", 1, 39.90, 116.40, "");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.26);
		fix.setLongitude(120.16);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The simulated GPS fix becomes the last known location that the nearby filter reads.
		shadowOf(lm).simulateLocation(fix);
		open(null);
		// With no filter, the first page holds 20 of the 22 ways.
		assertTrue(waitUntil(() -> titles().size() == 20));

		ret.findViewById(R.id.area_btn_layout).performClick();
		// Row 1 is 附近. It fills the city list with radius choices instead of cities.
		click((ListView) ret.findViewById(R.id.areaListView), 1); // 附近
		ListView radii = (ListView) ret.findViewById(R.id.cityListView);
		assertEquals("10km", name(radii, 0));
		click(radii, 0);
		// Within 10 km, 21 ways match and the far one does not, so page one is still 20 rows
		// without 远处.
		assertTrue(waitUntil(() -> titles().size() == 20 && !titles().contains("远处")));

		final ListView list = (ListView) ret.findViewById(R.id.wayListView);
		// Page two adds the 21st nearby way. A third request returns nothing and shows the end
		// footer, and 远处 never appears.
		footer(list, "加载更多").performClick();
		assertTrue(waitUntil(() -> titles().size() == 21));
		footer(list, "加载更多").performClick();
		assertTrue(waitUntil(() -> footer(list, "没有更多了") != null));
		assertFalse(titles().contains("远处"));
	}

	@Test
	public void noMatchAndServerErrorsAreShown() throws Exception {
		seedWay("西湖环线", "徒步", 1, 30.25, 120.15, "");
		// A keyword that matches no way shows the blank page with its no-match text.
		open("没有这样的线路");
		final View blank = ret.findViewById(R.id.f_blank_content_ll);
		assertTrue(waitUntil(() -> blank.getVisibility() == View.VISIBLE));
		assertEquals("无符合条件的线路。", text(ret, R.id.f_blank_content_tv_comment));

		// a server that refuses the search: its message is shown
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", ex -> {
			byte[] body = "{\"success\":false,\"message\":\"搜索暂停服务\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		refusing.start();
		// The current host is saved so it can be put back for the retry at the end.
		String host = SharedPreferencesUtil.getString(ServicePath.SERVER_HOST_KEY);
		try {
			SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, "127.0.0.1:" + refusing.getAddress().getPort());
			ret.findViewById(R.id.searchBtn).performClick();
			assertTrue(waitUntil(() -> dialogText() != null));
			assertEquals("搜索暂停服务", dialogText());
		} finally {
			// The server is stopped in finally so its port is freed even when an assertion fails.
			// The host setting still points at that port, so the next search cannot connect.
			refusing.stop(0);
		}

		// no server at all: the network error page, whose button searches again
		ret.findViewById(R.id.searchBtn).performClick();
		final View error = ret.findViewById(R.id.f_error_network_ll);
		assertTrue(waitUntil(() -> error.getVisibility() == View.VISIBLE));
		// The host is restored before the retry, so the retry reaches the seeded server and ends
		// on the blank no-match page.
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, host);
		ret.findViewById(R.id.f_error_network_btn).performClick();
		assertTrue(waitUntil(() -> error.getVisibility() == View.GONE && blank.getVisibility() == View.VISIBLE));
	}

	/**
	 * kw may be null, and the extra is put either way. setup takes the activity through create,
	 * start and resume.
	 */
	private void open(String kw) {
		Intent intent = new Intent();
		intent.putExtra("kw", kw);
		ret = Robolectric.buildActivity(SearchWayRet.class, intent).setup().get();
	}

	/** Opens a filter panel by its button and taps a row of its list. */
	private void pick(int button, int listId, int row) {
		ret.findViewById(button).performClick();
		assertEquals(View.VISIBLE, ret.findViewById(R.id.pop_filter_panel).getVisibility());
		click((AdapterView<?>) ret.findViewById(listId), row);
	}

	/**
	 * The view passed is null and the id equals the position, so the screen's listener must work
	 * from the position alone.
	 */
	private void click(AdapterView<?> list, int row) {
		list.performItemClick(null, row, row);
	}

	private String name(ListView list, int row) {
		Object kv = list.getAdapter().getItem(row);
		// Rows of the area and radius lists are CommonKV objects, and getVal is the text each row
		// shows.
		return ((com.duowan.android.xianlu.biz.way.model.CommonKV) kv).getVal();
	}

	/**
	 * Titles of the result rows, in list order.
	 */
	private List<String> titles() {
		List<String> l = new ArrayList<String>();
		for (Object w : rows((ListView) ret.findViewById(R.id.wayListView))) {
			l.add(((Way) w).getTitle());
		}
		return l;
	}
}
