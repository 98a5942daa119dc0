/*
 * Turns a PolylineOption into Baidu or Google polyline options, copying colour, width and every
 * point in order.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.middleware.map.PolylineOption;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptionConverter {
    public static PolylineOptions convert2BaiduPolylineOption(PolylineOption option) {
        PolylineOptions res = new PolylineOptions();
        res.color(option.mColor);
        res.width(option.mWidth);
        List<LatLng> points = new ArrayList<>();
        // The Baidu path has no null checks: a null option, null list or null entry fails with
        // NullPointerException or inside LatLngConvert.
        for(com.baidu.middleware.map.LatLng m_latlng : option.mPoints) {
            points.add(LatLngConvert.convert2BaiduLatLng(m_latlng));
        }
        res.points(points);
        return res;
    }

    public static com.google.android.gms.maps.model.PolylineOptions convert2GooglePolylineOption(PolylineOption option) {
        com.google.android.gms.maps.model.PolylineOptions res = new com.google.android.gms.maps.model.PolylineOptions();
        // The Google path validates its input, and an empty point list yields a polyline with no
        // points.
        if (option == null || option.mPoints == null) {
            throw new IllegalArgumentException("polyline's option is illegal");
        }
        for(com.baidu.middleware.map.LatLng m_latlng : option.mPoints) {
            // The Google point is built straight from the raw latitude and longitude instead of
            // going through LatLngConvert.
            com.google.android.gms.maps.model.LatLng g_latlng = new com.google.android.gms.maps.model.LatLng(m_latlng.latitude, m_latlng.longitude);
            res.getPoints().add(g_latlng);
        }
        res.color(option.mColor).width(option.mWidth);
        return res;
    }

}
