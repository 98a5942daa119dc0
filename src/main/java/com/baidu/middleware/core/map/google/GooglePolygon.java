/*
 * Wraps a Google Maps Polygon for the middleware polygon interface. Fill, stroke and removal pass
 * straight through. getPoints converts each vertex to a middleware LatLng, and isContain runs a
 * point-in-polygon test on that converted list.
 */
package com.baidu.middleware.core.map.google;

import com.baidu.middleware.core.adapter.map.IPolygon;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.core.util.SpatialRelationUtil;
import com.baidu.middleware.map.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

public class GooglePolygon implements IPolygon {

    private Polygon polygon;

    public GooglePolygon(Polygon polygon){
        this.polygon = polygon;
    }

    @Override
    public void setFillColor(int color) {
        polygon.setFillColor(color);
    }

    @Override
    public void setStoke(int strokeWidth, int strokeColor) {
        polygon.setStrokeWidth(strokeWidth);
        polygon.setStrokeColor(strokeColor);
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    public List<LatLng> getPoints(){
        List<com.google.android.gms.maps.model.LatLng> list = polygon.getPoints();
        // A new list is built on every call, so changes to it do not reach the polygon.
        List<LatLng> rsList = new ArrayList<LatLng>();
        for(com.google.android.gms.maps.model.LatLng latLng : list){
            rsList.add(LatLngConvert.convertFromGoogle(latLng));
        }
        return rsList;
    }

    @Override
    public boolean isContain(LatLng latLng) {
        // The vertices are converted afresh for each test, so every check pays for the full
        // conversion.
        List<LatLng> points = getPoints();
        return SpatialRelationUtil.isPolygonContainsPoint(points,latLng);
    }
}
