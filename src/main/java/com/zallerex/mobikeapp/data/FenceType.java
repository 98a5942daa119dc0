/*
 * Fence kind codes are kept as Strings, so callers compare them with equals rather than ==.
 */
package com.zallerex.mobikeapp.data;

public interface FenceType {
    String OPERATION = "1";
    String BIKE_NO_PARKING = "2";
    String BIKE_PARK_LOCK = "5";
    String SPOCK_NO_PARKING = "17";
    String SPOCK_PARKING = "18";
    String SPOCK_CITY_AREA = "19";
}
