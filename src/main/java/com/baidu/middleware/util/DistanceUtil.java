package com.baidu.middleware.util;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;

public class DistanceUtil {

    /**
     * 境内是com.baidu.mapapi.utils.DistanceUtil的封装
     * 境外是距离的近似计算
     * @param p1 起点
     * @param p2 终点
     * @return 点P1到点P2的距离
     */
    public static double getDistance(LatLng p1,LatLng p2) {
        // Inside China, points are converted to Baidu coordinates before measuring. Outside China,
        // the raw coordinates go to the spherical formula.
        if (GeoRange.inCHINA()) {
            return com.baidu.mapapi.utils.DistanceUtil.getDistance(LatLngConvert.convert2BaiduLatLng(p1), LatLngConvert.convert2BaiduLatLng(p2));
        } else {
            return meterDistanceBetweenPoints(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
        }
    }

    /**
     * Spherical law of cosines, with the distance taken as R times the central angle. For
     * identical points, rounding can push the acos argument just above 1, so it is capped at 1.
     */
    private static double meterDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
        // An Earth radius in metres, slightly smaller than the commonly used mean radius of 6371
        // km.
        double R = 6366000.0D;
        // 角度转弧度（除以每弧度的度数）
        double rad_lat1 = lat1 / 57.29577951308232;
        double rad_lng1 = lng1 / 57.29577951308232;
        double rad_lat2 = lat2 / 57.29577951308232;
        double rad_lng2 = lng2 / 57.29577951308232;
        return R * Math.acos(Math.min(1.0D, Math.cos(rad_lat1) * Math.cos(rad_lng1) * Math.cos(rad_lat2) * Math.cos(rad_lng2) + Math.cos(rad_lat1) * Math.sin(rad_lng1) * Math.cos(rad_lat2) * Math.sin(rad_lng2) + Math.sin(rad_lat1) * Math.sin(rad_lat2)));
    }
}
