/*
 * Runs ParkingAwardAddressSearchActivity against a local map web service. setUp points the map
 * middleware at the local server, sets the provider's stored location to a point with a city name,
 * and registers the test on the default EventBus to catch the picked place. The test types a
 * query, polls until the adapter fills from the server's answer, and clicks the first row. It then
 * checks the place posted on the bus, the saved search history and that the activity finishes.
 * tearDown undoes each setup step.
 */
package com.zallerex.mobikeapp.ui.parkawardmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.baidu.middleware.GeoCountry;
import com.baidu.middleware.GeoRange;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.util.ConfUtil;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.data.PoiInfo;
import com.zallerex.mobikeapp.adapter.PoiSearchAdapter;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.mapservice.MapWebServer;

/** Typing a place lists the map service's suggestions; the picked one is handed on and kept. */
@RunWith(RobolectricTestRunner.class)
// As in the map search tests: CoordTrans's System.loadLibrary is a no-op on the JVM.
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class ParkingAwardAddressSearchActivityTest {
    /**
     * Local HTTP server answering the map service's requests; started in setUp and stopped in
     * tearDown.
     */
    private MapWebServer server;
    private PoiInfo picked;

    /**
     * Receives the PoiInfo the activity posts when a row is picked. EventBus delivers on the
     * posting thread by default, so picked is set by the time the click returns.
     */
    @Subscribe
    public void onPicked(PoiInfo poi) {
        picked = poi;
    }

    @Before
    public void setUp() throws Exception {
        server = new MapWebServer();
        // start returns the server's address, which the middleware reads from this system
        // property.
        System.setProperty(ConfUtil.WEB_SERVICE_SETTING, server.start());
        // The country is set before initialize, so the middleware starts with the China setting.
        GeoRange.setCountry(GeoCountry.CHINA);
        MidInitializer.initialize(RuntimeEnvironment.getApplication());
        // The search asks for the city the fix names; the stand-in service knows its places' city names.
        ((BaiduLocationProvider) LocationServices.getLocationProvider()).getLocationStore().setValue(new Location(
                39.9, 116.4, CoordinateType.GCJ02, null, null, null, "0", null, null, null, false, 0.0, "Beijing"));
        // tearDown must unregister this object, because the default bus outlives the test
        // instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty(ConfUtil.WEB_SERVICE_SETTING);
        server.stop();
    }

    @Test
    public void typedQueryListsSuggestionsAndThePickedOneIsHandedOn() throws Exception {
        ParkingAwardAddressSearchActivity activity =
                Robolectric.buildActivity(ParkingAwardAddressSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        PoiSearchAdapter adapter = (PoiSearchAdapter) list.getAdapter();

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("Square", false);
        // Polls for up to ten seconds of wall time. The search reply comes from another thread, so
        // the loop sleeps briefly and idles the main looper until the adapter has data.
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getData().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, adapter.getData().size());
        assertEquals("Tiananmen Square", adapter.getData().get(0).getPoiName());
        // No header rows, so adapter position 0 is the first suggestion.
        assertEquals(0, adapter.getHeaderLayoutCount());

        // Another idle lets the RecyclerView lay out the new row before its holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.performClick();

        assertEquals("Tiananmen Square", picked.getPoiName());
        assertEquals(2, picked.getType());
        // The history key holds the saved picks as one string; contains is enough to show the
        // picked name was added.
        assertTrue(AppPreferences.getInstance().getString("parking_search_poi_history", "").contains("Tiananmen Square"));
        assertTrue(activity.isFinishing());
    }
}
