/*
 * Carries one location fix as public fields. They are filled either by the constructors or by the
 * Builder, and a LocationSource passes such objects to the map's listener.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.util.CoordType;

/**
 * A location fix handed to the map by a LocationSource; type null means the middleware's type.
 */
public class Location {

    public double latitude;
    public double longitude;
    public float accuracy;
    public float direction;
    public int satellitesNum;
    public float speed;
    public CoordType type;
    public String address;

    /**
     * Leaves every number at 0 and both type and address null.
     */
    public Location() {
    }

    /**
     * Sets only position and coordinate type; accuracy, direction, speed and satellite count stay
     * 0.
     */
    public Location(double latitude, double longitude, CoordType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }

    /**
     * Sets a fix's fields one by one, as a location source reads them.
     */
    public static class Builder {
        /**
         * The builder fills and returns this one instance. Calling build twice gives the same
         * object, and setters called after build still change it.
         */
        private final Location location = new Location();

        public Builder latitude(double latitude) {
            location.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            location.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            location.accuracy = accuracy;
            return this;
        }

        public Builder direction(int direction) {
            // The int argument is widened into the float field.
            location.direction = direction;
            return this;
        }

        public Builder speed(float speed) {
            location.speed = speed;
            return this;
        }

        public Builder coordType(CoordType type) {
            location.type = type;
            return this;
        }

        public Builder address(String address) {
            location.address = address;
            return this;
        }

        public Location build() {
            return location;
        }
    }
}
