/*
 * Converts points and bounds between the middleware LatLng type and the Baidu and Google SDK
 * types. Baidu conversions delegate to BaiduLatLngUtil, and bounds conversions reuse the point
 * conversions on both corners. Google conversions copy latitude and longitude directly with no
 * datum change. Bounds are rebuilt with each library's Builder from the two converted corners, so
 * the builder works out the final extent.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.middleware.core.util.baidu.BaiduLatLngUtil;
import com.baidu.middleware.map.LatLngBounds;

/**
 * 百度和谷歌坐标与通用坐标的转换类
 */

public class LatLngConvert {

    /**
     * 将传入的坐标转化成百度坐标，
     * 底图为百度地图的话 调用该方法
     *
     * @param latLng
     * @return
     */
    public static LatLng convert2BaiduLatLng(com.baidu.middleware.map.LatLng latLng) {
        // The coordinate handling is done entirely by BaiduLatLngUtil.transToBaidu.
        return BaiduLatLngUtil.transToBaidu(latLng);
    }


    /**
     * 把百度坐标转换成统一的坐标
     *
     * @param latLng
     * @return
     */
    public static com.baidu.middleware.map.LatLng convertFromBaidu(LatLng latLng) {
        return BaiduLatLngUtil.transFromBaidu(latLng);
    }

    /**
     * 把谷歌坐标结果转换成通用的坐标
     *
     * @param latLng
     * @return
     */
    public static com.baidu.middleware.map.LatLng convertFromGoogle(com.google.android.gms.maps.model.LatLng latLng) {
        // Values are copied as-is; a null argument throws NullPointerException.
        return new com.baidu.middleware.map.LatLng(latLng.latitude, latLng.longitude);
    }


    /**
     * 输入为WGS84的坐标,
     * 输出为转换后的百度坐标类型
     *
     * @param latLng
     * @return
     */
    public static LatLng convert2GoogleLatLngWithCoord(com.baidu.middleware.map.LatLng latLng) {
        // Converts WGS84 to Baidu coordinates through CoordTrans and returns the Baidu SDK type. A
        // null input makes wgsToBaidu return null, and the next line then throws
        // NullPointerException.
        com.baidu.middleware.map.LatLng latLng1 = CoordTrans.wgsToBaidu(latLng);
        return new LatLng(latLng1.latitude, latLng1.longitude);
    }

    /**
     * 将百度地图的经纬度范围转换成通用的经纬度范围
     *
     * @param latLngBounds
     * @return
     */
    public static LatLngBounds convertFromBaiduBounds(com.baidu.mapapi.model.LatLngBounds latLngBounds) {

        com.baidu.middleware.map.LatLng northeast = convertFromBaidu(latLngBounds.northeast);
        com.baidu.middleware.map.LatLng southwest = convertFromBaidu(latLngBounds.southwest);
        // Including the two corners lets the builder compute the box, so the result does not rely
        // on the source's corner order.
        LatLngBounds.Builder latBoundsBuilder = new LatLngBounds.Builder();
        latBoundsBuilder.include(northeast);
        latBoundsBuilder.include(southwest);
        return latBoundsBuilder.build();
    }

    /**
     * 将谷歌的经纬度范围转换成通用的经纬度范围
     *
     * @param latLngBounds
     * @return
     */
    public static LatLngBounds convertFromGoogleBounds(com.google.android.gms.maps.model.LatLngBounds latLngBounds) {

        com.baidu.middleware.map.LatLng northeast = convertFromGoogle(latLngBounds.northeast);
        com.baidu.middleware.map.LatLng southwest = convertFromGoogle(latLngBounds.southwest);
        LatLngBounds.Builder latBoundsBuilder = new LatLngBounds.Builder();
        latBoundsBuilder.include(northeast);
        latBoundsBuilder.include(southwest);
        return latBoundsBuilder.build();
    }

    /**
     * 将通用经纬度值转换成百度的经纬度
     *
     * @param latLngBounds
     * @return
     */
    public static com.baidu.mapapi.model.LatLngBounds convert2BaiduBounds(LatLngBounds latLngBounds) {
        LatLng northeast = convert2BaiduLatLng(latLngBounds.northeast);
        LatLng southwest = convert2BaiduLatLng(latLngBounds.southwest);
        com.baidu.mapapi.model.LatLngBounds.Builder latBoundsBuilder = new com.baidu.mapapi.model.LatLngBounds.Builder();
        // The Baidu builder includes both converted corners; a null corner from
        // convert2BaiduLatLng depends on BaiduLatLngUtil's handling.
        latBoundsBuilder.include(northeast).include(southwest);
        return latBoundsBuilder.build();
    }


    /**
     * 将通用经纬度的值转换成谷歌的经纬度值
     *
     * @param latLngBounds
     * @return
     */
    public static com.google.android.gms.maps.model.LatLngBounds convert2GoogleBounds(LatLngBounds latLngBounds) {
        com.google.android.gms.maps.model.LatLng northeast = convert2GoogleLatLng(latLngBounds.northeast);
        com.google.android.gms.maps.model.LatLng southwest = convert2GoogleLatLng(latLngBounds.southwest);
        com.google.android.gms.maps.model.LatLngBounds.Builder latBoundsBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        // The Google builder computes the bounds from the included points, so the
        // southwest-then-northeast order does not change the result.
        latBoundsBuilder.include(southwest).include(northeast);

        return latBoundsBuilder.build();
    }

    /**
     * 将统一的经纬度值转换成谷歌的经纬度值
     *
     * @param latLng
     * @return
     */
    public static com.google.android.gms.maps.model.LatLng convert2GoogleLatLng(com.baidu.middleware.map.LatLng latLng) {
        // A null point becomes (0.0, 0.0) instead of null. This keeps the Google constructors and
        // builders, which need a real LatLng, from receiving null.
        if (latLng == null) {
            return new com.google.android.gms.maps.model.LatLng(0.0, 0.0);
        }
        return new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }


}
