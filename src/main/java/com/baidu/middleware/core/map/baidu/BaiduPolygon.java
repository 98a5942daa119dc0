/*
 * Adapts a Baidu SDK polygon to the middleware polygon interface, forwarding fill, stroke and
 * removal to the wrapped polygon. Containment is computed in middleware coordinates. getPoints
 * converts the Baidu vertices one by one with LatLngConvert, and isContain passes that list to
 * SpatialRelationUtil.
 */
package com.baidu.middleware.core.map.baidu;

import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Stroke;
import com.baidu.middleware.core.adapter.map.IPolygon;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.core.util.SpatialRelationUtil;
import com.baidu.middleware.map.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduPolygon implements IPolygon {
    private Polygon polygon;

    public BaiduPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void setFillColor(int color) {
        polygon.setFillColor(color);
    }

    @Override
    public void setStoke(int color, int width) {
        polygon.setStroke(new Stroke(color, width));
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    public List<LatLng> getPoints() {
        // Builds a new list on each call, in the vertex order the Baidu polygon returns, so adding
        // or removing entries does not change the polygon.
        List<LatLng> latlngs = new ArrayList<LatLng>();
        List<com.baidu.mapapi.model.LatLng> points = this.polygon.getPoints();
        for (com.baidu.mapapi.model.LatLng point : points) {
            latlngs.add(LatLngConvert.convertFromBaidu(point));
        }
        return latlngs;
    }


    @Override
    public boolean isContain(LatLng point) {
        // The vertex list is rebuilt for every check, so each call pays the full conversion again.
        return SpatialRelationUtil.isPolygonContainsPoint(getPoints(), point);
    }

}
