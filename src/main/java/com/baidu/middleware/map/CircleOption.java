/*
 * Collects the settings for a new circle through chained setters and hands them back through
 * getters. Radius starts at 0, stroke width at 5, and fill and stroke start with the same colour
 * value.
 */
package com.baidu.middleware.map;

/**
 * What a circle is made of: centre, radius in metres, fill and stroke.
 */
public class CircleOption {

    private LatLng center;
    private int radius;
    private int fillColor = 0xFF000000;
    private int strokeWidth = 5;
    private int strokeColor = 0xFF000000;

    public CircleOption center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOption fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * Width and colour are set together, so changing one means passing the other again.
     */
    public CircleOption stroke(int strokeWidth, int strokeColor) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
