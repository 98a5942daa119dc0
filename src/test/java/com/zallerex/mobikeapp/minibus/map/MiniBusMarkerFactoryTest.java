/*
 * Checks which renderer MiniBusMarkerFactory.getAdapterFor returns for each kind of map item: the
 * start/end marker, stations of kinds 0, 1 and 2, and a bare NearbyItem. The factory is built once
 * per test from a provider whose two Picasso getters return one Picasso made on the Robolectric
 * application, and all items share one location.
 */
package com.zallerex.mobikeapp.minibus.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.squareup.picasso.Picasso;
import com.zallerex.android.app.PicassoProvider;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.data.NearbyItem;
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerInfo;
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerStationInfo;
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStartEndMarkerRenderer;
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStationMarkerRenderer;
import com.zallerex.mobikeapp.minibus.map.model.MiniBusStationUpDownMarkerRenderer;
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The minibus map's markers: start and end points, plain stops and boarding/alighting stops
 * each get their renderer; anything else gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniBusMarkerFactoryTest {
    private final Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).build();
    /**
     * Both getters return the same instance, so the factory gets that one Picasso whichever getter
     * it calls.
     */
    private final MiniBusMarkerFactory factory = new MiniBusMarkerFactory(new PicassoProvider() {
        @Override
        public Picasso getPicasso() {
            return picasso;
        }

        @Override
        public Picasso getSafePicasso() {
            return picasso;
        }
    });
    private final Location where = new Location(26.6, 106.7, CoordinateType.WGS84);

    /**
     * Builds a station marker at the shared location with the given kind; only the kind changes
     * between the station cases, so the kind alone picks the renderer.
     */
    private MiniBusMarkerStationInfo station(int kind) {
        return new MiniBusMarkerStationInfo(where, kind, 0, 0, "stop");
    }

    @Test
    public void eachMarkerKindGetsItsRenderer() {
        MapItemFactory<NearbyItem> start = factory.getAdapterFor(new MiniBusMarkerInfo(true, 0, 0, "start", where));
        MapItemFactory<NearbyItem> plain = factory.getAdapterFor(station(2));
        MapItemFactory<NearbyItem> up = factory.getAdapterFor(station(0));
        MapItemFactory<NearbyItem> down = factory.getAdapterFor(station(1));

        assertEquals(MiniBusStartEndMarkerRenderer.class, start.getClass());
        assertEquals(MiniBusStationMarkerRenderer.class, plain.getClass());
        assertEquals(MiniBusStationUpDownMarkerRenderer.class, up.getClass());
        // Kinds 0 and 1 get the very same renderer object, while kind 2 gets a different one.
        assertSame(up, down);
        assertNotSame(plain, up);
        // An item that is neither a marker info nor a station info gets null, so callers must
        // handle having no renderer.
        assertNull(factory.getAdapterFor(new NearbyItem() {
            @Override
            public Location getLocation() {
                return where;
            }
        }));
    }
}
