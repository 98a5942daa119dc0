/*
 * Carries the one point a reverse geocode looks up, set by the chained location method.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.map.LatLng;

/**
 * The point to reverse geocode.
 */
public class ReGeocodeOption {

    public LatLng latLng;

    public ReGeocodeOption location(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
