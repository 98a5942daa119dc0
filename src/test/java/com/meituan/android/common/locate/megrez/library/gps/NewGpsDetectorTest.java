/*
 * Checks, on the shadow location manager, that a detector built on the main looper passes a device
 * GPS fix to its listeners and keeps it as its inertial location only while the fix is recent. The
 * test grants both location permissions, adds a listener that collects fixes, and feeds one
 * current fix until it arrives. It then sends a copy eleven seconds old and expects the kept
 * location to be cleared.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewGpsDetectorTest {

    @Test
    public void passesDeviceFixesOnAndKeepsThemForTenSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NewGpsDetector detector = new NewGpsDetector(app, Looper.getMainLooper());
        final List<Location> got = new ArrayList<>();
        detector.addListener(new GpsStatusListener() {
            @Override
            public void onLocation(Location location) {
                got.add(location);
            }

            @Override
            public void onGpsLost() {
            }

            @Override
            public void onGpsSignalGot() {
            }
        });
        assertNull(detector.getInertialLocation());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(3f);
        // The fix carries the current time, so it counts as fresh, unlike the 11-second-old copy
        // sent below.
        fix.setTime(System.currentTimeMillis());
        // the detector registers from its timer thread; keep offering the fix until it listens
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(manager).simulateLocation(fix);
            // Idling the main looper runs the callbacks the detector posts there. After 50 tries
            // of 100 ms, about five seconds, the loop gives up, and got.get(0) then fails with
            // IndexOutOfBoundsException.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(39.9, got.get(0).getLatitude(), 1e-9);
        assertNotNull(detector.getInertialLocation());

        Location old = new Location(fix);
        // Same position, but 11000 ms in the past, which is beyond the ten seconds the test name
        // gives, so the detector must drop the location it kept.
        old.setTime(System.currentTimeMillis() - 11_000);
        shadowOf(manager).simulateLocation(old);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detector.getInertialLocation());
    }
}
