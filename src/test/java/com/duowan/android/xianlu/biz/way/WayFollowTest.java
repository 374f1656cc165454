/*
 * Checks following a saved way during a recording: the way page's navigate action hands the way to
 * the record screen, whose location fixes then trigger spoken alerts, a pause far from the way and
 * a resume near it. All tests share one RecordSupport that starts the main screen, feeds fixes and
 * keeps what was spoken; tearDown destroys it after each test. A spoken count is taken as a
 * baseline before a step so later matches only see new speech. The More page test also checks that
 * its settings reach shared preferences and change which alerts are said.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.my.MySetActivity;
import com.duowan.android.xianlu.biz.my.WaySelectActivity;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Following a way kept on the device, and the record screen's More page. */
@RunWith(RobolectricTestRunner.class)
public class WayFollowTest {
	/**
	 * JUnit makes a new test instance per test, so each test gets its own RecordSupport.
	 */
	private final RecordSupport s = new RecordSupport();

	@After
	public void tearDown() {
		// Runs after every test, a failing one too, so no record state reaches the next test.
		s.destroy();
	}

	/** A way on the device: 21 points northwards from (22.5, 113.9), a way point at 22.505. */
	private WayManager savedWay() {
		WayManager way = new WayManager();
		way.setUuid(UUID.randomUUID().toString());
		way.setTitle("后山古道环线");
		way.setMod("PUBLIC");
		List<LocInfoManager> poses = new ArrayList<LocInfoManager>();
		for (int i = 0; i <= 20; i++) {
			// The first argument is latitude times a million: each step adds 0.0005 degrees, about
			// 55 m north, so point 20 lies at 22.51, the north end the pause test expects. The way
			// point at 22.505 matches point 10.
			poses.add(new LocInfoManager(22500000 + i * 500, 113900000, 10, 0, 1000000, 8, i * 60));
		}
		way.setPoses(poses);
		WayPointManager point = new WayPointManager();
		point.setLatitude(22.505);
		point.setLongitude(113.9);
		point.setComments("山顶");
		point.setTags(new ArrayList<String>(Arrays.asList("风景")));
		way.setWayPointList(new ArrayList<WayPointManager>(Arrays.asList(point)));
		// Saved as after a recording so the way page finds it by uuid alone.
		way.saveOnRecord(s.app);
		return way;
	}

	/** The way page's "navigate" loads the way onto the record map and starts recording. */
	private void follow(WayManager way) throws Exception {
		Intent intent = new Intent(s.app, WayShowAty.class).putExtra("wayUuid", way.getUuid());
		WayShowAty show = Robolectric.buildActivity(WayShowAty.class, intent).setup().get();
		View navi = show.findViewById(R.id.a_way_show_navi_ll);
		// The navigate tap acts on the way the page is showing, so the test first waits until
		// WAY_SHOWING holds this way's uuid.
		waitUntil(() -> WayEditAndShowConstants.WAY_SHOWING != null && way.getUuid().equals(WayEditAndShowConstants.WAY_SHOWING.getUuid()));
		navi.performClick();
		// Following is shown by a way to follow being set and recording being on; the way page
		// finishes itself after handing over.
		assertTrue(waitUntil(() -> WayConstants.getWayDirect() != null && WayConstants.isRecording(s.app)));
		assertTrue(show.isFinishing());
	}

	/** Job 8: the followed way's line shows; alerts near a way point, off the route and per km. */
	@Test
	public void followingAWaySpeaksItsAlerts() throws Exception {
		WayManager way = savedWay();
		s.startMain();
		follow(way);
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.bmapLayout).getVisibility());
		// One line before any own track exists: the followed way; the second line asserted at the
		// end is the own track.
		assertEquals(1, s.overlays(Polyline.class).size());
		assertEquals(2, s.overlays(Marker.class).size());
		int spoken = RecordSupport.spoken().size();

		// 50 m east of the way, northwards to its way point, 400 m off the way, on past 1 km
		s.warmUp(22.5, 113.9005);
		// Fixes at 113.9005 are 0.0005 degrees, about 50 m, east of the way's line at 113.9.
		s.fix(22.502, 113.9005);
		// 22.5045 is about 55 m south of the way point at 22.505, near enough for the alert that
		// names its tag and comments.
		assertTrue(s.fixUntilSaid(spoken, 22.5045, 113.9005, "距离最近路点还有\\d+米！风景,山顶"));
		// 113.904 is 0.004 degrees east, about 400 m at this latitude, far enough for the
		// off-route alert.
		assertTrue(s.fixUntilSaid(spoken, 22.507, 113.904, "偏离轨迹\\d+米！"));
		s.fix(22.508, 113.904);
		s.fix(22.509, 113.904);
		s.fix(22.510, 113.904);
		// From 22.5 to 22.511 is about 1.2 km northwards, which passes the 1 km mark.
		assertTrue(s.fixUntilSaid(spoken, 22.511, 113.904, "你累计移动了1公里！用时0小时0分钟,平均速度.*"));
		// the own track is drawn over the followed way
		assertEquals(2, s.overlays(Polyline.class).size());
	}

	/** Job 9: the More page: load a way, voice settings, transit hand-off, follow on/off, precision. */
	@Test
	public void morePageSettingsTakeEffect() throws Exception {
		WayManager way = savedWay();
		s.startMain();
		follow(way);
		s.warmUp(22.5, 113.9005);
		WayRecordMore more = openMore();
		assertEquals("后山古道环线", ((TextView) more.findViewById(R.id.naving_line_title)).getText().toString());

		// Loading another way only starts WaySelectActivity; the transit hand-off tap must show no
		// toast.
		more.findViewById(R.id.load_way_panel).performClick();
		started(more, WaySelectActivity.class);
		more.findViewById(R.id.go_nav_start_panel).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		// voice settings: no spoken way point alerts
		more.findViewById(R.id.nav_voice_setting_panel).performClick();
		Intent set = started(more, MySetActivity.class);
		// The settings page opens on its navigation notice fragment.
		assertEquals(MySetActivity.MySetFragmentPage.MY_SET_NAVI_NOTICE, set.getIntExtra("fragmentPage", -1));
		MySetActivity mySet = Robolectric.buildActivity(MySetActivity.class, set).setup().get();
		// idle lets the fragment lay out before its toggle is looked up.
		idle();
		ToggleButton wayPointVoice = (ToggleButton) mySet.findViewById(R.id.f_myset_navinotice_sb_way_point);
		assertTrue(wayPointVoice.isChecked());
		// Turning the way point voice off is stored at once in MySetHelper; the last block of this
		// test relies on it.
		wayPointVoice.performClick();
		assertFalse(MySetHelper.getInstance(s.app).getMySetBean().isNaviNoticeWayPoint());

		// precision level 2 is kept for the next start of the location
		SeekBar precision = (SeekBar) more.findViewById(R.id.precision_seekbar);
		precision.setProgress(2);
		// Setting the progress alone stores level 2 under NAVI_GPS_ACCURACY_SET and swaps the
		// thumb to the high precision drawable.
		assertEquals(2, s.app.getSharedPreferences("WAY_SYS_NAVI_SETTING_KEY", 0).getInt("NAVI_GPS_ACCURACY_SET", -1));
		assertEquals(R.drawable.seekbar_precision_high, shadowOf(precision.getThumb()).getCreatedFromResId());

		// following off: off the way nothing is said
		more.findViewById(R.id.nav_setting_btn).performClick();
		assertFalse(s.app.getSharedPreferences("WAY_SYS_NAVI_SETTING_KEY", 0).getBoolean("NAVI_OPEN_SET", true));
		// The More page is finished so the following fixes reach the record screen.
		more.finish();
		int spoken = RecordSupport.spoken().size();
		s.fix(22.507, 113.904);
		s.fix(22.508, 113.904);
		s.fix(22.509, 113.904);
		// Nothing new was said for three fixes about 400 m off the way.
		assertEquals(spoken, RecordSupport.spoken().size());

		// following on again: near the way point nothing is said, off the way it is
		openMore().findViewById(R.id.nav_setting_btn).performClick();
		s.fix(22.5045, 113.9005);
		s.fix(22.5055, 113.9005);
		assertTrue(s.fixUntilSaid(spoken, 22.507, 113.904, "偏离轨迹\\d+米！"));
		// The way point alert stays silent because its voice was turned off earlier in this test,
		// while the off-route alert still comes.
		assertFalse(RecordSupport.said(spoken, "距离最近路点.*"));
	}

	/** Far from the followed way the record pauses; near it again it resumes by itself. */
	@Test
	public void recordPausesFarFromTheWayAndResumesNearIt() throws Exception {
		WayManager way = savedWay();
		s.startMain();
		follow(way);
		// 22.54 is 0.03 degrees, about 3.3 km, north of the way's north end at 22.51.
		s.warmUp(22.54, 113.9);
		// the app checks the distance on each fix but skips one check every three seconds
		for (int i = 1; i <= 5 && WayConstants.isRecording(s.app); i++) {
			s.fix(22.54 + i * 0.0001, 113.9);
		}
		assertFalse(WayConstants.isRecording(s.app));
		assertEquals("当前位置距导航线路较远，已暂停记录您的线路，靠近线路后自动恢复记录。", ShadowToast.getTextOfLatestToast());
		ImageView startButton = (ImageView) s.main.findViewById(R.id.startButton);
		assertEquals(R.drawable.btn_continue, shadowOf(startButton.getDrawable()).getCreatedFromResId());
		// a red dotted line from where it paused to the way's nearest point, its north end
		List<List<LatLng>> dotted = s.redDottedLines();
		assertEquals(1, dotted.size());
		// The line starts at the fix where the record paused and ends at the way's nearest point,
		// latitude 22.51.
		assertEquals(WayConstants.getCurrenLocInfo().getLatitude(), dotted.get(0).get(0).latitude, 1e-6);
		assertEquals(22.51, dotted.get(0).get(1).latitude, 1e-6);

		// Taken while paused, so the last check shows what the fixes from here on add.
		int recorded = WayConstants.getLocInfos().size();
		for (int i = 0; i < 4 && !WayConstants.isRecording(s.app); i++) {
			// 22.515 is about 550 m from the north end, and each further fix moves 0.0001 degrees
			// nearer; the loop stops once recording is on again.
			s.fix(22.515 - i * 0.0001, 113.9);
		}
		assertTrue(WayConstants.isRecording(s.app));
		assertEquals("已开始导航并记录线路。", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_pause, shadowOf(startButton.getDrawable()).getCreatedFromResId());
		s.fix(22.5145, 113.9);
		// Exactly one more: the fixes taken while paused, the resuming one included, were not
		// kept, and the first fix after resuming was.
		assertEquals(recorded + 1, WayConstants.getLocInfos().size());
	}

	private WayRecordMore openMore() {
		s.main.findViewById(R.id.moreButton).performClick();
		// started returns the intent the main screen sent; Robolectric only records it, so the
		// activity is built from it by hand.
		Intent intent = started(s.main, WayRecordMore.class);
		return Robolectric.buildActivity(WayRecordMore.class, intent).setup().get();
	}
}
