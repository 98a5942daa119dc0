/*
 * A mutable holder pairing a floor number with a double value and a fixed flag. No setter checks
 * its input, so callers alone decide when a point counts as fixed.
 */
package com.meituan.mars.floorrecognition;

/**
 * A floor with the barometric altitude measured on it; fixed once the detector has confirmed it.
 */
public class FloorPoint {
    private int floor;
    private double value;
    private boolean fixed;

    public FloorPoint(int floor, double value, boolean fixed) {
        this.floor = floor;
        this.value = value;
        this.fixed = fixed;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
