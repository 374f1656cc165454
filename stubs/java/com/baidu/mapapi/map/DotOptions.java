// Stand-in for the Baidu map SDK's DotOptions: a plain holder for a filled circle (radius in pixels).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
    private LatLng center;
    private int radius, color, zIndex;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    public DotOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay build() {
        Dot d = new Dot();
        d.center = center;
        d.radius = radius;
        d.color = color;
        d.zIndex = zIndex;
        return d;
    }
}
