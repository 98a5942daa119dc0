/*
 * Contract for map location: implementations turn map positioning on and off for a listener,
 * report the current location, city and address, reverse-geocode points, convert coordinates to
 * and from the map's system, and register Baidu location listeners until destroy is called.
 */
package com.zallerex.mobikeapp.util;

import com.baidu.location.BDLocationListener;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.Location;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.search.OnGetGeocodeResultListener;

@Deprecated
public interface LocationService {
    /** 开启 & 停止地图定位 */
    void activate(LocationSource.OnLocationChangedListener provider);
    void deactivate(LocationSource.OnLocationChangedListener provider);

    Location getLocation();
    /** 获取当前位置时, 地图定位是否成功 */
    boolean isLocating();

    /** 获取当前城市名称 */
    String getCityName();

    String getAddressText();

    @Deprecated
    LatLng getLastLatLng();

    /** 地图逆地理编码 */
    void reverseGeocode(LatLng latLng, OnGetGeocodeResultListener listener);

    /** 坐标系互转方法 */
    LatLng fromMapCoordinate(LatLng latLng);
    LatLng toMapCoordinate(LatLng latLng);

    void registerBaiduListener(BDLocationListener listener);
    void unregisterBaiduListener(BDLocationListener listener);

    void destroy();
}
