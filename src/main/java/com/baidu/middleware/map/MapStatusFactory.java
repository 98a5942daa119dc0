/*
 * Picks the Baidu or the Google IMapStatusFactory on every call by asking GeoRange.inCHINA(), then
 * hands each camera-update request to it. The result therefore fits the map of whichever region is
 * current at the time of the call.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.map.IMapStatusFactory;
import com.baidu.middleware.core.map.baidu.BaiduMapStatusFactory;
import com.baidu.middleware.core.map.google.GoogleMapStatusFactory;

/**
 * Makes camera updates for the map of the current GeoRange.
 */
public class MapStatusFactory {

    /**
     * Makes a new factory instance on every call; nothing is cached.
     */
    private static IMapStatusFactory factory() {
        return GeoRange.inCHINA() ? new BaiduMapStatusFactory() : new GoogleMapStatusFactory();
    }

    public static MapStatus newLatLngZoom(LatLng latLng, float zoom) {
        return factory().newLatLngZoom(latLng, zoom);
    }

    public static MapStatus newLatLngBound(Projection projection, LatLngBounds bounds, int padding) {
        return factory().newLatLngBound(projection, bounds, padding);
    }

    public static MapStatus newLatLngBounds(LatLngBounds bounds, int screenWidth, int screenHeight, int padding) {
        return factory().newLatLngBounds(bounds, screenWidth, screenHeight, padding);
    }
}
