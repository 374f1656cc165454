// Stand-in for the Baidu map SDK's MarkerOptions: a plain holder for a Marker's settings.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private ArrayList<BitmapDescriptor> icons;
    private int zIndex;
    private float anchorX = 0.5f, anchorY = 1f;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    Overlay build() {
        Marker m = new Marker();
        m.position = position;
        m.icon = icon;
        m.icons = icons;
        m.zIndex = zIndex;
        m.anchorX = anchorX;
        m.anchorY = anchorY;
        m.title = title;
        return m;
    }
}
