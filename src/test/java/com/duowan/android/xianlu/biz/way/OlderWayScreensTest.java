/*
 * Opens each older way-point screen directly with the input it reads, and checks that it shows its
 * main views instead of finishing. Some screens read intent extras and others read static
 * WayPointConstants fields, which the tests set before opening. photo writes a small PNG to the
 * cache directory for the screens that show an image, and open builds each activity through setup
 * and settles pending work before asserting it is not finishing.
 */
package com.duowan.android.xianlu.biz.way;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.duowan.android.xianlu.AppTestSupport;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The older way screens that nothing in the app starts: each opens when started with what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderWayScreensTest {

	private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// settle runs pending work first, so a screen that finishes itself while starting is
		// caught by the isFinishing check.
		AppTestSupport.settle();
		assertFalse(activity.isFinishing());
		return activity;
	}

	private String photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 40x30 ARGB image as PNG; the quality of 100 has no effect because PNG is
		// lossless.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void pointEditorShowsThePhotoAndTags() throws Exception {
		String path = photo();
		WayPointEdit edit = open(WayPointEdit.class, new Intent().putExtra("path", path));
		assertTrue(edit.findViewById(R.id.face).isShown());
		assertTrue(edit.findViewById(R.id.v_waypoint_edit_tags).isShown());
		// Opening the editor copies the path extra into the static FRONT_IMG_DIRECT field.
		assertEquals(path, WayPointConstants.FRONT_IMG_DIRECT);
	}

	@Test
	public void directEditShowsThePhotoAndItsAudioButtonOpensTheVoiceMemo() throws Exception {
		// The direct editor takes its photo from this static field rather than from an extra, so
		// the field is set before opening.
		WayPointConstants.FRONT_IMG_DIRECT = photo();
		WayPointDirectEdit edit = open(WayPointDirectEdit.class, new Intent());
		assertTrue(edit.findViewById(R.id.face).isShown());

		edit.findViewById(R.id.audioButton).performClick();
		Intent started = AppTestSupport.started(edit, WayPointMic.class);
		// The intent the audio button started is replayed to build WayPointMic, so the recorder
		// opens with whatever extras the button gave it.
		WayPointMic mic = open(WayPointMic.class, started);
		assertTrue(mic.findViewById(R.id.recordButton).isShown());
	}

	@Test
	public void commentsEditShowsTheCurrentComment() throws Exception {
		// The comment editor fills its box from the static COMMENTS field, which is set before
		// opening.
		WayPointConstants.COMMENTS = "山顶有水源";
		WayPointCommentsEdit edit = open(WayPointCommentsEdit.class, new Intent());
		assertEquals("山顶有水源", ((EditText) edit.findViewById(R.id.commentsBox)).getText().toString());
	}

	@Test
	public void fullMapShowsTheMap() throws Exception {
		assertTrue(open(WayShowFullmapAty.class, new Intent()).findViewById(R.id.bmapView).isShown());
	}

	@Test
	public void locationFragmentShowsItsButtons() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// WayLocation is a fragment, so a plain FragmentActivity hosts it.
		// executePendingTransactions makes the commit take effect before the view lookup.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WayLocation()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		AppTestSupport.settle();
		assertTrue(host.findViewById(R.id.recordButton).isShown());
	}
}
