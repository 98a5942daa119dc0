/*
 * Converts between LatLng and android Point screen positions by delegating both directions to an
 * IProjection. OverlayManager uses toScreenLocation to test whether bounds fit the viewport.
 */
package com.baidu.middleware.map;

import android.graphics.Point;

import com.baidu.middleware.core.adapter.map.IProjection;

public class Projection {
    private IProjection iProjection;

    public Projection(IProjection iProjection) {
        this.iProjection = iProjection;
    }


    public Point toScreenLocation(LatLng in) {
        return iProjection.toScreenLocation(in);
    }


    public LatLng fromScreenLatLng(Point in) {
        return iProjection.fromScreenLatLng(in);
    }

}
