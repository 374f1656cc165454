/*
 * Checks WelcomeActivity's two launch paths. On the first launch a three-page guide is shown; its
 * caption and dot indicator follow the ViewPager, and the last page's enter button starts
 * MainActivity and finishes the welcome screen, while the first relation sync sets
 * firstSyncUserWayRelSuccess. On later launches the start screen stays about half a second before
 * MainActivity starts. Opening the guide from settings shows it at once, starts nothing and runs
 * no sync.
 */
package com.duowan.android.xianlu.biz.welcome;

import static com.duowan.android.xianlu.AppTestSupport.idle;
import static com.duowan.android.xianlu.AppTestSupport.login;
import static com.duowan.android.xianlu.AppTestSupport.next;
import static com.duowan.android.xianlu.AppTestSupport.started;
import static com.duowan.android.xianlu.AppTestSupport.text;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * The page under test, kept as a field so that page(), caption(), assertPage() and the wait
	 * lambdas reach it even after it is reassigned.
	 */
	private WelcomeActivity welcome;

	@Test
	public void firstLaunchGuidesThenLaterLaunchesGoStraightToMain() throws Exception {
		// signed in earlier, so the first relation sync has something to fetch
		login("13800000002");

		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The guide only shows after the first launch's start-up work, hence the wait.
		assertTrue(waitUntil(() -> welcome.findViewById(R.id.a_welcome_ll_first_guide).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, welcome.findViewById(R.id.a_welcome_ll_start_up).getVisibility());
		assertPage("记录走过的每一段路", 0);
		page(1);
		assertPage("发现身边的好线路", 1);
		page(2);
		assertEquals("跟着线路，安心出发", caption());
		// On the last page the dots are hidden and the enter button is shown.
		assertEquals(View.GONE, welcome.findViewById(R.id.a_welcome_ll_circle).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.a_welcome_ll_button).getVisibility());
		welcome.findViewById(R.id.a_welcome_btn_enter).performClick();
		// started() checks that the next activity the welcome screen started is MainActivity.
		started(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		// the first sync of favourite and history ways ran against the server
		assertTrue(waitUntil(() -> "true".equals(SharedPreferencesUtil.getString("firstSyncUserWayRelSuccess"))));

		// a later launch: the start screen for about half a second, then the main screen
		long started = System.currentTimeMillis();
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null));
		// 450 ms is a lower bound with some margin under the half-second start screen.
		assertTrue(System.currentTimeMillis() - started >= 450);
		started(welcome, MainActivity.class);
		assertEquals(View.GONE, welcome.findViewById(R.id.a_welcome_ll_first_guide).getVisibility());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void introduceFromSettingsShowsTheGuideAtOnceWithoutSync() throws Exception {
		// firstGuide set to "false" means the first launch already happened, so the guide here can
		// come only from the settings path.
		SharedPreferencesUtil.putString("firstGuide", "false");
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		UiSwitchUtil.toWelcomeActivity(settings);
		welcome = next(settings, WelcomeActivity.class);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.a_welcome_ll_first_guide).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.a_welcome_ll_start_up).getVisibility());
		// Sleeping past the start screen's delay and then running queued work gives any delayed
		// start the chance to fire; none must have.
		Thread.sleep(700);
		idle();
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		// Null rather than "false" shows the relation sync never ran.
		assertNull(SharedPreferencesUtil.getString("firstSyncUserWayRelSuccess"));
	}

	private void page(int i) {
		((ViewPager) welcome.findViewById(R.id.a_welcome_ViewPager)).setCurrentItem(i);
		// idle() lets the page-change handling update the caption and dots before they are read.
		idle();
	}

	private String caption() {
		return text(welcome, R.id.a_welcome_tv_text_desc);
	}

	/** The caption, and the one dot of the three that is on. */
	private void assertPage(String text, int dot) {
		assertEquals(text, caption());
		// The dot at index i stands for page i, so page 0 lights the first dot.
		int[] dots = { R.id.a_welcome_v_circle1, R.id.a_welcome_v_circle2, R.id.a_welcome_v_circle3 };
		for (int i = 0; i < 3; i++) {
			// The drawable a background was built from tells whether the dot is on or off.
			int res = shadowOf(welcome.findViewById(dots[i]).getBackground()).getCreatedFromResId();
			assertEquals(i == dot ? R.drawable.circle_welcom_on : R.drawable.circle_welcom_off, res);
		}
	}
}
