package com.baidu.middleware.core.adapter.map;

import com.baidu.middleware.map.Circle;
import com.baidu.middleware.map.CircleOption;
import com.baidu.middleware.map.LocConfiguration;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.Marker;
import com.baidu.middleware.map.MarkerOption;
import com.baidu.middleware.map.OnMapClickListener;
import com.baidu.middleware.map.OnMapStatusChangeListener;
import com.baidu.middleware.map.OnMarkerClickListener;
import com.baidu.middleware.map.Polygon;
import com.baidu.middleware.map.PolygonOption;
import com.baidu.middleware.map.Polyline;
import com.baidu.middleware.map.PolylineOption;
import com.baidu.middleware.map.Projection;

/**
 * Backend-neutral map; T is the native map type and V the native overlay type.
 */
public interface IMap<T, V> {
    /**
     * {@link IMap} getter
     *
     * @return the native map object
     */
    public T getSouceMap();

    /**
     * set the this maps status you want
     *
     * @param mapStatus the map status you want
     */
    public void setMapStatus(MapStatus mapStatus);

    /**
     * get the map current status
     */
    public MapStatus getMapStatus();

    /**
     * change the map status with animation
     */
    public void animateMapStatus(MapStatus status, long durationMs);

    /**
     * Activates the map.
     */
    public void activate();

    /**
     * Deactivates the map.
     */
    void deactivate();

    /**
     * add circle to the map
     *
     * @param addCircle circle arguments
     */
    public Circle addCircle(CircleOption addCircle);


    /**
     * add marker to the map
     */
    public Marker addMarker(MarkerOption addMarker);

    /**
     * add polygon to the map
     */
    public Polygon addPolygon(PolygonOption addPologon);

    /**
     * add polyline to the map
     */
    public Polyline addPolyline(PolylineOption addPolyline);

    /**
     * Clear the map and remove all overlays.
     */
    void clear();

    /**
     * Sets the padding of the map, measured in pixels.
     *
     * @param left the number of pixels of the padding to be used on the left of the map
     * @param top the number of pixels of the padding to be used on the top of the map
     * @param right the number of pixels of the padding to be used on the right of the map
     * @param bottom the number of pixels of the padding to be used on the bottom of the map
     */
    void setPadding(int left, int top, int right, int bottom);

    /**
     * set the map is indoor map
     *
     * @param indoor indoor map or not
     */
    public void setIndoorEnabled(boolean indoor);

    /**
     * Takes a plain int map type; the meaning of each value is left to the implementation.
     */
    public void setMapType(int mapType);

    /**
     * {@link IMap} my location layer setter.
     *
     * @param enable show the my location layer or not
     */
    public void setMyLocationEnabled(boolean enable);

    /**
     * {@link IMap} my location layer source setter
     *
     * @param locationSource my location data source
     */
    public void setLocationSource(LocationSource locationSource);

    /**
     * setter for the my location layer model
     *
     * @param locationLayerModel the model you want to show
     */
    public void setMyLocationConfiguration(LocConfiguration locationLayerModel);

    /**
     * Sets map layer interface {@link OnMapClickListener} for receiving layer item click events.
     *
     * @param mapLayerListener item click callback interface.
     */
    public void setOnMapClickListener(OnMapClickListener mapLayerListener);

    /**
     * Receives camera movement events, the counterpart of animateMapStatus and setMapStatus.
     */
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener);

    /**
     * set map {@link OnMarkerClickListener} for receiving overlay
     * item click callback.
     *
     * @param markerListener marker click callback interface
     */
    public void setOnMarkerClickListener(OnMarkerClickListener markerListener);

    /**
     * get the native overlay object
     *
     * @return overlay instance
     */
    public V getSourceMarker();

    /**
     * Returns the projection used to convert between screen pixels and coordinates, as
     * newLatLngBound relies on.
     */
    public Projection getProjection();
}
