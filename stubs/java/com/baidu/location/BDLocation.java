// Stand-in for the Baidu location SDK's BDLocation: one fix, made from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location fix;
    private final int satelliteNumber;

    /**
     * This constructor is package-private, while the SDK's BDLocation has a public no-argument
     * constructor and setters.
     */
    BDLocation(Location fix, int satelliteNumber) {
        this.fix = fix;
        this.satelliteNumber = satelliteNumber;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return fix.getAccuracy();
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return fix.getBearing();
    }

    /** Speed in m/s, as LocInfo stores it. */
    public float getSpeed() {
        return fix.getSpeed();
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }
}
