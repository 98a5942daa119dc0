/*
 * Builds middleware MapStatus objects whose Baidu status update comes from the Baidu
 * MapStatusUpdateFactory. Coordinates and bounds are converted from middleware types by
 * LatLngConvert before they reach the Baidu factory, and no Google update is set here.
 */
package com.baidu.middleware.core.map.baidu;

import android.graphics.Point;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.middleware.core.adapter.map.IMapStatusFactory;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.Projection;

public class BaiduMapStatusFactory implements IMapStatusFactory {

    @Override
    public MapStatus newLatLngZoom(LatLng latLng, float zoom) {
        MapStatusUpdate baiduMapStatusUpdate =
                MapStatusUpdateFactory.newLatLngZoom(LatLngConvert.convert2BaiduLatLng(latLng), zoom);
        MapStatus mapStatus = new MapStatus();
        mapStatus.setBaiduMapStatusUpdate(baiduMapStatusUpdate);
        return mapStatus;
    }

    @Override
    public MapStatus newLatLngBound(Projection projection, LatLngBounds bounds, int padding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Padding is in screen pixels, so both corners go through the projection to the screen and
        // back; the projection must describe the map the status will be applied to.
        Point southwestpoint = projection.toScreenLocation(bounds.southwest);
        Point northeastpoint = projection.toScreenLocation(bounds.northeast);
        // The southwest point gains padding on both axes and the northeast point loses it; with
        // padding 20, screen points (100, 800) and (600, 300) become (120, 820) and (580, 280).
        LatLng southwest = projection.fromScreenLatLng(
                new Point(southwestpoint.x + padding, southwestpoint.y + padding));
        LatLng northeast = projection.fromScreenLatLng(
                new Point(northeastpoint.x - padding, northeastpoint.y - padding));
        // The bounds rebuilt from the two shifted corners replace the parameter before conversion
        // to Baidu bounds.
        bounds = builder.include(southwest).include(northeast).build();
        com.baidu.mapapi.model.LatLngBounds baiduBoundary = LatLngConvert.convert2BaiduBounds(bounds);
        MapStatus mapStatus = new MapStatus();
        mapStatus.setBaiduMapStatusUpdate(MapStatusUpdateFactory.newLatLngBounds(baiduBoundary));
        return mapStatus;
    }

    @Override
    public MapStatus newLatLngBounds(LatLngBounds bounds, int screenWidth, int screenHeight, int padding) {
        com.baidu.mapapi.model.LatLngBounds baiduBoundary = LatLngConvert.convert2BaiduBounds(bounds);
        MapStatus mapStatus = new MapStatus();
        // Padding comes off each side of the given size: a 1080 by 1920 screen with padding 40
        // fits the bounds into 1000 by 1840.
        mapStatus.setBaiduMapStatusUpdate(MapStatusUpdateFactory.newLatLngBounds(baiduBoundary,
                screenWidth - 2 * padding, screenHeight - 2 * padding));
        return mapStatus;
    }

}
