// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: camera, overlays in drawing order, location layer and listeners. Camera changes
 * take effect at once and are reported as a start and a finish.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** Told of each frame the map draws; this renderer draws none. */
    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(javax.microedition.khronos.opengles.GL10 gl, MapStatus drawingMapStatus);

        void onMapDrawFrame(MapStatus drawingMapStatus);
    }

    /** The zoom levels the SDK offers before the app narrows or widens them. */
    static final float SDK_MIN_ZOOM = 4f;
    static final float SDK_MAX_ZOOM = 21f;

    private final View view;
    private MapStatus status;
    private final List<Overlay> overlays = new ArrayList<>();
    private int mapType;
    private boolean indoorEnabled;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private boolean loaded;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapTouchListener touchListener;
    private final UiSettings uiSettings = new UiSettings();
    private boolean heatMapEnabled;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private float maxZoomLevel = SDK_MAX_ZOOM;
    private float minZoomLevel = SDK_MIN_ZOOM;

    BaiduMap(View view, BaiduMapOptions options) {
        this.view = view;
        BaiduMapOptions o = options == null ? new BaiduMapOptions() : options;
        this.mapType = o.mapType;
        this.status = o.mapStatus;
    }

    private int width() {
        int w = view == null ? 0 : view.getWidth() - paddingLeft - paddingRight;
        return w > 0 ? w : 1080;
    }

    private int height() {
        int h = view == null ? 0 : view.getHeight() - paddingTop - paddingBottom;
        return h > 0 ? h : 1920;
    }

    public final MapStatus getMapStatus() {
        Projection projection = new Projection(status, width(), height());
        return new MapStatus(status.rotate, status.target, status.overlook, status.zoom, projection.visibleBounds());
    }

    public final void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    public final void animateMapStatus(MapStatusUpdate update) {
        animateMapStatus(update, 300);
    }

    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("animation duration must be positive");
        }
        // The duration is only checked: the change lands at once with a single onMapStatusChange,
        // while the SDK animates and reports each step.
        changeStatus(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    private void changeStatus(MapStatusUpdate update, int reason) {
        if (update == null) {
            return;
        }
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(getMapStatus());
            listener.onMapStatusChangeStart(getMapStatus(), reason);
        }
        status = clampZoom(update.apply(status, width(), height()));
        if (listener != null) {
            listener.onMapStatusChange(getMapStatus());
            listener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    private MapStatus clampZoom(MapStatus s) {
        float zoom = Math.max(minZoomLevel, Math.min(maxZoomLevel, s.zoom));
        return zoom == s.zoom ? s : new MapStatus(s.rotate, s.target, s.overlook, zoom, s.bound);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public final float getMinZoomLevel() {
        return minZoomLevel;
    }

    /** Ignored when max is below min; the camera is brought within the new levels at once. */
    public final void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) {
            return;
        }
        maxZoomLevel = max;
        minZoomLevel = min;
        status = clampZoom(status);
    }

    public final void setBaiduHeatMapEnabled(boolean enabled) {
        heatMapEnabled = enabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public final boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Each touch on the map's view reaches the touch listener first. */
    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    public final Projection getProjection() {
        return new Projection(status, width(), height());
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** The markers of the map, those drawn on top last. */
    public final List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
    }

    /**
     * Shows the one info window, replacing any shown before.
     */
    public final void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public final void hideInfoWindow() {
        infoWindow = null;
    }

    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        // Any shown info window stays here, while the SDK's clear removes info windows as well.
        overlays.clear();
    }

    public final void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setIndoorEnable(boolean enable) {
        this.indoorEnabled = enable;
    }

    public final boolean isBaiduHeatMapEnabled() {
        return heatMapEnabled;
    }

    public final boolean isIndoorEnable() {
        return indoorEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Kept only while the location layer is on. */
    public final void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            this.myLocationData = data;
        }
    }

    public final MyLocationData getLocationData() {
        return myLocationData;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public final void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public final MyLocationConfiguration getLocationConfiguration() {
        return myLocationConfiguration;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    /**
     * A tap on the screen: the topmost marker whose icon anchor lies within touchSlop pixels gets
     * it, else the map.
     */
    public final void performClick(Point point, int touchSlop) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible) {
                // A marker is hit by its anchor point alone, while the SDK reacts to taps anywhere
                // on the marker's icon.
                Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
                if (Math.abs(p.x - point.x) <= touchSlop && Math.abs(p.y - point.y) <= touchSlop) {
                    if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
                        return;
                    }
                    break;
                }
            }
        }
        if (mapClickListener != null) {
            // No POI is ever hit here, so onMapPoiClick is never called, unlike the SDK for taps
            // on its POIs.
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }
}
