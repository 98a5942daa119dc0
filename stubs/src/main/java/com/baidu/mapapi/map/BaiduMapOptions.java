// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {

    MapStatus mapStatus = new MapStatus.Builder().build();
    int mapType = BaiduMap.MAP_TYPE_NORMAL;
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions mapStatus(MapStatus mapStatus) {
        if (mapStatus != null) {
            this.mapStatus = mapStatus;
        }
        return this;
    }

    public BaiduMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }
}
