// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Language;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Overlay;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: camera, overlays, settings and listeners. Camera moves take effect at once;
 * the change and change-finished callbacks follow in that order.
 */
public final class TencentMap {

    public static final int MAP_TYPE_NORMAL = 1000;
    public static final int MAP_TYPE_SATELLITE = 1011;
    public static final int MAP_TYPE_NIGHT = 1008;
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.909, 116.397), 11);
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingEnabled = true;
    private boolean myLocationEnabled;
    private Language language = Language.zh;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private boolean destroyed;
    private OnMapLoadedCallback loadedCallback;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private TencentMapGestureListener gestureListener;

    TencentMap(View view) {
        this.view = view;
    }

    private int width() {
        int w = view == null ? 0 : view.getWidth() - paddingLeft - paddingRight;
        return w > 0 ? w : 1080;
    }

    private int height() {
        int h = view == null ? 0 : view.getHeight() - paddingTop - paddingBottom;
        return h > 0 ? h : 1920;
    }

    void destroy() {
        destroyed = true;
        clear();
    }

    /** The map loads as soon as its view exists: the callback is told on the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (callback == null) {
            return;
        }
        // Posted as soon as the callback is set rather than after the map has loaded as in the
        // real SDK; the post is skipped if the callback was replaced or the map destroyed before
        // it runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && loadedCallback == callback) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    /**
     * The duration is ignored and the move is instant: onFinish runs inside this call, between the
     * two listener calls, and onCancel is never called, whereas the real SDK animates and reports
     * the finish later.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    private void move(CameraUpdate update, CancelableCallback callback) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        camera = update.apply(camera, width(), height());
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinished(camera);
        }
    }

    private <T extends Overlay> T attach(final T overlay) {
        overlays.add(overlay);
        overlay.attach(new Runnable() {
            @Override
            public void run() {
                overlays.remove(overlay);
            }
        });
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        return attach(new Marker(options));
    }

    public Circle addCircle(CircleOptions options) {
        return attach(new Circle(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return attach(new Polygon(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return attach(new Polyline(options));
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.remove();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) { this.mapType = mapType; }
    public int getMapType() { return mapType; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setBuildingEnable(boolean enabled) { buildingEnabled = enabled; }
    public boolean isBuildingEnabled() { return buildingEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setForeignLanguage(Language language) { this.language = language; }
    public Language getForeignLanguage() { return language; }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    /**
     * Click, marker-click and gesture listeners are only stored: nothing in this stub ever calls
     * them, whereas the real map calls them on touches.
     */
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setTencentMapGestureListener(TencentMapGestureListener listener) { gestureListener = listener; }

}
