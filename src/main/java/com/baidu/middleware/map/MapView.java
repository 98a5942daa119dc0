/*
 * Chooses and builds one IMapView implementation when constructed, exposes its view as HOLDER, and
 * forwards zoom-control, gesture and Android lifecycle calls to it. getAsycMap wraps the loaded
 * IMap in a MidMap for the caller.
 */
package com.baidu.middleware.map;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.adapter.map.IMap;
import com.baidu.middleware.core.adapter.map.IMapLoadedCallback;
import com.baidu.middleware.core.adapter.map.IMapView;
import com.baidu.middleware.core.map.baidu.BaiduMapView;
import com.baidu.middleware.core.map.baidu.BaiduTextureMapView;
import com.baidu.middleware.core.map.google.GoogleMapView;

/**
 * The map view that callers use: in China a Baidu map view (a texture view when the option asks
 * for one), abroad Google's; HOLDER is the view to add to the layout.
 */
public class MapView {

    public final ViewGroup HOLDER;

    private final IMapView mapView;

    public MapView(Context context, MapOption mapOption) {
        // The region is read only here, so the kind of view stays fixed for the life of this
        // object. In China the option is read right away, so it must not be null there.
        if (GeoRange.inCHINA()) {
            mapView = mapOption.useTextureView ? new BaiduTextureMapView(context, mapOption) : new BaiduMapView(context, mapOption);
        } else {
            mapView = new GoogleMapView(context, mapOption);
        }
        // HOLDER comes from the chosen implementation, so it can only be set after that choice.
        HOLDER = mapView.getViewHolder();
    }

    /**
     * The callback gets the loaded map as a MidMap.
     */
    public void getAsycMap(final OnMapLoadedCallback callback) {
        mapView.getMap(new IMapLoadedCallback<IMap>() {
            @Override
            public void onMapLoaded(IMap map) {
                // Each load callback builds a new MidMap around the IMap, so two calls give two
                // separate wrappers.
                callback.onMapLoaded(new MidMap(map));
            }
        });
    }

    public void showZoomControls(boolean visible) {
        mapView.showZoomControls(visible);
    }

    public void allowScrollGesturesDuringRotateOrZoom(boolean allow) {
        mapView.allowScrollGesturesDuringRotateOrZoom(allow);
    }

    /**
     * The lifecycle methods only pass each call through. Nothing here calls them on its own, so
     * the host has to call them from its own lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }
}
