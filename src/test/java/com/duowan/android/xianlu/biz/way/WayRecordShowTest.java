/*
 * Robolectric tests of way recording on MainActivity's way tab, driven by GPS fixes fed to the
 * platform through a RecordSupport. They cover the choice overlay, the GPS-off prompt and the
 * filtering of fixes. They also cover the pose files and map overlays a record writes, pause and
 * resume, and ending a record short or long. Recovery after a restart and how recorded time is
 * counted are checked too. Recording state is read back through WayConstants with the application
 * context, and the saved way through WayApi.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.my.WaySelectActivity;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.file.FilePathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The record tab under MainActivity, driven by GPS fixes given to the platform. */
@RunWith(RobolectricTestRunner.class)
public class WayRecordShowTest {
	private final RecordSupport s = new RecordSupport();

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void tearDown() {
		s.destroy();
	}

	/** Job 1: the way tab shows the overlay; load a way, cancel; GPS off is reported. */
	@Test
	public void overlayOffersRecordLoadAndCancel() throws Exception {
		s.startMain();
		s.main.findViewById(R.id.a_main_tab_rb_way).performClick();
		idle();
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.choiceLayer).getVisibility());
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.bmapLayout).getVisibility());

		s.main.findViewById(R.id.choiceButton).performClick();
		Intent next = started(s.main, WaySelectActivity.class);

		s.main.findViewById(R.id.cancelButton).performClick();
		idle();
		assertEquals(View.GONE, s.main.findViewById(R.id.choiceLayer).getVisibility());
		// Checking only for not VISIBLE accepts either GONE or INVISIBLE for the map layer.
		assertFalse(s.main.findViewById(R.id.bmapLayout).getVisibility() == View.VISIBLE);

		shadowOf(s.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		s.startRecording();
		assertEquals("开启GPS才能记录线路,请打开GPS定位功能", dialogText());
		// With GPS off, asking to record shows the prompt and starts nothing.
		assertFalse(WayConstants.isStarted(s.app));
		// OK opens the system's location settings; once GPS is on, coming back starts the record
		answerDialog(true);
		// OK opens the system location settings.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(s.main).getNextStartedActivity().getAction());
		shadowOf(s.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Pausing and resuming the activity stands in for coming back from the settings screen.
		s.controller.pause().resume();
		idle();
		assertTrue(WayConstants.isRecording(s.app));
	}

	/** Job 2: good fixes become the track in the way's files and on the map. */
	@Test
	public void recordingTurnsGoodFixesIntoTheTrack() throws Exception {
		s.startMain();
		s.startRecording();
		assertTrue(WayConstants.isStarted(s.app) && WayConstants.isRecording(s.app));
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.bmapLayout).getVisibility());
		assertEquals(View.GONE, s.main.findViewById(R.id.choiceLayer).getVisibility());
		// event 1002: the tab's record indicator flashes
		assertEquals("记录中", text(s.main, R.id.a_main_tab_rb_way));
		// Index 1 of getCompoundDrawables is the top drawable, which must be an animation that is
		// running.
		assertTrue(((AnimationDrawable) ((RadioButton) s.main.findViewById(R.id.a_main_tab_rb_way)).getCompoundDrawables()[1]).isRunning());

		s.warmUp(22.5, 113.9);
		// After the warm-up, five fixes are recorded along the walk; the warm-up itself adds none
		// to the count below.
		s.walk(22.5, 113.9, 5);
		// a fix without satellites and one too inaccurate are not taken
		s.fix(22.51, 113.9, 0, 10);
		// Only the satellite count and the accuracy differ from a good fix, so these two are
		// dropped by those rules alone.
		s.fix(22.51, 113.9, 8, 200);

		assertEquals(5, WayConstants.getLocInfos().size());
		String uuid = WayConstants.getUuid(s.app);
		File dir = new File(FilePathUtil.getInstance().getWayCacheDir());
		String poses = new String(Files.readAllBytes(new File(dir, WayManager.getSavePosesFileName(uuid)).toPath()), StandardCharsets.UTF_8);
		String fixPoses = new String(Files.readAllBytes(new File(dir, WayManager.getSaveFixPosesFileName(uuid)).toPath()), StandardCharsets.UTF_8);
		// The pose files hold ";"-separated entries, one per recorded fix, in both the raw and the
		// fixed file.
		assertEquals(5, poses.split(";").length);
		assertEquals(5, fixPoses.split(";").length);
		// A pose starts with latitude and longitude times one million, so 22.5 becomes 22500000.
		assertTrue(poses.startsWith("22500000,113900000,10,"));
		// 4 steps of 0.0005 degrees: about 222 m
		waitUntil(() -> text(s.main, R.id.distanceTop).equals("0.22"));
		// The timer reads hh:mm:ss and stays under a minute here.
		assertTrue(text(s.main, R.id.textTop).matches("00:00:\\d\\d"));
		// Good fixes set the GPS level icon to gps3.
		assertEquals(R.drawable.gps3, shadowOf(s.main.findViewById(R.id.GpsLevel).getBackground()).getCreatedFromResId());
		// The whole walk is drawn as one polyline.
		assertEquals(1, s.overlays(Polyline.class).size());
	}

	/** Job 3: pause stops taking fixes, resume takes them again. */
	@Test
	public void pauseAndResume() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 3);
		ImageView startButton = (ImageView) s.main.findViewById(R.id.startButton);
		// The count of spoken lines is taken before pausing, so the resume announcement can be
		// found after it.
		int spoken = RecordSupport.spoken().size();

		startButton.performClick();
		assertFalse(WayConstants.isRecording(s.app));
		assertTrue(WayConstants.isStarted(s.app));
		// Pausing stops the location client, not only the taking of fixes.
		assertFalse(AppApplication.getLocationClient().isStarted());
		assertEquals(R.drawable.btn_continue, shadowOf(startButton.getDrawable()).getCreatedFromResId());
		waitUntil(() -> RecordSupport.spoken().contains("记录已暂停"));
		s.fix(22.6, 113.9);
		// A fix fed during the pause does not add to the three already taken.
		assertEquals(3, WayConstants.getLocInfos().size());

		startButton.performClick();
		assertTrue(WayConstants.isRecording(s.app));
		assertEquals(R.drawable.btn_pause, shadowOf(startButton.getDrawable()).getCreatedFromResId());
		// Line spoken is the pause announcement, so the resume announcement is the one after it.
		waitUntil(() -> RecordSupport.spoken().size() > spoken + 1);
		assertEquals("记录已恢复", RecordSupport.spoken().get(spoken + 1));
		s.fix(22.502, 113.9);
		// After resuming, the next fix counts again: three plus one.
		assertEquals(4, WayConstants.getLocInfos().size());
	}

	/** Job 4: a short record is discarded; a long one is saved with WayEditSetting and shown. */
	@Test
	public void finishDiscardsShortAndSavesLongRecords() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 2);
		s.main.findViewById(R.id.stop_btn).performClick();
		// Two fixes are too short to keep, which changes the wording of the stop dialog.
		assertEquals("录制线路过短，本次录制将不会保存，确定结束吗？", dialogText());
		answerDialog(true);
		assertFalse(WayConstants.isStarted(s.app));
		// Confirming the discard clears both the session and its fixes.
		assertEquals(0, WayConstants.getLocInfos().size());
		s.freshInstall(); // as after a restart, the cleared session is read back from storage
		assertTrue(WayConstants.isFirstLoc(s.app) && WayConstants.canClear(s.app));
		assertEquals("线路", text(s.main, R.id.a_main_tab_rb_way));
		assertFalse(s.main.findViewById(R.id.bmapLayout).getVisibility() == View.VISIBLE);
		// A discarded record opens no edit screen.
		assertNull(shadowOf(s.main).getNextStartedActivity());

		s.startRecording();
		s.walk(22.5, 113.9, 10);
		String uuid = WayConstants.getUuid(s.app);
		s.main.findViewById(R.id.stop_btn).performClick();
		// A ten-fix record gets the plain end dialog and then opens WayEditSetting.
		assertEquals("确定结束本次录制吗？", dialogText());
		answerDialog(true);
		Intent edit = started(s.main, WayEditSetting.class);
		WayEditSetting setting = Robolectric.buildActivity(WayEditSetting.class, edit).setup().get();
		((EditText) setting.findViewById(R.id.title_box)).setText("周末爬山");
		setting.findViewById(R.id.public_view).performClick();
		// The expected mod is read from the label after the tap, so the test holds whichever way
		// the switch starts.
		String mod = "公开".equals(((TextView) setting.findViewById(R.id.public_view_text)).getText().toString()) ? "PUBLIC" : "PRIVATE";
		setting.findViewById(R.id.saveButton).performClick();
		idle();
		Intent show = started(setting, WayShowAty.class);
		assertEquals(uuid, show.getStringExtra("wayUuid"));
		WayManager saved = WayApi.queryLocalWayByUuid(uuid);
		assertEquals("周末爬山", saved.getTitle());
		assertEquals(mod, saved.getMod());
		// All ten fixes are saved as the way's poses.
		assertEquals(10, saved.getPoses().size());
		assertFalse(WayConstants.isStarted(s.app));
	}

	/** Job 5: a recording cut off by a restart is offered back and goes on. */
	@Test
	public void restartOffersTheRecordBack() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 3);
		// Ends the app mid-record with three fixes taken.
		s.kill();

		s.startMain();
		assertEquals("线路记录已恢复，是否要继续记录或完成记录？", dialogText());
		// Declining the finish choice continues the recovered record with its three fixes.
		answerDialog(false);
		assertTrue(WayConstants.isRecording(s.app));
		assertEquals(3, WayConstants.getLocInfos().size());
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.bmapLayout).getVisibility());
		assertEquals("记录中", text(s.main, R.id.a_main_tab_rb_way));
		s.warmUp(22.503, 113.9);
		s.fix(22.503, 113.9);
		// A new fix after recovery makes four.
		assertEquals(4, WayConstants.getLocInfos().size());
	}

	/** A record started by hand after the GPS prompt was cancelled does not start again by itself. */
	@Test
	public void recordAfterCancelledGpsPromptDoesNotRestartByItself() throws Exception {
		s.startMain();
		shadowOf(s.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		s.startRecording();
		// The GPS prompt is cancelled, then recording is started by hand once GPS is on, and
		// stopped.
		answerDialog(false);
		shadowOf(s.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		s.main.findViewById(R.id.recordButton).performClick();
		s.main.findViewById(R.id.stop_btn).performClick();
		answerDialog(true);
		// Coming back to the activity must not start the finished record again.
		s.controller.pause().resume();
		idle();
		assertFalse(WayConstants.isStarted(s.app));
	}

	/** On a fresh install the first fix of the first record is taken as the first. */
	@Test
	public void firstFixAfterInstallIsTheFirst() throws Exception {
		s.freshInstall();
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.fix(22.5, 113.9);
		// The first taken fix of the first record after install shows this toast and sets a
		// first-fix time.
		assertEquals("已开始记录线路。", ShadowToast.getTextOfLatestToast());
		assertTrue(WayConstants.getFirstLocInfoTime() > 0);
	}

	/** After a discarded record the next one draws its track and start marker. */
	@Test
	public void recordAfterADiscardDrawsItsTrack() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 5);
		s.main.findViewById(R.id.stop_btn).performClick();
		answerDialog(true);
		s.startRecording();
		s.walk(22.5, 113.9, 5);
		assertEquals(1, s.overlays(Polyline.class).size());
		// The new record's track is one polyline, and its first marker is titled "开始".
		assertEquals("开始", s.overlays(Marker.class).get(0).getTitle());
	}

	/** The recorded time is the walked time less the pauses. */
	@Test
	public void pausedTimeIsNotCounted() throws Exception {
		s.startMain();
		long start = System.currentTimeMillis();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 3);
		View startButton = s.main.findViewById(R.id.startButton);
		startButton.performClick();
		long paused = System.currentTimeMillis();
		// Three settles let time pass while paused, so the paused span is large enough to measure.
		settle();
		settle();
		settle();
		startButton.performClick();
		paused = System.currentTimeMillis() - paused;
		s.walk(22.5015, 113.9, 3);
		settle();
		// Recorded time must equal the time since start less the paused span, within 800 ms.
		assertEquals(System.currentTimeMillis() - start - paused, WayConstants.getTotalRecordTime(s.app, 0), 800);
	}

	/** A saved record's duration counts from its first fix. */
	@Test
	public void savedRecordSpendsNoNegativeTime() throws Exception {
		s.startMain();
		s.startRecording();
		s.warmUp(22.5, 113.9);
		s.walk(22.5, 113.9, 10);
		String uuid = WayConstants.getUuid(s.app);
		s.main.findViewById(R.id.stop_btn).performClick();
		answerDialog(true);
		WayEditSetting setting = Robolectric.buildActivity(WayEditSetting.class, started(s.main, WayEditSetting.class)).setup().get();
		((EditText) setting.findViewById(R.id.title_box)).setText("短途");
		setting.findViewById(R.id.saveButton).performClick();
		idle();
		// Ten fixes fed at once take under a minute, so the saved duration is 0, not negative.
		assertEquals(0, WayApi.queryLocalWayByUuid(uuid).getSpendMinute());
	}

	/** The record layer covers the tab under it: its map paints a solid ground. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordLayerCoversTheTabUnderIt() throws Exception {
		s.startMain();
		s.startRecording();
		View layer = s.main.findViewById(R.id.bmapLayout);
		Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(shot));
		// An alpha of 255 at the layer's centre means the map paints an opaque ground.
		assertEquals(255, Color.alpha(shot.getPixel(layer.getWidth() / 2, layer.getHeight() / 2)));
	}
}
