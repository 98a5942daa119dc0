// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A change of the camera, applied to the map's status and size. */
public final class MapStatusUpdate {

    MapStatus status;
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;

    MapStatusUpdate() {
    }

    MapStatus apply(MapStatus current, int mapWidth, int mapHeight) {
        if (status != null) {
            return status;
        }
        MapStatus.Builder builder = new MapStatus.Builder(current);
        if (bounds != null) {
            int w = width > 0 ? width : mapWidth;
            int h = height > 0 ? height : mapHeight;
            builder.target(bounds.getCenter()).zoom(Projection.zoomToFit(bounds, w, h));
        }
        if (target != null) {
            builder.target(target);
        }
        if (!Float.isNaN(zoom)) {
            builder.zoom(zoom);
        }
        return builder.build();
    }
}
