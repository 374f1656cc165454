/*
 * A Robolectric test of WayMyHomeActivity. It checks the title and the discover tab, then builds
 * WayDiscover from the exact intent the tap started. After letting background work settle, it
 * asserts that the discover screen has not finished itself, which would signal a failed start.
 */
package com.duowan.android.xianlu.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.android.xianlu.AppTestSupport;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.WayDiscover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WayMyHomeActivityTest {

	@Test
	public void homeShowsItsTitleAndTheDiscoverTabOpensDiscover() throws Exception {
		WayMyHomeActivity home = Robolectric.buildActivity(WayMyHomeActivity.class).setup().get();
		assertEquals("我", ((TextView) home.findViewById(R.id.titleTextView)).getText().toString());
		assertTrue(home.findViewById(R.id.rb_mh_discover).isShown());

		home.findViewById(R.id.rb_mh_discover).performClick();
		Intent started = AppTestSupport.started(home, WayDiscover.class);
		// Building from the captured intent hands WayDiscover the same extras the tap set.
		Activity discover = Robolectric.buildActivity(WayDiscover.class, started).setup().get();
		// Pending background work runs before the finishing check, so a late self-finish would
		// still be caught.
		AppTestSupport.settle();
		assertFalse(discover.isFinishing());
	}
}
