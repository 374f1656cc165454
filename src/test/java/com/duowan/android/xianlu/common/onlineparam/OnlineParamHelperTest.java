/*
 * Checks that online parameters fetched from the server at application start are stored and read
 * back by OnlineParamHelper: the upgrade keys come back as empty strings instead of the defaults,
 * the stored fetch time is within a minute of now, and a key the server never sent falls back to
 * the default.
 */
package com.duowan.android.xianlu.common.onlineparam;

import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamHelperTest {

	@Test
	public void parametersFetchedAtStartAreReadBack() throws Exception {
		final OnlineParamHelper params = OnlineParamHelper.getInstance();
		// the application's start asked the server; its answer is kept on the device
		assertTrue(waitUntil(() -> params.getSingle("force_upgrade_version", null) != null));
		assertEquals("", params.getSingle("force_upgrade_version", "未取到"));
		assertEquals("", params.getSingle("force_upgrade_version_name", "未取到"));
		long kept = Long.parseLong(params.getSingle("local_time_milliseconds", "0"));
		assertTrue(Math.abs(System.currentTimeMillis() - kept) < 60000);
		assertEquals("默认", params.getSingle("not_sent_by_the_server", "默认"));
	}
}
