/*
 * Drives the record map under Robolectric through one RecordSupport per test. Each test starts
 * MainActivity, starts a record and feeds fixes through s, then clicks views and checks the map
 * status, toasts, dialogs, notifications, preferences and the static record state in WayConstants
 * and WayEditAndShowConstants. Because that state is static, every test depends on tearDown
 * calling s.destroy before the next one starts. Order matters: the controller is paused and
 * stopped before another activity is built, and resumed before the map is checked again, and
 * sleeps come before the clicks and fixes that follow them.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.way.listenner.LocalConfig;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The record map: way points, map controls, the hidden test panel, running in the background. */
@RunWith(RobolectricTestRunner.class)
public class WayRecordMapTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own support
	 * object and no two tests share one.
	 */
	private final RecordSupport s = new RecordSupport();

	@After
	public void tearDown() {
		// Runs after every test, including a failing one, so what s set up is undone before the
		// next test.
		s.destroy();
	}

	/** Job 6: camera, WayPointEditor, the point on the map, a tap on it opens WayPointViewer. */
	@Test
	public void wayPointFromTheCameraShowsOnTheMap() throws Exception {
		// Most tests start this way: open the main screen, start a record, warm up, then give one
		// fix 0.0005 degrees north. The way point below takes this last fix's latitude, 22.5005.
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.fix(22.5005, 113.9);

		s.main.findViewById(R.id.button_addwaypoint).performClick();
		Intent cameraIntent = started(s.main, CameraAty.class);
		// MainActivity is paused and stopped as it would be under CameraAty. It is only restarted
		// after the point is saved, and the marker check waits until then.
		s.controller.pause().stop();
		CameraAty camera = Robolectric.buildActivity(CameraAty.class, cameraIntent).setup().get();
		// Once set up, CameraAty asks for the camera with startActivityForResult. The shadow hands
		// back that pending request, so its intent can be checked and answered.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A 120x90 bitmap filled with one colour is returned with RESULT_OK in the "data" extra,
		// which is how an image-capture reply carries its thumbnail.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Intent editorIntent = started(camera, WayPointEditor.class);
		assertTrue(editorIntent.getStringExtra("path").startsWith("file://"));
		assertTrue(camera.isFinishing());

		WayPointEditor editor = Robolectric.buildActivity(WayPointEditor.class, editorIntent).setup().get();
		((EditText) editor.findViewById(R.id.commentsBox)).setText("岔路口走左边");
		editor.findViewById(R.id.saveButton).performClick();
		// Saving finishes the editor asynchronously, so the test polls for isFinishing instead of
		// checking right away.
		waitUntil(() -> editor.isFinishing());
		// After one save the static list holds exactly one point. That point keeps the typed
		// comment and the latitude of the latest fix.
		assertEquals(1, WayConstants.getWayPointList().size());
		WayPointManager point = WayConstants.getWayPointList().get(0);
		assertEquals("岔路口走左边", point.getComments());
		assertEquals(22.5005, point.getLatitude(), 1e-6);

		s.controller.restart().resume();
		// Markers may appear only after the resume has run its posted work, so the test waits for
		// the marker map to fill before looking at button_point.
		assertTrue(waitUntil(() -> !WayEditAndShowConstants.wayMarker.isEmpty()));
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.button_point).getVisibility());
		// centre the map on the current position (where the point is) and tap there
		s.main.findViewById(R.id.button_location).performClick();
		idle();
		View map = s.main.findViewById(R.id.bmapView);
		// Tapping the middle of the map hits the spot where the centred current position and the
		// point coincide.
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		Intent viewer = started(s.main, WayPointViewer.class);
		// A tap on the marker makes that point the one on show, equal to the saved one.
		assertEquals(point, WayEditAndShowConstants.getWaypointShowing());
	}

	/** Job 7: zoom, map type, locate, frame all; five taps on the distance open the test panel. */
	@Test
	public void mapControlsAndTheHiddenTestPanel() throws Exception {
		s.startMain();
		s.startRecording();
		// The BaiduMap is read straight from bmapView, so zoom, map type and status can be checked
		// after each click.
		BaiduMap map = ((MapView) s.main.findViewById(R.id.bmapView)).getMap();
		// With no fix yet, show-all has no track to frame and only toasts.
		s.main.findViewById(R.id.button_showall).performClick();
		assertEquals("有线路时才能缩放", ShadowToast.getTextOfLatestToast());
		s.warmUp(22.5, 113.9);
		// Two walked fixes go from 22.5 to 22.5005. These are the ends that the locate and
		// show-all checks use below.
		s.walk(22.5, 113.9, 2);

		float zoom = map.getMapStatus().zoom;
		s.main.findViewById(R.id.button_zoomin).performClick();
		// Zoom in and zoom out move one level each, so the second check lands back on the saved
		// zoom. The 0.01 tolerance absorbs float rounding.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
		s.main.findViewById(R.id.button_zoomout).performClick();
		assertEquals(zoom, map.getMapStatus().zoom, 0.01);
		View layers = s.main.findViewById(R.id.button_maplayers);
		layers.performClick();
		// The layers button toggles between satellite and normal, and its selected state is set
		// while satellite is shown.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(layers.isSelected());
		layers.performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		View locate = s.main.findViewById(R.id.button_location);
		locate.performClick();
		idle();
		// Locate centres the map on the last fix, 22.5005, and stays selected until show-all
		// clears it.
		assertEquals(22.5005, map.getMapStatus().target.latitude, 1e-6);
		assertTrue(locate.isSelected());
		s.main.findViewById(R.id.button_showall).performClick();
		idle();
		assertFalse(locate.isSelected());
		// The framed bounds must hold both ends of the walk.
		assertTrue(map.getMapStatus().bound.contains(new LatLng(22.5, 113.9)));
		assertTrue(map.getMapStatus().bound.contains(new LatLng(22.5005, 113.9)));

		View bar = s.main.findViewById(R.id.way_record_show_settings_bar);
		assertEquals(View.GONE, bar.getVisibility());
		// Five clicks in a row on distanceTop toggle both the settings bar and LocalConfig's test
		// flag. The second run of five below turns both off again.
		for (int i = 0; i < 5; i++) {
			s.main.findViewById(R.id.distanceTop).performClick();
		}
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(LocalConfig.isTest(s.app));
		// a short press steps the lowest but one digit, a long press the highest: 50, 51, 61
		s.main.findViewById(R.id.par_radius_add).performClick();
		s.main.findViewById(R.id.par_radius_add).performLongClick();
		assertEquals("61", text(s.main, R.id.par_radius));
		// The stepped radius is written to the FILTER preferences under RADIUS as well as to the
		// label.
		assertEquals(61, s.app.getSharedPreferences("FILTER", 0).getInt("RADIUS", 0));
		s.main.findViewById(R.id.kalman_par_dt_add).performClick();
		// One click on the dt add button leaves DT at 2 in the KALMAN preferences.
		assertEquals(2, s.app.getSharedPreferences("KALMAN", 0).getInt("DT", 0));
		// test mode records what the filters would drop
		s.fix(22.501, 113.9, 0, 500);
		// Three location infos here are the two walked fixes plus this one, which test mode keeps.
		assertEquals(3, WayConstants.getLocInfos().size());
		// The one-second pause separates the second run of five clicks from the first.
		SystemClock.sleep(1000);
		for (int i = 0; i < 5; i++) {
			s.main.findViewById(R.id.distanceTop).performClick();
		}
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(LocalConfig.isTest(s.app));
	}

	/** Job 10: back keeps recording in the background, with the notification and the keep-alive. */
	@Test
	public void backKeepsRecordingInTheBackground() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.fix(22.5005, 113.9);
		// This manager is read both in front, where nothing may show, and after the app is sent
		// back.
		NotificationManager notifications = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// in front, the record shows no notification
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// The first back only hides the map layer. The second only warns with a toast while
		// recording. The third moves the task back without finishing the activity.
		back();
		assertFalse(s.main.findViewById(R.id.bmapLayout).getVisibility() == View.VISIBLE);
		back();
		assertEquals("正在记录线路，再按一次后台运行", ShadowToast.getTextOfLatestToast());
		back();
		assertTrue(shadowOf(s.main).isTaskMovedToBack());
		assertFalse(s.main.isFinishing());
		// The activity is stopped, and the process list reports this app as cached, so code that
		// reads the running processes sees it out of front.
		s.controller.pause().stop();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(s.app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) s.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The wait of just over three seconds comes before the next fix. The notification check
		// below waits on that fix.
		SystemClock.sleep(3100);

		s.fix(22.501, 113.9);
		// The fix is still taken in the background: two location infos, this one and the earlier
		// fix at 22.5005.
		assertEquals(2, WayConstants.getLocInfos().size());
		assertTrue(waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));
		// FLAG_ONGOING_EVENT means the user cannot swipe the notification away while the record
		// runs.
		assertTrue((shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// the screen-off keep-alive starts the location again when it was stopped
		AppApplication.getLocationClient().stop();
		AlarmManager alarms = (AlarmManager) s.app.getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm. After idle, the stopped location client must be running
		// again.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
		assertTrue(AppApplication.getLocationClient().isStarted());

		// the notification's play button pauses; its stop button finishes through WayRecordFinishAty
		s.app.sendBroadcast(new Intent(WayNotify.ACTION_BUTTON).putExtra(WayNotify.INTENT_BUTTONID_TAG, WayNotify.BUTTON_PALY_ID));
		// Idle lets the broadcast reach its receiver before the recording flag is read.
		idle();
		assertFalse(WayConstants.isRecording(s.app));
		// Built without an intent, WayRecordFinishAty starts MainActivity and finishes itself at
		// once.
		WayRecordFinishAty finish = Robolectric.buildActivity(WayRecordFinishAty.class).setup().get();
		Intent toMain = started(finish, MainActivity.class);
		assertTrue(finish.isFinishing());
		// The intent goes to the existing MainActivity through newIntent before it comes back to
		// front. With only two fixes the record is short, so the discard prompt shows, and
		// answering yes ends it.
		s.controller.newIntent(toMain).restart().resume();
		idle();
		assertEquals("录制线路过短，本次录制将不会保存，确定结束吗？", dialogText());
		answerDialog(true);
		assertFalse(WayConstants.isStarted(s.app));
	}

	/** Back in front, the record's notification stays away. */
	@Test
	public void notificationStaysAwayBackInFront() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		// As in the background test, the process is reported as cached and the test waits for a
		// notification, so there is one to clear.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(s.app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager processes = shadowOf((ActivityManager) s.app.getSystemService(Context.ACTIVITY_SERVICE));
		processes.setProcesses(Collections.singletonList(process));
		Thread.sleep(3100);
		s.fix(22.5005, 113.9);
		NotificationManager notifications = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1));

		// Reporting the process as foreground and cycling pause and resume brings the app back to
		// front.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		processes.setProcesses(Collections.singletonList(process));
		s.controller.pause().resume();
		// a second screen change clears what a tick already under way at the first one posts
		settle();
		s.controller.pause().resume();
		settle();
		// After two settled screen changes, no notification may remain.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	/** Without satellites: GPS off is reported while recording, and no way point can be added. */
	@Test
	public void fixesWithoutSatellitesAreReported() throws Exception {
		s.startMain();
		s.startRecording();
		// GPS is off, and a 30 m network fix is handed to the platform, stamped now in both
		// wall-clock and elapsed time.
		shadowOf(s.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(22.5);
		network.setLongitude(113.9);
		network.setAccuracy(30);
		network.setTime(System.currentTimeMillis());
		network.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(s.locationManager).simulateLocation(network);
		idle();
		assertEquals("GPS\u672a\u5f00\u542f\uff0c\u8bf7\u5f00\u542f", dialogText());
		answerDialog(false);
		// The GPS-off prompt appears while recording. Answering no leaves no location info, so the
		// network fix was not taken.
		assertEquals(0, WayConstants.getLocInfos().size());

		// the way point button wants a satellite fix (it ignores clicks within two seconds)
		Thread.sleep(2100);
		s.main.findViewById(R.id.button_addwaypoint).performClick();
		assertEquals("定位成功后才能记录路点", ShadowToast.getTextOfLatestToast());
		// No activity was started, so the click went no further than the toast.
		assertNull(shadowOf(s.main).getNextStartedActivity());
	}

	/**
	 * Calls onKeyDown directly with only a key-down event, then idles so toasts, dialogs and
	 * posted work are done before the caller asserts.
	 */
	private void back() {
		s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Sends a DOWN and then an UP 50 ms later at the same point, which the map reads as a tap.
	 * Then it idles so the tap's result is in place.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
