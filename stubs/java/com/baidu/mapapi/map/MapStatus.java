// Stand-in for the Baidu map SDK's MapStatus: zoom level, centre and visible box of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * This class lacks the SDK's rotate and overlook fields.
 */
public class MapStatus {
    public final float zoom;
    public final LatLng target;
    public final LatLngBounds bound;

    MapStatus(float zoom, LatLng target, LatLngBounds bound) {
        this.zoom = zoom;
        this.target = target;
        this.bound = bound;
    }
}
