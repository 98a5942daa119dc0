/*
 * Builds a new Baidu MapView on every call from a newly built options object, so no two views
 * share settings; the returned view is not yet attached to any layout.
 */
package com.zallerex.infrastructure.map.baiduimpl;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapView;

/**
 * Builds Baidu map views on an activity's context, with normal map tiles and without the SDK's
 * zoom buttons.
 */
public final class BaiduMapViewFactory {
    public static MapView create(Context context) {
        BaiduMapOptions options = new BaiduMapOptions()
                .mapType(BaiduMap.MAP_TYPE_NORMAL)
                .zoomControlsEnabled(false);
        return new MapView(context, options);
    }
}
