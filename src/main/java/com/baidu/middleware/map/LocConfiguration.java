/*
 * Bundles how the user's own position is shown: the SDK's LocationMode, whether direction is
 * shown, an optional custom icon and the accuracy circle's colours. All are public fields that
 * callers can still change after construction.
 */
package com.baidu.middleware.map;

import com.baidu.mapapi.map.MyLocationConfiguration;

/**
 * How the map shows the user's location: the mode, the icon and the accuracy circle's colours.
 */
public class LocConfiguration {

    public MyLocationConfiguration.LocationMode locationMode;
    public boolean enableDirection;
    public BitmapDescriptor customMarker;
    public int accuracyCircleFillColor;
    public int accuracyCircleStrokeColor;

    public LocConfiguration(MyLocationConfiguration.LocationMode locationMode, boolean enableDirection,
                            BitmapDescriptor customMarker) {
        // When no colours are given, fill and stroke both get the same default value.
        this(locationMode, enableDirection, customMarker, 0x4d0000ff, 0x4d0000ff);
    }

    public LocConfiguration(MyLocationConfiguration.LocationMode locationMode, boolean enableDirection,
                            BitmapDescriptor customMarker, int accuracyCircleFillColor,
                            int accuracyCircleStrokeColor) {
        // A null mode falls back to NORMAL, so a freshly built configuration always has a mode.
        this.locationMode = locationMode == null ? MyLocationConfiguration.LocationMode.NORMAL : locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
        this.accuracyCircleFillColor = accuracyCircleFillColor;
        this.accuracyCircleStrokeColor = accuracyCircleStrokeColor;
    }
}
