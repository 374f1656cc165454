/*
 * Tests the way points of the way page for a signed-in owner: list rows open the viewer or the
 * editor, the viewer's pop-up menu saves, shares, edits, deletes or sets the cover, and the editor
 * saves comments, tags, a voice note and arrows drawn on the photo. Each test signs in a different
 * number, builds its way with WayPages and reads results back from the local copy through WayApi
 * and from the page's texts. One test instead uploads a way and opens it by server id, where
 * editing is refused. Touches are sent as raw motion events so holds and drags reach the views.
 */
package com.duowan.android.xianlu.biz.way;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.way.WayPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.lib.fallslayout.TagFallsLayout;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The way points of the way page: the viewer (WayPointViewer) with its menu, and the editor
 * (WayPointEditor).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayPointViewerTest {

	private static View row(WayShowAty page, int index) {
		ListView list = (ListView) page.findViewById(R.id.a_way_show_lv_main_list);
		// Passes no convert view, so the adapter builds a fresh row from current data; the index
		// is offset by the header count so 0 is the first way point.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static int rows(WayShowAty page) {
		ListView list = (ListView) page.findViewById(R.id.a_way_show_lv_main_list);
		// The wrapped adapter leaves out the headers and footers, so only way point rows are
		// counted.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static WayPointViewer openViewer(WayShowAty page, int index) {
		// Tapping a row's photo opens the viewer on that point.
		row(page, index).findViewById(R.id.li_waypoint_iv_front_img).performClick();
		return next(page, WayPointViewer.class);
	}

	/** Signed in as phone, the editor of the one point of an own way, on its tags tab. */
	private static WayPointEditor tagsOfOwnPoint(String phone) throws Exception {
		signIn(phone);
		WayManager way = recordedWay("标签", UserUtil.getLoginUid(), point("2015-10-01 09:00:00", "山顶", photo("p1.jpg", 0xff22aa22)));
		WayShowAty page = openWay(null, way.getUuid(), "标签");
		// The row's edit control opens the editor directly, skipping the viewer.
		row(page, 0).findViewById(R.id.li_waypoint_ll_edit).performClick();
		WayPointEditor editor = next(page, WayPointEditor.class);
		// The tags tab is opened so its tag layout and panel are the ones shown.
		editor.findViewById(R.id.bottomTagsBtnHit).performClick();
		return editor;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and meta state are 0; the event time is the current uptime so events keep
		// their order.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void viewerPagesThroughPointsSavesSharesAndDeletes() throws Exception {
		signIn("13800000021");
		WayManager way = recordedWay("点点", UserUtil.getLoginUid(),
				point("2015-10-01 09:00:00", "山顶", photo("p1.jpg", 0xff22aa22), "风景"),
				point("2015-10-01 10:00:00", "水源", photo("p2.jpg", 0xffaa2222)));
		WayShowAty page = openWay(null, way.getUuid(), "点点");
		final WayPointViewer viewer = openViewer(page, 0);
		// The counter reads position over total, so two points give 1/2 on the first.
		assertEquals("1/2", text(viewer, R.id.pointNumTitle));
		assertEquals("山顶", text(viewer, R.id.comments));
		assertEquals("风景", text(viewer, R.id.wtag));

		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.pointNumTitle));
		assertEquals("2015-10-01 10:00:00", text(viewer, R.id.timeText));

		viewer.findViewById(R.id.moreButton).performClick();
		clickMenu(R.id.a_waypoint_show_top_pop_menu_saveimg);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功保存到相册"));
		// The image is saved in the photo save directory under its own name, p2.jpg, the second
		// point's photo.
		assertTrue(new File(FilePathUtil.getInstance().getPhotoSaveDir(), "p2.jpg").length() > 0);

		viewer.findViewById(R.id.moreButton).performClick();
		clickMenu(R.id.a_waypoint_show_top_pop_menu_share);
		// Share shows a dialog, dismissed so the next menu tap is not covered.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		viewer.findViewById(R.id.moreButton).performClick();
		clickMenu(R.id.a_waypoint_show_top_pop_menu_edit);
		// Edit only starts WayPointEditor; the viewer stays open for the delete below.
		started(viewer, WayPointEditor.class);

		viewer.findViewById(R.id.moreButton).performClick();
		clickMenu(R.id.a_waypoint_show_top_pop_menu_delete);
		// Confirming the delete removes the point on show, the second one.
		answerDialog(true);
		assertTrue(waitUntil(() -> viewer.isFinishing()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		WayManager saved = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		assertEquals(1, saved.getWayPointList().size());
		assertEquals("山顶", saved.getWayPointList().get(0).getComments());
		// The page updates asynchronously after the viewer closes, so the count text is polled.
		assertTrue(waitUntil(() -> "1个路点".equals(text(page, R.id.a_way_show_top_tv_waypoint))));
		assertEquals(1, rows(page));
	}

	@Test
	public void editorSavesTextTagsVoiceAndArrows() throws Exception {
		signIn("13800000022");
		String photo = photo("p1.jpg", 0xff22aa22);
		WayManager way = recordedWay("点点", UserUtil.getLoginUid(), point("2015-10-01 09:00:00", "山顶", photo));
		final WayShowAty page = openWay(null, way.getUuid(), "点点");
		row(page, 0).findViewById(R.id.li_waypoint_ll_edit).performClick();
		final WayPointEditor editor = next(page, WayPointEditor.class);

		// tags: the first one
		editor.findViewById(R.id.bottomTagsBtnHit).performClick();
		((TagFallsLayout) editor.findViewById(R.id.label_fallslayout)).getChildAt(0).performClick();
		// text and a voice note
		tapLater(editor.findViewById(R.id.bottomMsgBtnHit));
		// Each tab switch waits a second, as taps within a second are ignored.
		tapLater(editor.findViewById(R.id.wayComments));
		((EditText) editor.findViewById(R.id.commentsBox)).setText("左转上山");
		// The comments are saved on their own button before the voice note is recorded.
		editor.findViewById(R.id.commentsSaveButton).performClick();
		View record = editor.findViewById(R.id.recordButton);
		touch(record, MotionEvent.ACTION_DOWN, 5, 5);
		// Holding the record button half a second gives an audio file of over 1000 bytes.
		Thread.sleep(500);
		touch(record, MotionEvent.ACTION_UP, 5, 5);
		// an arrow on the photo, undone and redone
		tapLater(editor.findViewById(R.id.bottomDrawBtnHit));
		View photoView = editor.findViewById(R.id.photoImageView);
		// A drag from (40,40) to (120,120) draws one arrow on the photo, which enables undo.
		touch(photoView, MotionEvent.ACTION_DOWN, 40, 40);
		touch(photoView, MotionEvent.ACTION_MOVE, 80, 80);
		touch(photoView, MotionEvent.ACTION_MOVE, 120, 120);
		touch(photoView, MotionEvent.ACTION_UP, 120, 120);
		assertTrue(editor.findViewById(R.id.undoButton).isEnabled());
		editor.findViewById(R.id.undoButton).performClick();
		assertTrue(editor.findViewById(R.id.redoButton).isEnabled());
		// Redo after undo restores the arrow, so the saved photo still carries it.
		editor.findViewById(R.id.redoButton).performClick();
		assertTrue(editor.findViewById(R.id.undoButton).isEnabled());

		// tapLater because the redo tap came just before.
		tapLater(editor.findViewById(R.id.saveButton));
		assertTrue(waitUntil(() -> editor.isFinishing()));
		WayPointManager saved = WayApi.queryLocalWayInfoByUuid(way.getUuid()).getWayPointList().get(0);
		assertEquals("左转上山", saved.getComments());
		assertEquals(Arrays.asList("起点"), saved.getTags());
		// With the arrow drawn, the saved image is a new file, not the original photo.
		assertNotEquals(photo, saved.getImgs().get(0));
		assertTrue(new File(saved.getImgs().get(0)).length() > 0);
		assertTrue(new File(saved.getAudio()).length() > 1000);
		// the way page shows the saved point
		assertTrue(waitUntil(() -> "左转上山".equals(text(row(page, 0), R.id.li_waypoint_tv_comments))));
		assertEquals("起点", text(row(page, 0), R.id.li_waypoint_tv_tags));
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.li_waypoint_ll_voice).getVisibility());
	}

	@Test
	public void addTagDialogAddsOnlyOnSave() throws Exception {
		WayPointEditor editor = tagsOfOwnPoint("13800000025");
		TagFallsLayout tags = (TagFallsLayout) editor.findViewById(R.id.label_fallslayout);
		int count = tags.getChildCount();
		// The last child of the tag layout opens the add tag dialog.
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contentEdit)).setText("溪边");
		// Cancelling drops the typed tag, so the count is unchanged.
		answerDialog(false);
		assertEquals(count, tags.getChildCount());
		tags.getChildAt(tags.getChildCount() - 1).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contentEdit)).setText("林间");
		answerDialog(true);
		// Only saving the dialog adds the tag, as one more child.
		assertEquals(count + 1, tags.getChildCount());
	}

	@Test
	public void tagPanelSitsOnTheTabsAndPullsUpToShowEveryTag() throws Exception {
		WayPointEditor editor = tagsOfOwnPoint("13800000027");
		View panel = editor.findViewById(R.id.tagsPanel);
		int[] panelAt = new int[2], tabsAt = new int[2];
		panel.getLocationInWindow(panelAt);
		editor.findViewById(R.id.bottomTagsBtn).getLocationInWindow(tabsAt);
		// The panel's bottom edge meets the top of the tags tab.
		assertEquals(tabsAt[1], panelAt[1] + panel.getHeight());
		// the screen is small: the last tags show once the panel is pulled up
		TagFallsLayout tags = (TagFallsLayout) editor.findViewById(R.id.label_fallslayout);
		// At first the last tag lies below the panel's visible height.
		assertTrue(tags.getChildAt(tags.getChildCount() - 1).getBottom() > panel.getHeight());
		touch(panel, MotionEvent.ACTION_DOWN, 5, 50);
		// A small move starts the drag before the long pull up to -150.
		touch(panel, MotionEvent.ACTION_MOVE, 5, 30);
		touch(panel, MotionEvent.ACTION_MOVE, 5, -150);
		touch(panel, MotionEvent.ACTION_UP, 5, -150);
		// idle lets the panel's move and layout finish before measuring.
		idle();
		assertTrue(tags.getChildAt(tags.getChildCount() - 1).getBottom() <= panel.getHeight());
	}

	@Test
	public void deletingTheLastPointLeavesNoRows() throws Exception {
		signIn("13800000023");
		WayManager way = recordedWay("一点", UserUtil.getLoginUid(), point("2015-10-01 09:00:00", "山顶", photo("p1.jpg", 0xff22aa22)));
		WayShowAty page = openWay(null, way.getUuid(), "一点");
		WayPointViewer viewer = openViewer(page, 0);
		viewer.findViewById(R.id.moreButton).performClick();
		clickMenu(R.id.a_waypoint_show_top_pop_menu_delete);
		answerDialog(true);
		assertTrue(waitUntil(() -> "0个路点".equals(text(page, R.id.a_way_show_top_tv_waypoint))));
		assertEquals(0, rows(page));
		// With no points the list still shows the empty-day label for the way's first day.
		assertEquals("DAY 01 2015-10-01", text(page, R.id.li_waypoint_empty_tv_day));
	}

	@Test
	public void serverCopyOfOwnWayIsNotEditedHere() throws Exception {
		signIn("13800000024");
		WayManager way = newWay("云上的路", UserUtil.getLoginUid(), point("2015-10-01 09:00:00", "山顶", null));
		// Uploaded only, with no local copy, then opened by server id and a null uuid.
		String id = upload(way);
		WayShowAty page = openWay(id, null, "云上的路");
		row(page, 0).findViewById(R.id.li_waypoint_ll_edit).performClick();
		// Editing is refused with a toast asking to sync first, and nothing is started.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("请同步线路后再编辑", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointPhotoBecomesTheCover() throws Exception {
		signIn("13800000026");
		String photo = photo("p1.jpg", 0xff22aa22);
		WayManager way = recordedWay("封面", UserUtil.getLoginUid(), point("2015-10-01 09:00:00", "山顶", photo));
		WayShowAty page = openWay(null, way.getUuid(), "封面");
		WayPointViewer viewer = openViewer(page, 0);
		viewer.findViewById(R.id.moreButton).performClick();
		// The cover is set from the point's photo in one step, keeping its path with no crop.
		clickMenu(R.id.a_waypoint_show_top_pop_menu_frontimg);
		WayManager saved = WayApi.queryLocalWayInfoByUuid(way.getUuid());
		assertEquals(photo, saved.getFrontImg());
		// Both the local file and the way the page is showing carry the new cover path.
		assertEquals(photo, WayApi.queryShowingWay().getFrontImg());
	}
}
