/*
 * Checks the Kotlin helpers in LocationGeometryKt on GCJ02 points: the box spanning a list, bounds
 * centred on a given point, and the summed length of a path.
 */
package com.zallerex.infrastructure.location;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;

public class LocationGeometryTest {
    private static Location at(double lat, double lng) {
        return new Location(lat, lng, CoordinateType.GCJ02);
    }

    @Test
    public void boundingBoxGoesFromUpperLeftToLowerRight() {
        // For latitudes 10, 12, 11 and longitudes 20, 18, 25 the first corner is (max lat 12, min
        // lng 18) and the second is (min lat 10, max lng 25).
        Pair<Location, Location> box = LocationGeometryKt.boundingBox(Arrays.asList(at(10, 20), at(12, 18), at(11, 25)));
        assertEquals(12, box.getFirst().latitude, 0);
        assertEquals(18, box.getFirst().longitude, 0);
        assertEquals(10, box.getSecond().latitude, 0);
        assertEquals(25, box.getSecond().longitude, 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void boundingBoxOfNothingIsRefused() {
        LocationGeometryKt.boundingBox(Collections.<Location>emptyList());
    }

    @Test
    public void boundsAroundKeepTheCenterInTheMiddle() {
        // Around center (10, 10) the widest latitude offset is 1 (from 11) and the widest
        // longitude offset is 5 (from 15), so the bounds run from (11, 5) to (9, 15), each side
        // mirrored across the center.
        Pair<Location, Location> bounds = LocationGeometryKt.boundsAround(Arrays.asList(at(11, 8), at(9.5, 15)), at(10, 10));
        assertEquals(11, bounds.getFirst().latitude, 1e-9);
        assertEquals(5, bounds.getFirst().longitude, 1e-9);
        assertEquals(9, bounds.getSecond().latitude, 1e-9);
        assertEquals(15, bounds.getSecond().longitude, 1e-9);
    }

    @Test
    public void pathLengthAddsTheLegs() {
        List<Location> path = Arrays.asList(at(0, 0), at(0, 1), at(1, 1));
        double leg = at(0, 0).distance(at(0, 1));
        // One degree of longitude on the equator is about 111195 m, checked to within 10 m.
        assertEquals(111195, leg, 10);
        assertEquals(leg + at(0, 1).distance(at(1, 1)), LocationGeometryKt.pathLength(path), 1e-6);
        // A one-point path has no legs and measures 0.
        assertEquals(0.0, LocationGeometryKt.pathLength(path.subList(0, 1)), 0);
    }
}
