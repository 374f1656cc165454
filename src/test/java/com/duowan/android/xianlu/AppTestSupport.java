/*
 * Provides the shared test steps as static helpers over Robolectric. waitUntil, settle and idle
 * pump the paused main looper, and real sleeps between pumps let the app's background threads run.
 * Most helpers that act call idle afterwards, so posted UI work has landed before the next check.
 * Screen helpers find views by id and cast them, so a wrong id fails with a cast or null error.
 * The sign-in helpers either go through LoginActivity or post straight to the server at
 * ServicePath's base URL and store the result through UserUtil.
 */
package com.duowan.android.xianlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.biz.login.LoginActivity;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps every area's tests share: waiting for the app's background work (server calls on other
 * threads) and running what it posts back to the main thread, as the device's main loop would;
 * reading and using screens, lists and dialogs; the device's network; signing in; plain requests
 * to the stand-in server.
 */
public class AppTestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main loop until done gives true, at most about ten seconds; returns the last answer. */
	public static boolean waitUntil(Callable<Boolean> done) throws Exception {
		// 200 rounds of a 50 ms sleep make the ten seconds. done is checked right after each idle,
		// so a state that is already reached returns without sleeping.
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		// One last check after the final sleep. Its result, including false, is left to the caller
		// to assert.
		return done.call();
	}

	/** Lets running background work finish and runs what it posts back (about one second). */
	public static void settle() throws Exception {
		// The sleep comes before idle, so replies that background threads post during the sleep
		// run in the same round.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Runs what is due on the main loop now. */
	public static void idle() {
		// Runs only tasks due at the looper's current time; delayed posts need idleFor, as
		// pullDown and loadMore use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** What from started last, which must be a screen of the given class. */
	public static Intent started(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that from started last, which must be of the given class, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// setup drives create, start and resume; idle then runs what those steps posted.
		T activity = Robolectric.buildActivity(type, started(from, type)).setup().get();
		idle();
		return activity;
	}

	/** Measures and lays out the window as a 480x800 screen would, so list rows and pages exist. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The rows a list shows (its adapter's items, without header and footer). */
	public static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		// ListView's adapter includes header and footer views when there are any; e.g. 12 items
		// with 1 header and 1 footer give items 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/** A finger drawn down 300 px from the top of the list, then lifted; the list asks after 500 ms. */
	public static void pullDown(View list) {
		// All events share one time stamp. The moves go in 30 px steps from y 130 to 400, ten
		// moves in all.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 130; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// idleFor moves the looper's clock 600 ms ahead, past the list's 500 ms wait, so its
		// delayed request runs here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps "load more" at the list's end. */
	public static void loadMore(ListView list) {
		// The last row's view is built anew through the adapter and its first child is clicked, so
		// the foot row must be a ViewGroup whose first child takes the click.
		ListAdapter adapter = list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The message of the dialog on show (DialogUtil's confirm, info and input), or null. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when no dialog was shown or the latest one is no longer showing; a dialog
		// that is showing must contain txt_msg.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
	}

	/** Answers the dialog shown last with its OK or its cancel button. */
	public static void answerDialog(boolean ok) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		// btn_pos and btn_neg are the ids of the OK and cancel buttons; idle then runs what the
		// click posted.
		dialog.findViewById(ok ? R.id.btn_pos : R.id.btn_neg).performClick();
		idle();
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network; any other type sets a connected, available
		// network of that type with subtype 0. Under this, NetworkUtil.getNetworkType gives 1 for
		// TYPE_WIFI, 3 for TYPE_MOBILE and 0 for -1.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Types the phone number and a code on the login screen and signs in. */
	public static void signIn(final LoginActivity login, String phone) throws Exception {
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.smsCode)).setText("1234");
		// The code 1234 is the same one signInAtServer sends.
		login.findViewById(R.id.loginBtn).performClick();
		// Done when the login screen finishes. The wait's result is not checked here, so the
		// one-argument signIn checks UserUtil afterwards.
		waitUntil(() -> login.isFinishing());
	}

	/** Signs in from a fresh login screen, as the "me" tab's login block opens it. */
	public static void signIn(String phone) throws Exception {
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
		if (!UserUtil.isLogin()) {
			throw new AssertionError("not signed in");
		}
	}

	/** Signs in at the server without the login screen; gives the profile with its token, kept nowhere. */
	public static JSONObject signInAtServer(String phone) throws Exception {
		// The profile sits under "message" in the reply JSON; if it is missing, this returns null
		// and callers fail when they use it.
		return JSON.parseObject(post("/user/login", "phone=" + phone + "&code=1234")).getJSONObject("message");
	}

	/** Signs in at the server and keeps the token and profile, as the login screen does; gives the uid. */
	public static String login(String phone) throws Exception {
		JSONObject user = signInAtServer(phone);
		// Both values go into UserUtil's storage, so screens built afterwards see a signed-in
		// user.
		UserUtil.storeToken(user.getString("token"));
		UserUtil.updateUserInfo(user.toJSONString());
		return user.getString("uid");
	}

	/** Signs out, as the settings page does. */
	public static void logout() {
		UserUtil.removeUserToken();
		UserUtil.clearUserInfo();
	}

	/** POSTs form text to a path of the stand-in server; gives the reply body. */
	public static String post(String path, String form) throws Exception {
		// Setting doOutput makes this a POST. The form is sent as given, so callers must encode
		// its values. An error status makes getInputStream throw.
		HttpURLConnection conn = (HttpURLConnection) new URL(ServicePath.getBaseUrl() + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	/** GETs a URL; gives the body, or null when the answer is not 200. */
	public static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status but 200 gives null, including other 2xx codes.
		return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
