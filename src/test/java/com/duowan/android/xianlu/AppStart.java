/*
 * Drives the app's first-launch path under Robolectric: the welcome screen and its guide pages,
 * then the main screen and each tab. After every step it saves a PNG and prints the visible texts.
 * show lays the window out at 480x800 before drawing, so views have real sizes, and it numbers the
 * files with the shots counter so they sort in the order they were taken. Timing rests on
 * AppTestSupport's waitUntil and settle, which pump the main looper while background threads run.
 */
package com.duowan.android.xianlu;

import static com.duowan.android.xianlu.AppTestSupport.layout;
import static com.duowan.android.xianlu.AppTestSupport.settle;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.android.xianlu.biz.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the launcher under Robolectric (the app's host here) against the stand-in
 * server, follows it to MainActivity and its tabs, and saves each screen as
 * target/screens/NN-name.png while printing its texts. Not a test: run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Counts the screenshots of one run; it is pre-incremented, so the first file is numbered 01.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so the welcome screen's start-up work begins at
		// once.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome, "welcome");
		// first launch: after the start-up panel the guide is shown; its last page opens MainActivity
		View enter = welcome.findViewById(R.id.a_welcome_btn_enter);
		// Waits until both the pager and the first-launch guide are visible. The result is not
		// checked, so after about ten seconds the steps go on regardless.
		waitUntil(() -> ((android.support.v4.view.ViewPager) welcome.findViewById(R.id.a_welcome_ViewPager)).getVisibility() == View.VISIBLE
				&& welcome.findViewById(R.id.a_welcome_ll_first_guide).getVisibility() == View.VISIBLE);
		show(welcome, "guide");
		((android.support.v4.view.ViewPager) welcome.findViewById(R.id.a_welcome_ViewPager)).setCurrentItem(2);
		// Page index 2 is taken as the last guide page. settle lets the page change and any posted
		// work run before the shot.
		settle();
		show(welcome, "guide-last");
		enter.performClick();
		// Under Robolectric the click only records the intent it started, so the main screen has
		// to be built from that intent by hand.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// settle gives the main screen's server calls time to answer before the first shot.
		settle();
		show(main, "main-explore");
		clickTab(main, R.id.a_main_tab_rb_way, "main-record");
		clickTab(main, R.id.a_main_tab_rb_my, "main-me");
		clickTab(main, R.id.a_main_tab_rb_discover, "main-explore-again");
	}

	private void clickTab(Activity activity, int id, String name) throws Exception {
		activity.findViewById(id).performClick();
		settle();
		show(activity, name);
	}

	private void show(Activity activity, String name) throws Exception {
		layout(activity);
		View root = activity.getWindow().getDecorView();
		// The bitmap has the same 480x800 size as layout, so the drawn window fills it exactly.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// %02d pads the counter to two digits; e.g. the third shot, named main-explore, becomes
		// 03-main-explore.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + "): " + texts);
	}

	/**
	 * Walks the view tree depth first and keeps non-empty TextView texts in tree order, which
	 * includes buttons and edit fields. A view that is not VISIBLE is skipped together with all of
	 * its children.
	 */
	private void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
