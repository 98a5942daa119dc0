/*
 * Mounts MidMapFragment in a bare MapHost activity and inspects the Baidu map it builds. The
 * fragment gets a MapOverlayController through showMapModel; show then commits the fragment, idles
 * the main looper and finds the MapView in its view tree. The controller's overlays are read back
 * as the map's Polygon overlays. This shows whether adding, restyling, removing or handing the map
 * to a new controller reaches the drawn map, and whether the map's status reaches the controller.
 */
package com.zallerex.infrastructure.map.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.zallerex.android.app.AndroidActivity;
import com.zallerex.android.app.AppContext;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.ImplementationType;
import com.zallerex.infrastructure.map.MapEvent;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.infrastructure.map.mid.MapOverlayController;
import com.zallerex.infrastructure.map.mid.RouteOverlay;
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map fragment as a screen shows it: the map the code picks, drawing a controller's overlays. */
@RunWith(RobolectricTestRunner.class)
public class MidMapFragmentTest {

    /**
     * Empty subclass, so Robolectric has a real AndroidActivity whose content area can hold the
     * fragment.
     */
    public static class MapHost extends AndroidActivity {
    }

    /**
     * Minimal controller: marker taps are ignored, and each location passed to updateLocation is
     * kept in taps.
     */
    static class Controller extends MapOverlayController {
        final List<Location> taps = new ArrayList<>();

        Controller(MidMapStatus status) {
            super(status);
        }

        @Override
        public void onOverlayTap(TitledMarkerOverlay overlay) {
        }

        @Override
        public void updateLocation(Location location) {
            taps.add(location);
        }
    }

    private static final Location CENTER = new Location(39.9087, 116.3975, CoordinateType.GCJ02);
    private static final List<Location> FENCE = Arrays.asList(
            new Location(39.90, 116.39, CoordinateType.GCJ02),
            new Location(39.91, 116.39, CoordinateType.GCJ02),
            new Location(39.91, 116.40, CoordinateType.GCJ02));

    private MapHost host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        // setup() runs the activity through create, start and resume, so the fragment is added to
        // a live activity.
        host = Robolectric.buildActivity(MapHost.class).setup().get();
    }

    private BaiduMap show(MidMapFragment fragment) {
        // commitNow adds the fragment at once instead of on a later pass, and the idle then runs
        // whatever it posted to the main looper before the MapView is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        MapView view = findMapView(fragment.getView());
        assertNotNull("the fragment holds a Baidu map view", view);
        return view.getMap();
    }

    /**
     * Depth-first search of the view tree; returns the first MapView found, or null when there is
     * none.
     */
    private static MapView findMapView(android.view.View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps only the Polygon overlays, so markers or other overlays on the map do not change the
     * counts.
     */
    private static List<Polygon> polygons(BaiduMap map) {
        List<Polygon> polygons = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polygon) {
                polygons.add((Polygon) overlay);
            }
        }
        return polygons;
    }

    @Test
    public void theChosenMapDrawsTheControllersAreaAndFollowsItsStatus() {
        Controller controller = new Controller(new MidMapStatus(CENTER, 16f));
        RouteOverlay fence = controller.addOverlay(new RouteOverlay("fence", FENCE, 0xFF0086FF, 2, 0x330086FF));
        MidMapFragment fragment = new MidMapFragment();
        // The controller is handed over before the fragment is shown, so its overlays and status
        // have to be applied when the map is created.
        fragment.showMapModel(controller);

        BaiduMap map = show(fragment);

        assertEquals(ImplementationType.BAIDU, fragment.getMapType());
        assertEquals(1, polygons(map).size());
        Polygon polygon = polygons(map).get(0);
        assertEquals(0x330086FF, polygon.getFillColor());
        assertEquals(0xFF0086FF, polygon.getStroke().color);
        assertEquals(2, polygon.getStroke().strokeWidth);

        // the map went to the controller's status, and the controller heard it settle there
        assertEquals(16f, map.getMapStatus().zoom, 0f);
        assertEquals(CENTER.latitude, controller.getStatus().getCenter().latitude, 1e-4);
        assertEquals(CENTER.longitude, controller.getStatus().getCenter().longitude, 1e-4);
        MapEvent last = controller.getStatusChanges().getValue();
        assertTrue(last instanceof MapEvent.Finish);
        // A Finish that is not from the user: the move to the controller's status came from code,
        // not from a gesture.
        assertFalse(((MapEvent.Finish) last).getFromUser());

        // a style change reaches the drawn area
        fence.setFillColor(0x11223344);
        fence.setStrokeWidth(6);
        // The same polygon object changes, so the overlay restyles the drawn shape in place; the
        // stroke colour, left untouched, keeps its value.
        assertEquals(0x11223344, polygon.getFillColor());
        assertEquals(6, polygon.getStroke().strokeWidth);
        assertEquals(0xFF0086FF, polygon.getStroke().color);
    }

    @Test
    public void aNewControllerTakesTheMapOverAndTheOldOnesOverlaysLeaveIt() {
        Controller first = new Controller(new MidMapStatus(CENTER, 16f));
        first.addOverlay(new RouteOverlay("fence", FENCE, 0xFF0086FF, 2, 0x330086FF));
        MidMapFragment fragment = new MidMapFragment();
        fragment.showMapModel(first);
        BaiduMap map = show(fragment);
        assertEquals(1, polygons(map).size());

        Controller second = new Controller(new MidMapStatus(CENTER, 14f));
        // queued while no map shows it: it runs instead of the status animation once mounted
        second.animateToMapStatus(new MidMapStatus(CENTER, 18f), 400);
        fragment.showMapModel(second);

        // Handing the fragment to second removes first's polygon and detaches first, while the
        // same BaiduMap found by show stays in use and moves to zoom 18.
        assertTrue(polygons(map).isEmpty());
        assertFalse(first.hasMapView());
        assertTrue(second.hasMapView());
        assertEquals(18f, map.getMapStatus().zoom, 0f);

        second.addOverlay(new RouteOverlay("other", FENCE, 0xFF000000, 1, 0x22000000));
        assertEquals(1, polygons(map).size());
        // Overlays are removed by the name they were added with.
        second.remove("other");
        assertTrue(polygons(map).isEmpty());
    }
}
