/*
 * Extends the removable, hideable layer with setters for location, marker bitmap and rotation,
 * plus reset.
 */
package com.zallerex.infrastructure.map.mid;

import com.zallerex.infrastructure.location.Location;

public interface MapOverlay extends MapLayer {
    void setLocation(Location location);

    void setBitmapData(MarkerBitmapData markerBitmapData);

    void setRotation(float rotation);

    void reset();
}
