/*
 * Wraps an IMap adapter so callers hold one map handle and every call goes straight to that
 * adapter. Calls that take a MapStatus, LocConfiguration, LocationSource or one of the shape
 * option objects check for null first and throw IllegalArgumentException, so the adapter never
 * sees a null there. Listeners, flags and numbers are passed through unchecked, and results from
 * the adapter are returned as they come.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.core.adapter.map.IMap;

public class MidMap {

    /**
     * Set only in the constructor and never replaced, so all calls on this MidMap reach the same
     * adapter instance.
     */
    private IMap iMap;

    public MidMap(IMap map) {
        this.iMap = map;
    }


    /**
     * Returned as Object, so callers must cast to whatever concrete map type the adapter exposes.
     */
    public Object getSourceMap() {
        return iMap.getSouceMap();
    }


    public void clear() {
        iMap.clear();
    }


    public void setMapType(int mapType) {
        iMap.setMapType(mapType);
    }


    /**
     * Rejects null here so the failure surfaces in this layer as IllegalArgumentException rather
     * than somewhere inside the adapter.
     */
    public void setMapStatus(MapStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("mapstatus can not be null");
        } else {
            iMap.setMapStatus(status);
        }
    }

    /**
     * The duration is forwarded unchanged; OverlayManager calls this with 200 after building a
     * bounds-based status.
     */
    public void animateMapStatus(MapStatus update, long duration) {
        if (update == null) {
            throw new IllegalArgumentException("mapstatus can not be null");
        } else {
            iMap.animateMapStatus(update, duration);
        }
    }


    public void setPadding(int left, int top, int right, int bottom) {
        iMap.setPadding(left, top, right, bottom);
    }


    public void setMyLocationConfiguration(LocConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration can not be null");
        } else {
            iMap.setMyLocationConfiguration(configuration);
        }
    }


    public void setMyLocationEnabled(boolean enabled) {
        iMap.setMyLocationEnabled(enabled);
    }


    public void activate() {
        iMap.activate();
    }


    public void deactivate() {
        iMap.deactivate();
    }


    public void setLocationSource(LocationSource locationSource) {
        if (locationSource == null) {
            throw new IllegalArgumentException("locationSource can not be null");
        } else {
            iMap.setLocationSource(locationSource);
        }
    }


    /**
     * The adapter's Marker is returned unchanged; OverlayManager calls methods on it straight
     * away.
     */
    public Marker addMarker(MarkerOption markerOption) {
        if (markerOption == null) {
            throw new IllegalArgumentException("MarkerOption can not be null");
        } else {

            return iMap.addMarker(markerOption);
        }
    }


    public Object getSourceMarker() {
        return iMap.getSourceMarker();
    }


    public MapStatus getMapStatus() {
        return iMap.getMapStatus();
    }

    /**
     * Unlike the option arguments, a null listener is passed to the adapter without a check.
     */
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        iMap.setOnMarkerClickListener(listener);
    }


    public final void setOnMapClickListener(final OnMapClickListener listener) {
        iMap.setOnMapClickListener(listener);
    }


    public Polygon addPolygon(PolygonOption polygonOption) {
        if (polygonOption == null) {
            throw new IllegalArgumentException("PolygonOption can not be null");
        } else {
            return iMap.addPolygon(polygonOption);
        }
    }


    public Circle addCircle(CircleOption circleOption) {
        if (circleOption == null) {
            throw new IllegalArgumentException("CircleOption can not be null");
        } else {
            return iMap.addCircle(circleOption);
        }
    }


    public Polyline addPolyline(PolylineOption polylineOption) {
        if (polylineOption == null) {
            throw new IllegalArgumentException("PolylineOption can not be null");
        } else {
            return iMap.addPolyline(polylineOption);
        }
    }


    /**
     * OverlayManager uses this projection to turn bound corners into screen points when deciding
     * whether to skip a zoom.
     */
    public Projection getProjection() {
        return iMap.getProjection();
    }


    public void setOnMapStatusChangeListener(final OnMapStatusChangeListener listener) {
        iMap.setOnMapStatusChangeListener(listener);
    }


    public void setIndoorEnabled(boolean enable) {
        iMap.setIndoorEnabled(enable);
    }

}
