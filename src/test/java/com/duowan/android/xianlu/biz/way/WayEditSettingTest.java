/*
 * Drives a signed-in owner through three edits of one recorded way on the way page and checks the
 * local copy after them. The cover goes through a pick intent and then a crop intent, each
 * answered by hand through the page's shadow. The introduction goes through WayEditComments, and
 * title, privacy and tags go through WayEditSetting, which itself opens WayEditTags. Each save
 * raises the stored version by one, so the final version of 3 counts the cover, introduction and
 * settings saves in that order.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.way.WayPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.detail.CropActivity;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The owner's edits from the way page: cover, introduction (WayEditComments) and settings
 * (WayEditSetting with WayEditTags), each saved to the way's file as a new local version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayEditSettingTest {

	@Test
	public void ownerChangesCoverIntroAndSettings() throws Exception {
		signIn("13800000011");
		// Saved as after a recording with no way points, so every step below acts on a local way
		// found by its uuid alone.
		WayManager way = recordedWay("我的路", UserUtil.getLoginUid());
		// Opened by uuid with no server id; openWay returns only once the title is showing.
		WayShowAty page = openWay(null, way.getUuid(), "我的路");

		// cover: pick a photo, crop it, save
		page.findViewById(R.id.a_way_show_ll_center_text).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		String photo = photo("pic.jpg", 0xff3366cc);
		// The pick result carries a file Uri to the generated photo, which the page then passes to
		// the crop screen as its next started activity.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		// The crop screen is built from the page's own intent so it sees the same extras; its
		// right-hand button puts the cropped file's path under "camera" in its result.
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.rightText).performClick();
		String cropped = shadowOf(cropper).getResultIntent().getStringExtra("camera");
		assertTrue(new File(cropped).length() > 0);
		// Handing the cropper's result back to the page is what saves the cover, giving version 1.
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		WayManager saved = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		assertEquals(cropped, saved.getFrontImg());
		assertEquals(1, saved.getVersion());

		// introduction
		tapLater(page.findViewById(R.id.a_way_show_top_ll_edit));
		final WayEditComments intro = next(page, WayEditComments.class);
		((EditText) intro.findViewById(R.id.commentsBox)).setText("一条好路");
		intro.findViewById(R.id.rightText).performClick();
		// The save finishes the intro page asynchronously, so the test polls instead of asserting
		// at once.
		assertTrue(waitUntil(() -> intro.isFinishing()));
		assertEquals("一条好路", text(page, R.id.a_way_show_top_tv_comments));

		// settings: title, private, tags
		tapLater(page.findViewById(R.id.a_way_show_iv_top_pop_menu));
		// clickMenu reads the latest pop-up window, so it only works after the menu button's tap
		// has shown it.
		clickMenu(R.id.a_way_show_top_pop_menu_ll_setting);
		ActivityController<WayEditSetting> settingPage = Robolectric.buildActivity(WayEditSetting.class, shadowOf(page).getNextStartedActivity()).setup();
		WayEditSetting setting = settingPage.get();
		assertEquals("我的路", ((EditText) setting.findViewById(R.id.title_box)).getText().toString());
		((EditText) setting.findViewById(R.id.title_box)).setText("新名字");
		// One tap turns the PUBLIC way private, stored later as "PRIVATE".
		setting.findViewById(R.id.public_view).performClick();
		assertEquals("私密", text(setting, R.id.public_view_text));
		setting.findViewById(R.id.tags_box_view).performClick();
		// Pausing here and resuming after the tags page matches leaving the settings page and
		// coming back; the tags box is only checked after the resume.
		settingPage.pause();
		WayEditTags tags = next(setting, WayEditTags.class);
		((TagFallsLayout) tags.findViewById(R.id.label_fallslayout)).getChildAt(1).performClick();
		tags.findViewById(R.id.rightText).performClick();
		settingPage.resume();
		assertEquals(new HashSet<String>(Arrays.asList("徒步", "登山")),
				new HashSet<String>(Arrays.asList(text(setting, R.id.tags_box).split("，"))));
		setting.findViewById(R.id.saveButton).performClick();
		// settle lets the save finish before the local file is read again.
		settle();

		saved = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		assertEquals("新名字", saved.getTitle());
		assertEquals("PRIVATE", saved.getMod());
		assertEquals(new HashSet<String>(Arrays.asList("徒步", "登山")), new HashSet<String>(saved.getTags()));
		assertEquals("一条好路", saved.getComments());
		assertEquals(cropped, saved.getFrontImg());
		// The introduction save made version 2 and the settings save made 3, while the earlier
		// cover and introduction are kept.
		assertEquals(3, saved.getVersion());
		assertEquals("新名字", text(page, R.id.a_way_show_top_tv_title));
	}
}
