// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture/compass switches.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean rotateGestures = true, overlookingGestures = true, compass = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
