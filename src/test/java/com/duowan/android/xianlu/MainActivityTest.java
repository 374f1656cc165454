/*
 * Checks MainActivity on its own under Robolectric: switching tabs, the tab an intent asks for,
 * the token check at start, and leaving with two presses of back. The token tests set up UserUtil
 * and shared preferences before building the activity, because the check starts during setup and
 * its outcome arrives from background work, which waitUntil polls. shown reads the activity's
 * fragments list and idles first, so pending fragment transactions have run.
 */
package com.duowan.android.xianlu;

import static com.duowan.android.xianlu.AppTestSupport.idle;
import static com.duowan.android.xianlu.AppTestSupport.next;
import static com.duowan.android.xianlu.AppTestSupport.signInAtServer;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.LogoutEvent;
import com.duowan.android.xianlu.biz.explor.PopList;
import com.duowan.android.xianlu.biz.my.FragmentPageMy;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsShowTheirPagesAndTheIntentPicksOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// With no tab named in the intent, the discover page is shown.
		assertTrue(shown(main, PopList.class));
		main.findViewById(R.id.a_main_tab_rb_my).performClick();
		assertTrue(shown(main, FragmentPageMy.class));
		assertFalse(shown(main, PopList.class));
		// the record tab lays its choice over the page and keeps the tab checked before it
		main.findViewById(R.id.a_main_tab_rb_way).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.choiceLayer).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.a_main_tab_rb_my)).isChecked());
		main.findViewById(R.id.a_main_tab_rb_discover).performClick();
		assertTrue(shown(main, PopList.class));
		// Going to another tab hides the record choice layer again.
		assertEquals(View.GONE, main.findViewById(R.id.choiceLayer).getVisibility());

		// another screen asks for the "me" tab
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts MainActivity from other with MAIN_MY asked for; next then builds the screen from
		// that started intent.
		UiSwitchUtil.toMainActivity(other, MainActivity.MainFragmentPage.MAIN_MY);
		MainActivity again = next(other, MainActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.a_main_tab_rb_my)).isChecked());
		assertTrue(shown(again, FragmentPageMy.class));
		// After the tab is picked, the intent's showFragmentIndex extra reads as empty.
		assertEquals("", again.getIntent().getStringExtra("showFragmentIndex"));
	}

	@Test
	public void aKnownTokenRefreshesTheProfile() throws Exception {
		// Signed in at the server only: the token is stored but the profile is not, so the nick
		// can only come from the refresh.
		JSONObject user = signInAtServer("13800000001");
		UserUtil.storeToken(user.getString("token"));
		// A token_time one day ahead together with an old stored nick, so the refresh can be seen
		// replacing both.
		AppApplication.getSharedPreferences().edit()
				.putString("token_time", DateUtils.formatDate(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd HH:mm:ss"))
				.putString("nick", "旧昵称").commit();
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Waits for the server's nick to replace the stored one.
		assertTrue(waitUntil(() -> "手机用户0001".equals(UserUtil.getUserNick())));
		assertEquals(user.getString("uid"), UserUtil.getLoginUid());
		Date expiry = DateUtils.stringToDate(AppApplication.getSharedPreferences().getString("token_time", null), "yyyy-MM-dd HH:mm:ss");
		// The expiry must now lie more than 179 days ahead, i.e. more than 15,465,600,000 ms from
		// now.
		assertTrue(expiry.after(new Date(System.currentTimeMillis() + 179 * 86400000L)));
	}

	@Test
	public void aRejectedOrMissingTokenLogsOut() throws Exception {
		// Counts the LogoutEvents posted on the default EventBus; it is unregistered in finally so
		// later tests never reach it.
		LogoutListener listener = new LogoutListener();
		EventBus.getDefault().register(listener);
		try {
			UserUtil.updateUserInfo("{\"uid\":\"10009\",\"nick\":\"某人\"}");
			// A token the server never issued, paired with a stored profile, so the logout can be
			// seen clearing both.
			UserUtil.storeToken("a-token-the-server-never-gave");
			Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
			// The rejection arrives from background work, so the count is polled rather than read
			// once.
			assertTrue(waitUntil(() -> listener.count == 1));
			assertNull(UserUtil.getUserToken());
			assertNull(AppApplication.getSharedPreferences().getString("nick", null));
			// After the logout, the login uid falls back to the default in place of 10009.
			assertEquals(UserUtil.DEFAULT_UID, UserUtil.getLoginUid());

			// without a token the start logs out at once
			Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
			// There is no wait here: with no token left, the logout already happens within setup.
			assertEquals(2, listener.count);
		} finally {
			EventBus.getDefault().unregister(listener);
		}
	}

	@Test
	public void backTwiceClosesTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// onKeyDown is called directly; the first back press only shows a toast and keeps the
		// screen open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	public static class LogoutListener {
		/**
		 * The event may be posted from a background thread while the test thread polls count,
		 * hence volatile.
		 */
		public volatile int count;

		/**
		 * greenrobot EventBus finds handlers by the method name onEvent, so this method must stay
		 * public and keep that name.
		 */
		public void onEvent(LogoutEvent e) {
			count++;
		}
	}

	static boolean shown(MainActivity main, Class<? extends Fragment> type) {
		idle();
		for (Fragment f : main.fragments) {
			if (type.isInstance(f)) {
				// Only the first fragment of the type counts. It must be added and not hidden, and
				// it must have a view that isShown, which also requires every ancestor to be
				// visible.
				return f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().isShown();
			}
		}
		return false;
	}
}
