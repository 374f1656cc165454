// Stand-in for the Baidu map SDK's Marker: an icon at a position, kept by the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    List<BitmapDescriptor> icons;
    float anchorX, anchorY;
    String title;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }
}
