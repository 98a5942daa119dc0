/*
 * Wraps a Baidu TextureMapView, which is built at construction from a middleware MapOption
 * converted by MapOptionConverter. It forwards the Android lifecycle and zoom-control calls to
 * that view. getMap registers a load callback that hands the caller a MidBaiduMap around the
 * view's map. Unlike BaiduMapView, onCreate and onDestroy here report nothing to BaiduInitializer.
 */
package com.baidu.middleware.core.map.baidu;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.middleware.core.adapter.map.IMapLoadedCallback;
import com.baidu.middleware.core.adapter.map.IMapView;
import com.baidu.middleware.core.util.MapOptionConverter;
import com.baidu.middleware.map.MapOption;

public class BaiduTextureMapView implements IMapView<TextureMapView> {
    private TextureMapView mapView;
    private Context context;
    private BaiduMapOptions baiduMapOptions;

    public BaiduTextureMapView(Context context, MapOption mapOption) {
        this.context = context;
        baiduMapOptions = MapOptionConverter.convert2BaiduOption(mapOption);
        mapView = new TextureMapView(context, baiduMapOptions);
    }

    @Override
    public void getMap(final IMapLoadedCallback callback) {
        // A null callback is accepted, and the load event is then ignored; each load event wraps
        // the map in a new MidBaiduMap.
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override public void onMapLoaded() {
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
        mapView.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the context stored by the constructor together with the saved state.
        mapView.onCreate(context,savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public TextureMapView getViewHolder() {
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
