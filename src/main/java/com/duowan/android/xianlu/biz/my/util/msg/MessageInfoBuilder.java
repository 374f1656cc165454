package com.duowan.android.xianlu.biz.my.util.msg;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.my.model.MsgContentWayNotice;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.Date;

/**
 * @ClassName: MessageInfoBuilder
 * @Description: 消息
 */
public class MessageInfoBuilder {

	private static final String tag = MessageInfoBuilder.class.getName();

	/**
	 * 消息类型是 "WAY_FOLLOW"(被人跟走), "WAY_DOWNLOAD"(被人下载),
	 * "WAY_FAVORITE"(被人收藏)，需要获取目标线路信息
	 * 
	 * @param msgType
	 *            消息类型
	 * @param msgTime
	 *            消息时间
	 * @param userUid
	 *            操作人用户uid
	 * @param userNick
	 *            操作人用户名称
	 * @param wayId
	 * @param wayTitle
	 * @return 消息内容
	 */
	public static String buildWayNoticeMsgContent(String msgType, Date msgTime,
			String userUid, String userNick, String wayId, String wayTitle) {
		// msgTime must not be null, because its epoch milliseconds are read here. The other fields
		// are copied as given.
		MsgContentWayNotice msgContentWayNotice = new MsgContentWayNotice();
		msgContentWayNotice.setMsgTime(msgTime.getTime());
		msgContentWayNotice.setMsgType(msgType);
		msgContentWayNotice.setUserNick(userNick);
		msgContentWayNotice.setUserUid(userUid);
		msgContentWayNotice.setWayId(wayId);
		msgContentWayNotice.setWayTitle(wayTitle);
		String msgContent = JSON.toJSONString(msgContentWayNotice);
		Log.i(tag, "buildWayNoticeMsgContent json=" + msgContent);
		return msgContent;
	}

	/**
	 * 消息类型是 "WAY_FOLLOW"(被人跟走), "WAY_DOWNLOAD"(被人下载),
	 * "WAY_FAVORITE"(被人收藏)，需要获取目标线路信息
	 * 
	 * @param msgType
	 *            消息类型
	 * @param wayId
	 * @param wayTitle
	 * @return 消息内容
	 */
	public static String buildWayNoticeMsgContent(String msgType, String wayId,
			String wayTitle) {

		// 获取当前登录用户的用户uid、用户名称
		String userUid = UserUtil.getLoginUid();
		// Stays empty rather than null when no login user info is present.
		String userNick = "";
		if (UserUtil.getLoginUserInfo() != null) {
			userNick = UserUtil.getLoginUserInfo().getNick();
		}

		// Stamps the message with this device's current time.
		return buildWayNoticeMsgContent(msgType, new Date(), userUid, userNick,
				wayId, wayTitle);
	}

}
