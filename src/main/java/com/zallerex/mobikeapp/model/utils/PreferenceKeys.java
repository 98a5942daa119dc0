/*
 * Holds two preference key strings as public static fields that are not final.
 */
package com.zallerex.mobikeapp.model.utils;

@Deprecated
public class PreferenceKeys {
    public static String bikeIdKey = "bike_id";
    public static String rideInfoKey = "ride_info";
}
