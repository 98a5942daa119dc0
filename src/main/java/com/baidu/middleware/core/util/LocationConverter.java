/*
 * Builds a Baidu location-display configuration from the middleware LocConfiguration. It delegates
 * the marker to BitmapDescriptorConverter, which passes a null marker through as null.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.middleware.map.LocConfiguration;

public class LocationConverter {

    /**
     * 转化成百度地图的定位配置类
     *
     * @param locConfiguration
     * @return
     */
    public static MyLocationConfiguration convert2BaiduLocationConfig(LocConfiguration locConfiguration) {

        // A null configuration yields null instead of throwing.
        if(locConfiguration == null) {
            return null;
        }

        //定位图标定制类 若customMarker为null baidusdk会获取内部的默认图标
        BitmapDescriptor markerDes = BitmapDescriptorConverter.convert2BaiduBitmapDescriptor(locConfiguration.customMarker);
        return new MyLocationConfiguration(locConfiguration.locationMode, locConfiguration.enableDirection, markerDes, locConfiguration.accuracyCircleFillColor, locConfiguration.accuracyCircleStrokeColor);
    }
}
