/*
 * Wraps a Baidu MapView that is created at construction from a middleware MapOption converted by
 * MapOptionConverter. It forwards the Android lifecycle and zoom-control calls to that view.
 * getMap registers a load callback that hands the caller a MidBaiduMap around the view's map.
 * onCreate and onDestroy also report to BaiduInitializer, so the two calls form a pair.
 */
package com.baidu.middleware.core.map.baidu;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.middleware.core.BaiduInitializer;
import com.baidu.middleware.core.adapter.map.IMapLoadedCallback;
import com.baidu.middleware.core.adapter.map.IMapView;
import com.baidu.middleware.core.util.MapOptionConverter;
import com.baidu.middleware.map.MapOption;

public class BaiduMapView implements IMapView<MapView> {
    private MapView mapView;
    private Context context;
    private BaiduMapOptions baiduMapOptions;

    public BaiduMapView(Context context, MapOption mapOption) {
        this.context = context;
        baiduMapOptions = MapOptionConverter.convert2BaiduOption(mapOption);
        // The view is created here and never reassigned, so getViewHolder never returns null.
        mapView = new MapView(context, baiduMapOptions);
    }

    @Override
    public void getMap(final IMapLoadedCallback callback) {
        // A null callback is accepted, and the load event is then ignored; each load event wraps
        // the map in a new MidBaiduMap.
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (callback != null) {
                    callback.onMapLoaded(new MidBaiduMap(mapView.getMap()));
                }
            }
        });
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
        // tell the initializer that this map view no longer uses the custom map style
        BaiduInitializer.enableBaiduCustomMap(-1);
        mapView.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Baidu view's onCreate takes the context stored by the constructor along with the
        // saved state.
        mapView.onCreate(context, savedInstanceState);
        // tell the initializer that this map view uses the custom map style
        BaiduInitializer.enableBaiduCustomMap(1);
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
    public void showZoomControls(boolean visiable) {
        mapView.showZoomControls(visiable);

    }

    @Override
    public void allowScrollGesturesDuringRotateOrZoom(boolean allow) {

    }
}
