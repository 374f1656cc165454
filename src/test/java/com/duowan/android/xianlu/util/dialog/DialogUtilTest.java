/*
 * Tests DialogUtil's confirm and input dialogs under Robolectric. Each call shows a dialog. The
 * test presses a button by id, lets the main looper run, and takes the Message that the dialog
 * sent to the test's handler. Replies collect in a list and click() removes the newest one. The
 * list is empty at the end only if each press sent exactly one message.
 */
package com.duowan.android.xianlu.util.dialog;

import static com.duowan.android.xianlu.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.android.xianlu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	private Activity activity;
	private final List<Message> replies = new ArrayList<Message>();
	/**
	 * This handler runs on the main looper, so a reply reaches replies only after that looper
	 * handles it, not during performClick.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Stores a copy because the looper recycles the original Message once handleMessage
			// returns.
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Clicks a button of the dialog on show and returns the reply the handler got. */
	private Message click(int buttonId) {
		// The latest dialog is the one shown by the DialogUtil call just before this one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
		idle();
		// Pressing either button must also dismiss the dialog.
		assertFalse(dialog.isShowing());
		// Throws if the press sent no message, since remove(-1) is out of range on an empty list.
		return replies.remove(replies.size() - 1);
	}

	@Test
	public void confirmAndInputReplyThroughTheHandler() {
		DialogUtil.confirm(activity, "删除这条线路？", handler);
		assertEquals("删除这条线路？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		assertEquals(DialogUtil.BUTTON_MSG_TYPE.OK, click(R.id.btn_pos).what);
		DialogUtil.confirm(activity, "删除这条线路？", handler);
		assertEquals(DialogUtil.BUTTON_MSG_TYPE.CANCEL, click(R.id.btn_neg).what);

		DialogUtil.input(activity, "添加标签", "标签", handler);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contentEdit)).setText("观景台");
		Message ok = click(R.id.btn_pos);
		assertEquals(DialogUtil.BUTTON_MSG_TYPE.OK, ok.what);
		// An OK on the input dialog carries the typed text in obj.
		assertEquals("观景台", ok.obj);
		DialogUtil.input(activity, "添加标签", "标签", handler);
		assertEquals(DialogUtil.BUTTON_MSG_TYPE.CANCEL, click(R.id.btn_neg).what);
		assertTrue(replies.isEmpty());
	}
}
