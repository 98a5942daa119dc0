/*
 * Builds a TextureMapView that reads map styles from the tencentMapStyle/ assets folder, the same
 * options TencentMapDelegate uses; createMapView simply forwards to the private builder.
 */
package com.zallerex.infrastructure.map.tencentimpl;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

final public class TencentMapFactory {
    final public static TextureMapView createMapView(Context ctx) {
        return buildMapView(ctx);
    }

    final private static TextureMapView buildMapView(Context ctx) {
        TencentMapOptions tencentMapOptions = new TencentMapOptions();
        tencentMapOptions.setCustomAssetsPath("tencentMapStyle/");
        return new TextureMapView(ctx, tencentMapOptions);
    }
}
