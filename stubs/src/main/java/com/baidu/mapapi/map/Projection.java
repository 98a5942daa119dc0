// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Screen points of a map of the given size around its status; 256 pixels span the world at zoom 0. */
public final class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /**
     * This method and fromScreenLocation turn latitude into pixels linearly, with no Mercator
     * stretch, so a point away from the target's latitude lands on a different pixel than on the
     * SDK's Mercator map.
     */
    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        double d = degreesPerPixel(status.zoom);
        int x = (int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) / d);
        int y = (int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) / d);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        double d = degreesPerPixel(status.zoom);
        return new LatLng(status.target.latitude - (point.y - height / 2.0) * d,
                status.target.longitude + (point.x - width / 2.0) * d);
    }

    LatLngBounds visibleBounds() {
        return new LatLngBounds.Builder().include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(width, height))).build();
    }

    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double spanLng = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
        double spanLat = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
        double zoomLng = Math.log(360.0 * Math.max(1, width) / (256.0 * spanLng)) / Math.log(2);
        double zoomLat = Math.log(360.0 * Math.max(1, height) / (256.0 * spanLat)) / Math.log(2);
        return (float) Math.floor(Math.min(zoomLng, zoomLat));
    }
}
