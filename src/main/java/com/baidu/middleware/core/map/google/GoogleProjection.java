/*
 * Adapts a Google Maps Projection to the middleware IProjection interface. A middleware LatLng is
 * converted to Google's LatLng before it is projected to a screen Point, and a screen Point is
 * projected back and converted to a middleware LatLng.
 */
package com.baidu.middleware.core.map.google;

import android.graphics.Point;

import com.baidu.middleware.core.adapter.map.IProjection;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;
import com.google.android.gms.maps.Projection;

public class GoogleProjection implements IProjection {

    private Projection mProjection = null;

    public GoogleProjection(Projection projection) {
        mProjection = projection;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        com.google.android.gms.maps.model.LatLng googleLatLng = LatLngConvert.convert2GoogleLatLng(latLng);
        return mProjection.toScreenLocation(googleLatLng);
    }

    @Override
    public LatLng fromScreenLatLng(Point screenLocation) {
        return LatLngConvert.convertFromGoogle(mProjection.fromScreenLocation(screenLocation));
    }
}
