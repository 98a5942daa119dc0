/*
 * Checks BaiduLocationProvider against Robolectric's location manager. setUp grants both location
 * permissions and turns the GPS provider on; a fix is then fed in with simulateLocation, and
 * idling the main looper delivers it before the provider's location stream is read. The tests
 * cover the published fields, the fix kept under a provider name and read back as stale by a new
 * instance, the request interval chosen across sessions, and stopping or releasing the client.
 */
package com.zallerex.infrastructure.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;
import com.zallerex.infrastructure.sensor.Stoppable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class BaiduLocationProviderTest {
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised only while still unset, so each test works whether it runs first or after
        // another one.
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix with accuracy 12 and the current time, as a live fix would have; the first
     * test expects that accuracy back unchanged.
     */
    private static android.location.Location fix(double lat, double lng) {
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(12f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void theChosenProviderPublishesTheDevicesFix() {
        LocationProvider provider = LocationServices.getLocationProvider();
        assertTrue(provider instanceof BaiduLocationProvider);

        Stoppable session = provider.start(new LocationClientOption2(1000));
        locationManager.simulateLocation(fix(39.9, 116.4));
        // Runs the queued delivery of the simulated fix on the main looper before the stream is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Location published = provider.getLocationStream().getValue();
        assertNotNull(published);
        assertEquals(39.9, published.latitude, 1e-9);
        assertEquals(116.4, published.longitude, 1e-9);
        assertEquals("BAIDU", published.type);
        assertEquals("GPS", published.provider);
        assertEquals(12.0, published.accuracy, 1e-6);
        assertFalse(published.stale);
        session.stop();
    }

    @Test
    public void aLocationRestoredFromThePreferencesIsStale() {
        // first stores its fix under the name "restore_test"; a second instance with the same name
        // reads it back at construction, without being started, and reports it as stale.
        BaiduLocationProvider first = new BaiduLocationProvider("restore_test");
        first.start(new LocationClientOption2(1000));
        locationManager.simulateLocation(fix(31.2, 121.5));
        shadowOf(Looper.getMainLooper()).idle();

        Location restored = new BaiduLocationProvider("restore_test").getLocationStream().getValue();
        assertNotNull(restored);
        assertEquals(31.2, restored.latitude, 1e-9);
        assertTrue(restored.stale);
    }

    @Test
    public void theClientPollsAtTheShortestIntervalAnySessionAsksFor() {
        BaiduLocationProvider provider = new BaiduLocationProvider("interval_test");
        // Two sessions are open at once, at 5000 and 1000 ms. The GPS request uses 1000, the
        // shortest; once the fast session stops, the request falls back to 5000 for the session
        // still running.
        provider.start(new LocationClientOption2(5000));
        Stoppable fast = provider.start(new LocationClientOption2(1000));
        assertEquals(1000, locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        fast.stop();
        assertEquals(5000, locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void stopLocatingBeforeAnyFixDoesNothing() {
        BaiduLocationProvider provider = new BaiduLocationProvider("no_fix_test");

        // Stopping with no session and no fix must not throw or publish anything; the stream stays
        // null.
        provider.stopLocating();

        assertNull(provider.getLocationStream().getValue());
    }

    @Test
    public void releaseStopsTheClient() {
        BaiduLocationProvider provider = new BaiduLocationProvider("release_test");
        provider.start(new LocationClientOption2(1000));

        // After release no GPS request is left registered with the location manager.
        provider.release();

        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
