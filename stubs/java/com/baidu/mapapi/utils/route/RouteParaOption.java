// Stand-in for the Baidu map SDK's RouteParaOption: a plain holder of a route request.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    public enum EBusStrategyType { bus_recommend_way }

    LatLng start;
    LatLng end;
    EBusStrategyType busStrategy;

    public RouteParaOption startPoint(LatLng p) {
        start = p;
        return this;
    }

    public RouteParaOption endPoint(LatLng p) {
        end = p;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        busStrategy = type;
        return this;
    }
}
