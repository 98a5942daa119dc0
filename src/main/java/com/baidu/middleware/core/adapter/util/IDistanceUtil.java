package com.baidu.middleware.core.adapter.util;

/**
 * Measures the distance between two points of location type L.
 */
public interface IDistanceUtil<L> {
    /**
     * Get the distance between two points
     *
     * @param source the first point
     * @param des the second point
     * @return the distance between the points
     */
    double getDistance(L source, L des);
}
