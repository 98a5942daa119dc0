/*
 * An immutable coordinate pair: both fields are final, set once by the constructor and never
 * range-checked.
 */
package com.zallerex.mobikeapp.model.event;

/**
 * A place picked on a search screen, in the coordinates the search answered with.
 */
public class PoiLocation {
    public final double latitude;
    public final double longitude;

    public PoiLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
