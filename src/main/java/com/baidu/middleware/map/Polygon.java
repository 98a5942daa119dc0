/*
 * Wraps an IPolygon adapter and forwards fill colour, stroke colour and width, removal and
 * point-containment checks to it unchanged.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.core.adapter.map.IPolygon;

public class Polygon {
    private IPolygon iPolygon;

    public Polygon(IPolygon iPolygon) {
        this.iPolygon = iPolygon;
    }


    public void setFillColor(int color) {
        iPolygon.setFillColor(color);
    }


    public void setStoke(int color, int width) {
        iPolygon.setStoke(color, width);
    }


    public void remove() {
        iPolygon.remove();
    }


    public boolean isContain(LatLng point) {
        return iPolygon.isContain(point);
    }

}
