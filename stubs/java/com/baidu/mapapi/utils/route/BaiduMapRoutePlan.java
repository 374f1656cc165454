// Stand-in for the Baidu map SDK's BaiduMapRoutePlan, which hands a route to the separate Baidu map
// app. There is no such app here: the request is refused with an exception (the callers catch it).
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        throw new IllegalStateException("no map app to open the route in");
    }
}
