/*
 * Drives a Google map behind the app's generic map controller. It builds the view with the
 * starting camera and forwards lifecycle calls to it. When restoreState's async callback delivers
 * the GoogleMap, it configures the UI, installs the camera, click and marker listeners, then marks
 * itself ready. Markers become MapItem overlays registered by id in the shared markers map, and
 * each draws its shapes only once its icon bitmap arrives. One location marker and one area
 * rectangle are kept apart from that map, and every coordinate passes through toLatLng.
 */
package com.zallerex.infrastructure.map.googleimpl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zallerex.android.ScreenKt;
import com.zallerex.android.os.MainThread;
import com.zallerex.infrastructure.location.CoordinateConverter;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.collections.k;

public class GoogleMapAdapter extends BaseMapController {

    private static final PatternItem dotPattern = new Dot();
    /**
     * The 5 dp gap followed by a dot makes the dotted style that PolylineOverlay gives to routes.
     */
    private static final PatternItem gapPattern = new Gap(ScreenKt.getDpToPx(5));
    private static final List<PatternItem> dashPattern = Arrays.asList(gapPattern, dotPattern);

    /**
     * This is null until the getMapAsync callback in restoreState runs, so any method that touches
     * it needs that callback to have run first.
     */
    private GoogleMap googleMap;
    /**
     * A single marker, made by drawBitmap and moved by moveToLocation; it carries no title, so the
     * marker click handler does not treat it as an item.
     */
    private Marker locationMarker = null;
    /**
     * Lets the anonymous camera listener reach this adapter's fields.
     */
    private final GoogleMapAdapter self = this;
    /**
     * Field initialisers run after the super constructor returns, so mapView already holds the
     * CustomMapView passed in below.
     */
    private final CustomMapView customMapView = (CustomMapView) mapView;
    private Polygon areaPolygon;

    public GoogleMapAdapter(Activity activity, final MidMapStatus states) {
        // The view is created with the camera already at the given centre and zoom, before any
        // GoogleMap exists.
        super(activity, ImplementationType.GOOGLE, new CustomMapView(activity, buildOptions(states)), states);
    }

    private static GoogleMapOptions buildOptions(final MidMapStatus states) {
        final GoogleMapOptions options = new GoogleMapOptions();
        options.camera(new CameraPosition.Builder()
                .target(toLatLng(states.center))
                .zoom(states.zoom).build());
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        return options;
    }

    @Override
    public void onDestroy() {
        customMapView.onDestroy();
    }

    @Override
    public void onResume() {
        customMapView.onResume();
    }

    @Override
    public void onPause() {
        customMapView.onPause();
    }

    @Override
    public void onStop() {
        customMapView.onStop();
    }

    @Override
    public void saveState(final Bundle outState) {
        customMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        customMapView.onLowMemory();
    }

    @Override
    public MidMapStatus getMapOptions() {
        return options;
    }

    @Override
    public void applyOptions(MidMapStatus midMapStatus) {
        MainThread.checkOnMainThread();
        // Stored at once, because moveCamera jumps without animation; the camera listener will
        // also overwrite it.
        options = midMapStatus;
        googleMap.moveCamera(toCameraUpdate(midMapStatus));
    }

    @Override
    public void updateOptions(MidMapStatus midMapStatus) {
        MainThread.checkOnMainThread();
        // Animates over 400 ms; options is not set here but is updated by the camera change
        // listener as the camera moves.
        googleMap.animateCamera(toCameraUpdate(midMapStatus), 400, null);
    }

    @Override
    public void fitBounds(Location boundsA, Location boundsB, int drawColor) {
        // Takes two opposite corners and draws a filled rectangle between them, replacing any
        // earlier one; the camera does not move.
        final LatLng first = toLatLng(boundsA);
        final LatLng second = toLatLng(boundsB);
        if (areaPolygon != null) {
            areaPolygon.remove();
        }
        // Corners (1,2) and (3,4) give the vertices (1,2), (1,4), (3,4) and (3,2) in that order,
        // which goes round the rectangle.
        areaPolygon = googleMap.addPolygon(new PolygonOptions()
                .addAll(k.b(
                        new LatLng(first.latitude, first.longitude),
                        new LatLng(first.latitude, second.longitude),
                        new LatLng(second.latitude, second.longitude),
                        new LatLng(second.latitude, first.longitude)
                ))
                .fillColor(drawColor));

    }

    @Override
    public void onSizeChanged(int topPadding, int bottomPaddingUnused) {
        // Both the top and bottom values are applied as map padding; left and right stay at 0.
        googleMap.setPadding(0, topPadding, 0, bottomPaddingUnused);
    }

    @Override
    public void fitBoundsWithPadding(Location southWest, Location northEast, int horizontal, int vertical) {
        MainThread.checkOnMainThread();

        // Nothing to fit until the view has been laid out.
        if (customMapView.getWidth() == 0) {
            return;
        }

        // newLatLngBounds with padding needs a laid-out view, hence the width check above. The
        // smaller of the two paddings is used on every side: horizontal 40 and vertical 100 give
        // 40 px all round.
        googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds.Builder()
                                .include(toLatLng(southWest))
                                .include(toLatLng(northEast))
                                .build(),
                        Math.min(horizontal, vertical))
                , 400, null);
    }

    @Override
    public void moveToLocation(com.zallerex.infrastructure.location.Location location) {
        MainThread.checkOnMainThread();
        // Nothing happens until drawBitmap has created the marker.
        if (locationMarker != null) {
            locationMarker.setPosition(toLatLng(location));
            // The marker turns by the negated direction, and a missing direction counts as 0.
            locationMarker.setRotation(-(location.direction == null ? 0.0F : location.direction.floatValue()));
        }
    }

    @Override
    public void drawBitmap(final Bitmap bitmap, final int zIndex) {
        MainThread.checkOnMainThread();
        if (locationMarker == null) {
            // Placed at (0,0) and centred on its icon until moveToLocation gives it a real
            // position.
            locationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(0, 0))
                    .anchor(0.5f, 0.5f)
                    .icon(wrapIcon(bitmap))
                    .zIndex(zIndex));
        } else {
            locationMarker.setIcon(wrapIcon(bitmap));
            locationMarker.setZIndex(zIndex);
        }
    }

    @Override
    public void clear() {
        // Only the location marker and the area rectangle are removed; MapItem overlays in markers
        // are left alone.
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        if (areaPolygon != null) {
            areaPolygon.remove();
            areaPolygon = null;
        }
    }

    /**
     * One marker overlay that owns a map marker plus an optional circle and polygon, all rebuilt
     * each time its icon bitmap arrives.
     */
    private class MapItem extends MapOverlay {
        IconTarget iconTarget;
        /**
         * Set by release; once set, later bitmap deliveries are ignored and release does nothing
         * more.
         */
        private boolean cancelled = false;
        /**
         * Remembers a refresh that came before the marker existed, so the marker is raised when it
         * is built.
         */
        private boolean raiseOnReady = false;
        private Marker marker = null;
        private Circle circle = null;
        private Polygon polygon = null;
        /**
         * Kept only here; the map marker's own title is always the id, so setTitle does not affect
         * click lookup.
         */
        private String title = null;

        MapItem(final long id, final Consumer<MapOverlay> callback, final MarkerOption2 option) {
            super(
                    id, callback, option,
                    option.location,
                    option.data
            );
            setOption(option);
        }

        @Override
        public void setPosition(final Location position) {
            this.position = position;
            if (marker != null) {
                marker.setPosition(toLatLng(position));
                // Moves the marker and circle, if they exist yet; a polygon drawn from
                // polygonOption stays where it is.
                marker.setRotation(-(position.direction == null ? 0.0F : position.direction.floatValue()));
            }
            if (circle != null) {
                circle.setCenter(toLatLng(position));
            }
        }

        @Override
        public MapOverlay setTitle(final String tag) {
            this.title = tag;
            return this;
        }

        @Override
        public String getTitle() {
            return this.title;
        }

        @Override
        public void setOption(final MarkerOption2 option) {
            MainThread.checkOnMainThread();
            if (iconTarget != null) {
                Picasso.b(iconTarget);
            }
            this.option = option;
            // A fresh target replaces the old one, and the bitmap callback drops any delivery to a
            // target that is no longer current.
            iconTarget = new IconTarget();
            option.load.a(iconTarget);
        }

        @Override
        public void refresh() {

            // Float.MAX_VALUE puts the marker above every other z-indexed shape.
            if (marker != null) {
                marker.setZIndex(Float.MAX_VALUE);
            } else {
                raiseOnReady = true;
            }

        }

        class IconTarget implements Target {

            @Override
            public void a(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                // Guards against late deliveries from a target replaced by setOption.
                if (iconTarget != this) {
                    return;
                }
                if (cancelled) {
                    return;
                }

                MapItem.this.bitmap = bitmap;

                // Each old shape is removed in its own try, so one failed removal still lets the
                // rest be cleared and rebuilt.
                if (circle != null) {
                    try {
                        circle.remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    circle = null;
                }

                if (polygon != null) {
                    try {
                        polygon.remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    polygon = null;
                }

                if (marker != null) {
                    try {
                        marker.remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    marker = null;
                }

                LatLng target = toLatLng(position);
                // The title holds the numeric id, which the marker click listener parses to find
                // this item in markers.
                MarkerOptions makerOptions = new MarkerOptions()
                        .position(target)
                        .title(Long.toString(id))
                        .zIndex(distanceToZoom(target.latitude))
                        .icon(pickIcon(bitmap, option.cache))
                        .anchor(option.anchorX, option.anchorY);

                marker = googleMap.addMarker(makerOptions);

                if (option.circleOption != null) {
                    final CircleOption2 circleOption = option.circleOption;
                    final CircleOptions circleOptions = new CircleOptions()
                            .center(target)
                            .fillColor(circleOption.fillColor)
                            .strokeColor(circleOption.strokeColor)
                            .strokeWidth(circleOption.strokeSize)
                            .radius(circleOption.radius)
                            .zIndex(distanceToZoom(target.latitude));
                    circle = googleMap.addCircle(circleOptions);
                }
                if (option.polygonOption != null) {
                    // Reuses addPolyline, which always returns a PolygonOverlay, so the cast
                    // holds; its polygon is kept so it can be removed on the next rebuild or on
                    // release.
                    path = addPolyline(option.polygonOption);
                    polygon = ((PolygonOverlay) path).polygon;
                }
                // Applies a refresh that arrived before the bitmap did.
                if (raiseOnReady) {
                    marker.setZIndex(Float.MAX_VALUE);
                }
            }

            @Override
            public void a(final Drawable errorDrawable) {
            }

            @Override
            public void b(final Drawable placeHolderDrawable) {
            }
        }

        public void release() {
            // Calling this a second time does nothing, so remove can run after an earlier release
            // without removing shapes twice.
            if (cancelled) return;
            cancelled = true;
            bitmap = null;
            if (iconTarget != null) {
                Picasso.b(iconTarget);
            }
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

        @Override
        public void remove() {
            this.release();
            // Also drops the id from markers, so later clicks on a stale marker find no item.
            markers.remove(id);
        }
    }


    @Override
    @SuppressLint("MissingPermission")
    public void restoreState(final Bundle savedInstanceState) {
        // The view must get onCreate before getMapAsync; the callback then fires once the
        // GoogleMap is ready.
        customMapView.onCreate(savedInstanceState);
        customMapView.setGesturesDisabled(false);
        customMapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Rotation and tilt stay off; the camera conversion below keeps only target and zoom.
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.setMyLocationEnabled(false);
            this.googleMap.setIndoorEnabled(false);
            this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Every camera change refreshes the stored state and passes it to
                    // stateListener when one is set.
                    self.options = toCameraState(cameraPosition);
                    if (stateListener != null) {
                        stateListener.a(self.options);
                    }
                }
            });
            this.googleMap.setOnCameraMoveStartedListener(reason -> {
                if (stateListener != null) {
                    // Passes true only when the move started from a user gesture, and false for
                    // animations and other causes.
                    stateListener.a(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
            });

            this.googleMap.setOnMapClickListener(latLng -> {
                MainThread.checkOnMainThread();
                if (locationListener != null) {
                    // The tapped point is handed on as a WGS84 Location.
                    locationListener.a(toLocation(latLng));
                }
            });

            this.googleMap.setOnMarkerClickListener(marker -> {
                MainThread.checkOnMainThread();
                // The info window is hidden, so a tap never leaves the title (the id) showing.
                marker.hideInfoWindow();

                try {
                    if (marker.getTitle() != null) {
                        // Only MapItem markers carry an id title; for a marker without a title,
                        // false lets the map apply its default click handling.
                        final long id = Long.parseLong(marker.getTitle());
                        MapItem item = (MapItem) markers.get(id);
                        if (item != null && item.callback != null) {
                            // A visible marker fires its callback; otherwise the item's position
                            // is reported as a map tap. An item with no callback also falls
                            // through to false.
                            if (item.marker.isVisible()) {
                                item.callback.accept(item);
                                return true;
                            } else {
                                locationListener.a(item.position);
                                return true;
                            }
                        }
                    }
                    return false;
                } catch (Exception ex) {
                    // A title that is not a number, or a callback failure, turns into an
                    // IllegalStateException.
                    throw new IllegalStateException(ex);
                }
            });

            // Called last, so anything waiting for readiness finds the map configured and its
            // listeners in place.
            markReady();

        });
    }

    @Override
    public void onStart() {
        customMapView.onStart();
    }

    @Override
    protected boolean isBitmapCacheValid(Bitmap bitmap, Object icon) {
        return false;
    }

    /**
     * The flag comes from option.cache and picks between the shared cache and a new descriptor.
     */
    private BitmapDescriptor pickIcon(final Bitmap bitmap, boolean hasWrapper) {
        if (hasWrapper) {
            return wrapIcon(bitmap);
        } else {
            return toBitmapDescriptor(bitmap);
        }
    }

    protected BitmapDescriptor toBitmapDescriptor(final Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The object the base cache stores; wrapIcon casts it back, so the two must stay
     * BitmapDescriptor.
     */
    @Override
    protected Object createBitmapIcon(Bitmap bitmap) {
        return toBitmapDescriptor(bitmap);
    }

    private BitmapDescriptor wrapIcon(final Bitmap bitmap) {
        return (BitmapDescriptor) getCachedBitmap(bitmap);
    }

    @Override
    public MapOverlay addMarker(final MarkerOption2 option, final Consumer<MapOverlay> callback) {
        MainThread.checkOnMainThread();
        // The item is registered right away, but nothing appears on the map until its icon bitmap
        // arrives.
        long id = nextId();
        final MapItem item = new MapItem(id, callback, option);
        markers.put(item.id, item);
        return item;
    }

    @Override
    public MapOverlay2 addOverlay(RouteOption option) {
        MainThread.checkOnMainThread();
        return new PolylineOverlay(option);
    }

    /**
     * Draws a route as a dotted polyline through the option's path in the order it is given.
     */
    private class PolylineOverlay extends MapOverlay2 {
        Polyline polyline;

        PolylineOverlay(RouteOption option) {
            final PolylineOptions options = new PolylineOptions();
            final List<LatLng> points = new ArrayList<>();
            for (final Location location : option.path) {
                points.add(toLatLng(location));
            }
            options.addAll(points);
            options.pattern(dashPattern);
            options.color(overlayColor);
            options.width(paddingPx);
            // Routes sit at instanceCount - 2 and polygons at instanceCount - 1, so polygons draw
            // above routes.
            options.zIndex(instanceCount - 2);
            polyline = googleMap.addPolyline(options);
        }

        @Override
        public void setVisible(final boolean visible) {
        }

        @Override
        public void remove() {
            if (polyline != null) {
                polyline.remove();
            }
        }
    }

    @Override
    public PathOverlay addPolyline(PolygonOption2 option) {
        MainThread.checkOnMainThread();
        return new PolygonOverlay(option);
    }

    class PolygonOverlay extends PathOverlay {
        Polygon polygon = null;
        private PolygonOption2 config;

        public PolygonOverlay(PolygonOption2 option) {
            super(option.points);
            this.config = option;
            final PolygonOptions options = new PolygonOptions()
                    .addAll(k.b(option.points, GoogleMapAdapter::toLatLng))
                    .fillColor(option.fillColor)
                    .strokeColor(option.borderColor)
                    .strokeWidth(ScreenKt.getDpToPx(option.strokeWidth))
                    .visible(true)
                    .zIndex(instanceCount - 1);
            // The shape is added at construction; fill colour, stroke colour and dp stroke width
            // come from the option.
            polygon = googleMap.addPolygon(options);
            polygon.setFillColor(option.fillColor);
        }

    }

    private static Location toLocation(final LatLng latLng) {
        // Map coordinates come back as WGS84, so results are labelled that way.
        return new Location(latLng.latitude, latLng.longitude, CoordinateType.WGS84);
    }

    // Converters
    private static LatLng toLatLng(final Location location) {
        // GCJ02 points are converted to WGS84 before they reach the map; any other type is used as
        // given.
        if (location.coordinateType == CoordinateType.GCJ02) {
            final Location convert = CoordinateConverter.toWgs84(location);
            return new LatLng(convert.latitude, convert.longitude);
        }
        return new LatLng(location.latitude, location.longitude);
    }

    private static MidMapStatus toCameraState(final CameraPosition cameraPosition) {
        // Keeps only target and zoom; bearing and tilt are dropped.
        return new MidMapStatus(toLocation(cameraPosition.target), cameraPosition.zoom);
    }

    private static CameraUpdate toCameraUpdate(final MidMapStatus states) {
        return CameraUpdateFactory.newLatLngZoom(toLatLng(states.center), states.zoom);
    }


}
