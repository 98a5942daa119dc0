/*
 * Converts the middleware MapStatus to and from the Baidu SDK MapStatus and to a Google camera.
 * The Baidu direction copies target, overlook, rotate and zoom into a Baidu builder. The Google
 * direction delegates to MapOptionConverter, so the unset and sign rules there apply. The reverse
 * direction also converts the Baidu visible bounds.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.MapStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * 地图状态转换
 */

public class MapStatusConverter {

    /**
     * 转换成百度地图的MapStatus
     *
     * @param mapStatus 统一的地图状态
     * @return
     */
    public static MapStatus convert2MapStatus(com.baidu.middleware.map.MapStatus mapStatus) {

        // A null status still returns a Baidu status built from the builder's defaults, never
        // null.
        MapStatus.Builder builder = new MapStatus.Builder();
        if (mapStatus != null) {
            if (mapStatus.target != null) {
                //设置中心点
                builder.target(LatLngConvert.convert2BaiduLatLng(mapStatus.target));
            }
            //设置俯视角度
            builder.overlook(mapStatus.overlook);
            //设置旋转角度
            builder.rotate(mapStatus.rotate);
            //设置缩放倍数
            builder.zoom(mapStatus.zoom);
        }
        //返回设置了属性的MapStatus状态
        return builder.build();
    }


    public static CameraUpdate convert2CameraUpdate(com.baidu.middleware.map.MapStatus mapStatus) {

        // A null status makes convert2CameraPosition return null, which is then handed to
        // newCameraPosition.
        return CameraUpdateFactory.newCameraPosition(convert2CameraPosition(mapStatus));
    }

    public static CameraPosition convert2CameraPosition(com.baidu.middleware.map.MapStatus mapStatus) {
        return MapOptionConverter.convert2GoogleCameraPosition(mapStatus);
    }

    public static com.baidu.middleware.map.MapStatus convertFromBaiduMapStatus(MapStatus mapStatus) {
        // Target and bound go through the Baidu-specific LatLngConvert methods, so both are
        // changed into middleware coordinates.
        return new com.baidu.middleware.map.MapStatus(mapStatus.rotate, LatLngConvert.convertFromBaidu(mapStatus.target), mapStatus.overlook, mapStatus.zoom, LatLngConvert.convertFromBaiduBounds(mapStatus.bound));
    }


}
