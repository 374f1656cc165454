/*
 * Drives the message centre end to end against the server: one account sends way-follow notices to
 * a second, the receiver opens the list from the me tab, and the test checks paging, pull-down
 * refresh and long-press delete. serverMessages counts the receiver's messages on the server using
 * the uid and token captured while the receiver was signed in, so those two fields must be set
 * before sendMessages runs. sendMessages waits after each notice until the server count equals the
 * loop index, which keeps the notices in send order and requires the receiver to start with none.
 */
package com.duowan.android.xianlu.biz.my;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.my.MyAreaSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.util.msg.MessageInfoHelper;
import com.duowan.android.xianlu.biz.my.util.msg.MessageInfoParser;
import com.duowan.android.xianlu.lib.handmark.pulltorefresh.PullToRefreshListView;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageInfoListActivityTest {

	/**
	 * serverMessages uses these rather than the current session, so it can count the receiver's
	 * messages while the sender is signed in.
	 */
	private String receiverUid, receiverToken;

	private int serverMessages() throws Exception {
		String url = String.format(ServicePath.getInstance().getMessageList, receiverUid, receiverToken, "", 1, 100);
		// The reply body is decoded as UTF-8, and the count is the length of its resultList array.
		return JSON.parseObject(new String(get(url), "UTF-8")).getJSONArray("resultList").size();
	}

	/** The signed-in user tells the receiver, one after another, that they followed their ways from..to. */
	private void sendMessages(int from, int to) throws Exception {
		// from and to are both inclusive: sendMessages(10, 10) sends exactly one notice.
		for (int i = from; i <= to; i++) {
			MessageInfoHelper.addWayNoticeMessage(RuntimeEnvironment.getApplication(), "WAY_FOLLOW", String.valueOf(i), "线路" + i, receiverUid);
			// i changes on every pass, so the lambda captures this final copy instead.
			final int count = i;
			// The count must equal i exactly. With from=1 the counts 1 to 9 are awaited in turn,
			// and sendMessages(10, 10) works only because the nine earlier messages are still
			// there.
			waitUntil(() -> serverMessages() == count);
		}
	}

	/** The title of the way the row's message is about. */
	private String wayTitle(Object row) {
		// Rows hold MessageInfo items, and the way title is parsed out of the message content
		// rather than read from a field of the row.
		return MessageInfoParser.parseWayNoticeMsgContent(((MessageInfo) row).getMsgContent()).getWayTitle();
	}

	@Test
	public void messagesListRefreshLoadMoreAndDelete() throws Exception {
		// The receiver signs in first only so its uid and token can be recorded; then the sender
		// sends nine notices, and the receiver signs in again to read them.
		signIn("13500000002");
		receiverUid = UserUtil.getLoginUid();
		receiverToken = UserUtil.getUserToken();
		signIn("13500000001");
		sendMessages(1, 9);
		signIn("13500000002");

		MainActivity main = startMainOnMeTab();
		main.findViewById(R.id.f_myinfo_iv_msg).performClick();
		MessageInfoListActivity activity = next(main, MessageInfoListActivity.class);
		assertEquals("消息中心", text(activity, R.id.titleTextView));
		layout(activity); // the settings icon (rightText gone) keeps to the right edge, clear of 返回
		assertEquals(480, activity.findViewById(R.id.rightImageView).getRight());
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.a_messageinfo_list_ptr_list_view)).getRefreshableView();
		// Only eight of the nine messages show at first, newest first, so 线路9 is at index 0.
		waitUntil(() -> rows(list).size() == 8);
		assertEquals("线路9", wayTitle(rows(list).get(0)));
		assertEquals("跟走了你的线路：线路9", ((TextView) rowView(list, 0).findViewById(R.id.li_messageinfo_tv_msg_desc)).getText().toString());

		// Loading more adds the one remaining message, the oldest, at index 8.
		loadMore(list);
		waitUntil(() -> rows(list).size() == 9);
		assertEquals("线路1", wayTitle(rows(list).get(8)));

		signIn("13500000001");
		sendMessages(10, 10);
		signIn("13500000002");
		// Pull-down reloads the top of the list; the tenth notice comes first and the row count
		// grows to ten.
		pullDown(list);
		waitUntil(() -> rows(list).size() == 10);
		assertEquals("线路10", wayTitle(rows(list).get(0)));

		// A long press on the row's right part opens a confirm dialog. Answering yes removes the
		// message both from the list and from the server, which the final serverMessages check of
		// 9 shows.
		rowView(list, 0).findViewById(R.id.li_messageinfo_ll_right).performLongClick();
		answerDialog(true);
		waitUntil(() -> rows(list).size() == 9);
		assertEquals("线路9", wayTitle(rows(list).get(0)));
		assertEquals(9, serverMessages());
	}
}
