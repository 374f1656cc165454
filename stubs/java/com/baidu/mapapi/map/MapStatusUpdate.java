// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of zoom and/or centre (see MapStatusUpdateFactory).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final Float zoomTo;
    final float zoomBy;
    final LatLng target;
    final LatLngBounds bounds;

    MapStatusUpdate(Float zoomTo, float zoomBy, LatLng target, LatLngBounds bounds) {
        this.zoomTo = zoomTo;
        this.zoomBy = zoomBy;
        this.target = target;
        this.bounds = bounds;
    }
}
