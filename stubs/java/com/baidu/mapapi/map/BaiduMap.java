// Stand-in for the Baidu map SDK's BaiduMap. It renders nothing: it keeps the overlays, map status,
// own-position data and listeners it is given, takes calls from any thread, and calls the
// listeners back on the main thread. The visible box follows Web Mercator for the MapView's size.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private float zoom = 12;
    private LatLng target = new LatLng(0, 0);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public synchronized int getMapType() {
        return mapType;
    }

    public synchronized void setMapType(int type) {
        mapType = type;
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public synchronized void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    synchronized void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public synchronized void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public synchronized void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public synchronized void hideInfoWindow() {
        infoWindow = null;
    }

    public synchronized void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public synchronized void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onTouch(MotionEvent event) {
        OnMapTouchListener l = touchListener;
        if (l != null) {
            l.onTouch(event);
        }
    }

    /** A tap on the map: the topmost visible marker within 40 px of it goes to the marker listener. */
    void onTap(float px, float py) {
        Marker hit = null;
        OnMarkerClickListener l;
        synchronized (this) {
            double scale = 256 * Math.pow(2, zoom);
            for (Overlay o : overlays) {
                if (o instanceof Marker && o.visible && ((Marker) o).position != null) {
                    LatLng p = ((Marker) o).position;
                    double sx = (x(p.longitude) - x(target.longitude)) * scale + width() / 2.0;
                    double sy = (y(p.latitude) - y(target.latitude)) * scale + height() / 2.0;
                    if (Math.hypot(sx - px, sy - py) <= 40 && (hit == null || o.zIndex >= hit.zIndex)) {
                        hit = (Marker) o;
                    }
                }
            }
            l = markerClickListener;
        }
        if (hit != null && l != null) {
            l.onMarkerClick(hit);
        }
    }

    /**
     * The change is applied at once, with none of the animation that the SDK's BaiduMap runs, so
     * the new status can be read right after the call.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        final OnMapStatusChangeListener l;
        synchronized (this) {
            if (update.bounds != null) {
                LatLngBounds b = update.bounds;
                double x0 = x(b.southwest.longitude), x1 = x(b.northeast.longitude);
                double y0 = y(b.northeast.latitude), y1 = y(b.southwest.latitude);
                target = new LatLng(lat((y0 + y1) / 2), lng((x0 + x1) / 2));
                double zx = log2(width() / 256.0 / Math.max(x1 - x0, 1e-12));
                double zy = log2(height() / 256.0 / Math.max(y1 - y0, 1e-12));
                zoom = (float) Math.min(zx, zy) - 0.01f; // a hair of margin keeps the edge points inside
            }
            if (update.target != null) {
                target = update.target;
            }
            if (update.zoomTo != null) {
                zoom = update.zoomTo;
            }
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomBy));
            l = statusListener;
        }
        if (l != null) {
            final MapStatus status = getMapStatus();
            // All three callbacks run in one posted task and carry the final status. The SDK calls
            // onMapStatusChange repeatedly while the map moves, and also calls these callbacks for
            // user gestures, which never happens here.
            main.post(() -> {
                l.onMapStatusChangeStart(status);
                l.onMapStatusChange(status);
                l.onMapStatusChangeFinish(status);
            });
        }
    }

    public synchronized MapStatus getMapStatus() {
        double scale = 256 * Math.pow(2, zoom);
        double cx = x(target.longitude) * scale, cy = y(target.latitude) * scale;
        double w = width() / 2.0, h = height() / 2.0;
        LatLng ne = new LatLng(lat((cy - h) / scale), lng((cx + w) / scale));
        LatLng sw = new LatLng(lat((cy + h) / scale), lng((cx - w) / scale));
        return new MapStatus(zoom, target, new LatLngBounds(ne, sw));
    }

    /** Hands over what the MapView draws (the stand-in draws no map tiles), on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        main.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    private int width() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
    }

    private int height() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
    }

    // Web Mercator: longitude/latitude <-> world fraction 0..1
    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        y = Math.max(0, Math.min(1, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
