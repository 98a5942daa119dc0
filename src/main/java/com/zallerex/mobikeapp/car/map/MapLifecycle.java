/*
 * Single onMapReady callback, extended by the map listener, observer and view interfaces.
 */
package com.zallerex.mobikeapp.car.map;

public interface MapLifecycle {
    void onMapReady();
}
