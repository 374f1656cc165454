/*
 * Checks two parts of UserUtil: login state and search history. Each test assumes a fresh
 * application with nothing stored, so it starts logged out and with no history. Login is expected
 * to need both a stored token and an expiry under token_time that lies in the future. User info
 * stays hidden until a token is present.
 */
package com.duowan.android.xianlu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

	@Test
	public void loginStateFollowsTheStoredTokenAndItsExpiry() {
		assertFalse(UserUtil.isLogin());
		assertEquals(UserUtil.DEFAULT_UID, UserUtil.getLoginUid());
		// Storing user info succeeds, but without a token the uid still reads "-1".
		assertTrue(UserUtil.updateUserInfo("{\"uid\":42,\"nick\":\"山友\"}"));
		assertEquals("-1", UserUtil.getLoginUid());

		UserUtil.storeToken("t1");
		assertTrue(UserUtil.isLogin());
		assertEquals("t1", UserUtil.getUserToken());
		// The uid arrives as the JSON number 42 and comes back as the string "42".
		assertEquals("42", UserUtil.getLoginUid());
		assertEquals("山友", UserUtil.getLoginUserInfo().getNick());

		// an expiry in the past, or none at all, logs the user out
		UserUtil.storeData("token_time", "2000-01-01 00:00:00");
		assertNull(UserUtil.getUserToken());
		assertEquals("-1", UserUtil.getLoginUid());
		assertNull(UserUtil.getLoginUserInfo());
		UserUtil.storeToken("t2");
		UserUtil.storeData("token_time", null);
		assertFalse(UserUtil.isLogin());

		UserUtil.storeToken("t3");
		UserUtil.removeUserToken();
		assertFalse(UserUtil.isLogin());
		// After logout the nick reads as an empty string, not null.
		assertEquals("", UserUtil.getUserNick());
	}

	private List<Object> history() {
		return JSONArray.parseArray(UserUtil.getSearchHisKeyword());
	}

	@Test
	public void searchHistoryKeepsNewestFirstWithoutRepeatsAndAtMostTwenty() {
		assertNull(UserUtil.getSearchHisKeyword());
		UserUtil.setSearchHisKeyword("a");
		UserUtil.setSearchHisKeyword("b");
		UserUtil.setSearchHisKeyword("c");
		// The empty keyword is ignored, so the history holds only the three real keywords.
		UserUtil.setSearchHisKeyword("");
		assertEquals(Arrays.<Object>asList("c", "b", "a"), history());
		// Repeating "a" moves it to the front instead of adding a second copy.
		UserUtil.setSearchHisKeyword("a");
		assertEquals(Arrays.<Object>asList("a", "c", "b"), history());

		List<Object> expected = new ArrayList<Object>();
		// After 25 distinct keywords, only the newest 20 remain, k25 down to k6; k1 to k5 are
		// dropped from the old end.
		for (int i = 1; i <= 25; i++) {
			UserUtil.setSearchHisKeyword("k" + i);
			expected.add(0, "k" + i);
		}
		assertEquals(expected.subList(0, 20), history());

		// Clearing returns true and leaves nothing stored, so the getter goes back to null.
		assertTrue(UserUtil.clearSearchHisKeyword());
		assertNull(UserUtil.getSearchHisKeyword());
	}
}
