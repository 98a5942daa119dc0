/*
 * Tests NearbyMarkerLayer and also provides newHost and newLayer, which
 * BikeCommonMapContractLegacyTest uses to build its own layer. The tests pass nearby lists to
 * updateNearbyItems or refreshSpockFences and read back the data objects on the layer's titled
 * markers. A bike missing from a new list loses its marker, while a bike that drops out and
 * returns before delayed work runs keeps its marker. findNearestSpockFence picks the closest of
 * the fences already shown.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.LayoutInflater;

import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.ImplementationType;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.infrastructure.map.MidMapper;
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.SpockFenceInfo;
import com.zallerex.mobikeapp.databinding.MapControlLayerBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The e-bike map layer keeps its markers in step with the nearby lists it is handed. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMarkerLayerTest {

    /**
     * Inflates the e-bike map layer layout with no parent and builds the layer for the SPOCK bike
     * type. It uses an inert MapListener, a viewport range of 0 to 1000, an ignoring data callback
     * and an always-true supplier, with the remaining optional arguments set to null.
     */
    public static NearbyMarkerLayer newLayer(ZallerexActivity host) {
        MapControlLayerBinding ui = DataBindingUtil.inflate(LayoutInflater.from(host), R.layout.ebike_map_layer, null, false);
        MapListener listener = new MapListener() {
            @Override
            public void onFeatureChanged(MidMapStatus status) {
            }

            @Override
            public void setEnabled(boolean enabled) {
            }
        };
        return new NearbyMarkerLayer(host, ImplementationType.BAIDU, ui, MidMapper.create(ImplementationType.BAIDU),
                () -> new ViewportRange(0, 1000), data -> { }, listener, () -> true, null, null, null, BikeType.SPOCK);
    }

    /**
     * Initialises AppContext only if it is still unset, then starts a
     * NearbyBikeMidPresenterTest.Host activity.
     */
    public static ZallerexActivity newHost() {
        if (AppContext.get() == null) {
            AppContext.init(RuntimeEnvironment.getApplication());
        }
        return Robolectric.buildActivity(NearbyBikeMidPresenterTest.Host.class).setup().get();
    }

    /**
     * Collects marker data of any given type; isInstance is false for null, so markers with no
     * data are skipped.
     */
    private static Set<Object> dataOnMap(NearbyMarkerLayer layer, Class<?> type) {
        Set<Object> items = new HashSet<>();
        for (TitledMarkerOverlay marker : layer.getMapState().getTitledMarkerOverlays()) {
            if (type.isInstance(marker.getData())) {
                items.add(marker.getData());
            }
        }
        return items;
    }

    @Test
    public void bikesGetMarkersAndStaleOnesAreRemoved() {
        NearbyMarkerLayer layer = newLayer(newHost());
        BikeInfo near = new BikeInfo("b1", BikeType.SPOCK, 39.9087, 116.3975, 0, null);
        BikeInfo gone = new BikeInfo("b2", BikeType.SPOCK, 39.9100, 116.3980, 0, null);

        // Both bikes are new, so both get markers.
        layer.updateNearbyItems(true, Arrays.asList(near, gone), null, null, null, null, null, null, null);
        assertEquals(new HashSet<Object>(Arrays.asList(near, gone)), dataOnMap(layer, BikeInfo.class));

        // b2 is missing from this list, so its marker is removed.
        layer.updateNearbyItems(true, Collections.singletonList(near), null, null, null, null, null, null, null);
        assertEquals(Collections.<Object>singleton(near), dataOnMap(layer, BikeInfo.class));
    }

    @Test
    public void aBikeBackInTheListKeepsItsMarkerAfterTheDelayedCleanup() {
        NearbyMarkerLayer layer = newLayer(newHost());
        BikeInfo near = new BikeInfo("b1", BikeType.SPOCK, 39.9087, 116.3975, 0, null);
        BikeInfo back = new BikeInfo("b2", BikeType.SPOCK, 39.9100, 116.3980, 0, null);

        // The second call drops b2 and the third brings it back, all before the looper runs; the
        // first two calls pass false and the third passes true.
        layer.updateNearbyItems(false, Arrays.asList(near, back), null, null, null, null, null, null, null);
        layer.updateNearbyItems(false, Collections.singletonList(near), null, null, null, null, null, null, null);
        layer.updateNearbyItems(true, Arrays.asList(near, back), null, null, null, null, null, null, null);
        // Advancing the main looper by one second lets any cleanup delayed by up to that long run;
        // b2 must still have its marker afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(new HashSet<Object>(Arrays.asList(near, back)), dataOnMap(layer, BikeInfo.class));
    }

    @Test
    public void nearestSpockFenceIsTheClosestShownOne() {
        NearbyMarkerLayer layer = newLayer(newHost());
        SpockFenceInfo close = new SpockFenceInfo("", "18", "116.3975,39.9087", "", Collections.emptyList(),
                Collections.emptyList(), 1, "A", 0);
        SpockFenceInfo far = new SpockFenceInfo("", "18", "116.4100,39.9200", "", Collections.emptyList(),
                Collections.emptyList(), 2, "B", 0);
        Location here = new Location(39.9088, 116.3976, CoordinateType.GCJ02);
        // Before any fences are shown the lookup returns null, so it only searches fences already
        // on the layer.
        assertNull(layer.findNearestSpockFence(here));

        // After the refresh both fences have markers, and each number in close's centre string is
        // within 0.0001 of here, so close is the one found.
        layer.refreshSpockFences(true, Arrays.asList(close, far), false);
        assertEquals(new HashSet<Object>(Arrays.asList(close, far)), dataOnMap(layer, SpockFenceInfo.class));
        assertEquals(close, layer.findNearestSpockFence(here));
    }
}
