/*
 * Wraps a Baidu TextureMapView behind the shared map controller and translates the generic status,
 * location and overlay types into Baidu map calls. restoreState must run before anything that
 * touches baiduMap; when the map finishes loading, the loaded callback installs the listeners and
 * UI settings once and then calls markReady. Each marker overlay is stored in the inherited
 * markers map under its id, and the same id is written as the Baidu marker title so that a click
 * can find the overlay again. Marker images arrive asynchronously through Picasso targets: the
 * first loaded bitmap creates the Baidu marker with its optional circle and polygon, and later
 * loads update them.
 */
package com.zallerex.infrastructure.map.baiduimpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.middleware.core.BaiduInitializer;
import com.zallerex.android.os.MainThread;
import com.zallerex.android.ScreenKt;
import com.zallerex.infrastructure.location.CoordinateConverter;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.collections.k;

public class BaiduMapAdapter extends BaseMapController {

    /**
     * Assigned only in restoreState, so every method that uses it requires restoreState to have
     * run first.
     */
    private BaiduMap baiduMap;
    /**
     * Field initializers run after the superclass constructor returns, so this cast sees whatever
     * that constructor left in the inherited mapView field.
     */
    private TextureMapView mapView2 = (TextureMapView) mapView;
    /**
     * The single filled rectangle drawn by fitBounds; it is replaced on each call and set back to
     * null by clear.
     */
    private Overlay overlay;

    @Override
    protected Object createBitmapIcon(Bitmap bitmap) {
        // Builds a new descriptor for each call, not a shared one.
        return toDescriptor(bitmap);
    }
    
    public BaiduMapAdapter(Activity activity, MidMapStatus midMapStatus) {
        // The initial zoom and target are baked into the view's options, so the first frame
        // already shows the requested status without a later update.
        super(activity, ImplementationType.BAIDU,
                new TextureMapView(activity, new BaiduMapOptions().mapStatus(new MapStatus.Builder().zoom(midMapStatus.zoom)
                        .target(CoordinateConverter.toLatLng(midMapStatus.target)).build())),
                midMapStatus);
    }

    @Override
    public void onDestroy() {
        // Passes -1 where restoreState passed 1, reversing that call before the view itself is
        // destroyed.
        BaiduInitializer.enableBaiduCustomMap(-1);
        mapView2.onDestroy();
    }

    /**
     * Does nothing; the map view is not told about low memory from here.
     */
    @Override
    public void onLowMemory() {

    }

    @Override
    public void onResume() {
        mapView2.onResume();
    }


    @Override
    public void onPause() {
        mapView2.onPause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView2.onSaveInstanceState(outState);
    }

    @Override
    public MidMapStatus getOptions() {
        // Kept current by applyOptions and by the status-change listener when any move finishes.
        return options;
    }

    @Override
    public void applyOptions(MidMapStatus options) {
        MainThread.checkOnMainThread();
        // The status is stored before the jump so that getOptions reflects it at once.
        this.options = options;
        baiduMap.setMapStatus(toMapStatusUpdate(options));
    }

    @Override
    public void animateOptions(MidMapStatus midMapStatus) {
        MainThread.checkOnMainThread();
        // Unlike applyOptions, this does not store the status; options is refreshed by
        // onMapStatusChangeFinish when the animation ends.
        baiduMap.animateMapStatus(toMapStatusUpdate(midMapStatus));
    }

    @Override
    public void fitBounds(Location topLeft, Location bottomRight, int color) {
        LatLng l1 = CoordinateConverter.toLatLng(topLeft);
        LatLng l2 = CoordinateConverter.toLatLng(bottomRight);
        double top = l1.latitude;
        double bottom = l2.latitude;
        double left = l1.longitude;
        double right = l2.longitude;
        // The rectangle is built from the top-left and bottom-right corners. Each call replaces
        // the polygon of the previous call.
        if (overlay != null) {
            overlay.remove();
        }
        overlay = baiduMap.addOverlay(new PolygonOptions().points(k.b(
                new LatLng(top, left),
                new LatLng(top, right),
                new LatLng(bottom, right),
                new LatLng(bottom, left)))
                .fillColor(color));
    }

    @Override
    public void onSizeChanged(int left, int top) {
        // Forwards the first value as the top padding and the second as the bottom padding,
        // leaving left and right at zero.
        baiduMap.setPadding(0, left, 0, top);
    }

    @Override
    public void fitBoundsWithPadding(Location first, Location second, int left, int top) {
        MainThread.checkOnMainThread();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                        .include(CoordinateConverter.toLatLng(first))
                        .include(CoordinateConverter.toLatLng(second)).build(),
                mapView2.getWidth() - 2 * left, mapView2.getHeight() - 2 * top));
    }

    /**
     * Created by the first drawBitmap call; until then moveToLocation has nothing to move.
     */
    private Marker locationMarker = null;

    @Override
    public void moveToLocation(Location location) {
        MainThread.checkOnMainThread();
        if (locationMarker != null) {
            locationMarker.setPosition(CoordinateConverter.toLatLng(location));
            // The heading is negated before it is applied as the marker's rotation; a null
            // direction counts as 0.
            locationMarker.setRotate(-(location.direction == null
                    ? 0
                    : location.direction));
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int zIndex) {
        MainThread.checkOnMainThread();
        if (locationMarker == null) {
            // The new marker starts at (0, 0) and stays there until moveToLocation places it; the
            // centered anchor keeps the icon centered on the position.
            locationMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(new LatLng(0, 0))
                    .anchor(0.5f, 0.5f)
                    .icon(toMarkerIcon(bitmap))
                    .zIndex(zIndex));
        } else {
            // Later calls reuse the existing marker, so there is never more than one location
            // marker.
            locationMarker.setIcon(toMarkerIcon(bitmap));
            locationMarker.setZIndex(zIndex);
        }
    }

    @Override
    public void clear() {
        // The location marker and the area polygon are removed here. Marker overlays are removed
        // through their own remove().
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    protected BitmapDescriptor toDescriptor(Bitmap bitmap) {
        // Makes an uncached descriptor; pickIcon uses this path when an option turns caching off.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    protected boolean isBitmapCacheValid(Bitmap bitmap, Object cache) {
        // Reads the bitmap held inside the cached descriptor and compares its pixels with sameAs;
        // an access failure is only printed, and false then treats the cache as stale.
        try {
            return ((Bitmap)bitmapField.get(cache)).sameAs(bitmap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // onCreate has to come before getMap, and the loaded callback is set last so that setup
        // runs once the map has drawn.
        mapView2.onCreate(mapView2.getContext(), savedInstanceState);
        BaiduInitializer.enableBaiduCustomMap(1);
        baiduMap = mapView2.getMap();
        baiduMap.setOnMapLoadedCallback(mapLoadedCallback);
    }

    static Constructor<BitmapDescriptor> bitmapConstructor;
    static Field bitmapField;

    static {
        // Any failure here is only printed and leaves the static fields null.
        try {
            Constructor<BitmapDescriptor> bitmapConstructor1 = BitmapDescriptor.class.getDeclaredConstructor(Bitmap.class);
            bitmapConstructor1.setAccessible(true);
            bitmapConstructor = bitmapConstructor1;
            // the descriptor's bitmap is kept in a private field named "a"
            Field bitmapField1 = BitmapDescriptor.class.getDeclaredField("a");
            bitmapField1.setAccessible(true);
            bitmapField = bitmapField1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With cache set, the icon comes from the shared bitmap cache through getCachedBitmap;
     * otherwise a fresh descriptor is made.
     */
    private BitmapDescriptor pickIcon(Bitmap bitmap, boolean cache) {
        if (cache) {
            return toMarkerIcon(bitmap);
        }
        return toDescriptor(bitmap);
    }

    @Override
    public MapOverlay2 addOverlay(RouteOption option) {
        MainThread.checkOnMainThread();
        // The Baidu polyline is added inside the overlay's constructor, so it appears immediately.
        return new PolylineOverlay(option);
    }

    @Override
    public MapOverlay createMarkerOverlay(MarkerOption2 markerOption, Consumer<MapOverlay> callback) {
        MainThread.checkOnMainThread();
        // The overlay is registered under its id before any image loads, so marker clicks can
        // resolve it; its Baidu marker only exists after the first bitmap arrives.
        long id = nextId();
        MarkerOverlay overlay = new MarkerOverlay(id, callback, markerOption);
        this.markers.put(overlay.id, overlay);
        return overlay;
    }

    @Override
    public PathOverlay addPolyline(PolygonOption2 option2) {
        MainThread.checkOnMainThread();
        // Returns a filled polygon overlay whose shape is added to the map at once.
        return new PolygonOverlay(option2);
    }

    private BitmapDescriptor toMarkerIcon(Bitmap bitmap) {
        // The cast holds because createBitmapIcon, the cache's factory hook here, returns
        // BitmapDescriptor values.
        return (BitmapDescriptor) getCachedBitmap(bitmap);
    }



    /**
     * Holds a Baidu polygon built from a PolygonOption2; marker overlays also use it for the area
     * drawn around a marker.
     */
    class PolygonOverlay extends PathOverlay {
        Polygon polygon = null;
        private PolygonOption2 data;

        public PolygonOverlay(PolygonOption2 data) {
            super(data.points);
            this.data = data;
            // Points are converted one by one, and the stroke width is converted from dp to
            // pixels; zIndex instanceCount - 1 puts polygons above the route polylines, which use
            // instanceCount - 2.
            PolygonOptions options = new PolygonOptions()
                    .points(k.b(data.points, l -> CoordinateConverter.toLatLng(l)))
                    .fillColor(data.fillColor)
                    .stroke(new Stroke(ScreenKt.dpToPx(data.strokeWidth), data.borderColor))
                    .visible(true)
                    .zIndex(instanceCount - 1);
            polygon = (Polygon) baiduMap.addOverlay(options);
            // The fill color is applied again on the live polygon after it has been added.
            polygon.setFillColor(data.fillColor);
        }

    }

    private BaiduMap.OnMapLoadedCallback mapLoadedCallback = () -> {
        // The padding is set on every load, while everything below runs only until ready has been
        // set.
        baiduMap.setViewPadding(50,0,0,0);
        if (ready) {
            return;
        }
        //setting完毕以后再markReady
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        break;
                }
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                MainThread.checkOnMainThread();
                if (stateListener != null) {
                    stateListener.onMapMoveStart(touching);
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Converts the final status back to a MidMapStatus, so getOptions stays current
                // after both gestures and animations.
                MainThread.checkOnMainThread();
                // self is used because inside this anonymous listener, this refers to the
                // listener.
                self.options = toMapState(mapStatus);
                if (stateListener != null) {
                    stateListener.onMapStatusChanged(self.options);
                }
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MainThread.checkOnMainThread();
                if (locationListener != null) {
                    locationListener.onMapClick(CoordinateConverter.toLocation(latLng));
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI clicks to the map's default handling.
                return false;
            }
        });

        // A marker's title holds its overlay id, so "42" parses to 42 and looks up
        // markers.get(42L).
        baiduMap.setOnMarkerClickListener(marker -> {
            MainThread.checkOnMainThread();
            try {
                String keyStr = marker.getTitle();
                if (keyStr != null) {
                    long key = Long.parseLong(keyStr);
                    MarkerOverlay overlay = (MarkerOverlay) markers.get(key);
                    if (overlay != null && overlay.callback != null) {
                        // A hidden marker is treated as a click on the map at the overlay's
                        // position instead of on the overlay.
                        if (!overlay.marker.isVisible()) {
                            locationListener.onMapClick(overlay.position);
                            return true;
                        } else {
                            overlay.callback.accept(overlay);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            // Reached for markers with no title, unknown ids, overlays without a callback, or any
            // exception such as a non-numeric title; false lets the map handle the click itself.
            return false;
        });

        mapView2.showScaleControl(false);
        mapView2.showZoomControls(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setEnlargeCenterWithDoubleClickEnable(true);
        baiduMap.setBaiduHeatMapEnabled(false);
        baiduMap.setTrafficEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setBuildingsEnabled(false);
        baiduMap.setMyLocationEnabled(false);
        // Allows zooming two levels past the map's reported maximum while keeping the reported
        // minimum.
        baiduMap.setMaxAndMinZoomLevel(baiduMap.getMaxZoomLevel()+2,baiduMap.getMinZoomLevel());
        // Called last so that listeners notified of readiness find the map fully configured.
        markReady();
    };

    /**
     * Written by the touch listener and read when a status change starts.
     */
    boolean touching = false;

    private class MarkerOverlay extends MapOverlay {
        /**
         * Set by the first release, making later calls to release no-ops.
         */
        private boolean released = false;
        /**
         * Records a refresh request that arrived before the marker existed; it is applied when the
         * marker is created.
         */
        private boolean showOnTop = false;
        private Marker marker = null;
        /**
         * Only the current target may apply a loaded bitmap; results for replaced targets are
         * ignored.
         */
        ImageTarget imageTarget;
        private Polygon polygon = null;
        private Circle circle = null;
        private String tag2 = null;

        MarkerOverlay(long id, Consumer<MapOverlay> callback, MarkerOption2 data) {
            super(id, callback, data, data.location, data.data);
            setOption(data);
        }

        public void setCircleStyle(int color1, int color2) {
            // Does nothing until a circle has been drawn, and keeps the circle's existing stroke
            // width.
            if (circle != null) {
                circle.setFillColor(color1);
                circle.setStroke(new Stroke(circle.getStroke().strokeWidth, color2));
            }
        }

        @Override
        public void setPosition(Location position) {
            // The position is stored even when no marker exists yet, so that the first bitmap load
            // places the marker there.
            this.position = position;
            if (marker != null) {
                marker.setPosition(CoordinateConverter.toLatLng(position));
                marker.setRotate(-(position.direction == null
                    ? 0
                    : position.direction));
            }
            if (circle != null) {
                circle.setCenter(CoordinateConverter.toLatLng(position));
            }
        }

        @Override
        public MapOverlay setTitle(String title) {
            // The title is kept locally because the Baidu marker title is used for the overlay id.
            tag2 = title;
            return this;
        }

        @Override
        public String getTitle() {
            return tag2;
        }


        private void drawCircle(LatLng latLng, MarkerOption2 data2) {
            // Without a circle option nothing is drawn and circle stays null. The stroke size is
            // passed unconverted, unlike the dp-converted polygon stroke.
            if (data2.circleOption != null) {
                CircleOption2 circleOption = data2.circleOption;
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .fillColor(circleOption.fillColor)
                        .stroke(new Stroke(circleOption.strokeSize, circleOption.strokeColor))
                        .radius(circleOption.radius);
                circle = (Circle) baiduMap.addOverlay(circleOptions);
            }
        }

        @Override
        public void setOption(MarkerOption2 option) {
            MainThread.checkOnMainThread();
            // The previous target is passed to Picasso.b before a new one is made; since
            // onBitmapLoaded ignores any target other than imageTarget, a late result for an older
            // option cannot overwrite the new one.
            if (imageTarget != null) {
                Picasso.b(imageTarget);
            }
            this.option = option;
            imageTarget = new ImageTarget();
            option.load.a(imageTarget);
        }

        @Override
        public void refresh() {
            // Without a marker yet, the request is kept in showOnTop and applied when the marker
            // is created.
            if (marker != null) {
                marker.setToTop();
            } else {
                showOnTop = true;
            }
        }

        public void release() {
            // Nulls the bitmap and removes every Baidu shape, but leaves the entry in markers;
            // remove does both.
            if (released) {
                return;
            }
            released = true;
            bitmap = null;
            if (imageTarget != null) {
                Picasso.b(imageTarget);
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
            release();
            // The id is dropped from markers, so clicks can no longer find this overlay.
            markers.remove(id);
        }


        class ImageTarget implements Target {

            @Override
            public void a(Drawable drawable) {

            }

            @Override
            public void b(Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Ignores a result for a target that setOption has since replaced, or one that
                // arrives after release.
                if (imageTarget != this) {
                    return;
                }
                if (released) {
                    return;
                }
                MarkerOverlay.this.bitmap = bitmap;

                LatLng latLng = CoordinateConverter.toLatLng(position);
                // An existing marker is updated in place. The circle and polygon each follow three
                // cases: restyle when both the shape and its option exist, draw when only the
                // option exists, remove when only the shape exists.
                if (marker != null) {
                    marker.setVisible(true);
                    marker.setAnimateType(MarkerOptions.MarkerAnimateType.none.ordinal());
                    marker.setAnchor(option.anchorX, option.anchorY);
                    marker.setIcon(pickIcon(bitmap, option.cache));
                    if (circle != null && option.circleOption != null) {
                        setCircleStyle(option.circleOption.fillColor,option.circleOption.strokeColor);
                    } else if (circle == null && option.circleOption != null) {
                        drawCircle(latLng, option);
                    } else if (circle != null) {
                        circle.remove();
                        circle = null;
                    }
                    if (polygon != null && option.polygonOption != null) {
                        polygon.setFillColor(option.polygonOption.fillColor);
                        polygon.setStroke(new Stroke(ScreenKt.dpToPx(option.polygonOption.strokeWidth), option.polygonOption.borderColor));
                    } else if (polygon == null && option.polygonOption != null) {
                        path = addPolyline(option.polygonOption);
                        // The area is created through addPolyline, and its Baidu polygon is kept
                        // so that later loads can restyle or remove it.
                        polygon = ((PolygonOverlay) path).polygon;
                    } else if (polygon != null) {
                        polygon.remove();
                        path = null;
                        polygon = null;
                    }
                } else {
                    // The first load creates the marker. The title carries the id for the click
                    // lookup, and the z-order is derived from the latitude through distanceToZoom.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(Long.toString(id))
                            .zIndex(distanceToZoom(latLng.latitude))
                            .icon(pickIcon(MarkerOverlay.this.bitmap, option.cache))
                            .anchor(option.anchorX, option.anchorY);
                    if (option.animateMarker) {
                        markerOptions = markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
                    }
                    marker = (Marker) baiduMap.addOverlay(markerOptions);
                    // Applies a refresh that arrived before the marker existed.
                    if (showOnTop){
                        marker.setToTop();
                    }
                    drawCircle(latLng, MarkerOverlay.this.option);
                    if (MarkerOverlay.this.option.polygonOption != null) {
                        path = addPolyline(MarkerOverlay.this.option.polygonOption);
                        polygon = ((PolygonOverlay)path).polygon;
                    }
                }
            }
        }
    }

    /**
     * Draws a route as one Baidu polyline; its color and width come from the inherited
     * overlayColor and paddingPx rather than from the option.
     */
    private class PolylineOverlay extends MapOverlay2 {
        Overlay polyline;

        PolylineOverlay(RouteOption option2) {
            PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> points = new ArrayList<>();
            for (Location location : option2.path) {
                points.add(CoordinateConverter.toLatLng(location));
            }
            polylineOptions.points(points);
            polylineOptions.color(overlayColor);
            // The width is half of paddingPx, so a padding of 30 px gives a 15 px line.
            polylineOptions.width(paddingPx / 2);
            polylineOptions.keepScale(false);
            // instanceCount - 2 keeps routes below polygons, which use instanceCount - 1.
            polylineOptions.zIndex(instanceCount - 2);
            polyline = baiduMap.addOverlay(polylineOptions);
        }

        @Override
        public void remove() {
            if (polyline != null) {
                polyline.remove();
            }
        }

        @Override
        public void setVisible(boolean visible) {
            // The flag sets the dotted-line style of the line; the instanceof check skips overlays
            // that are not Polyline.
            if (polyline!=null&&polyline instanceof Polyline){
                ((Polyline)polyline).setDottedLine(visible);
            }
        }
    }




    /**
     * Lets the anonymous listeners above reach the adapter's fields.
     */
    private final BaiduMapAdapter self = this;

    private MidMapStatus toMapState(MapStatus mapStatus) {
        // Only target and zoom are carried over; any other part of the Baidu status is dropped.
        return new MidMapStatus(CoordinateConverter.toLocation(mapStatus.target), mapStatus.zoom);
    }

    private static MapStatusUpdate toMapStatusUpdate(MidMapStatus options) {
        // Builds an update from the target and zoom alone, used by both applyOptions and
        // animateOptions.
        return MapStatusUpdateFactory.newLatLngZoom(CoordinateConverter.toLatLng(options.target), options.zoom);
    }

}
