/*
 * Mutable event whose two plain fields are filled through setters before posting; receivers read
 * the state through isSuccess and getNetworkType.
 */
package com.duowan.android.xianlu.biz.bus;

/**
 * notifyNetworkChangeEvent posts this with success set to true. networkType is
 * BaseTools.getAPNType: -1 no network, 1 WiFi, 2 wap, 3 net.
 */
public class NetworkChangeEvent {
    boolean success;
    /**
     * Stays 0, which is none of the listed types, until setNetworkType is called.
     */
    int networkType;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

}
