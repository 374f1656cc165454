package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailActivityTest {

	/** Taps follow/unfollow, waits until the button reads `after`, and checks that it does. */
	private static void tapAttention(UserInfoDetailActivity detail, String after) throws Exception {
		detail.findViewById(R.id.f_userinfo_cb_attention).performClick();
		// waitUntil's result is ignored here; the assertEquals after it is what fails the test.
		waitUntil(() -> after.equals(text(detail, R.id.f_userinfo_cb_attention)));
		assertEquals(after, text(detail, R.id.f_userinfo_cb_attention));
	}

	@Test
	public void anotherUsersProfileAndWaysThenFollowAndUnfollow() throws Exception {
		signIn("13400000001");
		String author = UserUtil.getLoginUid();
		// serverWay runs while the first user is signed in, so that user is the way's author.
		serverWay("山顶线路");
		signIn("13400000002");

		MainActivity main = startMainOnMeTab();
		// as a way row's author head or a message's sender opens it
		UiSwitchUtil.toUserInfoDetail(main, author, "手机用户0001", null);
		ActivityController<UserInfoDetailActivity> page =
				Robolectric.buildActivity(UserInfoDetailActivity.class, started(main, UserInfoDetailActivity.class)).setup();
		UserInfoDetailActivity detail = page.get();
		waitUntil(() -> "手机用户0001".equals(text(detail, R.id.f_userinfo_tv_nick)));
		ListView ways = (ListView) detail.findViewById(R.id.f_userway_list_ptr_list_view);
		waitUntil(() -> rows(ways).size() == 1);
		assertEquals("山顶线路", ((WayManager) rows(ways).get(0)).getTitle());

		assertEquals("关注", text(detail, R.id.f_userinfo_cb_attention));
		tapAttention(detail, "取消关注");
		tapAttention(detail, "关注");

		// a follow or unfollow that cannot reach the server leaves the button as it was
		String host = SharedPreferencesUtil.getString(ServicePath.SERVER_HOST_KEY);
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, "127.0.0.1:1");
		// Failing to follow leaves the label at "关注".
		tapAttention(detail, "关注");
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, host);
		tapAttention(detail, "取消关注");
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, "127.0.0.1:1");
		// Failing to unfollow leaves the label at "取消关注".
		tapAttention(detail, "取消关注");

		// leaving the page before the reply comes
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, host);
		detail.findViewById(R.id.f_userinfo_cb_attention).performClick();
		// The activity is torn down while the follow request is still out; settle lets that reply
		// arrive after destroy.
		page.pause().stop().destroy();
		settle();
	}
}
