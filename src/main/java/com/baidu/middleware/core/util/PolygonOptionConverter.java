/*
 * Turns a PolygonOption into Baidu or Google polygon options, copying vertices, fill colour,
 * stroke width and stroke colour. In both methods, vertices are copied only when the list has more
 * than two entries, and null entries are skipped.
 */
package com.baidu.middleware.core.util;

import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.middleware.map.PolygonOption;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptionConverter {
    public static PolygonOptions convert2BaiduPolygonOption(PolygonOption option) {
        PolygonOptions res = new PolygonOptions();
        // There is no null check, so a null option throws NullPointerException here.
        Stroke sk = new Stroke(option.strokeWidth, option.color);
        List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>();
        // With a null list or two or fewer points, the polygon keeps no vertices but still gets
        // its colours and stroke. Nulls are skipped after the size test, so three entries with one
        // null yield two vertices.
        if(option.mPoints != null && option.mPoints.size() > 2) {
            for(com.baidu.middleware.map.LatLng m_latlng : option.mPoints) {
                if(m_latlng == null)
                    continue;
                points.add(LatLngConvert.convert2BaiduLatLng(m_latlng));
            }
        }
        res.points(points);
        res.fillColor(option.mFillColor).stroke(sk);
        return res;
    }

    public static com.google.android.gms.maps.model.PolygonOptions convert2GooglePolygonOption(PolygonOption option) {
        com.google.android.gms.maps.model.PolygonOptions res = new com.google.android.gms.maps.model.PolygonOptions();
        // This uses the same three-point rule as the Baidu path, but vertices are appended one at
        // a time through add().
        if(option.mPoints != null && option.mPoints.size() > 2) {
            for(com.baidu.middleware.map.LatLng m_latlng : option.mPoints) {
                if(m_latlng == null)
                    continue;
                res.add(LatLngConvert.convert2GoogleLatLng(m_latlng));
            }
        }
        res.fillColor(option.mFillColor).strokeWidth(option.strokeWidth).strokeColor(option.color);
        return res;
    }

}
