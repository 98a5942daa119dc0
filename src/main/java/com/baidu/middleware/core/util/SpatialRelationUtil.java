/*
 * Tests whether a point lies inside a polygon given as an ordered vertex list, by counting edge
 * crossings of a ray. The ray is cast toward decreasing longitude. A point on a vertex or exactly
 * on an edge counts as inside, and an odd crossing count means inside.
 */
package com.baidu.middleware.core.util;

import com.baidu.middleware.map.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        // A null or empty polygon or a null point gives false.
        if (polygon == null || polygon.size() == 0 || point == null) {
            return false;
        }
        // An exact coordinate match with any vertex counts as contained.
        for (int i = 0; i < polygon.size(); i++) {
            if (point.longitude == polygon.get(i).longitude && point.latitude == polygon.get(i).latitude) {
                return true;
            }
        }
        int counterColl = 0;
        int polyCorners = polygon.size();
        for (int i = 0; i < polyCorners; i++) {
            LatLng corner1 = polygon.get(i);
            // The modulo closes the ring, pairing the last vertex with the first.
            LatLng corner2 = polygon.get((i + 1) % polyCorners);
            if (corner1.latitude == corner2.latitude) {
                //横向射线边舍弃
                continue;
            }
            // The latitude range is half-open, [min, max), so a ray through a vertex shared by two
            // edges is counted once, not twice.
            if (point.latitude < Math.min(corner1.latitude, corner2.latitude)
                    || point.latitude >= Math.max(corner1.latitude, corner2.latitude)) {
                //不可能相交情况
                continue;
            }
            // This is the longitude where the edge crosses the point's latitude. For example,
            // corners (lat 0, lng 0) and (lat 10, lng 10) with point latitude 5 give 5*10/10+0 =
            // 5. A point at longitude 7 then counts one crossing.
            double xIntersection = (point.latitude - corner1.latitude)*(corner2.longitude - corner1.longitude)/(corner2.latitude - corner1.latitude) + corner1.longitude;
            if (xIntersection == point.longitude) {
                //点在多边形边上
                return true;
            } else if (xIntersection < point.longitude) {
                counterColl++;
            }
        }
        // Example: for a square from 0 to 10 on both axes and the point (5, 5), only the edge at
        // longitude 0 lies west of it, so the count is 1 and the result is inside.
        if (counterColl % 2 == 1) {
            //点在多边形内部
            return true;
        } else {
            //点在多边形外部
            return false;
        }

    }
}
