// Stand-in for the Baidu map SDK's OverlayOptions: a holder that builds its overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
