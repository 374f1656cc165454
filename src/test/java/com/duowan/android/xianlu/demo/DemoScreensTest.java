/*
 * Checks that two demo screens open and show their buttons and progress bars.
 */
package com.duowan.android.xianlu.demo;

import static org.junit.Assert.assertTrue;

import com.duowan.android.xianlu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	@Test
	public void progressButtonDemoShowsItsButtonAndBars() {
		ProgressBtnActivity demo = Robolectric.buildActivity(ProgressBtnActivity.class).setup().get();
		// isShown() needs the view and all its parents visible, so this checks the layout shows
		// them, not merely that they exist.
		assertTrue(demo.findViewById(R.id.progress_btn).isShown());
		assertTrue(demo.findViewById(R.id.cpb_progresbar2).isShown());
	}

	@Test
	public void shareDemoShowsItsButtons() {
		MyShareTestActivity demo = Robolectric.buildActivity(MyShareTestActivity.class).setup().get();
		assertTrue(demo.findViewById(R.id.a_my_share_test_btn).isShown());
		assertTrue(demo.findViewById(R.id.a_my_share_filepath_btn).isShown());
	}
}
