/*
 * Map constants: a padding and an item size in dp plus a timeout; the private constructor keeps
 * INSTANCE the only instance.
 */
package com.zallerex.mobikeapp.car.map.utils;

final public class MapConstants {
    private MapConstants() { }
    public static final MapConstants INSTANCE = new MapConstants();

    /**
     * Integer arithmetic gives 600 / 2 = 300 ms.
     */
    public static final long TIMEOUT_MS = 200*3 / 2;

    public static final int PADDING_DP = 16;
    public static final int ITEM_SIZE_DP = 40;
}
