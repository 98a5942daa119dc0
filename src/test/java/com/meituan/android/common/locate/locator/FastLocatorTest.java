/*
 * Drives FastLocator from start to stop against Robolectric's location service. With fine-location
 * permission and the GPS provider enabled, a simulated GPS fix is delivered, and the fake main
 * looper is idled so its delivery runs. The converted fix must then appear in LocationCache.
 * ContextHolder gets the application before the locator starts.
 */
package com.meituan.android.common.locate.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.android.common.locate.LocationNotifier;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.provider.ContextHolder;
import com.meituan.android.common.locate.provider.LocationCache;
import com.meituan.android.common.locate.util.FakeMainThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastLocatorTest {

    @Test
    public void firstGpsFixIsHandedOnInMarsCoordinatesAndMarksTheResultReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ContextHolder.setContext(app);

        FastLocator locator = FastLocator.initInstance(new LocationNotifier(), 1, "test", 1, null);
        locator.start(app, false);
        // no fix yet, and the network locator has no service to ask
        assertFalse(FastLocator.isResultReady());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Nothing reaches the cache until FakeMainThread's looper is idled, so this step must come
        // before the checks.
        shadowOf(FakeMainThread.getInstance().getLooper()).idle();

        assertTrue(FastLocator.isResultReady());
        Location handedOn = LocationCache.getLastLocation().location;
        assertTrue(handedOn instanceof MtLocation);
        // GCJ02 lies a few hundred metres off the GPS point in Beijing
        assertNotEquals(39.9, handedOn.getLatitude(), 1e-4);
        assertEquals(39.9, handedOn.getLatitude(), 0.01);
        assertEquals(39.9, handedOn.getExtras().getDouble("gpslat"), 0);

        // stop(true) is expected to set the static stopped flag.
        locator.stop(true);
        assertTrue(FastLocator.stopped);
    }
}
