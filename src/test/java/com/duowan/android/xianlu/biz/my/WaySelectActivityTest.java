/*
 * Opens the way chooser from the record tab's More screen and checks its counts and rows. With one
 * local way recorded, the recorded count reads 1 and the other two read 0. Each row then starts
 * MyWayListActivity with its own wayType extra, as the table below pairs them.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayRecordMore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaySelectActivityTest {

	@Test
	public void chooserFromRecordTabShowsCountsAndOpensLists() throws Exception {
		signIn("13600001111");
		localWay("本机线路");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.a_main_tab_rb_way).performClick();
		idle();
		main.findViewById(R.id.moreButton).performClick();
		WayRecordMore more = next(main, WayRecordMore.class);
		more.findViewById(R.id.load_way_panel).performClick();
		WaySelectActivity select = next(more, WaySelectActivity.class);
		assertEquals("加载导航线路", text(select, R.id.titleTextView));
		// The recorded count fills in later, so it is waited for before the other counts are read.
		waitUntil(() -> "1".equals(text(select, R.id.f_my_tv_pass_num)));
		assertEquals("1", text(select, R.id.f_my_tv_pass_num));
		assertEquals("0", text(select, R.id.f_my_tv_download_num));
		assertEquals("0", text(select, R.id.f_my_tv_favorite_num));

		// Each pair holds a row id and the wayType that row must send. The default of -1 means a
		// missing extra fails the check.
		int[][] rows = { { R.id.f_my_tr_way_pass, 1 }, { R.id.f_my_tr_way_download, 3 },
				{ R.id.f_my_tr_way_import, 2 }, { R.id.f_my_tr_way_favorite, 4 } };
		for (int[] row : rows) {
			select.findViewById(row[0]).performClick();
			Intent list = started(select, MyWayListActivity.class);
			assertEquals(row[1], list.getIntExtra("wayType", -1));
		}
	}
}
