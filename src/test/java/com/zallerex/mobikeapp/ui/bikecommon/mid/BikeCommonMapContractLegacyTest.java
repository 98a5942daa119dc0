/*
 * Exercises the default behaviour of BikeCommonMapContractLegacy through a test component that
 * answers every nearby request with a fixed NearbyInfo. Setting a HomeNearbyRequest on the view
 * model's request tree, or calling pushLocation, leads to a HomeNearby state in the nearby tree,
 * an entry in the nearby flag tree and a redraw of the NearbyMarkerLayer. A location tracker built
 * on the component writes either the flag tree or a new request centred on the map. These
 * view-model trees are the shared state that all of these parts read and write.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.mobikeapp.app.ModalHost;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.NearbyInfo;
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel;
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby;
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag;
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest;
import com.zallerex.mobikeapp.ui.splash.DefaultSplashConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import io.reactivex.Single;

/** The e-bike map's nearby flow: a pushed location is requested, and its answer is drawn. */
@RunWith(RobolectricTestRunner.class)
public class BikeCommonMapContractLegacyTest {

    /**
     * Every override forwards to the interface's DefaultImpls, so the real default logic runs. The
     * one exception is requestNearby, which answers immediately with whatever answer currently
     * holds.
     */
    static class Component extends DefaultSplashConfigProvider implements BikeCommonMapContractLegacy {
        final BikeCommonViewModel model = new BikeCommonViewModel();
        /**
         * One started activity serves both as the layer's context and as the modal host.
         */
        final ZallerexActivity host = NearbyMarkerLayerTest.newHost();
        final NearbyMarkerLayer layer = NearbyMarkerLayerTest.newLayer(host);
        /**
         * Set before each request; Single.just emits it at once, so the results can be checked
         * right after the request without idling the looper.
         */
        NearbyInfo answer;

        @Override
        public HomeNearby buildState(HomeNearbyRequest loadingData, NearbyInfo data) {
            return BikeCommonMapContractLegacy.DefaultImpls.buildState(this, loadingData, data);
        }

        @Override
        public Single<NearbyInfo> requestNearby(HomeNearbyRequest request) {
            return Single.just(answer);
        }

        @Override
        public void pushLocation(Location newLocation, boolean byArea) {
            BikeCommonMapContractLegacy.DefaultImpls.pushLocation(this, newLocation, byArea);
        }

        @Override
        public BikeCommonViewModel getBikeViewModel() {
            return model;
        }

        @Override
        public NearbyMarkerLayer getBubbleView() {
            return layer;
        }

        @Override
        public ModalHost getActivityHost() {
            return host;
        }

        @Override
        public void bind() {
            BikeCommonMapContractLegacy.DefaultImpls.bind(this);
        }
    }

    /**
     * A fixed GCJ02 point used as both the rider's position and the request centre.
     */
    private static final Location HERE = new Location(39.9087, 116.3975, CoordinateType.GCJ02);

    @Test
    public void requestedLocationsGetTheirBikesDrawn() {
        Component component = new Component();
        // bind is called before the request tree is set, so the component reacts to that request.
        component.bind();
        BikeInfo first = new BikeInfo("b1", BikeType.SPOCK, 39.9090, 116.3980, 0, null);
        component.answer = new NearbyInfo(Collections.singletonList(first), Collections.emptyList(),
                Collections.emptyList(), false, false);
        // the screen's first request, around where the rider stands
        component.model.getNearbyRequestTree().setData(
                new HomeNearbyRequest(new HomeNearby(HERE, NearbyInfo.empty, false), HERE, false));

        // The shown state's bike list is exactly the answer's single bike.
        HomeNearby shown = component.model.getNearbyTree().getNonNullData();
        assertEquals(Collections.singletonList(first), shown.getBikes());
        // a request by location (not by area) zooms to what it found
        assertTrue(shown.getData().isAutoZoom());
        assertTrue(component.model.getNearbyFlagTree().getNonNullData().getEnabled());
        // With only one bike in the answer, the marker tagged nearest_bike_marker holds that bike.
        assertEquals(first, component.layer.findMarkerByTag("nearest_bike_marker").getData());

        BikeInfo second = new BikeInfo("b2", BikeType.SPOCK, 39.9200, 116.4100, 0, null);
        component.answer = new NearbyInfo(Collections.singletonList(second), Collections.emptyList(),
                Collections.emptyList(), false, false);
        // This push passes byArea true, so the new state is not auto-zoomed, unlike the first
        // request, whose last argument was false.
        component.pushLocation(new Location(39.9200, 116.4100, CoordinateType.GCJ02), true);

        assertFalse(component.model.getNearbyTree().getNonNullData().getData().isAutoZoom());
        assertEquals(second, component.layer.findMarkerByTag("nearest_bike_marker").getData());
        // The first bike has no marker left once the second answer replaces it.
        assertNull(component.layer.getMapState().findFirstTitledMarker(first));
    }

    @Test
    public void enablingTheTrackerDuringAnAreaRequestFlagsTheOldResult() {
        Component component = new Component();
        // Returns the distance unchanged, so the tracker works on raw distances.
        AbstractLocationTracker tracker = new AbstractLocationTracker(component) {
            @Override
            public double computeDistance(HomeNearby marker, double distance) {
                return distance;
            }
        };
        HomeNearby before = new HomeNearby(HERE, NearbyInfo.empty, false);
        // The pending request is by area (last argument true) and carries before as the state it
        // started from.
        component.model.getNearbyRequestTree().setData(new HomeNearbyRequest(before, HERE, true));

        // Enabling the tracker while that area request is pending writes a flag that points at
        // before and is not enabled.
        tracker.setEnabled(true);

        HomeNearbyFlag flag = component.model.getNearbyFlagTree().getNonNullData();
        assertSame(before, flag.getParent());
        assertFalse(flag.getEnabled());
    }

    /** Panning the map far from where the bikes were asked for asks again around the map's centre. */
    @Test
    public void panningFarAwayAsksAgainAroundTheMapCentre() {
        Component component = new Component();
        AbstractLocationTracker tracker = new AbstractLocationTracker(component) {
            @Override
            public double computeDistance(HomeNearby marker, double distance) {
                return distance;
            }
        };
        // An enabled flag pointing at a state around HERE gives the tracker a reference point to
        // measure panning against.
        component.model.getNearbyFlagTree().setData(new HomeNearbyFlag(new HomeNearby(HERE, NearbyInfo.empty, false), true));
        tracker.setEnabled(true);
        Location there = new Location(39.9200, 116.4100, CoordinateType.GCJ02);

        // The new centre is about 0.011° north and 0.012° east of HERE.
        tracker.onFeatureChanged(new MidMapStatus(there, 16f));
        // The main looper is advanced by one second before the check, so a request posted with a
        // delay of up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The request centre must be the very Location object passed in the map status, not an
        // equal copy.
        assertSame(there, component.model.getNearbyRequestTree().getNonNullData().getRequestCenter());
    }
}
