/*
 * Computes a distance for a HomeNearby marker from a given distance value.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby;

public interface DistanceCalculator {
    public double computeDistance(HomeNearby marker, double distance);
}
