/*
 * Marker interface that adds nothing to MapLifecycle's onMapReady callback.
 */
package com.zallerex.mobikeapp.car.map;

public interface CarMapListener extends MapLifecycle {
}
