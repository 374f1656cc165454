/*
 * Runs the whole app under Robolectric to check the per-kind way counts on the "my" tab. Using the
 * shared test helpers, it sets up one way that another account recorded and this account
 * downloaded, one own way that was synced and then had its local save file removed, one way
 * recorded on this device, and one favourite. It then opens MainActivity and reads the three count
 * views. Finally it logs out and reads UserWayRelHelper's counts directly. The steps run in a
 * fixed order: the other account records and syncs before this account logs in, and the favourite
 * is stored before the activity starts.
 */
package com.duowan.android.xianlu.sqlite.util;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.login;
import static com.duowan.android.xianlu.AppTestSupport.logout;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static com.duowan.android.xianlu.DataTestSupport.clearLocalWays;
import static com.duowan.android.xianlu.DataTestSupport.recordWay;
import static com.duowan.android.xianlu.DataTestSupport.remoteWay;
import static com.duowan.android.xianlu.DataTestSupport.sync;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserWayRelHelperTest {

	/**
	 * This is a field so that leave() can tear the activity down even when an assertion fails
	 * midway. It stays null if the test fails before the activity is built.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void leave() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private String text(int id) {
		TextView view = main.get().findViewById(id);
		// Returns null rather than throwing when the view is absent, so the waitUntil predicate
		// below simply keeps polling.
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void meCountsWaysPerKind() throws Exception {
		// someone else's way, downloaded here
		login("13600000001");
		WayManager others = sync(recordWay(UserUtil.getLoginUid(), "别人的", "PRIVATE"));
		// Clearing before the switch means the second account reaches this way only through the
		// download two lines down.
		clearLocalWays();
		logout();
		String uid = login("13600000002");
		sync(remoteWay(others.getId()));
		// an own way synced and no longer on this device, and one recorded here
		WayManager elsewhere = sync(recordWay(uid, "别处的", "PRIVATE"));
		// Removes the cached save file, named WAY_SAVE_ followed by the uuid. The way then exists
		// only as a synced record and is no longer on this device.
		FileUtil.deleteFile(FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), "WAY_SAVE_" + elsewhere.getUuid()));
		recordWay(uid, "本机的", "PRIVATE");
		// a favourite
		UserWayRel favourite = new UserWayRel();
		favourite.setUid(uid);
		favourite.setWayId(others.getId());
		favourite.setWayUuid(others.getUuid());
		favourite.setType(4);
		favourite.setDeviceId(DeviceUtil.getDeviceId(app()));
		// The favourite is stored straight through the dao before MainActivity is built, so the
		// counts the tab loads already include it.
		new UserWayRelDao(app()).addOne(favourite);

		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.a_main_tab_rb_my).performClick();
		// The counts are not filled in when the tab is clicked, so the test polls until the pass
		// count reads 2 before it asserts the other two.
		waitUntil(() -> "2".equals(text(R.id.f_my_tv_pass_num)));
		assertEquals("2", text(R.id.f_my_tv_pass_num));
		assertEquals("1", text(R.id.f_my_tv_download_num));
		assertEquals("1", text(R.id.f_my_tv_favorite_num));

		// logged out, only the ways of no one and the downloaded ones count
		logout();
		// This is called after logout, so these counts are taken without a logged-in uid. The keys
		// are the type numbers written as strings.
		Map<String, String> counts = UserWayRelHelper.getAllWayTypeNum(app());
		assertEquals("0", counts.get("1"));
		assertEquals("1", counts.get("3"));
		assertEquals("0", counts.get("4"));
	}
}
