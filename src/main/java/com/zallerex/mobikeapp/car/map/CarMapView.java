package com.zallerex.mobikeapp.car.map;

import android.text.SpannableStringBuilder;

import com.baidu.middleware.map.LatLng;

/**
 * Map surface used by car screens: camera moves, a single route, and a title.
 */
public interface CarMapView extends MapLifecycle {
    void moveCamera(LatLng latLng, float bearing, int iconRes);

    /**
     * Show a route on the map.
     *
     * @param from      start of the route.
     * @param to        end of the route.
     */
    void showRoute(LatLng from, LatLng to, boolean forbidden);

    /**
     * Remove any shown routes from the map.
     */
    void clearRoute();

    void setTitleText(SpannableStringBuilder pair);
}
