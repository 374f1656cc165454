/*
 * Robolectric tests of the Me tab and profile editing. Logged out, the tab offers login and the
 * messages screen is empty. After a phone login, the nick comes from the number and each row opens
 * its screen. The edit screen replaces the head picture through a gallery pick and a crop, refuses
 * a blank nick, and submits nick and sex, which reach the tab and the stored user.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.CropActivity;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FragmentPageMyTest {

	/**
	 * Taps the row and asserts that it launched the given screen.
	 */
	private void opens(MainActivity main, int row, Class<? extends Activity> screen) {
		main.findViewById(row).performClick();
		started(main, screen);
	}

	@Test
	public void meTabOffersLoginThenShowsProfileCountsAndRows() throws Exception {
		MainActivity main = startMainOnMeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.f_myinfo_ll_info_unlogin).getVisibility());
		// logged out, the messages page has nothing to show
		main.findViewById(R.id.f_myinfo_iv_msg).performClick();
		MessageInfoListActivity messages = next(main, MessageInfoListActivity.class);
		// This wait's result is not asserted. The next line checks the text of the blank page.
		waitUntil(() -> messages.findViewById(R.id.f_blank_content_ll).getVisibility() == View.VISIBLE);
		assertEquals("还没收到消息~", text(messages, R.id.f_blank_content_tv_comment));

		main.findViewById(R.id.f_myinfo_ll_info_unlogin).performClick();
		// The default nick is 手机用户 followed by the number's last four digits, so 13800001234 gives
		// 手机用户1234.
		signIn(next(main, LoginActivity.class), "13800001234");
		waitUntil(() -> "手机用户1234".equals(text(main, R.id.f_myinfo_tv_nick)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.f_myinfo_ll_info_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.f_myinfo_ll_info_unlogin).getVisibility());
		// A newly signed-in user shows a pass count of 0.
		assertEquals("0", text(main, R.id.f_my_tv_pass_num));

		// All four way rows open MyWayListActivity, and the head picture opens the profile editor.
		opens(main, R.id.f_my_tr_way_pass, MyWayListActivity.class);
		opens(main, R.id.f_my_tr_way_download, MyWayListActivity.class);
		opens(main, R.id.f_my_tr_way_import, MyWayListActivity.class);
		opens(main, R.id.f_my_tr_way_favorite, MyWayListActivity.class);
		opens(main, R.id.f_my_tr_way_set, MySetActivity.class);
		opens(main, R.id.f_myinfo_iv_msg, MessageInfoListActivity.class);
		opens(main, R.id.f_myinfo_iv_head, MyInfoModifyActivity.class);
	}

	@Test
	public void profileEditIsSubmittedAndShown() throws Exception {
		// Signing in before the start means the Me tab opens logged in.
		signIn("13800002222");
		MainActivity main = startMainOnMeTab();
		waitUntil(() -> "手机用户2222".equals(text(main, R.id.f_myinfo_tv_nick)));
		main.findViewById(R.id.f_myinfo_ll_info_login).performClick();
		MyInfoModifyActivity edit = next(main, MyInfoModifyActivity.class);

		// a new head: picked from the gallery, then cropped
		File head = new File(Environment.getExternalStorageDirectory(), "head.png");
		FileOutputStream out = new FileOutputStream(head);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		edit.findViewById(R.id.a_myinfo_mod_ll_head).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		// The gallery result carries the file's uri, which makes the editor start CropActivity.
		// The crop result returns the picture path under the extra "camera".
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));
		Intent crop = started(edit, CropActivity.class);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("camera", head.getPath()));

		// Taps closer than one second apart are ignored, so the test pauses before each tap.
		Thread.sleep(1000); // the screen takes one tap a second
		edit.findViewById(R.id.a_myinfo_mod_ll_nick).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contentEdit)).setText("  ");
		// A nick of only spaces is refused, and the shown nick is unchanged.
		answerDialog(true); // a nick of spaces is refused
		assertEquals("手机用户2222", text(edit, R.id.a_myinfo_mod_tv_nick));
		Thread.sleep(1000);
		edit.findViewById(R.id.a_myinfo_mod_ll_nick).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contentEdit)).setText("山行者");
		answerDialog(true);
		((RadioGroup) edit.findViewById(R.id.a_myinfo_mod_rg_sex)).check(R.id.a_myinfo_mod_rb_sex_female);
		Thread.sleep(1000);
		// The title-bar button submits the changes and finishes the editor at once. The upload
		// completes later.
		edit.findViewById(R.id.rightText).performClick();
		assertTrue(edit.isFinishing());

		// The nick is stored after the background submit, so the test waits. The head is uploaded,
		// so the stored logo becomes an http address.
		waitUntil(() -> "山行者".equals(UserUtil.getUserNick()));
		assertEquals("山行者", text(main, R.id.f_myinfo_tv_nick));
		assertEquals("female", UserUtil.getLoginUserInfo().getSex());
		assertTrue(UserUtil.getUserLogo(), UserUtil.getUserLogo().startsWith("http"));
	}
}
