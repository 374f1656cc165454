// Stand-in for the Baidu map SDK's MapView. It draws no map: a plain FrameLayout on a solid
// background (it covers what is under it, as a map does), holding the ZoomControls child the
// screens look for (and hide), and the BaiduMap that keeps what is put on it.
// A tap on a marker reaches the map's marker listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF0EDE5);
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomIn()));
        zoom.setOnZoomOutClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomOut()));
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** The map takes every touch (it pans); a tap is offered to the markers. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
