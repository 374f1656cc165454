/*
 * Reads way-notice content back from its JSON form and derives display text from it: the
 * operator's head image URL, a relative time, the list line, and the notification title and body.
 * parseWayNoticeMsgContent returns null on bad input, and every getter that takes a
 * MsgContentWayNotice dereferences it, so callers must check the parse result first. The type
 * strings WAY_FOLLOW, WAY_DOWNLOAD and WAY_FAVORITE map to verbs, and any other type gives an
 * empty verb. getMessageInfoIds joins the ids of list items into one comma-separated string.
 */
package com.duowan.android.xianlu.biz.my.util.msg;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.model.MsgContentWayNotice;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: MessageInfoParser
 * @Description: 解析消息类
 */
public class MessageInfoParser {
	
	private static final String tag = MessageInfoBuilder.class.getName();

	public static MsgContentWayNotice parseWayNoticeMsgContent(String msgContent) {
		MsgContentWayNotice msgContentWayNotice = null;
		try {
			// Parse errors are logged and swallowed, leaving null as the result.
			msgContentWayNotice = JSON.parseObject(msgContent, MsgContentWayNotice.class);
		} catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
		}
		return msgContentWayNotice;
	}
	
	public static String getWayNoticeUserHeadUrl(MsgContentWayNotice msgContent) {
		// The operator uid must be non-null, because toString is called on it.
		String userHeadUrl = UserUtil.getUserHeadControllerUrl(msgContent.getUserUid().toString(), UserUtil.getUserToken());
		Log.d(tag, "getUserHeadUrl userHeadUrl="+userHeadUrl);
		return userHeadUrl;
	}
	
	public static String getWayNoticeMsgTime(MsgContentWayNotice msgContent) {
        // A missing time is treated as 0, which always falls through to the absolute-date branch.
        long msgTime = 0;
        if (msgContent.getMsgTime() != null) {
        	msgTime = msgContent.getMsgTime();
        }
		long nowTimeMs = System.currentTimeMillis();
		long relativeTimeMs = nowTimeMs - msgTime;
		String msgTimeTran = "";
		// Under one hour shows whole minutes, so 30 minutes ago gives 30分钟前. From one to nine
		// hours shows whole hours, truncated, so 2.5 hours gives 2小时前. Nine hours or more, or a
		// time in the future, shows the full date down to the minute.
		if (relativeTimeMs >= 0 && relativeTimeMs < 60*60*1000) {
			msgTimeTran = (relativeTimeMs / (60*1000)) + "分钟前";
		} else if (relativeTimeMs >= 60*60*1000 && relativeTimeMs < 9*60*60*1000) {
			msgTimeTran = (relativeTimeMs / (60*60*1000)) + "小时前";
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(msgTime);
			msgTimeTran = DateUtils.formatDate(calendar.getTime(), "yyyy年MM月dd日 HH:mm");
		}
		Log.d(tag, "getMsgTime msgTime="+msgContent.getMsgTime()+", msgTimeTran="+msgTimeTran);
		return msgTimeTran;
	}
	
	public static String getWayNoticeMsgDesc(MsgContentWayNotice msgContent) {
		String msgType = msgContent.getMsgType();
		String wayTitle = msgContent.getWayTitle();
		String msgTypeDesc = "WAY_FOLLOW".equals(msgType) ? "跟走了" :
			("WAY_DOWNLOAD".equals(msgType) ? "下载了" : 
				("WAY_FAVORITE".equals(msgType) ? "收藏了" : ""));
		String msgDesc = String.format("%s你的线路：%s", msgTypeDesc, wayTitle);
		Log.d(tag, "getMsgDesc msgDesc="+msgDesc);
		return msgDesc;
	}

	/**
	 * 获取  ListView 中消息列表的消息id列表
	 * 
	 * @param msgInfos 可以为null
	 */
	public static String getMessageInfoIds(List<MessageInfo> msgInfos) {
		StringBuffer msgInfoIdsSb = new StringBuffer("");
		if (msgInfos != null && !msgInfos.isEmpty()) {
			for (int i=0; i<msgInfos.size(); i++) {
				MessageInfo msgInfo = msgInfos.get(i);
				// Items with a null id are skipped, and a comma follows each kept id except the
				// one at the last index. So ids 3 and 7 give "3,7", and a null or empty list gives
				// an empty string.
				if (msgInfo.getId() != null) {
					if (i == msgInfos.size()-1) {
						msgInfoIdsSb.append(msgInfo.getId());
					} else {
						msgInfoIdsSb.append(msgInfo.getId()).append(",");
					}
				}
			}
		}
		Log.i(tag, "getMessageInfoIds messageInfoIdsSb=" + msgInfoIdsSb.toString());
		return msgInfoIdsSb.toString();
	}
	
	public static String getWayNoticeMsgNotifyTitle(MsgContentWayNotice msgContent) {
		String msgType = msgContent.getMsgType();
		String msgTypeDesc = "WAY_FOLLOW".equals(msgType) ? "跟走" :
			("WAY_DOWNLOAD".equals(msgType) ? "下载" : 
				("WAY_FAVORITE".equals(msgType) ? "收藏" : ""));
		String notifyTitle = String.format("线路%s提示", msgTypeDesc);
		Log.d(tag, "getWayNoticeMsgNotifyTitle notifyTitle="+notifyTitle);
		return notifyTitle;
	}
	
	public static String getWayNoticeMsgNotifyContent(MsgContentWayNotice msgContent) {
		String operUserNick = StringUtil.handlerNull(msgContent.getUserNick());
		String msgType = msgContent.getMsgType();
		String wayTitle = msgContent.getWayTitle();
		String msgTypeDesc = "WAY_FOLLOW".equals(msgType) ? "跟走了" :
			("WAY_DOWNLOAD".equals(msgType) ? "下载了" : 
				("WAY_FAVORITE".equals(msgType) ? "收藏了" : ""));
		// Nick, verb and title are joined; for example, nick A with WAY_FOLLOW and title B gives
		// "A 跟走了你的线路：B".
		String notifyContent = String.format("%s %s你的线路：%s", operUserNick, msgTypeDesc, wayTitle);
		Log.d(tag, "getWayNoticeMsgNotifyContent notifyContent="+notifyContent);
		return notifyContent;
	}

}
