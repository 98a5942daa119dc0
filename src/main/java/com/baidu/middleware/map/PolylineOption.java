/*
 * Collects a polyline's points, colour and width through chained setters. Width starts at 5, and
 * the point list is stored as given, not copied.
 */
package com.baidu.middleware.map;

import java.util.List;

/**
 * What a polyline is made of: its points, colour and width.
 */
public class PolylineOption {

    public List<LatLng> mPoints;
    public int mColor = 0xFF000000;
    public int mWidth = 5;

    public PolylineOption points(List<LatLng> points) {
        this.mPoints = points;
        return this;
    }

    public PolylineOption color(int color) {
        this.mColor = color;
        return this;
    }

    public PolylineOption width(int width) {
        this.mWidth = width;
        return this;
    }
}
