/*
 * Forwards each change to a drawn circle, and its removal, to the ICircle it was built around; it
 * keeps no state of its own.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.core.adapter.map.ICircle;

/**
 * A circle on a MidMap; every call forwards to the SDK's circle behind it.
 */
public class Circle {

    private ICircle iCircle;

    /**
     * The ICircle must not be null, since every method calls it without a check.
     */
    public Circle(ICircle iCircle) {
        this.iCircle = iCircle;
    }

    public void setCenter(LatLng latLng) {
        iCircle.setCenter(latLng);
    }

    public void setFillColor(int color) {
        iCircle.setFillColor(color);
    }

    public void setStroke(int color, int stroke) {
        iCircle.setStroke(color, stroke);
    }

    public void setRadius(int radius) {
        iCircle.setRadius(radius);
    }

    public void remove() {
        iCircle.remove();
    }
}
