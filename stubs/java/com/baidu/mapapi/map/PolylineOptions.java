// Stand-in for the Baidu map SDK's PolylineOptions: a plain holder for a Polyline's settings.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width, color, zIndex;
    private boolean dotted;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    @Override
    Overlay build() {
        Polyline p = new Polyline();
        p.points = new ArrayList<LatLng>(points);
        p.width = width;
        p.color = color;
        p.zIndex = zIndex;
        p.dotted = dotted;
        return p;
    }
}
