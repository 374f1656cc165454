/*
 * Holds the device-power permission name as a constant in a nested permission class.
 */
package com.duowan.android.xianlu;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER="android.permission.DEVICE_POWER";
    }
}
