/*
 * All builders go through buildResult. It parses the response into Result, passes it through
 * Decoder.decode, and falls back to a failed Result with the error flag on any exception or null.
 * buildList then turns the untyped resultList into a list of the given class; if that fails, it
 * marks the Result failed with its own message.
 */
package com.duowan.android.xianlu.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.net.Decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务端返回的结果, 从不抛出异常: 解析失败时返回 success 为 false 的 Result
 */
public class BuildServerResult {
    private static final String tag = BuildServerResult.class.getName();

    public static Result buildResult(String response) {
        Result result = null;
        try {
            // OrderedField 保持对象数据中 key 的顺序
            result = JSON.parseObject(response, Result.class, Feature.OrderedField);
            // 解密接口数据
            result = (Result) Decoder.decode(result);
        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
            result = null;
        }
        // Covers both an exception and a null from parsing or decoding.
        if (result == null) {
            result = new Result(false, "解析服务端返回的结果失败");
            result.setError(true);
        }
        return result;
    }

    public static Result buildUserInfo(String response) {
        return buildResult(response);
    }

    /**
     * 成功时 resultList 为 List&lt;WayManager&gt;, 没有数据时为空列表
     */
    public static Result buildWayManager(String response) {
        return buildList(response, WayManager.class);
    }

    /**
     * 成功时 resultList 为 List&lt;Way&gt;, 没有数据时为空列表
     */
    public static Result buildWay(String response) {
        return buildList(response, Way.class);
    }

    private static <T> Result buildList(String response, Class<T> clazz) {
        Result result = buildResult(response);
        if (result.isSuccess()) {
            try {
                List<T> list = new ArrayList<T>();
                List resultList = result.getResultList();
                if (resultList != null && !resultList.isEmpty()) {
                    // The JSON round trip turns whatever elements the generic parse produced into
                    // instances of clazz.
                    list = JSON.parseArray(JSON.toJSONString(resultList), clazz);
                }
                // Set even when empty, so a successful Result always carries a list.
                result.setResultList(list);
            } catch (Exception e) {
                Log.e(tag, e.getMessage(), e);
                // A list that parses but cannot be converted makes the whole Result a failure.
                result.setSuccess(false);
                result.setError(true);
                result.setMessage("解析服务端线路列表失败");
            }
        }
        return result;
    }
}
