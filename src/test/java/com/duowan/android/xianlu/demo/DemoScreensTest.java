/*
 * Robolectric tests that start two demo activities and check that their main views are on screen.
 * The first test also stubs media data and records each player it creates. It then taps a bar and
 * checks that the first player plays, and that it reaches END once the activity is torn down.
 */
package com.duowan.android.xianlu.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.android.xianlu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	@Test
	public void progressButtonDemoShowsItsButtonAndBarsAndLeavingReleasesItsPlayer() {
		ActivityController<ProgressBtnActivity> controller = Robolectric.buildActivity(ProgressBtnActivity.class).setup();
		ProgressBtnActivity demo = controller.get();
		assertTrue(demo.findViewById(R.id.progress_btn).isShown());
		assertTrue(demo.findViewById(R.id.cpb_progresbar2).isShown());

		// a tapped bar plays; leaving the screen releases the player
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The provider above gives every source a 3000 ms duration and no preparation delay, so
		// the shadow player has media to prepare.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		demo.findViewById(R.id.li_waypoint_cpb_progresbar).performClick();
		// Runs the main looper's queued tasks so that posted prepare or start work is done before
		// the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(players.get(0).isReallyPlaying());
		// Runs the full teardown; the END check passes if release happened in any of these steps.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void shareDemoShowsItsButtons() {
		MyShareTestActivity demo = Robolectric.buildActivity(MyShareTestActivity.class).setup().get();
		assertTrue(demo.findViewById(R.id.a_my_share_test_btn).isShown());
		assertTrue(demo.findViewById(R.id.a_my_share_filepath_btn).isShown());
	}
}
