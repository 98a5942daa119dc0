/*
 * Checks that the application's location recorder is the track manager singleton. Then records two
 * legs for one order and checks the running distance, the distance kept in preferences, the
 * recorded entries and the order's track file. Recording finishes off the calling thread, so the
 * test polls and drains the main looper before it asserts.
 */
package com.zallerex.mobikeapp.locationtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.app.ZallerexAppHolderKt;
import com.zallerex.mobikeapp.app.ZallerexApplication;
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderEntry;
import com.zallerex.rxjava.PreferenceDefaultSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.snailya.kotlinparsergenerator.d;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackManagerTest {
    @Test
    public void theAppRecordsRidesWithTheTrackManager() {
        Application app = RuntimeEnvironment.getApplication();
        // The test application must be the app's own Application class for the holder lookup to
        // work.
        assertTrue(app instanceof ZallerexApplication);
        // The holder keeps the first application of the JVM, so it is not compared with this one.
        assertSame(LocationTrackManager.INSTANCE, ZallerexAppHolderKt.getZallerexApp().getLocationRecorder());
    }

    @Test
    public void aRecordedLegAddsToTheStoredDistance() throws Exception {
        LocationTrackManager track = LocationTrackManager.INSTANCE;
        // The singleton is reset so that distance and entries from other tests do not add up here.
        track.resetState();
        Location point = new Location(39.9, 116.4, CoordinateType.WGS84);
        // The two legs carry 120.0 and 30.5 for the same order and the same point.
        track.recordLocation("order-1", point, 120.0, new LocationRecorderEntry(point, 1L));
        track.recordLocation("order-1", point, 30.5, new LocationRecorderEntry(point, 2L));
        // Waits up to 500 times 10 ms for both entries to land, draining the main looper on each
        // try.
        for (int i = 0; i < 500 && track.getRecordedEntries().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 120.0 + 30.5 = 150.5, added exactly, so no tolerance is allowed.
        assertEquals(150.5, track.getDistance().getValue(), 0.0);
        // A fresh subject over file "location" and key "locationRecorder.distance" reads the
        // stored value from disk rather than the manager's memory.
        PreferenceDefaultSubject<Double> stored = new PreferenceDefaultSubject<>("location", "locationRecorder.distance", 0.0, d.e(), null);
        assertEquals(150.5, stored.getValue(), 0.0);
        assertEquals(2, track.getRecordedEntries().size());
        assertTrue(track.getTrackFile("order-1").exists());
    }
}
