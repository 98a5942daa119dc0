/*
 * Declares conversion between geographic coordinates and screen pixel points, in both directions.
 */
package com.baidu.middleware.core.adapter.map;

import android.graphics.Point;

import com.baidu.middleware.map.LatLng;

public interface IProjection {

    public Point toScreenLocation(LatLng latLng);

    public LatLng fromScreenLatLng(Point screenPoint);
}
