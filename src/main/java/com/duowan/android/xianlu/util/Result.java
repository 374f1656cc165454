/*
 * Wraps a server reply of success plus message and turns the message into data only when asked.
 * getResult parses the message lazily and caches the parsed value in result. getResultList and
 * getResultMap build on getResult and keep the value only when it has the matching shape. Values
 * passed to the setters take precedence over anything parsed from message.
 */
package com.duowan.android.xianlu.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;
import java.util.Map;

/**
 * 服务端返回结果: {"success": true/false, "message": ...}.
 * 成功时 message 是数据 (对象、数组或字符串), 失败时是错误原因.
 * 可以直接用 JSON.parseObject(response, Result.class) 得到; 这时 getResult / getResultMap /
 * getResultList 从 message 中取出数据 (返回里带有 result / resultList / resultMap 时用它们).
 */
public class Result {

    private boolean success;
    private boolean error;
    private String message;
    private Object result;
    private List resultList;
    private Map resultMap;

    public Result() {
    }

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return 成功时的数据: JSONObject、JSONArray 或字符串
     */
    public Object getResult() {
        // Once parsing has run, the parsed value is stored in result, so later calls skip the
        // parse. Changing message afterwards does not refresh it.
        return result != null ? result : parseMessage();
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public List getResultList() {
        if (resultList == null) {
            // For a message "[1,2]" the parsed data is a JSON array, which is a List, so it is
            // cached here. An object message leaves this null.
            Object data = getResult();
            if (data instanceof List) {
                resultList = (List) data;
            }
        }
        return resultList;
    }

    public void setResultList(List resultList) {
        this.resultList = resultList;
    }

    public Map getResultMap() {
        if (resultMap == null) {
            Object data = getResult();
            if (data instanceof Map) {
                resultMap = (Map) data;
            }
        }
        return resultMap;
    }

    public void setResultMap(Map resultMap) {
        this.resultMap = resultMap;
    }

    /**
     * 成功时把 message 当 JSON 解析 (保持对象中 key 的顺序), 不是 JSON 时就是字符串本身
     */
    private Object parseMessage() {
        // A failed reply or a missing message gives null on every call, and nothing is cached.
        if (!success || message == null) {
            return null;
        }
        try {
            result = JSON.parse(message, Feature.OrderedField);
        } catch (Exception e) {
            result = message;
        }
        return result;
    }
}
