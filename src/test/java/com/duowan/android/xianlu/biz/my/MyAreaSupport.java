/*
 * Provides helpers shared by the me-area tests: one starts MainActivity and switches to the me
 * tab, two create ways owned by whoever is signed in, and one renders a list row the way the
 * adapter would. Both way helpers read the current uid and nick from UserUtil, so a test must sign
 * in first. Each way gets a random UUID, so titles may repeat without the ways clashing.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.idle;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * The "me" area's way in for tests: the main screen on its "me" tab, and ways of the signed-in
 * user on this device or on the server.
 */
public class MyAreaSupport {

	/** The main screen, showing the "me" tab. */
	public static MainActivity startMainOnMeTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle after setup and again after the tab click lets posted work run, so the tab's views
		// are in place before the caller looks for them.
		idle();
		main.findViewById(R.id.a_main_tab_rb_my).performClick();
		idle();
		return main;
	}

	/** A recorded way of the signed-in user, kept on this device only. */
	public static WayManager localWay(String title) {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle(title);
		way.setAuthority(UserUtil.getLoginUid());
		way.setAuthorityNick(UserUtil.getUserNick());
		// The way is stored on the device only; nothing here uploads it.
		way.saveOnRecord(RuntimeEnvironment.getApplication());
		return way;
	}

	/** A recorded way of the signed-in user, uploaded by the app and not kept on this device. */
	public static void serverWay(String title) throws Exception {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle(title);
		way.setAuthority(UserUtil.getLoginUid());
		way.setAuthorityNick(UserUtil.getUserNick());
		way.setWayPointList(new ArrayList<WayPointManager>());
		// The anonymous callback cannot assign a captured local, so this one-slot array carries
		// its result back.
		final Object[] reply = new Object[1];
		// The callback is registered for this UUID before uploadWay starts, so the reply has a
		// listener when it arrives.
		WaySyncApi.newWaySycCb(way.getUuid(), null, new CommonCallback() {
			@Override
			public void exec(Object result) {
				reply[0] = result;
			}
		});
		WayApi.uploadWay(RuntimeEnvironment.getApplication(), way, new WaySyncStatus(way.getUuid()));
		// The method waits for any reply, ends the sync entry for the UUID, and only then asserts.
		// A Map reply counts as success; anything else fails the test with the reply in the
		// message.
		waitUntil(() -> reply[0] != null);
		WaySyncApi.waySyncFinish(way.getUuid());
		assertTrue("upload failed: " + reply[0], reply[0] instanceof Map);
	}

	/** The view of the list's row at index (without header), as the list shows it. */
	public static View rowView(ListView list, int index) {
		// Adding getHeaderViewsCount turns the caller's zero-based data index into an adapter
		// position. Passing null as convertView asks the adapter for a new view instead of reusing
		// one.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}
}
