/*
 * Adapts a Baidu SDK projection to the middleware one, converting coordinates between the
 * middleware and Baidu LatLng types on each side of the Baidu call.
 */
package com.baidu.middleware.core.map.baidu;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.middleware.core.adapter.map.IProjection;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;

public class BaiduProjection implements IProjection {
    private Projection mProjection;
    public BaiduProjection(Projection projection) {
        this.mProjection = projection;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        com.baidu.mapapi.model.LatLng mLatlng = LatLngConvert.convert2BaiduLatLng(latLng);
        // Screen points are Android Points, so they pass through without conversion.
        return mProjection.toScreenLocation(mLatlng);
    }

    @Override
    public LatLng fromScreenLatLng(Point screenPoint) {
        return LatLngConvert.convertFromBaidu(mProjection.fromScreenLocation(screenPoint));
    }
}
