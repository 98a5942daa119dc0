/*
 * Creates a custom Google map view from middleware map options and relays the host's lifecycle
 * calls to it. getMap requests the GoogleMap asynchronously. Once it is ready, the map is wrapped
 * in MidGoogleMap, handed to the callback, and then used to initialize the custom view. Scroll
 * gestures during rotate or zoom are turned off at construction and can be switched back on later.
 */
package com.baidu.middleware.core.map.google;

import android.content.Context;
import android.os.Bundle;

import com.baidu.middleware.core.adapter.map.IMapLoadedCallback;
import com.baidu.middleware.core.adapter.map.IMapView;
import com.baidu.middleware.core.util.MapOptionConverter;
import com.baidu.middleware.map.MapOption;
import com.google.android.gms.maps.GoogleMap;
import com.zallerex.infrastructure.map.googleimpl.CustomMapView;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class GoogleMapView implements IMapView<MapView>{
    private CustomMapView mapView;
    private GoogleMapOptions googleMapOptions;
    public GoogleMapView(Context context,MapOption mapOption){
        googleMapOptions = MapOptionConverter.convert2GoogleOption(mapOption);
        mapView = new CustomMapView(context,googleMapOptions);
        mapView.allowScrollGesturesDuringRotateOrZoom(false);
    }
    @Override
    public void getMap(final IMapLoadedCallback iLoadedCallback) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // With a null callback the map is neither wrapped nor passed to init, so the
                // custom view stays uninitialized.
                if(iLoadedCallback != null) {
                    MidGoogleMap map = new MidGoogleMap(googleMap);
                    iLoadedCallback.onMapLoaded(map);
                    // init runs only after the callback returns, so the callback works with the
                    // view before it is initialized.
                    mapView.init(googleMap);
                }
            }
        });
    }

    @Override
    public void showZoomControls(boolean show) {
        //google地图暂不支持
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    /**
     * Google's MapView expects onCreate to be forwarded before the view is used; the other
     * lifecycle calls follow the host's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public MapView getViewHolder() {
        return mapView;
    }

    @Override
    public void allowScrollGesturesDuringRotateOrZoom(boolean allow) {
        mapView.allowScrollGesturesDuringRotateOrZoom(allow);
    }
}
