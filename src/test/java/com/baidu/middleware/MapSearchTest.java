/*
 * Runs each search adapter end to end against a local MapWebServer. setUp starts the server, puts
 * its address into the ConfUtil.WEB_SERVICE_SETTING system property, sets the country to CHINA and
 * initializes the middleware; tearDown clears the property and stops the server. Each test
 * registers a listener that stores the result in an AtomicReference, starts one search, then
 * blocks in await, which drains the main looper until the listener has fired. The assertions pin
 * the error code, the fields read from the server's answer and the coordinate type each adapter
 * labels its results with.
 */
package com.baidu.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.middleware.core.search.google.GoogleSuggestionSearch;
import com.baidu.middleware.core.search.tencent.QQGeoCoder;
import com.baidu.middleware.core.search.tencent.TencentPoiSearch;
import com.baidu.middleware.core.search.tencent.TencentRoutePlanSearch;
import com.baidu.middleware.core.search.tencent.TencentSuggestionSearch;
import com.baidu.middleware.core.util.ConfUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.DrivingRouteResult;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.GeoCoder;
import com.baidu.middleware.search.OnGetGeocodeResultListener;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.OnGetRoutePlanResultListener;
import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;
import com.baidu.middleware.search.PoiResult;
import com.baidu.middleware.search.ReGeoCodeResult;
import com.baidu.middleware.search.ReGeocodeOption;
import com.baidu.middleware.search.SuggestionResult;
import com.baidu.middleware.search.SuggestionSearchOption;
import com.baidu.middleware.search.WalkingRouteResult;
import com.baidu.middleware.util.CoordType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.mapservice.MapWebServer;

/** The searches, answered by the replacement web service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that CoordTrans's System.loadLibrary is a no-op here: on a device the SDK's
// native library is in the APK, on the JVM there is none.
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class MapSearchTest {

    /**
     * Shared point, used as the reverse geocode location and as the walking route's start.
     */
    private static final LatLng TIANANMEN = new LatLng(39.90374, 116.397827);
    /**
     * A new server is created in each setUp and stopped in tearDown, so no test sees another
     * test's server state.
     */
    private MapWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MapWebServer();
        // start() returns the address the property carries; clearing this property is what turns
        // the search in baiduSearchWithoutTheServiceIsANetworkError into NETWORK_ERROR.
        System.setProperty(ConfUtil.WEB_SERVICE_SETTING, server.start());
        // The country is set for every test because googleSuggestionsComeThroughPlaces switches it
        // to ABOARD, and the setting would otherwise carry into the next test.
        GeoRange.setCountry(GeoCountry.CHINA);
        MidInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the address is removed here rather than left for
        // other test classes.
        System.clearProperty(ConfUtil.WEB_SERVICE_SETTING);
        server.stop();
    }

    /**
     * Polls for up to 10 seconds, 10000 ms past the start. Each round runs whatever is queued on
     * the main looper, where the listener callbacks arrive, then sleeps 5 ms so background work
     * can progress. A result that is still null at the deadline fails through assertNotNull
     * instead of hanging. A callback that delivers a null result looks the same as no answer.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("an answer arrives", ref.get());
        return ref.get();
    }

    /**
     * Only the reverse geocode callback is overridden, so the reference is set by reverse geocode
     * results alone.
     */
    private static OnGetGeocodeResultListener into(final AtomicReference<ReGeoCodeResult> ref) {
        return new OnGetGeocodeResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReGeoCodeResult result) {
                ref.set(result);
            }
        };
    }

    @Test
    public void baiduReverseGeocodeRunsOverTheSdk() throws Exception {
        AtomicReference<ReGeoCodeResult> ref = new AtomicReference<>();
        // Uses the factory rather than a concrete coder, so this checks the coder chosen for the
        // country that setUp set.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(into(ref));
        geoCoder.reverseGeoCode(new ReGeocodeOption().location(TIANANMEN));
        ReGeoCodeResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        assertEquals("1 Chang'an Avenue", result.getAddress());
        assertEquals("Beijing", result.getAddressDetail().city);
        assertEquals("Tiananmen Square", result.getPoiInfo().getName());
        // The result from this path is labelled GCJ02, which pins the coordinate type that callers
        // receive.
        assertEquals(CoordType.GCJ02, result.getCoordType());
    }

    @Test
    public void baiduSearchWithoutTheServiceIsANetworkError() throws Exception {
        // Removing the address before the search leaves the coder with no service to reach. The
        // failure must still arrive through the listener as NETWORK_ERROR, not as an exception or
        // as silence.
        System.clearProperty(ConfUtil.WEB_SERVICE_SETTING);
        AtomicReference<ReGeoCodeResult> ref = new AtomicReference<>();
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(into(ref));
        geoCoder.reverseGeoCode(new ReGeocodeOption().location(TIANANMEN));
        assertEquals(ERRORNO.NETWORK_ERROR, await(ref).error);
    }

    @Test
    public void tencentReverseGeocodeReadsTheAddress() throws Exception {
        AtomicReference<ReGeoCodeResult> ref = new AtomicReference<>();
        QQGeoCoder geoCoder = new QQGeoCoder();
        geoCoder.setOnGetGeoCodeResultListener(into(ref));
        // This point differs from TIANANMEN, so the Shanghai values can only come from this
        // request's coordinates.
        geoCoder.reverseGeoCode(new ReGeocodeOption().location(new LatLng(31.2304, 121.4737)));
        ReGeoCodeResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        assertEquals("120 Renmin Avenue", result.getAddress());
        assertEquals("Shanghai", result.getAddressDetail().province);
        // The area code arrives as an int, 310101 here.
        assertEquals(310101, result.getAdCode());
    }

    @Test
    public void tencentReverseGeocodeFarFromAnyPlaceIsNotFound() throws Exception {
        AtomicReference<ReGeoCodeResult> ref = new AtomicReference<>();
        QQGeoCoder geoCoder = new QQGeoCoder();
        geoCoder.setOnGetGeoCodeResultListener(into(ref));
        // (30.0, 100.0) matches no place on the server, and that empty answer must map to
        // RESULT_NOT_FOUND rather than NO_ERROR.
        geoCoder.reverseGeoCode(new ReGeocodeOption().location(new LatLng(30.0, 100.0)));
        assertEquals(ERRORNO.RESULT_NOT_FOUND, await(ref).error);
    }

    @Test
    public void tencentSuggestionsKeepToTheRegion() throws Exception {
        final AtomicReference<SuggestionResult> ref = new AtomicReference<>();
        TencentSuggestionSearch search = new TencentSuggestionSearch();
        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                ref.set(result);
            }
        });
        // With the city set to Beijing, the keyword "Square" must yield exactly one suggestion.
        // The size check fails if matches from other cities get in.
        search.requestSuggestion(new SuggestionSearchOption().keyword("Square").city("Beijing"));
        SuggestionResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        assertEquals(1, result.getSuggestionInfo().size());
        assertEquals("Tiananmen Square", result.getSuggestionInfo().get(0).getKey());
        // Suggestions from this adapter carry GCJ02, unlike the WGS84 ones from
        // GoogleSuggestionSearch below.
        assertEquals(CoordType.GCJ02, result.getSuggestionInfo().get(0).getType());
    }

    @Test
    public void tencentPoiSearchReadsTheCity() throws Exception {
        final AtomicReference<PoiResult> ref = new AtomicReference<>();
        TencentPoiSearch search = new TencentPoiSearch();
        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                ref.set(result);
            }
        });
        // Only the first POI's city is checked. The list must therefore hold at least one entry,
        // or get(0) throws.
        search.searchInCity(new PoiCitySearchOption().keyword("Kings Cross").city("London"));
        PoiResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        assertEquals("London", result.getPoiInfo().get(0).getCity());
    }

    @Test
    public void tencentWalkingRouteDecodesThePolyline() throws Exception {
        final AtomicReference<WalkingRouteResult> ref = new AtomicReference<>();
        TencentRoutePlanSearch search = new TencentRoutePlanSearch();
        // The interface requires both route callbacks. The driving one stays empty because only a
        // walking search is made.
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                ref.set(result);
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
            }
        });
        LatLng station = new LatLng(39.90278, 116.427);
        search.walkingSearch(TIANANMEN, station);
        WalkingRouteResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        // Three paths must come out of decoding the server's polyline.
        assertEquals(3, result.getPaths().size());
        // The target must come back within 3e-6 degrees of the station, which leaves room for
        // rounding in the polyline encoding.
        assertEquals(station.latitude, result.getTargetPos().latitude, 3e-6);
        assertEquals(station.longitude, result.getTargetPos().longitude, 3e-6);
        // The duration must be a multiple of 60, as when a count of minutes becomes seconds (10
        // minutes gives 600). A zero duration also passes.
        assertEquals(0, result.getDuration() % 60);
    }

    @Test
    public void googleSuggestionsComeThroughPlaces() throws Exception {
        // ABOARD applies to this test only, because setUp sets CHINA again before the next test.
        GeoRange.setCountry(GeoCountry.ABOARD);
        final AtomicReference<SuggestionResult> ref = new AtomicReference<>();
        GoogleSuggestionSearch search = new GoogleSuggestionSearch();
        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                ref.set(result);
            }
        });
        search.requestSuggestion(new SuggestionSearchOption().keyword("Trafalgar"));
        SuggestionResult result = await(ref);
        assertEquals(ERRORNO.NO_ERROR, result.error);
        assertEquals("Trafalgar Square", result.getSuggestionInfo().get(0).getKey());
        // Results from this adapter are labelled WGS84, not GCJ02.
        assertEquals(CoordType.WGS84, result.getSuggestionInfo().get(0).getType());
    }
}
