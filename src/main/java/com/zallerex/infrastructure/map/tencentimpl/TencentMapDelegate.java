/*
 * Drives a Tencent TextureMapView behind BaseMapController: it moves the camera, draws markers
 * whose icons load asynchronously (with optional circles and polygons), route polylines and a
 * single location marker. restoreState must run first, because it fetches the TencentMap,
 * positions the camera and registers the load callback that wires the gesture, camera and click
 * listeners, fixes UI settings and then calls markReady. Gesture callbacks set cameraMoved, which
 * the camera-finished handler reports to the state listener and then clears. Markers live in the
 * shared markers map under their id, and the same id is written as the map marker's title so that
 * clicks can be routed back.
 */
package com.zallerex.infrastructure.map.tencentimpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zallerex.android.ScreenKt;
import com.zallerex.android.os.MainThread;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.map.BaseMapController;
import com.zallerex.infrastructure.map.CircleOption2;
import com.zallerex.infrastructure.map.ImplementationType;
import com.zallerex.infrastructure.map.MapOverlay;
import com.zallerex.infrastructure.map.MapOverlay2;
import com.zallerex.infrastructure.map.MarkerOption2;
import com.zallerex.infrastructure.map.MidMapStatus;
import com.zallerex.infrastructure.map.PathOverlay;
import com.zallerex.infrastructure.map.PolygonOption2;
import com.zallerex.infrastructure.map.RouteOption;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.collections.k;

public class TencentMapDelegate extends BaseMapController {

    /**
     * Set by gesture callbacks, read and reset when a camera move finishes; a move started only by
     * moveCamera or animateCamera therefore reports false.
     */
    boolean cameraMoved = false;
    /**
     * Set true whenever a camera move finishes.
     */
    boolean cameraIdle = true;
    /**
     * Stays null until restoreState; every method that touches it, such as onSizeChanged or
     * applyOptions, needs restoreState to have run first.
     */
    private TencentMap map;

    /**
     * The lambda reads map only when it is invoked, so it can be built before restoreState assigns
     * map; the ready check keeps listeners and settings from being installed twice if the load
     * callback fires again.
     */
    private TencentMap.OnMapLoadedCallback mapLoadedCallback = () -> {
        if (ready) {
            return;
        }
        // Every gesture except onUp marks the next camera change as user driven; all return false,
        // so the map still handles the gesture itself.
        map.setTencentMapGestureListener(new TencentMapGestureListener() {
            @Override
            public void onMapStable() {
            }

            @Override
            public boolean onDoubleTap(float v, float v1) {
                cameraMoved = true;
                return false;
            }

            @Override
            public boolean onSingleTap(float v, float v1) {
                cameraMoved = true;
                return false;
            }

            @Override
            public boolean onFling(float v, float v1) {
                cameraMoved = true;
                return false;
            }

            @Override
            public boolean onScroll(float v, float v1) {
                cameraMoved = true;
                return false;
            }

            @Override
            public boolean onLongPress(float v, float v1) {
                cameraMoved = true;
                return false;
            }

            @Override
            public boolean onUp(float v, float v1) {
                return false;
            }

            @Override
            public boolean onDown(float v, float v1) {
                cameraMoved = true;
                return false;
            }
        });
        // When a camera move finishes, the stored options are replaced by the final camera, which
        // also keeps them current after updateOptions animates without storing.
        map.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                MainThread.checkOnMainThread();
            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                MainThread.checkOnMainThread();
                cameraIdle = true;
                selfRef.options = toCamera(cameraPosition);
                if (stateListener != null) {
                    // The gesture flag is reported before the new status, and only when a state
                    // listener is set; options are updated either way.
                    stateListener.onUserGesture(cameraMoved);
                    stateListener.onMapStatusChanged(selfRef.options);
                }
                // Clearing after each finish means a later programmatic move reports false unless
                // a new gesture happens first.
                cameraMoved = false;
            }
        });
        map.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MainThread.checkOnMainThread();
                // Taps on empty map are converted to GCJ02 locations before being passed on.
                if (locationListener != null)
                    locationListener.onMapClick(toLocation(latLng));
            }
        });
        // The marker title holds the decimal id set when the marker was created, for example title
        // "42" parses to 42 and looks up markers.get(42); true is returned once the click is
        // handled, false otherwise.
        map.setOnMarkerClickListener(marker -> {
            MainThread.checkOnMainThread();
            try {
                String title = marker.getTitle();
                if (title != null) {
                    long id = Long.parseLong(title);
                    TencentMarker activeMarker = (TencentMarker) markers.get(id);
                    // Markers with no entry or no callback leave the click unhandled.
                    if (activeMarker == null || activeMarker.callback == null) {
                        return false;
                    } else if (activeMarker.marker.isVisible()) {
                        activeMarker.callback.accept(activeMarker);
                        return true;
                    } else {
                        locationListener.onMapClick(activeMarker.position);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a title that is not a number or an overlay of another type,
                // leaves the click unhandled.
                return false;
            }
            return false;
        });
        // Tilt, compass and rotation are switched off and scaling pivots on the map centre, so the
        // view stays flat and north-up.
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setGestureScaleByMapCenter(true);
        map.setTrafficEnabled(false);
        map.setMapType(TencentMap.MAP_TYPE_NORMAL);
        map.setBuildingEnable(false);
        map.setMyLocationEnabled(false);
        // Marked ready only after all listeners and settings are in place.
        markReady();
    };
    /**
     * The single location marker, created lazily by drawBitmap and dropped by clear.
     */
    private Marker locationMarker = null;
    /**
     * The same object as TencentMapDelegate.this, used inside the anonymous listeners to write the
     * outer options.
     */
    private final TencentMapDelegate selfRef = this;

    /**
     * Field initializers run after the base constructor, so this reads mapView as that constructor
     * left it; the constructor below hands it a TextureMapView, which the cast expects.
     */
    private TextureMapView textureMapView = (TextureMapView) mapView;


    /**
     * Corresponds to a marker. It is bound to the marker id, with a MarkerIconTarget as the Picasso target.
     */
    private class TencentMarker extends MapOverlay {

        /**
         * The target of the latest bind; icon results arriving at any older target are ignored.
         */
        MarkerIconTarget iconTarget;
        /**
         * Once true, dispose does nothing and late icon results are dropped.
         */
        private boolean removed = false;
        /**
         * Remembers a refresh requested before the map marker exists, so the raised z-index is
         * applied when the marker is created.
         */
        private boolean showOnCreate = false;
        private Marker marker = null;
        private Polygon polygon = null;
        private Circle circle = null;
        private String title = null;

        /**
         * The constructor ends by binding, which starts the icon load; no map marker exists until
         * the icon callback delivers a bitmap.
         */
        TencentMarker(long id, Consumer<MapOverlay> callback, MarkerOption2 options) {
            super(id, callback, options, options.location, options.data);
            bind(options);
        }

        /**
         * Recolours only the circle; the polygon and the marker icon are untouched.
         */
        public void setColors(int fillColor, int strokeColor) {
            if (circle != null) {
                circle.setFillColor(fillColor);
                circle.setStrokeColor(strokeColor);
            }
        }


        /**
         * Position is stored even before the marker exists, so the icon callback later creates it
         * at the latest location.
         */
        @Override
        public void setPosition(Location pos) {
            position = pos;
            if (circle != null) {
                circle.setCenter(toLatLng(pos));
            }
            if (marker != null) {
                marker.setPosition(toLatLng(pos));
                // Rotation is the negated direction, for example direction 90 gives -90; a null
                // direction gives 0.
                marker.setRotation(-(pos.direction == null ? 0 : pos.direction));
            }
        }

        @Override
        public MapOverlay setTitle(String tag) {
            title = tag;
            return this;
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Adds a circle only when the options ask for one, using its fill, stroke, stroke size and
         * radius as given.
         */
        private void drawCircle(LatLng pos, MarkerOption2 markerOpt) {
            if (markerOpt.circleOption != null) {
                CircleOption2 r = markerOpt.circleOption;
                CircleOptions circleOption = new CircleOptions()
                        .center(pos)
                        .fillColor(r.fillColor)
                        .strokeColor(r.strokeColor)
                        .strokeWidth(r.strokeSize)
                        .radius(r.radius);
                circle = map.addCircle(circleOption);
            }
        }

        /**
         * Replacing iconTarget first makes any load still pending for the old target stale; the
         * new options are read by the icon callback when the bitmap arrives.
         */
        @Override
        public void bind(MarkerOption2 options) {
            MainThread.checkOnMainThread();
            if (iconTarget != null)
                Picasso.b(iconTarget);
            this.option = options;
            iconTarget = new MarkerIconTarget();
            options.load.a(iconTarget);
        }

        /**
         * Raises an existing marker to z-index 3, or defers that until the marker is created.
         */
        @Override
        public void refresh() {
            if (marker != null) {
                marker.setZIndex(3);
            } else {
                showOnCreate = true;
            }
        }

        /**
         * The removed flag makes repeated calls harmless; each map object present is removed, but
         * the entry in markers stays, which remove handles.
         */
        public void dispose() {
            if (removed) {
                return;
            }
            removed = true;
            bitmap = null;
            if (iconTarget != null)
                Picasso.b(iconTarget);

            if (marker != null) {
                marker.remove();
            }
            if (circle != null) {
                circle.remove();
            }
            if (polygon != null) {
                polygon.remove();
            }
        }

        /**
         * Removes both the map objects and the registry entry, so later clicks on this id find
         * nothing.
         */
        @Override
        public void remove() {
            dispose();
            markers.remove(id);
        }

        /**
         * Receives the icon load result for the marker that owns it.
         */
        class MarkerIconTarget implements Target {

            @Override
            public void b(Drawable errorDrawable) {
                // A failed load only logs; no marker is created.
                timber.log.a.b("load marker fail");
            }

            @Override
            public void a(Drawable placeHolderDrawable) {

            }

            /**
             * Applies a loaded bitmap: an existing marker is updated to match the current options,
             * otherwise the marker, circle and polygon are created for the first time.
             */
            @Override
            public void a(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A rebind since this load began makes this result out of date.
                if (iconTarget != this) {
                    // this target is now obsolete
                    return;
                }
                if (removed) {
                    return;
                }

                // Uses the latest stored position, which setPosition may have changed while the
                // icon was loading.
                LatLng pos = toLatLng(position);
                // An existing marker is made visible and gets the anchor and icon from the latest
                // bound options.
                if (marker != null) {
                    marker.setVisible(true);
                    marker.setAnchor(option.anchorX, option.anchorY);
                    marker.setIcon(chooseIcon(bitmap, option.cache));
                    // Three circle cases: both present recolours only (radius and stroke width
                    // stay), wanted but absent draws a new one, present but no longer wanted
                    // removes it.
                    if (circle != null && option.circleOption != null) {
                        setColors(option.circleOption.fillColor, option.circleOption.strokeColor);
                    } else if (circle == null && option.circleOption != null) {
                        drawCircle(pos, option);
                    } else if (circle != null) {
                        circle.remove();
                        circle = null;
                    }

                    // The polygon follows the same three cases; an update converts its stroke
                    // width from dp to pixels.
                    if (polygon != null && option.polygonOption != null) {

                        polygon.setFillColor(option.polygonOption.fillColor);
                        polygon.setStrokeWidth(ScreenKt.dpToPx(option.polygonOption.strokeWidth));
                        polygon.setStrokeColor(option.polygonOption.borderColor);
                    } else if (polygon == null && option.polygonOption != null) {
                        // The polygon is built through addPolyline, so it gets the same z-index
                        // rule as other polygons, and path keeps the overlay.
                        path = TencentMapDelegate.this.addPolyline(option.polygonOption);
                        polygon = ((TencentPolygon) path).polygon;
                    } else if (polygon != null) {
                        polygon.remove();
                        path = null;
                        polygon = null;
                    }
                } else {
                    // The title carries the id as text, which the marker click handler parses back
                    // to find this overlay.
                    MarkerOptions mo = new MarkerOptions()
                            .position(pos)
                            .title(Long.toString(id))
                            .zIndex(distanceToZoom(pos.latitude))
                            .icon(chooseIcon(bitmap, option.cache))
                            .anchor(option.anchorX, option.anchorY);
                    marker = map.addMarker(mo);
                    // The emerge animation starts from the marker's own position.
                    if (option.animateMarker) {
                        marker.setAnimation(new EmergeAnimation(pos));
                    }
                    // Applies a refresh that was requested before the marker existed.
                    if (showOnCreate) {
                        marker.setZIndex(3);
                    }
                    // The circle and polygon are only created together with the marker, so none
                    // appear before the icon loads.
                    drawCircle(pos, option);
                    if(option.polygonOption != null){
                        path = TencentMapDelegate.this.addPolyline(option.polygonOption);
                        polygon = ((TencentPolygon) path).polygon;
                    }

                }
            }
        }
    }

    protected BitmapDescriptor toBitmapDescriptor(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Converts bitmaps into the BitmapDescriptor type that createSelectedIcon later casts cached
     * values to.
     */
    @Override
    protected Object createBitmapIcon(Bitmap bitmap) {
        return toBitmapDescriptor(bitmap);
    }

    public TencentMapDelegate(Activity activity, MidMapStatus options) {
        // The map view is built here with the custom style path and handed to the base controller,
        // together with the initial camera status.
        super(activity, ImplementationType.TENCENT, new TextureMapView(activity, createOptions()), options);
    }

    private static TencentMapOptions createOptions() {
        TencentMapOptions tencentMapOptions = new TencentMapOptions();
        // Map styles are read from the tencentMapStyle/ assets folder.
        tencentMapOptions.setCustomAssetsPath("tencentMapStyle/");
        return tencentMapOptions;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Must run before any camera, padding or overlay call, since it assigns map.
        map = textureMapView.getMap();
        // The camera is moved to the stored status before the load callback is registered.
        map.moveCamera(toCameraUpdate(options));
        map.setOnMapLoadedCallback(mapLoadedCallback);

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void onResume() {
        this.textureMapView.onResume();
    }

    @Override
    public void onPause() {
        this.textureMapView.onPause();
    }

    @Override
    public void onStart() {
        this.textureMapView.onStart();
    }

    @Override
    public void onStop() {
        this.textureMapView.onStop();
    }

    @Override
    public void onDestroy() {
        this.textureMapView.onDestroy();
    }

    /**
     * Only top and bottom padding are applied; left and right stay 0.
     */
    @Override
    public void onSizeChanged(int top, int bottom) {
        map.setPadding(0, top, 0, bottom);
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Builds a camera update from the stored centre and zoom.
     */
    private static CameraUpdate toCameraUpdate(MidMapStatus currentMapStatus) {
        return CameraUpdateFactory.newLatLngZoom(toLatLng(currentMapStatus.center), currentMapStatus.zoom);
    }

    private static LatLng toLatLng(Location location) {
        // Only latitude and longitude are kept; coordinate type and direction are dropped.
        return new LatLng(location.latitude, location.longitude);
    }

    private static Location toLocation(LatLng latLng) {
        // Every point coming from the map is tagged as GCJ02.
        return new Location(latLng.latitude, latLng.longitude, CoordinateType.GCJ02);
    }

    private MidMapStatus toCamera(CameraPosition p) {
        // Keeps only the target and zoom of the camera.
        return new MidMapStatus(toLocation(p.target), p.zoom);
    }

    @Override
    public MidMapStatus getMapOptions() {
        return options;
    }

    @Override
    public void applyOptions(MidMapStatus mapOptions) {
        MainThread.checkOnMainThread();
        // Stores the status before moving instantly, so getMapOptions returns it at once.
        this.options = mapOptions;
        map.moveCamera(toCameraUpdate(options));
    }

    @Override
    public void updateOptions(MidMapStatus updatedOptions) {
        MainThread.checkOnMainThread();
        // Animates without storing; options catch up when the camera-finished handler runs.
        map.animateCamera(toCameraUpdate(updatedOptions));
    }

    @Override
    public MapOverlay2 addOverlay(RouteOption route) {
        MainThread.checkOnMainThread();
        return new TencentPolyline(route);
    }

    @Override
    public PathOverlay addPolyline(PolygonOption2 polygon) {
        MainThread.checkOnMainThread();
        return new TencentPolygon(polygon);
    }


    /**
     * A filled polygon whose dp stroke width is converted to pixels.
     */
    class TencentPolygon extends PathOverlay {
        Polygon polygon = null;
        private PolygonOption2 data;

        public TencentPolygon(PolygonOption2 option2) {
            super(option2.points);
            data = option2;
            // Each point is mapped to a LatLng, and the z-index is one above route polylines,
            // which use instanceCount - 2.
            PolygonOptions options = new PolygonOptions()
                    .add(k.b(data.points, location -> toLatLng(location)))
                    .fillColor(data.fillColor)
                    .strokeColor(data.borderColor)
                    .strokeWidth((ScreenKt.dpToPx(data.strokeWidth)))
                    .visible(true)
                    .zIndex(instanceCount - 1);
            polygon = map.addPolygon(options);
            polygon.setFillColor(option2.fillColor);
        }
    }

    @Override
    public void fitBounds(Location southwest, Location northeast, int padding) {
        //NO-OP
    }

    @Override
    public void fitBoundsWithPadding(Location southwest, Location northeast, int paddingX, int paddingY) {
        MainThread.checkOnMainThread();
        // paddingX is passed for both of the first two padding arguments and paddingY for the last
        // two.
        map.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(new LatLngBounds(toLatLng(southwest), toLatLng(northeast)), paddingX, paddingX, paddingY, paddingY));
    }

    /**
     * Moves the location marker directly to the given location, without animation.
     *
     * @param location location
     */
    @Override
    public void moveToLocation(Location location) {
        MainThread.checkOnMainThread();
        // Does nothing until drawBitmap has created the location marker; rotation follows the same
        // negated direction rule as markers.
        if (locationMarker != null) {
            locationMarker.setPosition(toLatLng(location));
            locationMarker.setRotation(-(location.direction == null ? 0 : location.direction));
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int zIndex) {
        MainThread.checkOnMainThread();
        // The first call creates the marker at 0,0 with a centred anchor, where it stays until
        // moveToLocation places it; later calls only swap icon and z-index.
        if (locationMarker == null) {
            MarkerOptions mo = new MarkerOptions()
                    .position(new LatLng(0, 0))
                    .anchor(0.5F, 0.5F)
                    .icon(createSelectedIcon(bitmap))
                    .zIndex(zIndex);
            locationMarker = map.addMarker(mo);
        } else {
            locationMarker.setIcon(createSelectedIcon(bitmap));
            locationMarker.setZIndex(zIndex);
        }
    }

    /**
     * Cached options take the icon through getCachedBitmap; others get a fresh descriptor each
     * time.
     */
    private BitmapDescriptor chooseIcon(Bitmap bitmap, boolean cached) {
        if (cached) {
            return createSelectedIcon(bitmap);
        } else {
            return toBitmapDescriptor(bitmap);
        }
    }

    private BitmapDescriptor createSelectedIcon(Bitmap bitmap) {
        // The cast relies on cached values being created by createBitmapIcon, which returns a
        // BitmapDescriptor.
        return (BitmapDescriptor) getCachedBitmap(bitmap);
    }


    @Override
    protected boolean isBitmapCacheValid(Bitmap source, Object info) {
        // Reports every cached entry as not valid for its source bitmap.
        return false;
    }

    /**
     * Removes the location marker.
     */
    @Override
    public void clear() {
        // Nulling the field lets the next drawBitmap create a new location marker.
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }

    }

    /**
     * A route line that is drawn once, in the overlay colour, from the route's points.
     */
    private class TencentPolyline extends MapOverlay2 {
        Polyline polyline;

        TencentPolyline(RouteOption route) {
            PolylineOptions options = new PolylineOptions();
            List<LatLng> points = new ArrayList<>();
            for (Location point : route.path) {
                points.add(toLatLng(point));
            }

            options.addAll(points);
            options.color(overlayColor);
            // Width is half of paddingPx, and the z-index sits one below polygons.
            options.width(paddingPx / 2);
            options.zIndex(instanceCount - 2);

            polyline = map.addPolyline(options);
        }

        @Override
        public void setVisible(boolean isVisible) {
        }

        @Override
        public void remove() {
            if (polyline != null) {
                polyline.remove();
            }
        }

    }

    /**
     * Adds a new marker on the map. Its icon is loaded asynchronously and the marker is drawn once the icon is ready.
     *
     * @param markerOption the options which would be used to customize the appearance of the marker
     * @param callback     the callback that would be called when the user had tapped on the marker.
     */
    @Override
    public MapOverlay addMarker(MarkerOption2 markerOption, Consumer<MapOverlay> callback) {
        MainThread.checkOnMainThread();
        // The id is registered in markers before returning, so clicks on the marker, once its icon
        // has loaded, can find it.
        long id = nextId();
        TencentMarker m = new TencentMarker(id, callback, markerOption);
        markers.put(m.id, m);
        return m;
    }
}
