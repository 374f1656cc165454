/*
 * Robolectric tests of the explore tab in MainActivity. They cover the first page of the
 * popular-ways list and the carousel, pull-to-refresh, paging through the footer, and carousel or
 * row clicks that open a way or a web page. They also cover the offline error page and the cached
 * list, and the reload, replace and remove events. Ways are put on the server with seedWay, which
 * returns the way's uuid, and each check waits on the list's rows or the carousel's adapter count
 * through waitUntil.
 */
package com.duowan.android.xianlu.biz.explor;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.explor.ExploreSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.way.WayShowAty;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.lib.carouselview.CarouselView;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Native graphics mode makes bitmaps decode to real pixels, which assertPlaceholder compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopListTest {

	@Test
	public void exploreListLoadsRefreshesPagesAndEnds() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Twelve ways, so the list needs two pages; only the first two carry a picture
			// address.
			seedWay("线路" + i, "徒步", 1, 30, 120, i <= 2 ? "http://127.0.0.1:1/img" + i : "");
		}
		MainActivity main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.pop_ptr_list_view);
		final CarouselView carousel = (CarouselView) main.findViewById(R.id.roll_view_pager);
		// The first page is ten rows and the carousel five items, and the newest way comes first,
		// so "线路12" is row 0.
		assertTrue(waitUntil(() -> rows(list).size() == 10 && carousel.getAdapter().getCount() == 5));
		assertEquals(View.GONE, main.findViewById(R.id.loading_titleway_tips).getVisibility());
		assertEquals("线路12", title(list, 0));

		// pull down: a newer way shows at the top
		seedWay("新线路", "徒步", 1, 30, 120, "");
		pullDown(list);
		assertTrue(waitUntil(() -> "新线路".equals(title(list, 0))));
		// A refresh brings the new way to the top but still shows one page of ten.
		assertEquals(10, rows(list).size());

		// the end of the list: the next page, then an empty page ends it
		footer(list, "加载更多").performClick();
		// With thirteen ways on the server, the second page adds the last three.
		assertTrue(waitUntil(() -> rows(list).size() == 13));
		footer(list, "加载更多").performClick();
		// The third request returns nothing, which turns the footer into "没有更多了" without adding
		// rows.
		assertTrue(waitUntil(() -> footer(list, "没有更多了") != null));
		assertEquals(13, rows(list).size());
	}

	@Test
	public void rowsAndCarouselItemsOpenWaysAndWebPages() throws Exception {
		// a web-link carousel item (no picture) given to the server, which has no ways yet
		String address = ServicePath.getBaseUrl() + "/page/userAgreement.html";
		post("/pop/addPopAD", "address=" + URLEncoder.encode(address, "UTF-8"));
		final MainActivity main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.pop_ptr_list_view);
		final CarouselView carousel = (CarouselView) main.findViewById(R.id.roll_view_pager);
		// The one ad is the whole carousel, since the server has no ways yet.
		assertTrue(waitUntil(() -> carousel.getAdapter().getCount() == 1));
		// Laying out the activity creates the carousel's page views, so getChildAt(0) is not null.
		layout(main);
		final ImageView page = (ImageView) carousel.getChildAt(0);
		assertPlaceholder(page);
		page.performClick();
		ViewWebPage webPage = next(main, ViewWebPage.class);
		WebView web = (WebView) webPage.findViewById(R.id.WebPageExplor);
		assertEquals(address, shadowOf(web).getLastLoadedUrl());
		// the app's own page may call the app; a link to another site loads without that
		assertNotNull(shadowOf(web).getJavascriptInterface("commJsIntf"));
		// Returning false lets the WebView load the other site itself, and the JavaScript
		// interface is taken away before that load.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
		assertNull(shadowOf(web).getJavascriptInterface("commJsIntf"));

		// ways come into the list and the carousel on refresh; a row or an item opens its way
		String plain = seedWay("江边线路", "徒步", 1, 30, 120, "");
		String pictured = seedWay("山顶线路", "登山", 1, 30, 120, ServicePath.getBaseUrl() + "/nothing.jpg");
		pullDown(list);
		// After the refresh the carousel holds the ad plus the two ways, and the list holds the
		// two ways.
		assertTrue(waitUntil(() -> carousel.getAdapter().getCount() == 3 && rows(list).size() == 2));
		layout(main);
		// Rows run newest first, so plain is the second row; it sits at adapter position 3 because
		// the list's positions start before its rows.
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		assertWayShow(main, plain);
		// The first carousel page after the refresh is the pictured way, not the ad.
		carousel.getChildAt(0).performClick();
		assertWayShow(main, pictured);
	}

	@Test
	public void emptyCarouselShowsThePlaceholder() throws Exception {
		MainActivity main = startMain();
		final CarouselView carousel = (CarouselView) main.findViewById(R.id.roll_view_pager);
		// With no ads and no ways, the carousel still holds one item, the placeholder page.
		assertTrue(waitUntil(() -> carousel.getAdapter().getCount() == 1));
		layout(main);
		assertPlaceholder((ImageView) carousel.getChildAt(0));
	}

	@Test
	public void offlineShowsTheCacheOrTheNetworkErrorPage() throws Exception {
		seedWay("线路一", "徒步", 1, 30, 120, "");
		seedWay("线路二", "徒步", 1, 30, 120, "");
		// -1 stands for no network here; the start then shows the error layout and loads no rows.
		network(-1);
		MainActivity main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.pop_ptr_list_view);
		View error = main.findViewById(R.id.f_error_network_ll);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(0, rows(list).size());

		network(ConnectivityManager.TYPE_WIFI);
		main.findViewById(R.id.f_error_network_btn).performClick();
		// The retry button hides the error page at once, before the list arrives.
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(waitUntil(() -> rows(list).size() == 2));

		// a later start without network shows the cached list
		network(-1);
		MainActivity again = startMain();
		ListView cached = (ListView) again.findViewById(R.id.pop_ptr_list_view);
		// The cache keeps the order shown when it was filled, so the newer "线路二" is row 0.
		assertEquals("线路二", title(cached, 0));
		assertEquals(2, rows(cached).size());
		assertEquals(View.GONE, again.findViewById(R.id.f_error_network_ll).getVisibility());
		// The cached list is shown together with a toast saying the network is unavailable.
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventsReloadRemoveAndReplaceRows() throws Exception {
		String first = seedWay("线路一", "徒步", 1, 30, 120, "");
		seedWay("线路二", "徒步", 1, 30, 120, "");
		MainActivity main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.pop_ptr_list_view);
		assertTrue(waitUntil(() -> rows(list).size() == 2));

		// 1001: back on the explore tab more than two hours after the last refresh
		seedWay("线路三", "徒步", 1, 30, 120, "");
		// A last-update time three hours back is past the two-hour limit, so returning to the
		// explore tab reloads the list.
		UserUtil.storeData("popwaylist_lastupdate_time",
				DateUtils.formatDate(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L), "yyyy-MM-dd HH:mm:ss"));
		main.findViewById(R.id.a_main_tab_rb_my).performClick();
		main.findViewById(R.id.a_main_tab_rb_discover).performClick();
		assertTrue(waitUntil(() -> rows(list).size() == 3));

		// 1003: a way saved on this device after a change replaces its row
		WayManager changed = (WayManager) rows(list).get(2);
		assertEquals(first, changed.getUuid());
		changed.setTitle("改过的线路一");
		changed.save(main);
		EventNotifyUtil.notifyWayUpdateEvent(changed);
		// The update event replaces the row at once; no waiting is needed.
		assertEquals("改过的线路一", title(list, 2));

		// 1006: a deleted way leaves the list
		EventNotifyUtil.notifyWayDeleteEvent(first);
		assertEquals(2, rows(list).size());
		// With "线路一" gone, the two rows left are "线路三" then "线路二".
		assertEquals("线路三", title(list, 0));
	}

	/** The carousel page shows the pinned placeholder picture 0x7f02006b. */
	private static void assertPlaceholder(final ImageView page) throws Exception {
		// The drawable is set asynchronously, so the helper waits until it is a BitmapDrawable
		// before reading pixels.
		assertTrue(waitUntil(() -> page.getDrawable() instanceof BitmapDrawable));
		// The resource is decoded as RGB_565 so its pixel is compared in the same form as the
		// page's bitmap.
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		assertEquals(BitmapFactory.decodeResource(page.getResources(), 0x7f02006b, rgb565).getPixel(0, 0),
				((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
	}

	/** from opened the way page of the way uuid (and a server id). */
	static void assertWayShow(Activity from, String uuid) {
		Intent intent = started(from, WayShowAty.class);
		assertEquals(uuid, intent.getStringExtra("wayUuid"));
		// The server id must be all digits, so a way that has no server id fails here.
		assertTrue(intent.getStringExtra("wayId").matches("\\d+"));
	}

	static String title(ListView list, int i) {
		return ((WayManager) rows(list).get(i)).getTitle();
	}
}
