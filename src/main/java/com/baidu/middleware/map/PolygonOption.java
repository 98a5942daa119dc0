/*
 * Fluent holder of polygon settings read through its public fields. Each setter stores its value
 * and returns this so calls chain. Stroke width defaults to 0, both colours to the same int, and
 * points keeps the given list reference.
 */
package com.baidu.middleware.map;

import java.util.List;

public class PolygonOption {

    public List<LatLng> mPoints;
    public int strokeWidth;
    public int color = -16777216;
    public int mFillColor = -16777216;


    public PolygonOption() {
    }


    public PolygonOption points(List<LatLng> points) {
        this.mPoints = points;
        return this;
    }


    public PolygonOption fillColor(int color) {
        this.mFillColor = color;
        return this;
    }


    public PolygonOption strokeColor(int color) {
        this.color = color;
        return this;
    }


    public PolygonOption strokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

}
