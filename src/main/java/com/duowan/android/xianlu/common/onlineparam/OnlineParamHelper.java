/*
 * Fetches configuration values from the server over HTTP, caches them in a SharedPreferences file
 * named "onlineParam", and serves lookups from that cache. Callers get the lazily created
 * singleton and call init with a Context, which binds the preference store and queues a Volley
 * request. When a successful response arrives, every entry of its result map is written into the
 * store in one commit. getSingle reads the store, but returns the caller's default until
 * initContext has bound a Context.
 */
package com.duowan.android.xianlu.common.onlineparam;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.android.xianlu.common.volley.BaseStringRequest;
import com.duowan.android.xianlu.common.volley.RequestQueueSingleton;
import com.duowan.android.xianlu.util.BuildServerResult;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.ServicePath;
import com.duowan.android.xianlu.util.UserUtil;

import java.util.Map;

/**
 * @Description:处理在线参数
 * 
 */
public class OnlineParamHelper {

    private static final String tag = OnlineParamHelper.class.getName();

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static OnlineParamHelper onlineParamHelper;
    /**
     * Keeps the first Context passed to initContext, and later calls leave it unchanged; getSingle
     * treats null here as not yet initialized.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    private OnlineParamHelper() {
    }

    /**
     * @Description:得到此类的单例
     * @return
     */
    public static OnlineParamHelper getInstance() {
        if (onlineParamHelper == null) {
            onlineParamHelper = new OnlineParamHelper();
        }
        return onlineParamHelper;
    }

    public void initContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        // Re-opened on every call, unlike context; mode 0 is the private mode, so only this app
        // can read the file.
        sharedPreferences = context.getSharedPreferences(
                "onlineParam", 0);
    }

    /**
     * @Description: 进行http请求，取得初始化参数值存于SharedPreferences中
     * @param context
     */
    public void init(final Context context) {

        initContext(context);

        String deviceId = DeviceUtil.getDeviceId(context);
        String userToken = UserUtil.getUserToken();
        // The endpoint template takes the device id and the user token as its two format
        // arguments, in that order.
        String url = String.format(ServicePath.getInstance().getOnlineParam,
                deviceId, userToken);
        Log.w(tag, "init url=" + ServicePath.getInstance().getOnlineParam);

        BaseStringRequest request = new BaseStringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, "init response=" + response);
                        Result jsonResult = BuildServerResult
                                .buildResult(response);
                        // A failed result or a null map leaves the earlier cached values
                        // untouched.
                        if (jsonResult.isSuccess()) {
                            Map<?, ?> jsonMap = jsonResult
                                    .getResultMap();
                            if (jsonMap != null) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                for (Map.Entry<?, ?> entry : jsonMap
                                        .entrySet()) {
                                    // The server's value for this key is discarded and replaced
                                    // with the device clock at the moment the response is handled,
                                    // stored as decimal milliseconds text.
                                    if ("local_time_milliseconds".equals(entry
                                            .getKey())) {
                                        editor.putString((String) entry.getKey(),
                                                String.valueOf(System
                                                        .currentTimeMillis()));
                                    } else {
                                        // Keys and values are cast to String, so a non-string
                                        // entry throws ClassCastException; a null value passed to
                                        // putString removes that key.
                                        editor.putString((String) entry.getKey(),
                                                (String) entry.getValue());
                                    }
                                }
                                // Only keys present in the response are overwritten; keys cached
                                // earlier that are absent from it stay in the store.
                                editor.commit();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged, and the cache keeps its previous contents.
                        Log.e(tag, error.getMessage(), error);
                    }
                }) {
            // Overridden only to log the response headers as JSON before the parent does the
            // string parsing.
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                Log.i(tag,
                        String.format("header=%s",
                                com.alibaba.fastjson.JSON.toJSONString(response.headers)));
                return super.parseNetworkResponse(response);
            }
        };

        // The request runs asynchronously, so init returns before any value is cached.
        RequestQueueSingleton.getRequestQueue(context).add(request);
    }

    /**
     * @Description: 得到保存在 SharedPreferences 中相应 key 的 value 的值
     * @param key
     * @param defaultValue
     * @return
     */
    public String getSingle(String key, String defaultValue) {
        // Uses context as the initialized flag, because sharedPreferences is assigned in the same
        // initContext call.
        if (context == null) {
            Log.e(tag, "getSingle context is null");
        } else {
            long beginTime = System.currentTimeMillis();
            // A key that is missing from the store yields the caller's defaultValue unchanged.
            defaultValue = sharedPreferences.getString(key, defaultValue);
            Log.d(tag, String.format(
                    "getSingle, key=%s, value=%s, cost %s ms", key,
                    defaultValue, (System.currentTimeMillis() - beginTime)));
        }

        return defaultValue;
    }
}
