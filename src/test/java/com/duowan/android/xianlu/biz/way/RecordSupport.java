/*
 * Holds the steps the recording tests share, plus the state those steps pass along: the
 * application, its LocationManager, and the MainActivity controller and activity. A test builds
 * one instance, which resets the static recording state. It then starts MainActivity, switches to
 * recording, warms up the GPS and feeds fixes one at a time; each fix waits until the app has used
 * it and then moves the main looper's clock on by a second. spoken and overlays read back, through
 * reflection on private fields, what the app handed to the speech and map classes. destroy must
 * run at the end so the static state does not carry over to the next test.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.idle;
import static com.duowan.android.xianlu.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.tts.client.SpeechSynthesizer;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.listenner.LocalConfig;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the record tests: the app's process-wide recording state reset, MainActivity
 * started, GPS fixes fed through the platform's LocationManager (a second apart, as the
 * device gives them), what the TTS and map stand-ins were handed.
 */
class RecordSupport {
	final Context app = RuntimeEnvironment.getApplication();
	final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Set by startMain and cleared by kill. kill does nothing while this is null, so kill followed
	 * by destroy is harmless.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	/** The recording state lives in static fields and outlives one test's application. */
	RecordSupport() {
		reset();
		// GPS is enabled once per instance. reset does not touch it, so destroy leaves it on.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private void reset() {
		// Puts back every static value the recording code reads: test mode off, a 50 m accuracy
		// limit that fix also uses to judge a fix, way points shown, no remembered nearby point,
		// and all three voice notices on.
		WayConstants.clear(app);
		LocalConfig.setTest(app, false);
		LocalConfig.useRadiusSet = 50;
		WayEditAndShowConstants.isFinishIntent = false;
		WayEditAndShowConstants.isWayPointShow = true;
		WayEditAndShowConstants.lastNearByWayPoint = null;
		WayEditAndShowConstants.lastAlertNearByWayPoint = null;
		MySetHelper.getInstance(app).saveNaviNotice(true, true, true);
	}

	/** As in a new process on a fresh install: no recording flag is cached or stored. */
	void freshInstall() throws Exception {
		// Empties the private static booleanMap through reflection so no flag stays cached in
		// memory; stored values are not touched here.
		Field f = WayConstants.class.getDeclaredField("booleanMap");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
	}

	MainActivity startMain() throws Exception {
		// setup takes the activity through to resumed, and idle then lets posted work finish
		// before the caller looks at views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	/** MainActivity goes away as when the app is cut off; the recording state stays stored. */
	void kill() {
		if (controller != null) {
			// Runs the remaining lifecycle steps in order. Dropping the controller afterwards
			// makes a second kill a no-op.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** Ends the screens and leaves no recording behind for the next test. */
	void destroy() {
		kill();
		reset();
	}

	/** Way tab, then "记录线路" on the overlay. */
	void startRecording() throws Exception {
		main.findViewById(R.id.a_main_tab_rb_way).performClick();
		// idle runs after each click, so the tab switch and the recording start have taken effect
		// before the next step.
		idle();
		main.findViewById(R.id.recordButton).performClick();
		idle();
	}

	/**
	 * The first good fix of a run: the app records good fixes only from three seconds after it
	 * (real time, as the app measures it).
	 */
	void warmUp(double lat, double lng) throws Exception {
		feed(lat, lng, 8, 10);
		// Thread.sleep is used rather than the looper clock because the app measures these three
		// seconds in real time. 3100 ms leaves a 100 ms margin.
		Thread.sleep(3100);
		// Then one second passes on the platform clock, as after any other fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** One good GPS fix (8 satellites, 10 m). */
	void fix(double lat, double lng) throws Exception {
		fix(lat, lng, 8, 10);
	}

	/** One GPS fix; waits until the app has taken it into the track when it should. */
	void fix(double lat, double lng, int satellites, float accuracy) throws Exception {
		// The track size before feeding, used to notice when the fix is appended.
		final int before = WayConstants.getLocInfos().size();
		// Mirrors the app's rule, with && binding before ||: in test mode any fix is good;
		// otherwise it needs more than one satellite and an accuracy within useRadiusSet. With the
		// reset limit of 50, 2 satellites at 50 m is good, while 1 satellite at 10 m or 8
		// satellites at 60 m is not.
		boolean good = LocalConfig.isTest(app) || satellites > 1 && accuracy <= LocalConfig.useRadiusSet;
		feed(lat, lng, satellites, accuracy);
		// While recording with the location client started, a good fix must grow the track by at
		// least one point.
		if (good && WayConstants.isRecording(app) && AppApplication.getLocationClient().isStarted()) {
			waitUntil(() -> WayConstants.getLocInfos().size() > before);
		} else if (good && AppApplication.getLocationClient().isStarted()) {
			// not recording: the fix only becomes the current position
			waitUntil(() -> WayConstants.getCurrenLocInfo() != null
					&& Math.abs(WayConstants.getCurrenLocInfo().getLatitude() - lat) < 1e-6
					&& Math.abs(WayConstants.getCurrenLocInfo().getLongitude() - lng) < 1e-6);
		} else {
			// A fix the app should ignore gives nothing to wait for, so a fixed 300 ms lets it
			// pass through.
			Thread.sleep(300);
		}
		// the next fix comes a second later on the platform's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void feed(double lat, double lng, int satellites, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		// Both wall-clock time and elapsed realtime are stamped, so code reading either one sees a
		// fresh fix.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		// The satellite count travels in the extras under the "satellites" key.
		extras.putInt("satellites", satellites);
		l.setExtras(extras);
		shadowOf(locationManager).simulateLocation(l);
		// idle runs the location listeners before feed returns.
		idle();
	}

	/** Fixes northwards from (lat, lng), about 55 m apart. */
	void walk(double lat, double lng, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each step adds 0.0005 degrees of latitude, which at about 111 km per degree is about
			// 55 m. So count=5 spans about 220 m.
			fix(lat + i * 0.0005, lng);
		}
	}

	/**
	 * Gives the same fix until a line said after the first `from` matches regex, at most eight
	 * times: the app skips a check now and then, and judges by the position of an earlier tick.
	 */
	boolean fixUntilSaid(int from, double lat, double lng, String regex) throws Exception {
		// Feeding stops as soon as a line matches, or after eight fixes at most. The final
		// waitUntil gives a late line time to arrive, and its result is returned.
		for (int i = 0; i < 8 && !said(from, regex); i++) {
			fix(lat, lng);
		}
		return waitUntil(() -> said(from, regex));
	}

	static boolean said(int from, String regex) throws Exception {
		List<String> lines = spoken();
		// Only lines from index from onward are checked, so a caller passes spoken().size() taken
		// before its action to ignore earlier lines. A from greater than the list size makes
		// subList throw.
		for (String line : lines.subList(from, lines.size())) {
			// String.matches requires the whole line to match the regex, not just a part of it.
			if (line.matches(regex)) {
				return true;
			}
		}
		return false;
	}

	/** What the TTS stand-in last handed to the platform's TextToSpeech. */
	static List<String> spoken() throws Exception {
		Field f = SpeechSynthesizer.class.getDeclaredField("tts");
		f.setAccessible(true);
		TextToSpeech tts = (TextToSpeech) f.get(SpeechSynthesizer.getInstance());
		// Reads the private tts field of the SpeechSynthesizer instance. While that field is null
		// an empty list comes back, so said stays false until speech has been set up.
		return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
	}

	/** What the map stand-in holds (it draws nothing). */
	@SuppressWarnings("unchecked")
	<T extends Overlay> List<T> overlays(Class<T> type) throws Exception {
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		List<T> found = new ArrayList<T>();
		// The loop runs under a lock on the map object and copies the matches out, so callers
		// iterate a list of their own.
		synchronized (map) {
			for (Object o : (List<Object>) field(map, "overlays")) {
				if (type.isInstance(o)) {
					found.add((T) o);
				}
			}
		}
		return found;
	}

	/** The points of each red dotted line on the map, as the map stand-in keeps them. */
	@SuppressWarnings("unchecked")
	List<List<LatLng>> redDottedLines() throws Exception {
		List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
		for (Polyline line : overlays(Polyline.class)) {
			// A line counts only when it is dotted and red; the Integer is unboxed and compared
			// with Color.RED.
			if ((Boolean) field(line, "dotted") && (Integer) field(line, "color") == Color.RED) {
				lines.add((List<LatLng>) field(line, "points"));
			}
		}
		return lines;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
