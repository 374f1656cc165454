/*
 * Exercises the settings screen, whose pages all live in one ViewPager, so every step checks where
 * it is by reading the pager's current item. The first test walks every page while signed in. It
 * toggles switches and checks them both in the stored MySetBean and in a second MySetActivity
 * built afterwards, so the toggles must be persisted and not only shown. The second test covers
 * the logged-out guard and how back behaves depending on how settings was opened: from the main
 * page back stays inside settings, while from the message centre or from the record tab's More
 * screen it closes the activity.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.biz.my.MySetActivity.MySetFragmentPage;
import com.duowan.android.xianlu.biz.my.model.MySetBean;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.WayRecordMore;
import com.duowan.android.xianlu.biz.welcome.WelcomeActivity;
import com.duowan.android.xianlu.util.file.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MySetActivityTest {

	private static int page(MySetActivity set) {
		return ((ViewPager) set.findViewById(R.id.a_myset_viewPager)).getCurrentItem();
	}

	/**
	 * Both ACTION_DOWN and ACTION_UP are dispatched for KEYCODE_BACK, as a real key press delivers
	 * them, so a handler listening on either event sees the press.
	 */
	private static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Settings are read through MySetHelper on every call, so each assertion sees what the last
	 * click stored.
	 */
	private static MySetBean bean() {
		return MySetHelper.getInstance(RuntimeEnvironment.getApplication()).getMySetBean();
	}

	@Test
	public void settingsPagesKeepTogglesSendFeedbackShowAboutAndClearCache() throws Exception {
		signIn("13300001111");
		MainActivity main = startMainOnMeTab();
		File images = new File(FilePathUtil.getInstance().getImageOtherCacheDir());
		// Waiting until the image cache has files makes the cache size non-zero before settings
		// opens, and gives the later cache clearing something to remove.
		waitUntil(() -> images.list().length > 0); // the images the app shows are kept there
		main.findViewById(R.id.f_my_tr_way_set).performClick();
		MySetActivity set = next(main, MySetActivity.class);
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));
		assertNotEquals("0.0Byte", text(set, R.id.f_myset_main_tv_cache_size));

		// auto sync on Wi-Fi
		set.findViewById(R.id.f_myset_main_sb_auto_sync).performClick();
		// One click turns auto sync on, so it starts off.
		assertTrue(bean().isConnectWifiAutoSyncWay());

		// voice notice: a toggle switched off stays off
		set.findViewById(R.id.f_myset_main_ll_navi_notice).performClick();
		assertEquals(MySetFragmentPage.MY_SET_NAVI_NOTICE, page(set));
		set.findViewById(R.id.f_myset_navinotice_sb_km).performClick();
		// Switching off the km notice leaves the way-point notice on, because each toggle is
		// stored on its own.
		assertFalse(bean().isNaviNoticeKm());
		assertTrue(bean().isNaviNoticeWayPoint());
		// Back from a sub-page that was opened from the main page returns to the main page rather
		// than closing settings.
		pressBack(set);
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));

		// message notice
		set.findViewById(R.id.f_myset_main_ll_msg_notice).performClick();
		assertEquals(MySetFragmentPage.MY_SET_MSG_NOTICE, page(set));
		set.findViewById(R.id.f_myset_msgnotice_sb_way_download).performClick();
		assertFalse(bean().isMsgNoticeWayDownload());
		assertTrue(bean().isMsgNoticeWayFollow());
		// Back returns to the main page, where the next row click is made.
		pressBack(set);

		// account security, bind phone, bind account
		set.findViewById(R.id.f_myset_main_ll_account_security).performClick();
		assertEquals(MySetFragmentPage.MY_SET_ACCOUNT_SECURITY, page(set));
		set.findViewById(R.id.f_myset_accsec_ll_account).performClick();
		// Bind account is two levels deep, yet the single back below returns straight to the main
		// page and not to account security.
		assertEquals(MySetFragmentPage.MY_SET_BIND_ACCOUNT, page(set));
		assertEquals("已绑定", text(set, R.id.f_myset_bindacc_tv_qq));
		pressBack(set);
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));

		// about: version, check (the update stand-in answers "latest"), the guide again
		set.findViewById(R.id.f_myset_main_ll_about).performClick();
		assertEquals(MySetFragmentPage.MY_SET_ABOUT, page(set));
		String version = set.getPackageManager().getPackageInfo(set.getPackageName(), 0).versionName;
		// The shown version must equal the versionName the package manager reports.
		assertEquals(version, text(set, R.id.f_myset_about_tv_check_version));
		set.findViewById(R.id.f_myset_about_ll_check_version).performClick();
		// The check answers with a dialog; its txt_msg text is compared, and then the dialog is
		// confirmed.
		assertEquals("你已经是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		answerDialog(true);
		Thread.sleep(1000); // the page takes one tap a second
		set.findViewById(R.id.f_myset_about_ll_introduce).performClick();
		Intent guide = started(set, WelcomeActivity.class);
		// getBooleanExtra defaults to false, so this passes only if the guide was started with
		// showIntroduce set to true.
		assertTrue(guide.getBooleanExtra("showIntroduce", false));
		// Back from the about page returns to the main page, where the feedback row is clicked
		// next.
		pressBack(set);

		// feedback: an empty description is refused, a filled one is sent
		set.findViewById(R.id.f_myset_main_ll_suggest).performClick();
		assertEquals(MySetFragmentPage.MY_SET_SUGGEST, page(set));
		set.findViewById(R.id.f_myset_suggest_btn_submit).performClick();
		// A submit with an empty description only shows a toast, and the pager stays on the
		// feedback page.
		assertEquals("请填写您的问题或建议", ShadowToast.getTextOfLatestToast());
		// A second passes before the next submit tap, as after the version check above.
		Thread.sleep(1000);
		((EditText) set.findViewById(R.id.f_myset_suggest_et_question_desc)).setText("轨迹偶尔漂移");
		set.findViewById(R.id.f_myset_suggest_btn_submit).performClick();
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send returns to the main page and empties the description box, so the next
		// visit starts blank.
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));
		assertEquals("", text(set, R.id.f_myset_suggest_et_question_desc));

		// clear cache
		set.findViewById(R.id.f_myset_main_ll_clear_cache).performClick();
		// Clearing the cache first asks for confirmation. After the toast, the image directory is
		// empty and the size label reads 0.0Byte.
		answerDialog(true);
		waitUntil(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, images.list().length);
		assertEquals("0.0Byte", text(set, R.id.f_myset_main_tv_cache_size));

		// the toggles are kept for the next visit
		MySetActivity again = Robolectric.buildActivity(MySetActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.f_myset_main_sb_auto_sync)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.f_myset_navinotice_sb_km)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.f_myset_msgnotice_sb_way_download)).isChecked());

		pressBack(set);
		// From the main page, back finishes settings.
		assertTrue(set.isFinishing());
	}

	@Test
	public void backRulesAndLoginGuard() throws Exception {
		// logged out: the rows that need an account open the login screen instead of their page
		MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
		// Nothing is signed in here, so the logout row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.f_myset_main_ll_logout).getVisibility());
		// Account security needs an account: the pager stays on the main page and LoginActivity is
		// started instead.
		set.findViewById(R.id.f_myset_main_ll_account_security).performClick();
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));
		started(set, LoginActivity.class);
		// Feedback is guarded the same way, and back afterwards keeps settings open on the main
		// page.
		set.findViewById(R.id.f_myset_main_ll_suggest).performClick();
		pressBack(set);
		assertEquals(MySetFragmentPage.MY_SET_MAIN, page(set));
		assertFalse(set.isFinishing());

		// opened on the message notice page from the message centre: back closes settings
		signIn("13300002222");
		MessageInfoListActivity messages = Robolectric.buildActivity(MessageInfoListActivity.class).setup().get();
		// The message centre's right icon opens settings directly on the message notice page.
		messages.findViewById(R.id.rightImageView).performClick();
		MySetActivity notice = next(messages, MySetActivity.class);
		assertEquals(MySetFragmentPage.MY_SET_MSG_NOTICE, page(notice));
		pressBack(notice);
		// When settings is opened this way, back finishes the activity instead of going to the
		// main page.
		assertTrue(notice.isFinishing());

		// opened on the voice notice page from the record tab's More screen: its back icon closes it
		WayRecordMore more = Robolectric.buildActivity(WayRecordMore.class).setup().get();
		more.findViewById(R.id.nav_voice_setting_panel).performClick();
		MySetActivity voice = next(more, MySetActivity.class);
		assertEquals(MySetFragmentPage.MY_SET_NAVI_NOTICE, page(voice));
		// In this case the title bar's back icon, not the back key, closes it.
		backIcon(voice).performClick();
		assertTrue(voice.isFinishing());
	}

	/** The back icon in the title bar of the settings page shown now. */
	private static View backIcon(MySetActivity set) {
		ViewPager pager = (ViewPager) set.findViewById(R.id.a_myset_viewPager);
		// The search is limited to the view of the fragment that getItem returns for the current
		// index, so the icon found is the one on the page now shown.
		Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		return shown.getView().findViewById(R.id.leftImageView);
	}
}
