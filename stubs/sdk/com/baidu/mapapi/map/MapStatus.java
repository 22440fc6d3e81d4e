/* Stand-in for the Baidu Map SDK: where a map looks (centre, zoom, shown area). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        // Half the shown span in degrees: a 360 degree world at zoom 3, halving with each level.
        double half = 360.0 / Math.pow(2, zoom) / 2;
        // Unlike the SDK, the view's size plays no part here: zoom 12 gives half ≈ 0.044.
        this.bound = new LatLngBounds(new LatLng(target.latitude + half, target.longitude + half),
                new LatLng(target.latitude - half, target.longitude - half));
    }

    public static final class Builder {
        private LatLng target = new LatLng(39.915, 116.404);
        private float zoom = 12f;

        public Builder() {
        }

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
