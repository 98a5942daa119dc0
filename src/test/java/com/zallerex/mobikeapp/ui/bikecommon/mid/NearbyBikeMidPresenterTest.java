/*
 * Builds a NearbyBikeMidPresenter on the map layer of an inflated home layout and calls
 * refreshMarkers twice, first with two bikes and then with one. After each call, the set of
 * BikeInfo objects on the map's titled markers must equal the list passed in. Markers are compared
 * by their data objects, so the test sees additions and removals but not positions or icons. An
 * inert MapListener, a viewport range of 0 to 1000, an ignoring data callback and an always-true
 * supplier keep the presenter's other inputs fixed.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;

import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.map.ImplementationType;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.infrastructure.map.MidMapper;
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The home map shows the nearby bikes it is handed and drops the ones that are no longer nearby. */
@RunWith(RobolectricTestRunner.class)
public class NearbyBikeMidPresenterTest {

    /**
     * Public and static with a no-argument constructor so Robolectric can create it;
     * NearbyMarkerLayerTest also uses this class as its host activity.
     */
    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    /**
     * Collects the data of every titled marker that holds a BikeInfo and skips all other marker
     * data; the set ignores order and duplicates.
     */
    private static Set<Object> bikesOnMap(NearbyBikeMidPresenter map) {
        Set<Object> bikes = new HashSet<>();
        for (TitledMarkerOverlay marker : map.getMapState().getTitledMarkerOverlays()) {
            if (marker.getData() instanceof BikeInfo) {
                bikes.add(marker.getData());
            }
        }
        return bikes;
    }

    @Test
    public void nearbyBikesGetMarkersAndStaleOnesAreRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentHomeBinding home = DataBindingUtil.inflate(LayoutInflater.from(host), R.layout.fragment_home, null, false);
        MapListener listener = new MapListener() {
            @Override
            public void onFeatureChanged(MidMapStatus status) {
            }

            @Override
            public void setEnabled(boolean enabled) {
            }
        };
        // The last argument sets the bike type to LITE, while the bikes below are CLASSIC; the
        // arguments between the supplier and the bike type are null.
        NearbyBikeMidPresenter map = new NearbyBikeMidPresenter(host, ImplementationType.BAIDU, home.mapLayer,
                MidMapper.create(ImplementationType.BAIDU), () -> new ViewportRange(0, 1000), data -> { },
                listener, () -> true, null, null, null, BikeType.LITE);

        BikeInfo near = new BikeInfo("b1", BikeType.CLASSIC, 39.9087, 116.3975, 0, null);
        BikeInfo gone = new BikeInfo("b2", BikeType.CLASSIC, 39.9100, 116.3980, 0, null);
        // Only the bike list is given; all other list arguments are null, so only bike markers are
        // involved.
        map.refreshMarkers(true, Arrays.asList(near, gone), null, null, null, null, null, null, null, null, null,
                null, null, null, null);
        assertEquals(new HashSet<Object>(Arrays.asList(near, gone)), bikesOnMap(map));

        // b2 is left out of this list, so its marker must be gone after the call while b1's stays.
        map.refreshMarkers(true, Collections.singletonList(near), null, null, null, null, null, null, null, null,
                null, null, null, null, null);
        assertEquals(Collections.<Object>singleton(near), bikesOnMap(map));
    }
}
