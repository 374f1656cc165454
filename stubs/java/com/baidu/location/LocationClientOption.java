// Stand-in for the Baidu location SDK's LocationClientOption: a plain holder of the request settings.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists here, and the client never reads the mode. The SDK also offers
     * Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType;
    int scanSpan;
    boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: fixes are handed on in the platform's (WGS84) coordinates, without the "bd09ll" offset. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDeviceDirect = need;
    }
}
