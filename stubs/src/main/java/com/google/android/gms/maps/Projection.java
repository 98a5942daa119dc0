// Stand-in for Google Play services maps (served only with AndroidX, which clashes with the support libraries here): it keeps the map's state and draws nothing.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Screen points of a map of the given size around its camera; 256 pixels span the world at zoom 0. */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /**
     * Longitude and latitude both scale by the same degrees per pixel, and bearing and tilt are
     * ignored, whereas the real Projection follows Mercator; at zoom 0 a pixel spans 360/256,
     * about 1.41 degrees.
     */
    public Point toScreenLocation(LatLng latLng) {
        double d = degreesPerPixel(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / d),
                (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / d));
    }

    public LatLng fromScreenLocation(Point point) {
        double d = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) * d,
                camera.target.longitude + (point.x - width / 2.0) * d);
    }

    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double spanLng = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
        double spanLat = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
        double zoomLng = Math.log(360.0 * Math.max(1, width) / (256.0 * spanLng)) / Math.log(2);
        double zoomLat = Math.log(360.0 * Math.max(1, height) / (256.0 * spanLat)) / Math.log(2);
        return (float) Math.max(2, Math.min(21, Math.floor(Math.min(zoomLng, zoomLat))));
    }
}
