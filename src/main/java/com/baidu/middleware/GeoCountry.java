/*
 * The region values that GeoRange holds, with CHINA as its default.
 */
package com.baidu.middleware;

/**
 * Where the map and the searches run: in China the Baidu SDK serves them, abroad Google's.
 */
public enum GeoCountry {
    CHINA,
    ABOARD
}
