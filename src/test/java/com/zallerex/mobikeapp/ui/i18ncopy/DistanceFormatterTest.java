/*
 * Checks DistanceFormatter's switch from whole meters to kilometers at 1000 m and its one-decimal
 * rounding of kilometers.
 */
package com.zallerex.mobikeapp.ui.i18ncopy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceFormatterTest {

    @Test
    public void metersUnderOneKilometerThenKilometersWithOneDecimal() {
        assertEquals("0 m", DistanceFormatter.formatDistance(0));
        assertEquals("999 m", DistanceFormatter.formatDistance(999));
        // 1000 m is the first value written in kilometers, still with one decimal place.
        assertEquals("1.0 km", DistanceFormatter.formatDistance(1000));
        // 1550 m is 1.55 km, which rounds up to the even digit 6.
        assertEquals("1.6 km", DistanceFormatter.formatDistance(1550));
        // An exact half rounds to the even digit.
        assertEquals("1.2 km", DistanceFormatter.formatDistance(1250));
    }
}
