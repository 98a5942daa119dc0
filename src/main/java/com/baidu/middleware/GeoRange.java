/*
 * Holds the region for the whole process, CHINA until set. It is volatile so readers on any thread
 * see a change, and a null country is ignored.
 */
package com.baidu.middleware;

/**
 * The country the middleware serves; it picks the Baidu or the Google implementations.
 */
public class GeoRange {

    private static volatile GeoCountry country = GeoCountry.CHINA;

    public static void setCountry(GeoCountry geoCountry) {
        if (geoCountry != null) {
            country = geoCountry;
        }
    }

    public static GeoCountry getCountry() {
        return country;
    }

    public static boolean inCHINA() {
        return country == GeoCountry.CHINA;
    }
}
