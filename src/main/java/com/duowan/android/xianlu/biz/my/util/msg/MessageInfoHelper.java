/*
 * Sends and shows way notices (a route being followed, downloaded or favorited).
 * addWayNoticeMessage builds the JSON content for the logged-in user through MessageInfoBuilder.
 * It URL-encodes that content into the addMessage service URL and queues an asynchronous Volley
 * request, whose reply goes through buildServerResult and is only logged. notifyWayNoticeMessage
 * takes a received MessageInfo, parses its content with MessageInfoParser and posts a system
 * notification that opens MessageInfoListActivity.
 */
package com.duowan.android.xianlu.biz.my.util.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.my.MessageInfoListActivity;
import com.duowan.android.xianlu.biz.my.model.MessageInfo;
import com.duowan.android.xianlu.biz.my.model.MsgContentWayNotice;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.net.Decoder;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @ClassName: MessageInfoHelper
 */
public class MessageInfoHelper {

	private static final String tag = MessageInfoHelper.class.getName();

	/**
	 * 新增消息
	 * 
	 * @param context
	 * @param msgType
	 *            消息类型
	 * @param wayId
	 * @param wayTitle
	 * @param toUserUid
	 *            消息接收用户uid
	 */
	public static void addWayNoticeMessage(Context context, String msgType,
			String wayId, String wayTitle, String toUserUid) {
        
		RequestQueue requestQueue = RequestQueueSingleton.getRequestQueue(context);
        
		// When offline the method only logs and returns, so the message is dropped rather than
		// queued for later.
		if (!BaseTools.isNetworkAvailable(context)) {
			Log.e(tag, "network is unavailable");
			return;
		}

		// 设置请求服务端路径
		String deviceUid = DeviceUtil.getDeviceId(context);
		String userUid = UserUtil.getLoginUid();
		String msgContent = MessageInfoBuilder.buildWayNoticeMsgContent(msgType, wayId, wayTitle);
		try {
			// The content is JSON, so it is percent-encoded before it goes into the URL query; if
			// encoding fails, the raw JSON is used.
			msgContent = URLEncoder.encode(msgContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
            Log.e(tag, e.getMessage(), e);
		}
		// The arguments fill the addMessage template's placeholders in this order: device id,
		// sender uid, type, encoded content, receiver uid. Reordering them would send fields under
		// the wrong parameters.
		String addMsgUrl = String.format(ServicePath.getInstance().addMessage, deviceUid, userUid,
				msgType, msgContent, toUserUid);
		Log.i(tag, "addMessage url=" + addMsgUrl);

		BaseStringRequest addMsgRequest = new BaseStringRequest(
				addMsgUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String msgResult) {
						Log.i(tag, "addMessage response=" + msgResult);
						// This runs in the Volley callback; success or failure is only logged, and
						// nothing is reported back to the caller of addWayNoticeMessage.
						Result result = buildServerResult(msgResult);
						if (result.isSuccess()) {
							Log.i(tag, "addMessage success");
						} else {
							Log.e(tag, result.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(tag, error.getMessage(), error);
					}
				});
		requestQueue.add(addMsgRequest);

	}
	
	/**
	 * Turns the reply text into a Result by parsing it with fastjson and then running
	 * Decoder.decode on the parsed object. A null parse gives a failure carrying a parse-error
	 * message. Any exception marks the current Result as failed with that same message, so callers
	 * can test isSuccess without catching anything.
	 */
	private static Result buildServerResult(String responseJsonStr) {
		Result result = new Result(false,"");
        try {
        	result = JSON.parseObject(responseJsonStr, Result.class);
        	if (result == null) {
        		return new Result(false, "解析服务端返回的结果失败");
        	}
    		result = (Result)Decoder.decode(result);
        } catch (Exception e) {
			result.setSuccess(false);
			result.setMessage("解析服务端返回的结果失败");
			Log.e(tag, e.getMessage(), e);
		}
        
		return result;
	}
	
	/**
	 * 推送客户端消息
	 * 
	 * @param context
	 * @param msgInfo
	 *            收到的消息
	 */
	public static void notifyWayNoticeMessage(Context context, MessageInfo msgInfo) {
		// Nothing is shown for a missing message or for empty content.
		if (msgInfo == null || StringUtil.isEmpty(msgInfo.getMsgContent())) {
			Log.e(tag, "notifyWayNoticeMessage fail, msgInfo or msgContent is null");
			return;
		}
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
            CharSequence from = "示例应用：您有新消息，请注意查收。";
            Notification notification = new Notification();
            notification.icon = R.drawable.logo_50;
            notification.tickerText = from;
            notification.when = System.currentTimeMillis();
            notification.number = 1;
            // Auto-cancel removes the notification when it is tapped, and the one-shot
            // PendingIntent can be sent only once.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            
            Intent it = new Intent();
			it.setClass(context, MessageInfoListActivity.class);
			PendingIntent pi = PendingIntent.getActivity(context, 0, it,
					PendingIntent.FLAG_ONE_SHOT);
			
			
			// If parsing yields null, the title helper throws; the catch below logs the error and
			// no notification is posted.
			MsgContentWayNotice msgContent = MessageInfoParser.parseWayNoticeMsgContent(msgInfo.getMsgContent());
			String notifyTitle = MessageInfoParser.getWayNoticeMsgNotifyTitle(msgContent);
			String notifyContent = MessageInfoParser.getWayNoticeMsgNotifyContent(msgContent);
			notification.setLatestEventInfo(context, notifyTitle, notifyContent, pi);
			
			// The fixed id 100 makes each new notice replace the previous one instead of adding
			// another.
			notificationManager.notify(100, notification);
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		
	}

}
