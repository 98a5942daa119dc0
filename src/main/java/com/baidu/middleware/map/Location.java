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

    public Location() {
    }

    public Location(double latitude, double longitude, CoordType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }
}
