// Stand-in for the Baidu map SDK's Polyline: a line through points, kept by the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {
    List<LatLng> points;
    int width, color;
    boolean dotted;

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }
}
