// Stand-in for the Baidu map SDK's Dot overlay: a filled circle, kept by the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Dot extends Overlay {
    LatLng center;
    int radius, color;
}
