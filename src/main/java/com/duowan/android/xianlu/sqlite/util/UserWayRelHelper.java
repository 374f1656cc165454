/*
 * Manages user-to-route relation rows. It writes and counts them locally through UserWayRelDao,
 * mirrors additions and deletions to the server, and removes local rows for routes the server
 * reports as deleted. Type codes 1, 3 and 4 stand for recorded, downloaded and favorite routes,
 * and they are also the keys of the count map. The add and delete server calls run only for a
 * logged-in user, carry the login uid and token, and return before any response arrives. Their
 * outcome is only logged, except in deleteLocalInvalidUserWayRel, which deletes rows and then runs
 * a callback.
 */
package com.duowan.android.xianlu.sqlite.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.common.volley.BaseNormalPostRequest;
import com.duowan.android.xianlu.common.volley.NormalPostRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.sqlite.dao.UserWayRelDao;
import com.duowan.android.xianlu.sqlite.domain.UserWayRel;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWayRelHelper {

    private static final String tag = UserWayRelHelper.class.getName();

    /**
     * Saves or refreshes the type-1 (recorded) row for a route, keyed by wayUuid. If such a row
     * exists it is updated in place; otherwise a new row is inserted. Returns true when the insert
     * gives a positive row id or the update changes at least one row.
     */
    public static boolean savePassRecord(Context context, String uid, String wayId, String wayUuid) {
        boolean result = false;
        String deviceId = DeviceUtil.getDeviceId(context);
        UserWayRelDao dao = new UserWayRelDao(context);
        UserWayRel uwr = new UserWayRel();
        uwr.setCreateTime(new Date());
        uwr.setRemark("录制");
        uwr.setState("S0A");
        uwr.setType(1);
        // 未登录时uid为"-1"，按未登录记录(uid为空)保存
        uwr.setUid(UserUtil.isUidValid(uid) ? uid : "");
        // String.valueOf turns a null wayId into the text "null".
        uwr.setWayId(String.valueOf(wayId));
        uwr.setWayUuid(wayUuid);
        uwr.setDeviceId(DeviceUtil.getDeviceId(context));

        Log.i(tag, "deviceId=" + deviceId);
        Log.i(tag, "uwr=" + JSON.toJSONString(uwr));
        // The existence check uses the same wayUuid and type 1 as the update's where clause, so
        // the update targets the row found here.
        boolean exist = dao.checkIfExist(null, wayUuid, 1);
        if (!exist) {
            long iRet = dao.addOne(uwr);
            Log.i(tag, "savePassRecord, iRet=" + iRet);
            if (iRet > 0) {
                result = true;
            }
        } else {
            int uRet = dao.update(uwr, " way_uuid=? and type=? ", new String[]{wayUuid, String.valueOf(1)});
            Log.i(tag, "savePassRecord, uRet=" + uRet);
            if (uRet > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据关系类型获取各种线路的数量
     * @param context
     * @return
     */
    public static Map<String, String> getAllWayTypeNum(Context context) {
        Map<String, String> wayTypeNumMap = new HashMap<String, String>();

        UserWayRelDao dao = new UserWayRelDao(context);
        try {
            // 录制
            int recordWayNum = MyWayUtil.getRecordWayNum(dao);
            // 下载
            int downloadWayNum = MyWayUtil.getDownloadWayNum(dao);
            // 收藏
            int favoriteWayNum = MyWayUtil.getFavoriteWayNum(dao);
            // The three puts run only after all three counts succeed, so on an exception the map
            // comes back empty rather than partly filled. The keys are the type codes as strings,
            // for example {"1":"2","3":"0","4":"5"}.
            wayTypeNumMap.put(String.valueOf(1), String.valueOf(recordWayNum));
            wayTypeNumMap.put(String.valueOf(3), String.valueOf(downloadWayNum));
            wayTypeNumMap.put(String.valueOf(4), String.valueOf(favoriteWayNum));
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
        Log.i(tag, "getAllTypeNum, wayTypeNumMap=" + JSON.toJSONString(wayTypeNumMap));
        return wayTypeNumMap;
    }

    /**
     * 将user_way_rel记录提交到服务器端
     *
     * @param uwr
     */

    public static void addUserWayRelToServer(final Context ctx, final UserWayRel uwr) {
        if (!UserUtil.isLogin()) {
            Log.i(tag, "addUserWayRelToServer user is not login, do not add data.");
        } else {
            final String uid = UserUtil.getLoginUid();
            String token = UserUtil.getUserToken();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("uid", String.valueOf(uid));
            paramMap.put("token", token);
            // The whole entity, including its local id and timestamps, is sent as a single JSON
            // string parameter built from its getters.
            paramMap.put("uwrStr", JSON.toJSONString(uwr));
            String uri = ServicePath.getInstance().addUserWayRel;
            NormalPostRequest stringPostRequest =
                    new BaseNormalPostRequest(uri, paramMap, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(tag, "addUserWayRelToServer response=" + response);

                            Result result = BuildServerResult.buildResult(response.toJSONString());
                            if (result.isSuccess()) {
                                Log.i(tag, "addUserWayRelToServer 添加成功");
                            } else {
                                Log.w(tag, "addUserWayRelToServer 添加失败，原因:" + result.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(tag, error.getMessage(), error);
                        }
                    });

            // 在此处添加任务到队列
            stringPostRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
            // Unlike deleteUserWayRelFromServer, this request gets the shared retry policy. A
            // failure is only logged, and the relation is not kept for a later resend.
            RequestQueueSingleton.getRequestQueue(ctx).add(stringPostRequest);
        }

    }

    /**
     * 删除本地user_way_rel数据
     */
    public static void deleteUserWayRelFromLocal(Context ctx, String wayId, String wayUuid, Integer type) {
        // Touches only the local table and makes no server call. deleteUserWayRelFromServer does
        // the server side.
        new UserWayRelDao(ctx).delete(wayId, wayUuid, type);
    }

    /**
     * Posts the relation's way id, uuid, type and this device's id, and leaves the local row
     * untouched. A failure is only logged, and nothing is queued for retry.
     */
    public static void deleteUserWayRelFromServer(final Context ctx, final String wayId, final String wayUuid,
                                                  final Integer type) {
        if (!UserUtil.isLogin()) {
            Log.i(tag, "deleteUserWayRelFromServer user is not login, do not delete data.");
        } else {
            final String uid = UserUtil.getLoginUid();
            final String token = UserUtil.getUserToken();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("uid", String.valueOf(uid));
            paramMap.put("token", token);
            paramMap.put("wayId", wayId);
            paramMap.put("wayUuid", wayUuid);
            paramMap.put("userWayRelType", String.valueOf(type));
            paramMap.put("deviceId", DeviceUtil.getDeviceId(ctx));

            String uri = ServicePath.getInstance().deleteUserWayRel;
            BaseNormalPostRequest stringPostRequest =
                    new BaseNormalPostRequest(uri, paramMap,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(tag, "deleteUserWayRelFromServer response=" + response);

                                    Result result = BuildServerResult.buildResult(response.toJSONString());
                                    if (result.isSuccess()) {
                                        Log.i(tag, "deleteUserWayRelFromServer 删除成功");
                                    } else {
                                        Log.w(tag, "deleteUserWayRelFromServer 删除失败，原因:" + result.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(tag, error.getMessage(), error);
                                }
                            });
            // 在此处添加任务到队列
            RequestQueueSingleton.getRequestQueue(ctx).add(stringPostRequest);
        }
    }

    /**
     * 向服务器查询本地线路中已被删除的线路ID，并删除本地对应的user_way_rel数据
     * @param ctx
     */
    public static void deleteLocalInvalidUserWayRel(final Context ctx, final CommonCallback callback) {
        UserWayRelDao dao = new UserWayRelDao(ctx);
        String token = UserUtil.getUserToken();
        // Every way id in the local table goes out in one request as a JSON array string. With no
        // local ids, no request is made and the callback runs at once.
        List<String> wayIdList = dao.getAllWayIdList();
        if (wayIdList != null && !wayIdList.isEmpty()) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("jsonStr", JSON.toJSONString(wayIdList));
            // Only the token is sent, with no uid, and there is no login check, so the request is
            // built whether or not a user is logged in.
            paramMap.put("token", token);
            String uri = ServicePath.getInstance().getInvalidWayIdList;

            NormalPostRequest stringPostRequest =
                    new BaseNormalPostRequest(uri, paramMap,  new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(tag, "deleteLocalInvalidUserWayRel response=" + response);
                            Result result = JSON.parseObject(response.toJSONString(),
                                    Result.class);
                            if (result.isSuccess()) {
                                Log.i(tag, "deleteLocalInvalidUserWayRel 查询被删除线路ID列表成功");

                                // Rows are deleted before the callback below runs, so the callback
                                // sees the cleaned table. An empty result list deletes nothing and
                                // fires no count event.
                                if(result.getResultList()!=null && !result.getResultList().isEmpty()){
                                    parseInvalidWayIdListResult(result.getResultList(), ctx);
                                }

                            } else {
                                Log.i(tag, "deleteLocalInvalidUserWayRel 查询被删除线路ID列表失败，原因:" + result.getMessage());
                            }
                            // 执行回调
                            if (callback != null) {
                                callback.exec(null);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(tag, error.getMessage(), error);
                            if (callback != null) {
                                callback.exec(null);
                            }
                        }
                    });
            // 在此处添加任务到队列
            stringPostRequest.setRetryPolicy(RequestQueueSingleton.getRetryPolicy());
            RequestQueueSingleton.getRequestQueue(ctx).add(stringPostRequest);
        } else {
            if (callback != null) {
                callback.exec(null);
            }
        }
    }

    /**
     * Deletes every local row with each returned way_id, whatever its type, one delete per id,
     * then fires a single count-refresh event. An exception stops the loop, keeps the deletions
     * already made and skips the event.
     */
    private static void parseInvalidWayIdListResult(List<String> wayIdList, Context ctx) {
        try {
            if(wayIdList!=null && !wayIdList.isEmpty()) {
                UserWayRelDao dao = new UserWayRelDao(ctx);
                for (String wayId : wayIdList) {
                    String where = "way_id=?";
                    String[] whereValues = new String[]{wayId};
                    int delRet = dao.delete(where, whereValues);
                    Log.i(tag, String.format("parseGetInvalidWayIdListResult wayId=%s, delRet=%s", wayId, delRet));
                }

                // 通知更新各种类别线路数量
                EventNotifyUtil.notifyGetWayNumEvent();
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
    }

}
