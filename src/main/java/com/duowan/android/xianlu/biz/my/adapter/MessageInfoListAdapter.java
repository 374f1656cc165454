/*
 * Backs a list of notice messages: MessageInfo items sit in an in-memory list that callers fill
 * with add/addList and trim with clearList/clearById, and none of these refresh the view, so
 * callers follow up with notifyDataSetChanged. getView reuses rows through a view holder, parses
 * each item's content into a way-notice bean and fills the nickname, time, description and round
 * avatar. Clicks open a user detail or way page, and a confirmed long press sends a delete
 * request, carrying the message id, to the handler given through setHandler, which must be set
 * before any long press is confirmed.
 */
package com.duowan.android.xianlu.biz.my.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.my.MessageInfoListActivity;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.model.MsgContentWayNotice;
import com.duowan.android.xianlu.biz.my.util.msg.MessageInfoParser;
import com.duowan.android.xianlu.biz.my.viewholder.MessageInfoListViewHolder;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.common.universalimageloader.core.display.CircleBitmapDisplayer;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.dialog.DialogUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoListAdapter extends BaseAdapter {

	private static final String tag = MessageInfoListAdapter.class.getName();

	private LayoutInflater mInflater;

	private List<MessageInfo> mDataList;

	private Activity context;
	
	/**
	 * Built once in the constructor and shared by every row, so avatars all load with the same
	 * round displayer.
	 */
	private DisplayImageOptions circleOptions;
	
	/**
	 * Target of delete requests; stays null until setHandler is called.
	 */
	private MessageInfoListActivity.MessageInfoListHandler handler;

	public MessageInfoListAdapter(Activity context) {
		this.context = context;
		this.mDataList = new ArrayList<MessageInfo>();
		this.mInflater = LayoutInflater.from(context); // 获取mInflater
		circleOptions = AppApplication.getDisplayImageOptionsBuilder().displayer(new CircleBitmapDisplayer()).build(); // 圆形头像
	}

	public void add(MessageInfo messageInfo) {
		mDataList.add(messageInfo);
	}

	/**
	 * location must lie between 0 and the current size, else List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void add(int location, MessageInfo messageInfo) {
		mDataList.add(location, messageInfo);
	}

	/**
	 * A null or empty list is ignored, so callers need no check of their own.
	 */
	public void addList(List<MessageInfo> messageInfoList) {
		if (messageInfoList != null && !messageInfoList.isEmpty()) {
			mDataList.addAll(messageInfoList);
		}
	}

	public void addList(int location, List<MessageInfo> messageInfoList) {
		if (messageInfoList != null && !messageInfoList.isEmpty()) {
			mDataList.addAll(location, messageInfoList);
		}
	}

	public void clearList() {
		mDataList.clear();
	}
	
	/**
	 * Removes only the first item whose id equals msgId; the break ends the for-each right after
	 * removal, which avoids the ConcurrentModificationException the next iteration would raise.
	 */
	public void clearById(String msgId) {
		if (msgId == null || mDataList == null || mDataList.isEmpty()) {
			return;
		}
		for (MessageInfo messageInfo : mDataList) {
			String id = messageInfo.getId();
			if (msgId.equals(id)) {
				mDataList.remove(messageInfo);
				break;
			}
		}
	}

	/**
	 * Returns the adapter's own list, so changes a caller makes to it change what the adapter
	 * shows.
	 */
	public List<MessageInfo> getList() {
		return mDataList;
	}

	public int getCount() {
		return mDataList.size(); // 返回数组的长度
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * The id is just the position, so it changes when items are inserted or removed above a row.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public void setHandler(MessageInfoListActivity.MessageInfoListHandler handler) {
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(tag, "position=" + position);

		final MessageInfoListViewHolder holder;
		// A null convertView means a new row: inflate it and cache its child views in a holder.
		if (convertView == null) {
			holder = new MessageInfoListViewHolder();
			convertView = mInflater.inflate(R.layout.message_info_list_item, null);
			holder.liMessageInfoIvUserHead = (ImageView) convertView.findViewById(R.id.li_messageinfo_iv_user_head);
			holder.liMessageInfoLlRight = (LinearLayout) convertView.findViewById(R.id.li_messageinfo_ll_right);
			holder.liMessageInfoTvUserNick = (TextView) convertView.findViewById(R.id.li_messageinfo_tv_user_nick);
			holder.liMessageInfoTvMsgTime = (TextView) convertView.findViewById(R.id.li_messageinfo_tv_msg_time);
			holder.liMessageInfoTvMsgDesc = (TextView) convertView.findViewById(R.id.li_messageinfo_tv_msg_desc);
			// Storing the holder as the row's tag lets recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (MessageInfoListViewHolder) convertView.getTag();
		}

		// When the list is null or shorter than position, the row is returned without new data.
		if (mDataList == null || mDataList.size() < position) {
			Log.i(tag, "mDataList=" + mDataList);
		} else {
			// 更新UI显示
			MessageInfo messageInfo = mDataList.get(position);
			// Every displayed field and click target comes from this parsed bean, not from the
			// MessageInfo itself.
			MsgContentWayNotice msgContentBean = MessageInfoParser.parseWayNoticeMsgContent(messageInfo.getMsgContent());

			Log.i(tag, String.format("mDataList.size()=%s, position=%s", mDataList.size(), position));

			final String userHeadUrl = MessageInfoParser.getWayNoticeUserHeadUrl(msgContentBean);
			String userNick = msgContentBean.getUserNick();
			String msgTime = MessageInfoParser.getWayNoticeMsgTime(msgContentBean);
			String msgDesc = MessageInfoParser.getWayNoticeMsgDesc(msgContentBean);

			holder.liMessageInfoTvUserNick.setText(userNick);
			holder.liMessageInfoTvMsgTime.setText(msgTime);
			holder.liMessageInfoTvMsgDesc.setText(msgDesc);

			// An avatar load starts only for a non-empty URL.
			if (StringUtil.isNotEmpty(userHeadUrl)) {
				ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(userHeadUrl), holder.liMessageInfoIvUserHead, circleOptions);
			}
			
			// Only the last row has its right area's background cleared; with 5 items that is
			// position 4.
			if (position == mDataList.size() - 1) {
				holder.liMessageInfoLlRight.setBackground(null);
			}

			// Listeners are set again on every bind because a recycled row still holds the
			// previous item's listeners.
			addClickEvent(holder, msgContentBean);
			
			addLongClickEvent(holder, messageInfo);

		}

		return convertView;
	}
	
	private void addClickEvent(final MessageInfoListViewHolder holder, final MsgContentWayNotice msgContentBean) {
		if (holder == null || msgContentBean == null) {
			return ;
		}
		final String userUid = msgContentBean.getUserUid();
		final String wayId = msgContentBean.getWayId();

		Log.i(tag, "addClickEvent userUid=" + userUid);
		// All three listeners are cleared first, so a row whose new item lacks a uid or way id
		// stays unclickable.
		holder.liMessageInfoIvUserHead.setOnClickListener(null);
		holder.liMessageInfoTvUserNick.setOnClickListener(null);
		holder.liMessageInfoLlRight.setOnClickListener(null);

		// Avatar and nickname open the user detail page only for a uid that UserUtil accepts.
		if (UserUtil.isUidValid(userUid)) {
			holder.liMessageInfoIvUserHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UiSwitchUtil.toUserInfoDetail(context, userUid, msgContentBean.getUserNick(), null);
				}
			});
			holder.liMessageInfoTvUserNick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UiSwitchUtil.toUserInfoDetail(context, userUid, msgContentBean.getUserNick(), null);
				}
			});
		}
		
		// The right-hand area opens the way page only when the notice carries a way id.
		if (StringUtil.isNotEmpty(wayId)) {
			holder.liMessageInfoLlRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UiSwitchUtil.toWayShow(context, String.valueOf(wayId), null);
				}
			});
		}
	}
	
	private void addLongClickEvent(final MessageInfoListViewHolder holder, final MessageInfo info) {
		if (holder == null || info == null) {
			return ;
		}
		final String msgId = info.getId();
		Log.i(tag, "addLongClickEvent msgId=" + msgId);
		// Cleared first so a recycled row cannot delete the previous item's message.
		holder.liMessageInfoLlRight.setOnLongClickListener(null);
		
		if (StringUtil.isNotEmpty(msgId)) {
			holder.liMessageInfoLlRight.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final String msg = "确定要删除通知吗？";
					// DialogUtil.confirm reports the user's choice through this Handler; what == 1
					// means confirmed.
					DialogUtil.confirm(context, msg, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								// Forwards the delete request as what = 2 with the message id in
								// obj, for the activity's handler to act on.
								Message message = new Message();
								message.what = 2;
								message.obj = msgId;
								handler.sendMessage(message);
							} else if (msg.what == -1) {

							}
						}

					});
					// Returning true consumes the long press.
					return true;
				}
				
			});
		}
	}
}
