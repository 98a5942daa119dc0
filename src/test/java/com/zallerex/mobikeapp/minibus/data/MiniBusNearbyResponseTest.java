/*
 * Checks that MiniBusNearbyResponse's companion parse reads a nearby page with its flight list and
 * ignores keys it does not know, and that serialize followed by parse gives back an equal
 * response.
 */
package com.zallerex.mobikeapp.minibus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The nearby minibus answer: the page and its flights are read, and written back the same.
 */
public class MiniBusNearbyResponseTest {
    @Test
    public void readsTheFlightsOfAPageAndWritesThemBack() throws Exception {
        // The first flight carries an extra "unknown" object and the second carries only its id,
        // so parsing must skip unknown keys and leave missing fields at their defaults.
        MiniBusNearbyResponse response = MiniBusNearbyResponse.Companion.parse(
                "{\"data\":{\"pageNo\":2,\"lastPage\":true,\"busFlightList\":[{\"busFlightId\":\"f1\","
                        + "\"lineName\":\"Line 3\",\"availableSeats\":4,\"departureDat\":1700000000000,"
                        + "\"price\":\"5.0\",\"unknown\":{\"a\":1}},{\"busFlightId\":\"f2\"}]}}");

        MiniBusNearBy page = response.getNearBy();
        assertEquals(2, page.getPageNo());
        assertTrue(page.getLastPage());
        assertEquals(2, page.getBusFlightList().size());
        MiniBusFlightList first = page.getBusFlightList().get(0);
        assertEquals("f1", first.getBusFlightId());
        assertEquals("Line 3", first.getLineName());
        assertEquals(4, first.getAvailableSeats());
        assertEquals(1700000000000L, first.getDepartureDat());
        assertEquals("f2", page.getBusFlightList().get(1).getBusFlightId());

        // The round trip passes only if equals compares values and serialize writes every field
        // that parse reads.
        assertEquals(response, MiniBusNearbyResponse.Companion.parse(MiniBusNearbyResponse.Companion.serialize(response)));
    }
}
