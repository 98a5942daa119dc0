/*
 * Holds a camera update for the Google map library and a status update for the Baidu map library,
 * building each one lazily on first request. Subclasses supply the two build steps. The setters
 * let either value be set directly, and that also skips the lazy build.
 */
package com.baidu.middleware.core.map;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.google.android.gms.maps.CameraUpdate;

public abstract class MapStatusInner {
    protected CameraUpdate googleCameraUpdate;
    protected MapStatusUpdate baiduMapStatusUpdate;

    public MapStatusUpdate getBaiduMapStatusUpdate() {
        // The build runs only while the field is unset, and the getter returns whatever the field
        // holds after the create call.
        if (baiduMapStatusUpdate == null) {
            createBaiduInnerUpdate();
        }
        return baiduMapStatusUpdate;
    }

    public void setBaiduMapStatusUpdate(MapStatusUpdate baiduMapStatusUpdate) {
        this.baiduMapStatusUpdate = baiduMapStatusUpdate;
    }

    public CameraUpdate getGoogleCameraUpdate() {
        if (googleCameraUpdate == null) {
            createGoogleInnerUpdate();
        }
        return googleCameraUpdate;
    }

    public void setGoogleCameraUpdate(CameraUpdate googleCameraUpdate) {
        this.googleCameraUpdate = googleCameraUpdate;
    }

    public abstract void createGoogleInnerUpdate();
    public abstract void createBaiduInnerUpdate();
}
