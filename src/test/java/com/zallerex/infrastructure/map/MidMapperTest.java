/*
 * Runs MidMapper's reverse geocode and route plan against a local MapWebServer. setUp points
 * ConfUtil.WEB_SERVICE_SETTING at the server before each test and tearDown clears it again, so a
 * test that clears it early sees no service at all. Results come back as Rx streams, which await
 * polls until they answer.
 */
package com.zallerex.infrastructure.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.middleware.core.util.ConfUtil;
import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;
import stubs.mapservice.MapWebServer;

/** The searches the map screens make through MidMapper, over the replacement map web service. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class MidMapperTest {

    private static final Location TIANANMEN = new Location(39.90374, 116.397827, CoordinateType.GCJ02);
    private MapWebServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        server = new MapWebServer();
        // start() returns the address the setting takes; it is in place before the test makes its
        // MidMapper call.
        System.setProperty(ConfUtil.WEB_SERVICE_SETTING, server.start());
    }

    @After
    public void tearDown() {
        System.clearProperty(ConfUtil.WEB_SERVICE_SETTING);
        server.stop();
    }

    /**
     * Idles the main looper every 5 ms until the observer holds a value or an error, or 10 s have
     * passed; on timeout it returns anyway, and the test's own assertions then fail.
     */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return observer;
    }

    @Test
    public void aReverseGeocodeInChinaFillsTheCityCodes() throws Exception {
        // TIANANMEN goes in as GCJ02, and the result must come back in the same coordinate type
        // within 1e-4 degrees, with both city codes filled.
        TestObserver<ReverseGeoCodeResult2> observer =
                await(MidMapper.create(ImplementationType.BAIDU).reverseGeocode(TIANANMEN).test());

        observer.assertNoErrors();
        ReverseGeoCodeResult2 result = observer.values().get(0);
        assertEquals("1 Chang'an Avenue", result.getAddress());
        Location location = result.getLocation();
        assertEquals(CoordinateType.GCJ02, location.coordinateType);
        assertEquals(TIANANMEN.latitude, location.latitude, 1e-4);
        assertEquals("1101", location.cityCode);
        assertEquals("110101", location.adCode);
    }

    @Test
    public void aRouteWithoutTheServiceFailsWithAMapError() throws Exception {
        // Cleared before the call, so planRoute finds no service and must emit one MidMapException
        // and no route; tearDown's clear then has nothing left to remove.
        System.clearProperty(ConfUtil.WEB_SERVICE_SETTING);
        Location station = new Location(39.90278, 116.427, CoordinateType.GCJ02);

        TestObserver<RouteOption> observer =
                await(MidMapper.create(ImplementationType.BAIDU).planRoute(true, TIANANMEN, station).test());

        observer.assertNoValues();
        assertEquals(1, observer.errorCount());
        assertTrue(observer.errors().get(0) instanceof MidMapException);
    }
}
