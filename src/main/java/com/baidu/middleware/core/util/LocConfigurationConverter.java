/*
 * Builds a Baidu location-display configuration from the middleware LocConfiguration. It turns the
 * optional custom marker into a Baidu descriptor and passes mode, direction flag and
 * accuracy-circle colors through unchanged. The argument must be non-null.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.middleware.map.LocConfiguration;

public class LocConfigurationConverter {

    /**
     * 转化成百度地图的定位配置类
     *
     * @param locConfiguration
     * @return
     */
    public static MyLocationConfiguration convert2BaiduLocationConfig(LocConfiguration locConfiguration) {
        //定位图标定制类 若customMarker为null baidusdk会获取内部的默认图标
        if (locConfiguration.customMarker != null) {
            // Reads the middleware marker's Bitmap directly rather than going through
            // BitmapDescriptorConverter.
            BitmapDescriptor markerDes = BitmapDescriptorFactory.fromBitmap(locConfiguration.customMarker.getBitmap());
            return new MyLocationConfiguration(locConfiguration.locationMode, locConfiguration.enableDirection, markerDes, locConfiguration.accuracyCircleFillColor, locConfiguration.accuracyCircleStrokeColor);
        }
        // Passing null as the marker lets the Baidu SDK use its built-in icon.
        return new MyLocationConfiguration(locConfiguration.locationMode, locConfiguration.enableDirection, null, locConfiguration.accuracyCircleFillColor, locConfiguration.accuracyCircleStrokeColor);
    }
}
