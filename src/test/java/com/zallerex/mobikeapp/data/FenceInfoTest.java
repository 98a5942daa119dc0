/*
 * Checks that FenceInfo.Companion.parse accepts JSON with only an id, a name and a limit type, and
 * that getLocation then returns a Location at latitude and longitude zero rather than failing.
 */
package com.zallerex.mobikeapp.data;

import static org.junit.Assert.assertEquals;

import com.zallerex.infrastructure.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A no-parking fence that the server sends without its centre point still gives the map a location. */
@RunWith(RobolectricTestRunner.class)
public class FenceInfoTest {
    @Test
    public void aFenceWithoutCentrePointHasALocation() throws Exception {
        FenceInfo fence = FenceInfo.Companion.parse("{\"id\":3,\"name\":\"Gate\",\"limitType\":1}");

        Location location = fence.getLocation();

        // A delta of 0.0 requires exactly zero, not merely a value close to it.
        assertEquals(0.0, location.latitude, 0.0);
        assertEquals(0.0, location.longitude, 0.0);
    }
}
