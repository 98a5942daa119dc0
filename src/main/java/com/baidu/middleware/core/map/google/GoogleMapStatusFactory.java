/*
 * Builds middleware MapStatus objects for the Google backend. Each method converts middleware
 * coordinates or bounds to Google types, makes a CameraUpdate with CameraUpdateFactory, and stores
 * it in a new MapStatus for a Google map to apply later.
 */
package com.baidu.middleware.core.map.google;

import com.baidu.middleware.core.adapter.map.IMapStatusFactory;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.Projection;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

public class GoogleMapStatusFactory implements IMapStatusFactory {

    @Override
    public MapStatus newLatLngZoom(LatLng latLng, float zoom) {
        com.google.android.gms.maps.model.LatLng latLng1 = LatLngConvert.convert2GoogleLatLng(latLng);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng1, zoom);
        MapStatus mapStatus = new MapStatus();
        mapStatus.setGoogleCameraUpdate(cameraUpdate);
        return mapStatus;
    }

    @Override
    public MapStatus newLatLngBound(Projection projection, LatLngBounds latLngBounds, int padding) {
        com.google.android.gms.maps.model.LatLngBounds latLngBounds1 = LatLngConvert.convert2GoogleBounds(latLngBounds);
        MapStatus mapStatus = new MapStatus();
        // Google's two-argument newLatLngBounds needs the map to have been laid out before the
        // update is applied; padding is in pixels.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds1,padding);
        mapStatus.setGoogleCameraUpdate(cameraUpdate);
        return mapStatus;
    }

    @Override
    public MapStatus newLatLngBounds(LatLngBounds latLngBounds, int mapWidth, int mapHeight, int padding) {
        com.google.android.gms.maps.model.LatLngBounds googleBounds = LatLngConvert.convert2GoogleBounds(latLngBounds);
        MapStatus mapStatus = new MapStatus();
        // Passing the map's width and height lets the update be computed before the map has a size
        // of its own.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(googleBounds,mapWidth,mapHeight,padding);
        mapStatus.setGoogleCameraUpdate(cameraUpdate);
        return mapStatus;
    }
}
