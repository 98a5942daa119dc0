/*
 * Checks MocarOrderSummary.Companion.parse on a summary with nested car, car type and destination
 * parking objects, the serialize-then-parse round trip, and the shared empty values used when a
 * part is not an object.
 */
package com.zallerex.mobikeapp.mocar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rental order's summary: the car, its type and the parking it goes back to are read from the
 * server's answer, and written back the same.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarOrderSummaryTest {
    @Test
    public void readsTheOrderWithItsCarAndWritesItBack() throws Exception {
        // The extra key holds an unknown object that parse must skip without failing.
        MocarOrderSummary summary = MocarOrderSummary.Companion.parse(
                "{\"orderId\":\"o1\",\"totalFee\":12.5,\"shortJourney\":true,\"extra\":{\"x\":[1]},"
                        + "\"carInfo\":{\"plateNumber\":\"B123\",\"latitude\":39.9,\"longitude\":116.4,"
                        + "\"directionAngle\":90,\"lockState\":true,"
                        + "\"carTypeVO\":{\"name\":\"E1\",\"seating\":5}},"
                        + "\"destinationParking\":{\"parkingId\":7,\"name\":\"North\",\"lat\":39.8,\"lng\":116.3}}");

        assertEquals("o1", summary.getOrderId());
        assertEquals(12.5, summary.getTotalFee(), 0.0);
        assertTrue(summary.getShortJourney());
        MocarCarInfo car = summary.getCarInfo();
        assertEquals("B123", car.getPlateNumber());
        assertTrue(car.getLockState());
        assertEquals("E1", car.getCarTypeVO().getName());
        assertEquals(5, car.getCarTypeVO().getSeating());
        // The car's latitude and longitude fields become its location.
        assertEquals(39.9, car.getLocation().latitude, 0.0);
        assertEquals(116.4, car.getLocation().longitude, 0.0);
        assertEquals(7, summary.getDestinationParking().getParkingId());
        // The parking's lat and lng fields also become a location, so lat 39.8 reads back as
        // latitude.
        assertEquals(39.8, summary.getDestinationParking().getLocation().latitude, 0.0);

        assertEquals(summary, MocarOrderSummary.Companion.parse(MocarOrderSummary.Companion.serialize(summary)));
    }

    @Test
    public void partsThatAreNoObjectsReadAsEmpty() throws Exception {
        // carInfo is an array and destinationParking is null, and both read as the empty instances
        // of their types.
        MocarOrderSummary summary = MocarOrderSummary.Companion.parse(
                "{\"carInfo\":[1,2],\"destinationParking\":null}");
        assertSame(MocarCarInfo.Companion.getEmpty(), summary.getCarInfo());
        assertSame(MocarParkingLocation.Companion.getEmpty(), summary.getDestinationParking());
        // A top-level string instead of an object gives the empty summary itself.
        assertSame(MocarOrderSummary.Companion.getEmpty(), MocarOrderSummary.Companion.parse("\"none\""));
    }
}
