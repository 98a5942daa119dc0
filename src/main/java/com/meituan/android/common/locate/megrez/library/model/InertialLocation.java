/*
 * Mutable value object: the constructors set position, accuracy, heading and speed, and the
 * remaining fields are filled through setters. Fields never set keep Java defaults (0, false, a
 * null reason), except inertHeading, which stays NaN until a GPS bearing is given.
 */
package com.meituan.android.common.locate.megrez.library.model;

import android.location.Location;

/**
 * A position of the inertial engine: coordinates, height, accuracy, heading (radians) and speed,
 * the heading the GPS bearing suggests, the motion type (1 walking pace, 2 faster), the floor and
 * whether a sensor fault was seen.
 */
public class InertialLocation {
    private double latitude;
    private double longtitude;
    private double height;
    private double accuracy;
    private double heading;
    private double headingBias;
    private double speed;
    /**
     * NaN marks that no GPS bearing has been applied, since 0 is itself a valid heading.
     */
    private double inertHeading = Double.NaN;
    private int motionType;
    private int floor;
    private int floorStatus;
    private boolean exceptionHappend;
    private String exceptionReason;

    public InertialLocation() {
    }

    public InertialLocation(double latitude, double longtitude, double height, double accuracy, double heading, double speed) {
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.height = height;
        this.accuracy = accuracy;
        this.heading = heading;
        this.speed = speed;
    }

    /**
     * Copies the coordinates, the altitude as height and the float accuracy from an Android
     * Location; the caller supplies heading, its bias and speed. location must not be null.
     */
    public InertialLocation(Location location, double heading, double headingBias, double speed) {
        this(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), heading, speed);
        this.headingBias = headingBias;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** Takes the GPS bearing (degrees) as the heading, in radians. */
    public void setInertHeadingFromGpsBearing(float bearing) {
        // Example: a bearing of 90 degrees stores about 1.5708 radians, and 180 about 3.1416.
        this.inertHeading = Math.toRadians(bearing);
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setFloorStatus(int floorStatus) {
        this.floorStatus = floorStatus;
    }

    public void setExceptionHappend(boolean exceptionHappend) {
        this.exceptionHappend = exceptionHappend;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }
}
