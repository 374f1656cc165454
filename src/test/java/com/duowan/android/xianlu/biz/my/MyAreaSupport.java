package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncStatus;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * The "me" area's way in for tests: the main screen and its "me" tab, the screens they open, and
 * signing in through the login screen.
 */
public class MyAreaSupport {

	/** The main screen, showing the "me" tab. */
	public static MainActivity startMainOnMeTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.a_main_tab_rb_my).performClick();
		idle();
		return main;
	}

	/** Runs what is due on the main loop now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that from started last, which must be of the given class, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Types the phone number and a code on the login screen and signs in. */
	public static void signIn(final LoginActivity login, String phone) throws Exception {
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.smsCode)).setText("1234");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(() -> login.isFinishing());
	}

	/** Signs in from a fresh login screen, as the "me" tab's login block opens it. */
	public static void signIn(String phone) throws Exception {
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
		if (!UserUtil.isLogin()) {
			throw new AssertionError("not signed in");
		}
	}

	/** A recorded way of the signed-in user, kept on this device only. */
	public static WayManager localWay(String title) {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle(title);
		way.setAuthority(UserUtil.getLoginUid());
		way.setAuthorityNick(UserUtil.getUserNick());
		way.saveOnRecord(RuntimeEnvironment.getApplication());
		return way;
	}

	/** A recorded way of the signed-in user, uploaded by the app and not kept on this device. */
	public static void serverWay(String title) throws Exception {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle(title);
		way.setAuthority(UserUtil.getLoginUid());
		way.setAuthorityNick(UserUtil.getUserNick());
		way.setWayPointList(new ArrayList<WayPointManager>());
		final Object[] reply = new Object[1];
		WaySyncApi.newWaySycCb(way.getUuid(), null, new CommonCallback() {
			@Override
			public void exec(Object result) {
				reply[0] = result;
			}
		});
		WayApi.uploadWay(RuntimeEnvironment.getApplication(), way, new WaySyncStatus(way.getUuid()));
		waitUntil(() -> reply[0] != null);
		WaySyncApi.waySyncFinish(way.getUuid());
		assertTrue("upload failed: " + reply[0], reply[0] instanceof Map);
	}

	/** Presses the OK button of the dialog shown last (DialogUtil's confirm, info and input). */
	public static void pressDialogOk() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.btn_pos).performClick();
		idle();
	}

	/** The rows a list shows (its adapter's items, without header and footer). */
	public static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/** Pulls the list down from its top and lets go. */
	public static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list asks after 500 ms
	}

	/** Taps "load more" at the list's end. */
	public static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The view of the list's row at index (without header), as the list shows it. */
	public static View rowView(ListView list, int index) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** What the server answers to a GET (for checking what it keeps). */
	public static String serverGet(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
