/*
 * Runs a middleware point through the core gcjToBaidu conversion and copies the result into the
 * Baidu SDK's LatLng type; a null result yields null.
 */
package com.baidu.middleware.util;

import com.baidu.mapapi.model.LatLng;

public class CoordTrans {
    public static LatLng gcjMidToBaiduSdk(com.baidu.middleware.map.LatLng pts) {
        com.baidu.middleware.map.LatLng resultPts = com.baidu.middleware.core.util.CoordTrans.gcjToBaidu(pts);
        if (resultPts == null) {
            return null;
        }
        return new LatLng(resultPts.latitude, resultPts.longitude);
    }
}
