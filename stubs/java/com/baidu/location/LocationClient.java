// Stand-in for the Baidu location SDK's LocationClient. It is a device: it takes fixes from
// android.location.LocationManager (GPS provider when the option opens GPS, plus network when there
// is one) and hands them to its listeners on the main thread. A run or a test feeds positions
// through the platform (Robolectric: ShadowLocationManager.simulateLocation; the satellite count
// comes from the fix's "satellites" extra or from simulateGnssStatus).
package com.baidu.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's requestLocation and unRegisterLocationListener are absent here, so a listener stays
 * registered for the client's whole life.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private volatile int satellitesInFix;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            int satellites = 0;
            if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
                satellites = fix.getExtras() != null && fix.getExtras().containsKey("satellites")
                        ? fix.getExtras().getInt("satellites") : satellitesInFix;
            }
            BDLocation location = new BDLocation(fix, satellites);
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(location);
            }
        }
    };

    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int n = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.usedInFix(i)) {
                    n++;
                }
            }
            satellitesInFix = n;
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            stop();
            start();
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // A scan span below 1000 is raised to 1000 ms of continuous updates. In the SDK, the
        // default of 0 means a single fix.
        long interval = Math.max(1000, option.scanSpan);
        List<String> providers = manager.getAllProviders();
        try {
            if (option.openGps && providers.contains(LocationManager.GPS_PROVIDER)) {
                manager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, fixListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            manager.removeUpdates(fixListener);
            manager.unregisterGnssStatusCallback(gnssCallback);
        }
    }
}
