/*
 * Keeps the user's favourite and history route records in the local database in step with the
 * server. doSync first deletes invalid local records. Then, depending on a stored flag recording
 * whether a server-to-client pull has succeeded, it either pushes local records and afterwards
 * uploads anonymous records and pulls, or pulls first and then pushes both. Each network step is a
 * queued Volley POST whose response listener starts the next step through a CommonCallback. A
 * step's callback does not run on a network error or when the user is not logged in. The DAO,
 * request queue and device id are fetched once at construction and shared by every step.
 */
package com.duowan.android.xianlu.broadcast.worker;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.common.volley.NormalPostRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.SharedPreferencesUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWayRelSyncWorker {
	private static final String tag = UserWayRelSyncWorker.class.getName();

	public static class SYNC_TYPE {
		/** 同步类型        从服务到客户端(0)*/
		public static final int SYNC_FROM_SERVER = 0;
		/** 同步类型        从客户端到服务(1)*/
		public static final int SYNC_TO_SERVER = 1;
	}

	private Context context;
	private UserWayRelDao userWayRelDao;
	private RequestQueue mQueue;
	private String deviceId;

	public UserWayRelSyncWorker(Context context) {
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		userWayRelDao = new UserWayRelDao(context);
		mQueue = RequestQueueSingleton.getRequestQueue(context);
		deviceId = DeviceUtil.getDeviceId(context);
	}

	public void doSync() {
		// 第一次是否同步云端收藏/历史线路信息
		String firstSyncUserWayRelSuccess = SharedPreferencesUtil.getString("firstSyncUserWayRelSuccess");
		Log.i(tag, "syncLocalToServer firstSyncUserWayRelSuccess=" + firstSyncUserWayRelSuccess);

		if ("true".equals(firstSyncUserWayRelSuccess)) {// 第一次同步成功

			// 主动删除本地无效的收藏/历史线路记录，然后从客户端同步到服务端
			// 在syncLocalToServer回调中，将未登录收藏/历史线路信息从客户端同步到服务端
			// 在syncLocalToServer回调中，再将收藏/历史线路信息从服务端同步到客户端
			final CommonCallback ltsCallback = new CommonCallback() {
				@Override
				public void exec(Object object) {
					// These two requests are queued together without waiting on each other, so the
					// upload and the pull may finish in either order.
					syncLocalUnLoginToServer();// 同步未登录数据
					syncServerToLocal(null);// 从服务端同步到客户端
				}
			};
			CommonCallback callback = new CommonCallback() {
				@Override
				public void exec(Object object) {
					syncLocalToServer(ltsCallback);
				}
			};
			// The chain starts only when the helper invokes callback after its cleanup.
			UserWayRelHelper.deleteLocalInvalidUserWayRel(context, callback);

		} else {
			// 主动删除本地无效的收藏/历史线路记录，然后从服务端同步到客户端
			// 在syncServerToLocal中，将未登录收藏/历史线路信息从客户端同步到服务端
			// 在syncLocalToServer中，将收藏/历史线路信息从客户端同步到服务端
			final CommonCallback stlCallback = new CommonCallback() {
				@Override
				public void exec(Object object) {
					// These run only after a successful pull, which has just set the flag, so the
					// next doSync takes the push-first branch.
					syncLocalToServer(null);// 同步到服务端
					syncLocalUnLoginToServer();// 同步未登录数据
				}
			};
			CommonCallback callback = new CommonCallback() {
				@Override
				public void exec(Object object) {
					syncServerToLocal(stlCallback);
				}
			};
			UserWayRelHelper.deleteLocalInvalidUserWayRel(context, callback);
		}

	}

	/**
	 * 同步本地收藏与历史线路信息到服务端(登陆用户)
	 * 
	 * @param callback
	 */
	protected void syncLocalToServer(final CommonCallback callback) {
		// Returning here also skips the callback. In the push-first branch, the anonymous upload
		// and the pull are then never reached.
		if (UserUtil.isLogin() == false) {
			Log.i(tag, "syncLocalToServer user is not login, do not sync data.");
			return;
		}

		// 获取uid,token
		final String uid = UserUtil.getLoginUid();
		final String token = UserUtil.getUserToken();

		// 获取线路请求列表
		List<UserWayRel> uwrList = userWayRelDao.queryList("uid=? and device_id=?", new String[] { String.valueOf(uid), deviceId });
		// The whole list of this user's records for this device travels as one JSON array string
		// in a single form field.
		String uwrClientListStr = JSON.toJSONString(uwrList);

		// 构建请求的参数
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("uid", String.valueOf(uid));
		getParams.put("token", token);
		getParams.put("deviceId", deviceId);
		getParams.put("uwrClientListStr", uwrClientListStr);

		// create a request
		String url = ServicePath.getInstance().syncUserWayRelList;
		NormalPostRequest stringRequest = new BaseNormalPostRequest(url, getParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(tag, "syncLocalToServer response=" + response);
				Result result = BuildServerResult.buildResult(response.toJSONString());

				if (result.isSuccess()) {
					Log.i(tag, "syncLocalToServer 同步成功");
				} else {
					Log.i(tag, "syncLocalToServer 同步失败，原因:" + result.getMessage());
				}

				// 执行回调
				if (callback != null) {
					// Runs after any parsed response, whether the server reported success or
					// failure. Only a Volley error stops the chain at this point.
					callback.exec(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(tag, error.getMessage(), error);
			}
		});
		// All three requests share the retry policy from RequestQueueSingleton.
		stringRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());

		// 将请求添加到请求队列当中
		mQueue.add(stringRequest);
	}

	/**
	 * 将本地保存的未登录用户的数据同步到服务端
	 */
	protected void syncLocalUnLoginToServer() {
		// There is no login check here, so anonymous records are uploaded for logged-out users as
		// well, with whatever token UserUtil returns.
		String token = UserUtil.getUserToken();

		// 查询本地保存的uid为空的数据
		List<UserWayRel> uwrList = userWayRelDao.queryList("device_id=? and uid=?", new String[] { deviceId, "" });

		// 如果queryList不为空，则同步到服务端
		if (uwrList != null && uwrList.size() > 0) {
			// The filter also deletes stale rows locally. With 5 anonymous records, 2 of whose
			// route uuids no longer exist locally, 2 rows are deleted and 3 are uploaded.
			String uwrClientListStr = JSON.toJSONString(deleteUnexistWayRecords(uwrList));

			// 构建请求的参数
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("deviceId", deviceId);
			getParams.put("token", token);
			getParams.put("uwrClientListStr", uwrClientListStr);

			String url = ServicePath.getInstance().syncUserWayRelUnLoginList;
			// No callback follows this request, so nothing waits for it.
			NormalPostRequest stringRequest = new BaseNormalPostRequest(url, getParams, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.i(tag, "syncLocalUnLoginToServer response=" + response);
					Result result = BuildServerResult.buildResult(response.toJSONString());

					if (result.isSuccess()) {
						Log.i(tag, "syncLocalUnLoginToServer 同步成功");
					} else {
						Log.i(tag, "syncLocalUnLoginToServer 同步失败，原因:" + result.getMessage());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(tag, error.getMessage(), error);
				}
			});
			stringRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());

			// 将请求添加到请求队列当中
			mQueue.add(stringRequest);

		} else {
			Log.i(tag, "syncLocalUnLoginToServer uwrList is null.");
		}
	}

	/**
	 * 删除同步到服务端的收藏/历史，不在客户端存在的线路ID
	 * 
	 * @param uwrList
	 */
	private List<UserWayRel> deleteUnexistWayRecords(List<UserWayRel> uwrList) {
		List<UserWayRel> retList = new ArrayList<UserWayRel>();

		for (int i = 0; i < uwrList.size(); i++) {
			UserWayRel uwr = uwrList.get(i);

			String wayUuid = uwr.getWayUuid();
			// A record is kept only when its route uuid is still found locally.
			boolean isExist = WayApi.isWayInLocalByUuid(wayUuid);
			if (isExist) {
				retList.add(uwr);

			} else {
				// 如果线路UUID不存在，则删除本地保存的收藏/历史
				boolean delRet = userWayRelDao.delete(String.valueOf(uwr.getWayId()), uwr.getWayUuid(), uwr.getType());
				Log.i(tag, String.format("deleteUnexistWayRecords delRet=%s, wayId=%s, wayUuid=%s, type=%s", delRet, uwr.getWayId(), uwr.getWayUuid(), uwr.getType()));
			}
		}

		Log.i(tag, String.format("deleteUnexistWayRecords uwrList.size()=%s, retList.size()=%s.", uwrList.size(), retList.size()));
		return retList;
	}

	/**
	 * 从服务端获取收藏列表，如果本地不存在，则保存到本地
	 * 
	 * @param callback
	 */
	protected void syncServerToLocal(final CommonCallback callback) {
		if (UserUtil.isLogin() == false) {
			Log.i(tag, "syncServerToLocal user is not login, do not sync data.");
			return;
		}

		// 获取uid,token
		final String uid = UserUtil.getLoginUid();
		final String token = UserUtil.getUserToken();

		// 构建请求的参数
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("uid", String.valueOf(uid));
		getParams.put("token", token);

		// create a request
		String url = ServicePath.getInstance().getUserWayRelList;
		NormalPostRequest stringRequest = new BaseNormalPostRequest(url, getParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(tag, "syncServerToLocal response=" + response);
				Result result = BuildServerResult.buildResult(response.toJSONString());

				if (result.isSuccess()) {
					Log.i(tag, "syncServerToLocal 同步成功");
					// The generic result list is serialised back to JSON so that
					// parseServerToLocalResult can parse it into typed UserWayRel objects.
					String resultListStr = JSON.toJSONString(result.getResultList());
					parseServerToLocalResult(uid, resultListStr);
					// parseServerToLocalResult catches its own exceptions, so the flag is set
					// whenever the server reports success, even if the merge failed.
					SharedPreferencesUtil.putString("firstSyncUserWayRelSuccess", "true");

					if (callback != null) {
						callback.exec(null);// 执行回调
					}

					// Sent after the callback's requests are queued, not after they finish.
					EventNotifyUtil.notifyGetWayNumEvent();

				} else {
					Log.i(tag, "syncServerToLocal 同步失败，原因:" + result.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(tag, error.getMessage(), error);
			}
		});
		stringRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());

		// 将请求添加到请求队列当中
		mQueue.add(stringRequest);
	}

	/**
	 * 解析从服务端返回的类表
	 * 
	 * @param uid
	 * @param userWayRelLists
	 */
	private void parseServerToLocalResult(String uid, String userWayRelLists) {
		// 解析服务端的返回值
		try {
			List<UserWayRel> uwrServerList = JSON.parseArray(userWayRelLists, UserWayRel.class);

			if (userWayRelLists != null && !userWayRelLists.isEmpty()) {
				// 查询客户端保存的特定uid所有数据
				List<UserWayRel> uwrClientList = userWayRelDao.queryList("uid=?", new String[] { String.valueOf(uid) });

				// 验证是否list关系正确
				Log.i(tag, "parseServerToLocalResult, uwrServerList.size()=" + uwrServerList.size());
				Log.i(tag, "parseServerToLocalResult, uwrClientList.size()=" + uwrClientList.size());

				// 查找在服务端存在，而在客户端不存在的数据
				List<UserWayRel> uwrShouldAddList = new ArrayList<UserWayRel>();
				// Nested scan over server × client records. A server record is skipped when a
				// client record matches on uid, uuid, type and device id. With 4 server rows, one
				// of which matches locally, 3 are inserted.
				for (int i = 0; i < uwrServerList.size(); i++) {
					UserWayRel uwrServer = uwrServerList.get(i);
					boolean shouleAdd = true;
					for (int j = 0; j < uwrClientList.size(); j++) {
						UserWayRel uwrClient = uwrClientList.get(j);
						if (StringUtil.equals(uwrClient.getUid(), uwrServer.getUid()) && StringUtil.equals(uwrClient.getWayUuid(), uwrServer.getWayUuid()) && StringUtil.equals(String.valueOf(uwrClient.getType()), String.valueOf(uwrServer.getType())) && StringUtil.equals(uwrClient.getDeviceId(), uwrServer.getDeviceId())) {
							shouleAdd = false;// 存在相同记录，则不添加
							break;
						}
					}

					if (shouleAdd) {
						uwrShouldAddList.add(uwrServer);
					}
				}

				// 将服务端有的，客户端没有的数据添加进去
				int addNum = 0;
				if (uwrShouldAddList != null && uwrShouldAddList.size() > 0) {
					for (UserWayRel uwrAdd : uwrShouldAddList) {
						// The id is cleared so the server's row id is not carried into the local
						// insert.
						uwrAdd.setId(null);
						long id = userWayRelDao.addOne(uwrAdd);
						Log.i(tag, "parseServerToLocalResult, id=" + id);
						// Counts insert attempts; the returned id is logged but not checked.
						addNum++;
					}
				}
				Log.i(tag, "parseServerToLocalResult, addNum=" + addNum);
			}

		} catch (Exception e) {
			// Any parse or database error is logged and swallowed, so the caller continues as
			// though the merge had completed.
			Log.e(tag, e.getMessage(), e);
		}
	}

}
