package com.zallerex.infrastructure.map.mid;

/**
 * A layer of the map
 */
public interface MapLayer {
    /**
     * take the layer off the map
     */
    void remove();

    /**
     * whether the layer is visible or not
     *
     * @param visible true for visible
     */
    void setVisible(boolean visible);
}
