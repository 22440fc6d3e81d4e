/* Stand-in for the Baidu Map SDK: an image for a marker (a resource id here). */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Does nothing here; the SDK's recycle frees the bitmap it holds.
     */
    public void recycle() {
    }
}
