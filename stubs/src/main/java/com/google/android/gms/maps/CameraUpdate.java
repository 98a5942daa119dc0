// Stand-in for Google Play services maps (served only with AndroidX, which clashes with the support libraries here): it keeps the map's state and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A change of the camera, applied to the map's camera and size. */
public final class CameraUpdate {

    CameraPosition position;
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;
    int padding;

    CameraUpdate() {
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (position != null) {
            return position;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder(current);
        if (bounds != null) {
            int w = (width > 0 ? width : mapWidth) - 2 * padding;
            int h = (height > 0 ? height : mapHeight) - 2 * padding;
            builder.target(bounds.getCenter()).zoom(Projection.zoomToFit(bounds, w, h)).bearing(0).tilt(0);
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
