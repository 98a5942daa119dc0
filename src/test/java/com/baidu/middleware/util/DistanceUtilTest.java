/*
 * Checks DistanceUtil outside China, where the country setting in GeoRange is ABOARD.
 */
package com.baidu.middleware.util;

import static org.junit.Assert.assertEquals;

import com.baidu.middleware.GeoCountry;
import com.baidu.middleware.GeoRange;
import com.baidu.middleware.map.LatLng;

import org.junit.After;
import org.junit.Test;

/** Distances outside China, where the spherical formula is used. */
public class DistanceUtilTest {

    /**
     * GeoRange's country persists between tests, so CHINA is restored here for whatever runs next.
     */
    @After
    public void tearDown() {
        GeoRange.setCountry(GeoCountry.CHINA);
    }

    @Test
    public void theSamePointAbroadIsNoDistanceAway() {
        GeoRange.setCountry(GeoCountry.ABOARD);
        LatLng milan = new LatLng(45.4642, 9.19);
        // Distance from a point to itself must come out as exactly zero, with no tolerance.
        assertEquals(0.0, DistanceUtil.getDistance(milan, milan), 0.0);
    }
}
