/*
 * Describes a map camera as plain public fields. When an SDK update is needed, it converts itself
 * through MapStatusConverter into a Google CameraUpdate or a Baidu MapStatusUpdate and stores it
 * in the field inherited from MapStatusInner. The Builder copies or sets the same five values, and
 * build creates a new status from them.
 */
package com.baidu.middleware.map;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.middleware.core.map.MapStatusInner;
import com.baidu.middleware.core.util.MapStatusConverter;
import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * The camera of a map: centre, zoom, rotation and overlook. A status made by MapStatusFactory
 * carries the SDK's update instead; one built from values makes the SDK's update when asked.
 * Rotation and overlook left unset are Integer.MIN_VALUE.
 */
public class MapStatus extends MapStatusInner {

    public float rotate = Integer.MIN_VALUE;
    public LatLng target;
    public float overlook = Integer.MIN_VALUE;
    /**
     * Zoom has no unset marker, so a zoom that was never set is simply 0.
     */
    public float zoom;
    public LatLngBounds bound;

    public MapStatus() {
    }

    public MapStatus(float rotate, LatLng target, float overlook, float zoom, LatLngBounds bound) {
        this.rotate = rotate;
        this.target = target;
        this.overlook = overlook;
        this.zoom = zoom;
        this.bound = bound;
    }

    @Override
    public void createGoogleInnerUpdate() {
        // The conversion reads this status's fields at the moment of the call. Changes made
        // afterwards are not in googleCameraUpdate until this method runs again.
        googleCameraUpdate = CameraUpdateFactory.newCameraPosition(MapStatusConverter.convert2CameraPosition(this));
    }

    @Override
    public void createBaiduInnerUpdate() {
        // Works the same way for the Baidu side: the update is a snapshot of the fields at call
        // time.
        baiduMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatusConverter.convert2MapStatus(this));
    }

    public static class Builder {
        private float rotate = Integer.MIN_VALUE;
        private LatLng target;
        private float overlook = Integer.MIN_VALUE;
        private float zoom;
        private LatLngBounds bound;

        public Builder() {
        }

        /**
         * Copying from a status starts the builder from that status's values; a null status leaves
         * the builder's defaults in place.
         */
        public Builder(MapStatus status) {
            if (status != null) {
                rotate = status.rotate;
                target = status.target;
                overlook = status.overlook;
                zoom = status.zoom;
                bound = status.bound;
            }
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bound(LatLngBounds bound) {
            this.bound = bound;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(rotate, target, overlook, zoom, bound);
        }
    }
}
