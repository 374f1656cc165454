/*
 * An Apache HttpGet subclass whose every constructor adds the app's device-info headers to the
 * request. BaseHttpPost reuses setDeviceInfoHeader for the same purpose.
 */
package com.duowan.android.xianlu.biz.way.utils;

import com.duowan.android.xianlu.app.AppInfo;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpMessage;
import org.apache.http.client.methods.HttpGet;

public class BaseHttpGet extends HttpGet {

    public BaseHttpGet() {
        super();
        setDeviceInfoHeader(this);
    }

    public BaseHttpGet(URI uri) {
        super(uri);
        setDeviceInfoHeader(this);
    }

    public BaseHttpGet(String uri) {
        super(uri);
        setDeviceInfoHeader(this);
    }

    /**
     * 在请求中添加通用的设备信息请求头
     * @param httpMessage
     */
    public static void setDeviceInfoHeader(HttpMessage httpMessage) {
        // setHeader replaces any header with the same name. If building the map or setting a
        // header throws, the error is printed and the request keeps the headers set so far.
        try {
        	Map<String, String> map = AppInfo.deviceInfoHeaderMap();
        	Set<String> keySet = map.keySet();
        	for (String key : keySet) {
				httpMessage.setHeader(key, map.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void main(String[] args) {

    }

}
