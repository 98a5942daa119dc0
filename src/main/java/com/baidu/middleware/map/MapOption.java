/*
 * Start-up settings that a MapView reads in its constructor. The map type defaults to 1, and the
 * texture view stays off unless the field is set directly.
 */
package com.baidu.middleware.map;

/**
 * How a map view starts: its camera, map type and whether it draws on a texture view.
 */
public class MapOption {

    public MapStatus mapStatus;
    public int mapType = 1;
    public boolean useTextureView;

    public MapOption mapStatus(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
        return this;
    }

    public MapOption mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }
}
