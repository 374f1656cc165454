/*
 * Robolectric tests of LoginActivity and logout. Signing in from the "favourites" entry on the Me
 * tab leads on to that list for the new user. Logging out from MySetActivity clears the local
 * session, and the server then refuses the old token. An empty number or code is refused, and
 * logout still completes when the server is unreachable. The user agreement opens from the
 * server's address, falls back to a local error page on a load error, and uses HTTPS for a host
 * other than this machine.
 */
package com.duowan.android.xianlu.biz.login;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.MyWayListActivity;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logInFromFavouritesThenLogOutFromSettings() throws Exception {
		MainActivity main = startMainOnMeTab();
		main.findViewById(R.id.f_my_tr_way_favorite).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		signIn(login, "13900005678");
		assertTrue(UserUtil.isLogin());
		// code 1: the favourites list of the user just signed in
		Intent list = started(login, MyWayListActivity.class);
		// 4 is the wayType the favourites entry passes; queryUid must be the newly signed-in user.
		assertEquals(4, list.getIntExtra("wayType", -1));
		assertEquals(UserUtil.getLoginUid(), list.getStringExtra("queryUid"));
		// This only waits for the Me tab to switch to its signed-in layout.
		waitUntil(() -> main.findViewById(R.id.f_myinfo_ll_info_login).getVisibility() == View.VISIBLE);

		// The token is read before logout so the server can be asked about it afterwards.
		String token = UserUtil.getUserToken();
		main.findViewById(R.id.f_my_tr_way_set).performClick();
		MySetActivity set = next(main, MySetActivity.class);
		set.findViewById(R.id.f_myset_main_btn_logout).performClick();
		// Confirms the logout dialog.
		answerDialog(true);
		waitUntil(() -> !UserUtil.isLogin());
		assertFalse(UserUtil.isLogin());
		// "-1" is the uid UserUtil reports when no one is signed in.
		assertEquals("-1", UserUtil.getLoginUid());
		started(set, MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.f_myinfo_ll_info_unlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.f_myinfo_ll_info_login).getVisibility());
		// the server no longer takes the old token
		assertTrue(new String(get(String.format(ServicePath.getInstance().getLoginUserInfo, token)), "UTF-8").contains("\"success\":false"));
	}

	@Test
	public void missingNumberOrCodeIsRefusedAndAnUnreachableServerStillLogsOut() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginBtn).performClick();
		// The phone number is checked before the code, so an empty form reports the number.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000); // the screen takes one tap a second
		((EditText) login.findViewById(R.id.phoneNum)).setText("13900001111");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(UserUtil.isLogin());

		signIn("13900001111");
		MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, "127.0.0.1:1");
		set.findViewById(R.id.f_myset_main_btn_logout).performClick();
		answerDialog(true);
		waitUntil(() -> !UserUtil.isLogin());
		assertEquals("-1", UserUtil.getLoginUid());
	}

	@Test
	public void agreementOpensItsAddressOrTheLocalErrorPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.agreementBtn).performClick();
		UserAgreementActivity agreement = next(login, UserAgreementActivity.class);
		WebView web = (WebView) agreement.findViewById(R.id.wayExplor);
		String url = shadowOf(web).getLastLoadedUrl();
		// Replacing %s with "" leaves the address up to "t=", so any t value passes.
		assertTrue(url, url.startsWith(ServicePath.getInstance().userAgreement.replace("%s", "")));

		// -2 is passed as the error code; any error on the page must switch the WebView to the
		// bundled error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", url);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = RuntimeEnvironment.getApplication().getAssets().open("error.html");
		// The asset must exist and not be empty.
		assertTrue(page.read() > 0);
		page.close();

		// a server on another machine is reached over HTTPS
		SharedPreferencesUtil.putString(ServicePath.SERVER_HOST_KEY, "xianlu.example");
		Thread.sleep(1000); // the screen takes one tap a second
		login.findViewById(R.id.agreementBtn).performClick();
		web = (WebView) next(login, UserAgreementActivity.class).findViewById(R.id.wayExplor);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://xianlu.example/"));
	}
}
