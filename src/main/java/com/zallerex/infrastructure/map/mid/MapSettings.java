package com.zallerex.infrastructure.map.mid;

/**
 * A layer that also takes zoom, tilt and rotation values, all given as whole numbers.
 */
public interface MapSettings extends MapLayer {
    /**
     * set the zoom level
     *
     * @param zoomLevel the zoom level
     */
    void setZoomLevel(int zoomLevel);

    /**
     * set the tilt angle
     *
     * @param tilt the tilt angle
     */
    void setTilt(int tilt);

    /**
     * set the rotation angle
     *
     * @param rotationAngle the rotation angle
     */
    void setRotationAngle(int rotationAngle);
}
