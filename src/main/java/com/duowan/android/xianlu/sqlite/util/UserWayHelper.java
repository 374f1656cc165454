/*
 * Keeps a per-user queue of route ids whose server-side deletion has not gone through, and sends
 * those ids to the delete endpoint. The queue lives in a cache file as one JSON object that maps
 * login uid to a comma-separated id string. Every read goes through
 * getUnSubmitDeleteUserWayInfoMap, and every write rewrites the whole object.
 * deleteUserWayFromServer queues ids when offline or when the request errors; on a successful
 * response it removes the sent ids and fires the cleanup event. deleteUserWayWaitingSubmitAsync
 * replays the current user's queue on a background thread, and the per-user methods act only while
 * a user is logged in.
 */
package com.duowan.android.xianlu.sqlite.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.file.FileCacheType;
import com.duowan.android.xianlu.util.file.FileCacheUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UserWayHelper {

    private static final String tag = UserWayHelper.class.getName();

    /**
     * 将未能提交的删除线路ID暂存到本地缓存文件中，待之后再提交
     * @param ctx
     * @param wayId
     */
    public static void addToUnSubmitDeleteUserWayIds(Context ctx, String wayId) {
        // Does nothing when logged out or when wayId is empty. wayId may itself be a
        // comma-separated list, because deleteUserWayFromServer passes its whole wayIds string
        // here.
        if (UserUtil.isLogin() && !StringUtil.isEmpty(wayId)) {
            String uid = UserUtil.getLoginUid();
            try {
                // A missing, empty or unparsable cache yields null. A fresh map is then started,
                // and only this user's entry is written back.
                Map<String, String> map = getUnSubmitDeleteUserWayInfoMap(ctx);
                String wayIds = "";
                if (map != null) {
                    wayIds = map.get(String.valueOf(uid));
                    if (wayIds == null) {
                        wayIds = "";
                    }
                } else {
                    map = new HashMap<String, String>();
                }

                // The leading comma is harmless even when wayIds was empty, because empty pieces
                // are dropped below. For example, existing "a,b" plus "b,c" gives "a,b,b,c", which
                // becomes the three ids a, b and c.
                wayIds = wayIds + "," + wayId;
                // 去掉重复的wayId
                String[] wayIdArr;
                // 判断字符串是否为空
                if(StringUtil.isNotEmpty(wayIds)){
                    wayIdArr = wayIds.split(",");
                    if(wayIdArr!=null && wayIdArr.length>0){
                        // The HashSet removes duplicates but does not keep insertion order, so the
                        // stored order of the ids is unspecified.
                        Set<String> set = new HashSet<String>();
                        for(int i= 0;i<wayIdArr.length;i++){
                            if(StringUtil.isNotEmpty(wayIdArr[i])){
                                set.add(wayIdArr[i]);
                            }
                        }
                        int size = set.size();
                        // 将set中的去重后的id拼接，使用逗号分隔
                        StringBuffer sb = new StringBuffer();
                        int i = 0;
                        // Appends a comma after every element except the last, so the result has
                        // no trailing comma.
                        for(String id : set){
                            if(i == size-1){
                                sb.append(id);
                            }else{
                                sb.append(id).append(",");
                            }
                            i++;
                        }
                        wayIds = sb.toString();
                    }
                }


                Log.i(tag, String.format("addToUnSubmitDeleteUserWayIds wayId=%s, wayIds=%s", wayId, wayIds));
                map.put(String.valueOf(uid), wayIds);

                // The whole map, including other users' entries, is serialized and overwrites the
                // cache file.
                String jsonStr = JSON.toJSONString(map);
                FileCacheUtil.writeCacheFile(ctx, FileCacheType.DELETE_USER_WAY_WAITING_SUBMIT, jsonStr);
            } catch (Exception e) {
                // Any failure while reading, merging or writing is logged, and the id is then not
                // queued.
                Log.e(tag, e.getMessage(), e);
            }
        }
    }

    /**
     * Removes the sent ids from the current user's pending list, and the user's entry once none
     * is left; other users' entries are kept. Nothing is written if the file is empty or
     * unreadable.
     */
    public static void removeUnSubmitDeleteUserWayIds(Context ctx, String wayIds) {
        if (UserUtil.isLogin()) {
            String uid = UserUtil.getLoginUid();
            Map<String, String> map = getUnSubmitDeleteUserWayInfoMap(ctx);
            if (map != null) {
                // The LinkedHashSet keeps the stored order of the ids that remain.
                Set<String> left = new LinkedHashSet<String>();
                if (map.get(uid) != null) {
                    left.addAll(Arrays.asList(map.get(uid).split(",")));
                }
                // Removal is a set difference, so ids queued after the request was sent stay in
                // the list. For example, pending "a,b,c" minus sent "a,c" leaves "b".
                left.removeAll(Arrays.asList(wayIds.split(",")));
                // Splitting an empty string yields one empty element, so "" is dropped before
                // checking whether anything is left.
                left.remove("");
                if (left.isEmpty()) {
                    map.remove(uid);
                } else {
                    map.put(uid, TextUtils.join(",", left));
                }
                String jsonStr = JSON.toJSONString(map);
                FileCacheUtil.writeCacheFile(ctx, FileCacheType.DELETE_USER_WAY_WAITING_SUBMIT, jsonStr);
            }
        }
    }

    /**
     * Reads the cache file and parses it into the uid-to-id-string map. It returns null, not an
     * empty map, when the file is empty or when reading or parsing throws, so callers must check
     * for null.
     */
    public static Map<String, String> getUnSubmitDeleteUserWayInfoMap(Context ctx) {
        try {
            String jsonStr = FileCacheUtil.readCacheFile(ctx, FileCacheType.DELETE_USER_WAY_WAITING_SUBMIT);
            Log.i(tag, "getUnSubmitDeleteUserWayInfoMap jsonStr=" + jsonStr);
            if (StringUtil.isNotEmpty(jsonStr)) {
                return JSON.parseObject(jsonStr, Map.class);
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the current user's comma-separated pending ids. The result is "" when logged out or
     * when there is no map, and null when the map has no entry for this user.
     */
    public static String getUnSubmitDeleteUserWayIds(Context ctx) {
        if (UserUtil.isLogin()) {
            try {
                Map<String, String> map = getUnSubmitDeleteUserWayInfoMap(ctx);
                if (map != null) {
                    return map.get(String.valueOf(UserUtil.getLoginUid()));
                }
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
        return "";
    }

    public static boolean hasUnSubmitDeleteUserWay(Context ctx) {
        boolean result = true;
        String wayIds = getUnSubmitDeleteUserWayIds(ctx);
        if (StringUtil.isEmpty(wayIds)) {
            Log.i(tag, "hasUnSubmitDeleteUserWay no unsubmit delete user way exists");
            result = false;
        }
        return result;
    }

    /**
     * 异步提交本地缓存中待删除的线路
     * @param ctx
     * @param <T>
     */
    public static <T> void deleteUserWayWaitingSubmitAsync(final Context ctx) {
        // The check runs on the caller's thread, so no thread is started when nothing is pending.
        // The background thread reads the queue again through deleteUserWayWaitingSubmit, so ids
        // added in between are also sent.
        boolean result = hasUnSubmitDeleteUserWay(ctx);
        if (result) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        deleteUserWayWaitingSubmit(ctx);
                    } catch (Exception e) {
                        Log.e(tag, e.getMessage(), e);
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Sends the whole pending string in a single request. deleteUserWayFromServer only enqueues
     * the request, so this returns before the server answers.
     */
    public static void deleteUserWayWaitingSubmit(Context ctx) {
        String wayIds = getUnSubmitDeleteUserWayIds(ctx);
        if (StringUtil.isEmpty(wayIds)) {
            Log.i(tag, "deleteUserWayWaitingSubmit no unsubmit delete user way exists");
        } else {
            try {
                deleteUserWayFromServer(ctx, wayIds);
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
    }

    /**
     * When offline, the ids are queued for later instead of sent. A rejected request does not
     * queue them; a failed one does. On success the sent ids are removed from the user's pending
     * list and the local cleanup event is fired.
     */
    public static void deleteUserWayFromServer(final Context ctx, final String wayIds) {
        if (!UserUtil.isLogin()) {
            Log.i(tag, "deleteUserWayFromServer user is not login, do not delete data.");
        } else {
            // 判断当前是否存在网络
            boolean tmp = BaseTools.isNetworkAvailable(ctx);
            // When offline, the same string is merged into the queue. Replaying the queue while
            // still offline therefore rewrites the same ids without duplicating them.
            if(!tmp){
                Log.e(tag, "deleteUserWayFromServer network is unavailable");
                // 添加到未提交的线路删除缓存中
                addToUnSubmitDeleteUserWayIds(ctx, wayIds);
            }else {
                String uid = UserUtil.getLoginUid();
                String token = UserUtil.getUserToken();

                // The server receives the uid, the comma-separated wayIds and the session token as
                // request parameters.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(uid));
                params.put("wayIds", wayIds);
                params.put("token", token);

                String uri = ServicePath.getInstance().deleteWay;
                BaseNormalPostRequest stringPostRequest =
                        new BaseNormalPostRequest(uri,params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i(tag, "deleteUserWayFromServer response=" + response);
                                Result result = JSON.parseObject(response.toJSONString(), Result.class);
                                // On a rejected result nothing is removed, so ids that came from
                                // the queue stay there for the next replay.
                                if (result.isSuccess()) {
                                    Log.i(tag, "deleteUserWayFromServer 删除成功");
                                    // 删除本地缓存文件中缓存的相关数据
                                    removeUnSubmitDeleteUserWayIds(ctx, wayIds);
                                    // 通知删除本地无效的user_way_rel关系数据
                                    EventNotifyUtil.notifyDeleteInvalidUserWayRelEvent();
                                } else {
                                    Log.w(tag, "deleteUserWayFromServer 删除失败，原因:" + result.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(tag, error.getMessage(), error);
                                // Any Volley error, such as no connection, a timeout or an error
                                // status, re-queues the ids. Merging removes duplicates, so
                                // repeated failures do not grow the list.
                                addToUnSubmitDeleteUserWayIds(ctx, wayIds);
                            }
                        });

                // 在此处添加任务到队列
                RequestQueueSingleton.getRequestQueue(ctx).add(stringPostRequest);
            }

        }
    }
}
