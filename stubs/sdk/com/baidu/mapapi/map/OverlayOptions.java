/* Stand-in for the Baidu Map SDK: what to draw on a map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay getOverlay();
}
