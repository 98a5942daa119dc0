/*
 * Drives MidMap over two backends: an IMap loaded by BaiduMapView, and MidGoogleMap wrapping a
 * GoogleMap. Each test checks what actually reaches the underlying map object: markers, camera
 * moves, polygons and location fixes. baiduMap builds a view centred on TIANANMEN at zoom 12,
 * idles the main looper until the load callback fires and wraps the loaded map; the GoogleMap
 * tests do the same through getMapAsync. The recorder listener writes the last finished status and
 * reason into the finished and finishReason arrays, which belong to each test instance. Coordinate
 * conversion is checked by round trips within a tolerance rather than against fixed converted
 * values.
 */
package com.baidu.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.middleware.core.adapter.map.IMap;
import com.baidu.middleware.core.adapter.map.IMapLoadedCallback;
import com.baidu.middleware.core.map.baidu.BaiduMapView;
import com.baidu.middleware.core.map.google.MidGoogleMap;
import com.baidu.middleware.core.util.SpatialRelationUtil;
import com.baidu.middleware.map.BitmapDescriptorFactory;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.Location;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.map.MapOption;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.MapStatusFactory;
import com.baidu.middleware.map.Marker;
import com.baidu.middleware.map.MarkerOption;
import com.baidu.middleware.map.MidMap;
import com.baidu.middleware.map.OnMapStatusChangeListener;
import com.baidu.middleware.map.OverlayManager;
import com.baidu.middleware.map.Polygon;
import com.baidu.middleware.map.PolygonOption;
import com.baidu.middleware.util.CoordType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that CoordTrans's System.loadLibrary is a no-op here: on a device the SDK's
// native library is in the APK, on the JVM there is none.
@Config(instrumentedPackages = "com.baidu.middleware.core.util")
public class MidMapTest {

    /**
     * Passed in as GCJ02, the global type these tests run with. The marker test expects it back
     * after conversion to the map's type and back again.
     */
    private static final LatLng TIANANMEN = new LatLng(39.90374, 116.397827);

    /**
     * One-element arrays, so the anonymous listener from recorder can write to them. 0 and null
     * mean that no finished move has been reported.
     */
    private final int[] finishReason = {0};
    private final MapStatus[] finished = {null};

    @Before
    public void setUp() {
        GeoRange.setCountry(GeoCountry.CHINA);
        MidInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The load callback runs only while the main looper is idled, so the assertNotNull that
     * follows fails if loading needs more than the tasks already queued.
     */
    private MidMap baiduMap() {
        BaiduMapView view = new BaiduMapView(RuntimeEnvironment.getApplication(),
                new MapOption().mapStatus(new MapStatus.Builder().target(TIANANMEN).zoom(12).build()));
        final IMap[] loaded = {null};
        view.getMap(new IMapLoadedCallback<IMap>() {
            @Override
            public void onMapLoaded(IMap map) {
                loaded[0] = map;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the map view reports its map loaded", loaded[0]);
        return new MidMap(loaded[0]);
    }

    /**
     * Gives each marker a 4x4 ARGB_8888 bitmap as its icon. The icon's content is never checked.
     */
    private static MarkerOption bike(LatLng at) {
        return new MarkerOption().position(at)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Only the finish callback records anything, and each finish overwrites the one before, so the
     * fields hold the latest move.
     */
    private OnMapStatusChangeListener recorder() {
        return new OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus, int reason) {
                finished[0] = mapStatus;
                finishReason[0] = reason;
            }
        };
    }

    @Test
    public void baiduMapKeepsMarkersAndCamera() {
        MidMap map = baiduMap();
        // The source map is the backend's own object. Counting its markers shows what really
        // reached the map, not what MidMap holds.
        BaiduMap source = (BaiduMap) map.getSourceMap();
        map.setOnMapStatusChangeListener(recorder());

        Marker marker = map.addMarker(bike(TIANANMEN));
        assertEquals(1, source.getMarkers().size());
        // GCJ02 in, BD09 on the map, GCJ02 back out.
        assertEquals(TIANANMEN.latitude, marker.getPosition().latitude, 1e-5);
        assertEquals(TIANANMEN.longitude, marker.getPosition().longitude, 1e-5);

        LatLng station = new LatLng(39.90278, 116.427);
        // No looper idling follows this call, so the finish, with REASON_DEVELOPER_ANIMATION, must
        // be reported within setMapStatus itself.
        map.setMapStatus(MapStatusFactory.newLatLngZoom(station, 16));
        MapStatus status = map.getMapStatus();
        assertEquals(16f, status.zoom, 0f);
        assertEquals(station.latitude, status.target.latitude, 1e-5);
        assertEquals(station.longitude, status.target.longitude, 1e-5);
        // The visible bound must contain the new target, so the bound has to follow the camera
        // rather than stay at the zoom-12 view.
        assertTrue(status.bound.contains(station));
        assertEquals(OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION, finishReason[0]);

        // Removing the marker through the wrapper must also take it off the source map, leaving
        // zero markers.
        marker.remove();
        assertTrue(source.getMarkers().isEmpty());
    }

    /**
     * A null option must be refused by MidMap with IllegalArgumentException before any call
     * reaches the backend map.
     */
    @Test(expected = IllegalArgumentException.class)
    public void nullMarkerOptionIsRefusedBeforeTheMap() {
        baiduMap().addMarker(null);
    }

    @Test
    public void overlayManagerReplacesItsMarkers() {
        final MidMap map = baiduMap();
        BaiduMap source = (BaiduMap) map.getSourceMap();
        // The subclass supplies a fixed centre and a click handler that does not consume clicks.
        // Neither is used by the assertions.
        OverlayManager overlays = new OverlayManager(map) {
            @Override
            protected LatLng getCenterPosition() {
                return TIANANMEN;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        };
        // A mutable ArrayList is needed because addToMap empties the list it is given. A list from
        // Arrays.asList alone has a fixed size and cannot be emptied.
        List<MarkerOption> first = new ArrayList<>(Arrays.asList(bike(TIANANMEN), bike(new LatLng(39.91, 116.40))));
        overlays.addToMap(first);
        assertEquals(2, source.getMarkers().size());
        assertTrue("the given list is consumed", first.isEmpty());

        // A second addToMap replaces the earlier markers instead of adding to them: the count goes
        // from 2 to 1, not to 3.
        overlays.addToMap(new ArrayList<>(Arrays.asList(bike(new LatLng(39.92, 116.41)))));
        assertEquals(1, source.getMarkers().size());

        // removeBikeMarkers takes off what the manager added, leaving the source map empty.
        overlays.removeBikeMarkers();
        assertTrue(source.getMarkers().isEmpty());
    }

    @Test
    public void polygonContainsPointsInsideOnly() {
        // A square from latitude 39.90 to 39.92 and longitude 116.39 to 116.41. The point (39.91,
        // 116.40) is its centre; (39.93, 116.40) lies 0.01 north of its top edge.
        Polygon area = baiduMap().addPolygon(new PolygonOption().points(Arrays.asList(
                new LatLng(39.90, 116.39), new LatLng(39.90, 116.41), new LatLng(39.92, 116.41), new LatLng(39.92, 116.39))));
        assertTrue(area.isContain(new LatLng(39.91, 116.40)));
        assertFalse(area.isContain(new LatLng(39.93, 116.40)));
    }

    @Test
    public void polygonContainsAPointLevelWithItsLeftCorner() {
        // A diamond whose corners at longitude 116.39 and 116.41 both sit at latitude 39.91. The
        // test point (39.91, 116.40) is its centre, level with those corners, so it must count as
        // inside.
        List<LatLng> diamond = Arrays.asList(new LatLng(39.90, 116.40), new LatLng(39.91, 116.41),
                new LatLng(39.92, 116.40), new LatLng(39.91, 116.39));
        assertTrue(SpatialRelationUtil.isPolygonContainsPoint(diamond, new LatLng(39.91, 116.40)));
    }

    @Test
    public void baiduMapShowsAnUntypedFixInTheGlobalBaiduType() {
        // MidInitializer's coordinate type outlives this test. It is therefore put back to GCJ02
        // in finally, even when an assertion fails.
        MidInitializer.setCoordType(CoordType.BD09LL);
        try {
            MidMap map = baiduMap();
            map.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener listener) {
                    // The fix carries no coordinate type (null), so the map must take it as the
                    // global BD09LL and pass it on unconverted: the source's location data must
                    // equal the input to within 1e-9.
                    listener.onLocationChanged(new Location(39.91, 116.40, null));
                }

                @Override
                public void deactivate() {
                }
            });

            // Enabling my location activates the source, and activate delivers its fix at once. No
            // looper idling follows, so all of this happens within this call.
            map.setMyLocationEnabled(true);

            BaiduMap source = (BaiduMap) map.getSourceMap();
            assertEquals(39.91, source.getLocationData().latitude, 1e-9);
            assertEquals(116.40, source.getLocationData().longitude, 1e-9);
        } finally {
            MidInitializer.setCoordType(CoordType.GCJ02);
        }
    }

    @Test
    public void baiduMapLeavesItsLocationSourceIdleWhenMyLocationIsDisabled() {
        // Set only if activate is ever called.
        final boolean[] activated = {false};
        MidMap map = baiduMap();
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                activated[0] = true;
            }

            @Override
            public void deactivate() {
            }
        });

        // Disabling my location must not activate the source at all.
        map.setMyLocationEnabled(false);

        assertFalse(activated[0]);
    }

    @Test
    public void googleMapKeepsMarkersAndReportsCameraMoves() {
        // ABOARD is used for the GoogleMap backend; setUp sets CHINA again before the next test.
        GeoRange.setCountry(GeoCountry.ABOARD);
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        final GoogleMap[] ready = {null};
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ready[0] = googleMap;
            }
        });
        // The ready callback is only reached after idling, so ready[0] stays null until this line.
        shadowOf(Looper.getMainLooper()).idle();
        MidMap map = new MidMap(new MidGoogleMap(ready[0]));
        map.setOnMapStatusChangeListener(recorder());

        LatLng london = new LatLng(51.508039, -0.128069);
        Marker marker = map.addMarker(bike(london));
        // The GoogleMap keeps added shapes in getOverlays, which lets the test count what reached
        // it.
        assertEquals(1, ready[0].getOverlays().size());
        // The positions are compared with equals rather than within a tolerance, so on this
        // backend they must come back unchanged.
        assertEquals(london, marker.getPosition());

        map.setMapStatus(MapStatusFactory.newLatLngZoom(london, 15));
        assertEquals(15f, map.getMapStatus().zoom, 0f);
        assertEquals(london, map.getMapStatus().target);
        // Only the fact that a finish was recorded is checked, not its reason.
        assertNotNull("the finished move is reported", finished[0]);

        // clear() must remove every overlay from the GoogleMap.
        map.clear();
        assertTrue(ready[0].getOverlays().isEmpty());
    }

    @Test
    public void googleMapTakesAFixDeliveredWhileItsSourceStarts() {
        GeoRange.setCountry(GeoCountry.ABOARD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        final GoogleMap[] ready = {null};
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ready[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        MidMap map = new MidMap(new MidGoogleMap(ready[0]));
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                // The fix is delivered from inside activate, while setMyLocationEnabled is still
                // starting the source. The map must keep it all the same.
                listener.onLocationChanged(new Location(51.508039, -0.128069, CoordType.WGS84));
            }

            @Override
            public void deactivate() {
            }
        });

        map.setMyLocationEnabled(true);

        // The GoogleMap's own my-location value must hold the WGS84 fix unchanged, checked by its
        // latitude.
        assertNotNull(ready[0].getMyLocation());
        assertEquals(51.508039, ready[0].getMyLocation().getLatitude(), 1e-9);
    }
}
