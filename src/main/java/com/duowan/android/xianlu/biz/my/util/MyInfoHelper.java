/*
 * Static helpers for the user profile, which lives in two local cache files: the confirmed copy
 * and a pending copy that holds changes waiting for the server. Reads prefer the pending copy
 * whenever that file exists. Submitting reads the pending copy and first re-uploads the head image
 * if an earlier upload is flagged as failed, then posts the map. On a successful reply with a
 * result, it updates the in-memory user, rewrites the confirmed file, deletes the pending file and
 * sends an update event, so the pending file's presence marks edits not yet synced.
 */
package com.duowan.android.xianlu.biz.my.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.common.store.StoreFileClient;
import com.duowan.android.xianlu.common.store.bs2.Bs2ClientUtil;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.collection.MapUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class MyInfoHelper {
	private static final String tag = MyInfoHelper.class.getName();

	/**
	 * Returns false for a null map and true when nothing is cached or any of logo, nick, sex or
	 * area differs from the confirmed file; for example, old nick "a" and new nick "b" give true.
	 * It compares against the confirmed file only, and all four keys must be present in newInfoMap
	 * because equals is called on their values.
	 */
	public static boolean isUserInfoModify(Context ctx,
			Map<String, String> newInfoMap) {
		boolean result = false;
		if (newInfoMap != null) {
			String userInfoFileJsonStrStr = FileCacheUtil.readCacheFile(ctx,
					FileCacheType.USER_INFO);
			Log.i(tag, "isUserInfoModify newInfoMap="
					+ JSON.toJSONString(newInfoMap));
			Log.i(tag, "isUserInfoModify oldInfoMap=" + userInfoFileJsonStrStr);
			Map<String, String> oldInfoMap = null;
			if (StringUtil.isNotEmpty(userInfoFileJsonStrStr)) {
				oldInfoMap = JSON.parseObject(userInfoFileJsonStrStr,
						Map.class);
			}
			result = true;
			if (null != oldInfoMap) {
				result = !newInfoMap.get("logo").equals(oldInfoMap.get("logo"))
						|| !newInfoMap.get("nick").equals(oldInfoMap.get("nick"))
						|| !newInfoMap.get("sex").equals(oldInfoMap.get("sex"))
						|| !newInfoMap.get("area").equals(oldInfoMap.get("area"));
			}

		}
		return result;
	}

	/**
	 * 获取本地用户信息
	 */
	public static Map<String, Object> getLocalUserInfoMap(Context ctx) {
		String jsonStr = null;
		try {
			// Reads whichever file getUserInfoFileCacheType picks, so unsubmitted edits are
			// returned in place of the confirmed data. An empty read or any exception gives null.
			jsonStr = FileCacheUtil.readCacheFile(ctx,
					getUserInfoFileCacheType(ctx));
			Log.i(tag, "getLocalUserInfoMap jsonStr=" + jsonStr);
			if (StringUtil.isNotEmpty(jsonStr)) {
				return JSON.parseObject(jsonStr, Map.class);
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 获取用户信息文件缓存类型
	 */
	public static FileCacheType getUserInfoFileCacheType(Context ctx) {
		boolean hasUnSubmitUserInfo = hasUnSubmitUserInfo(ctx);
		FileCacheType userInfoFileCacheType = hasUnSubmitUserInfo ? FileCacheType.USER_INFO_WAITING_SUBMIT
				: FileCacheType.USER_INFO;
		return userInfoFileCacheType;
	}

	/**
	 * 是否有未提交服务端
	 */
	public static boolean hasUnSubmitUserInfo(Context ctx) {
		return FileCacheUtil.isCacheFileExists(ctx,
				FileCacheType.USER_INFO_WAITING_SUBMIT);
	}
	/**
	 * 异步保存用户本地提交信息
	 */
	public static <T> void saveUserInfoWaitingSubmitAsync(final Context ctx) {
		// Runs the submit on a new plain thread so the synchronous image load and upload inside it
		// stay off the caller's thread; any exception is logged and dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					saveUserInfoWaitingSubmit(ctx);
				} catch (Exception e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}.start();
	}
	
	/**
	 * 保存本地提交信息 到服务端
	 */
	public static <T> void saveUserInfoWaitingSubmit(final Context ctx) {
		// Returns early and leaves the pending file untouched, so a later call can retry.
		boolean netAvailable = BaseTools.isNetworkAvailable(ctx);
		if (!netAvailable) {
			Log.e(tag, "saveUserInfoWaitingSubmit network is unavailable");
			return;
		}
		RequestQueue mRequestQueue = RequestQueueSingleton.getRequestQueue(ctx);
		String jsonStr = FileCacheUtil.readCacheFile(ctx,
				FileCacheType.USER_INFO_WAITING_SUBMIT);
		if (StringUtil.isEmpty(jsonStr)) {
			Log.w(tag,
					String.format(
							"saveUserInfoWaitingSubmit no USER_INFO_WAITING_SUBMIT exists"));
			return;
		} else {
			Log.i(tag, String.format(
					"saveUserInfoWaitingSubmit jsonStr=%s", jsonStr));
			Map<String, String> map = JSON.parseObject(jsonStr,
					Map.class);
			String isHeadUploadSuccess = MapUtil
					.getString(map, "isHeadUploadSuccess");
			String logo = MapUtil.getString(map, "logo");
			// Only the exact string "false" triggers a re-upload, and a missing flag keeps the
			// stored logo. If the upload returns empty, the method stops before posting and the
			// pending file stays for a later attempt.
			if ("false".equals(isHeadUploadSuccess)) {
				String cropHeadLocalUrl = MapUtil.getString(map,
						"cropHeadLocalUrl");
				logo = uploadHeadImage(cropHeadLocalUrl);
				if (StringUtil.isEmpty(logo)) {
					Log.e(tag, "saveUserInfoWaitingSubmit head upload failed");
					return;
				}
				map.put("logo", logo);
			}
			Log.i(tag, "saveUserInfoWaitingSubmit jsonObject="
					+ JSON.toJSONString(map));
			String url = ServicePath.getInstance().modifyUserInfo;
			// The request runs asynchronously, and the pending file is deleted only in the success
			// branch. A server error, a failure reply or a reply without a result keeps it for
			// another try.
			mRequestQueue
					.add(new BaseNormalPostRequest(url, map,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									Log.i(tag,
											"saveUserInfoWaitingSubmit response="
													+ response);
									Result rs = BuildServerResult
											.buildUserInfo(response
													.toJSONString());
									Log.i(tag,
											"saveUserInfoWaitingSubmit rs="
													+ JSON.toJSONString(rs));
									if (rs.isSuccess()) {
										if (rs.getResult() != null) {
											// 更新内存中信息
											UserUtil.updateUserInfo(rs
													.getResult());
											// 写入本地缓存文件
											Map<String, String> resultMap = rs
													.getResultMap();
											// The confirmed file is written before the pending one
											// is deleted, so once the pending file is gone, reads
											// pick up the fresh data.
											FileCacheUtil.writeCacheFile(ctx,
													FileCacheType.USER_INFO, JSON.toJSONString(resultMap));
											FileCacheUtil
													.deleteCacheFile(
															ctx,
															FileCacheType.USER_INFO_WAITING_SUBMIT);
											// 通知其他需要变化的地方用户信息已更新
											EventNotifyUtil
													.notifyUserInfoUpdateEvent();
										}
									} else {
										ToastUtil.show(ctx,
												rs.getMessage());
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e(tag, error.getMessage(), error);
								}
							}));
		}
	}
	
	/**
	 * 上传头像
	 */
	public static String uploadHeadImage(String localFileUri) {
		// Starts empty, so a failed upload returns "" rather than null, and the caller treats that
		// as failure through its isEmpty check.
		String serverHeadUrl = "";
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(localFileUri,
				AppApplication.getDisplayImageOptionsBuilder().build());
		// The image is loaded synchronously, compressed with 200 and 200 as the size arguments,
		// and its bytes hashed with SHA-1 before upload. Only the upload call is inside the try.
		byte[] bs = BitmapUtil.bitmap2Bytes(BitmapUtil.compPress(bitmap, 200, 200));
		String sha1 = Bs2ClientUtil.sha1Encode(bs);
		try {
			serverHeadUrl = StoreFileClient.getImageBs2SecClient().uploadImage(
					bs, sha1, true);
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		Log.d(tag, "uploadHeadImage serverHeadUrl=" + serverHeadUrl);
		return serverHeadUrl;
	}

}
