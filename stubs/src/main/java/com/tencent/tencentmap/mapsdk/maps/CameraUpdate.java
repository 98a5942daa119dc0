// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

/** A change of the camera, applied to the map's camera and size. */
public final class CameraUpdate {

    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int left;
    int right;
    int top;
    int bottom;

    CameraUpdate() {
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        float tilt = current.tilt;
        float bearing = current.bearing;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = zoomToFit(bounds, mapWidth - left - right, mapHeight - top - bottom);
            tilt = 0;
            bearing = 0;
        }
        if (target != null) {
            newTarget = target;
        }
        if (!Float.isNaN(zoom)) {
            newZoom = zoom;
        }
        return new CameraPosition(newTarget, Math.max(TencentMap.MIN_ZOOM, Math.min(TencentMap.MAX_ZOOM, newZoom)), tilt, bearing);
    }

    /** The largest whole zoom at which the box fits the given pixels (256-pixel tiles). */
    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double spanLng = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
        double spanLat = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
        double zoomLng = Math.log(360.0 * Math.max(1, width) / (256.0 * spanLng)) / Math.log(2);
        // Latitude is scaled linearly here, but the real map uses a Mercator projection, so away
        // from the equator a box fits at a different zoom than this gives.
        double zoomLat = Math.log(360.0 * Math.max(1, height) / (256.0 * spanLat)) / Math.log(2);
        return (float) Math.floor(Math.min(zoomLng, zoomLat));
    }
}
