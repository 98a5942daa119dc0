// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

/** The map's gesture and control switches. */
public final class UiSettings {

    private boolean overlookingGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean enlargeCenterWithDoubleClick;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) { overlookingGesturesEnabled = enabled; }
    public boolean isOverlookingGesturesEnabled() { return overlookingGesturesEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }

    /** With it on, a double tap zooms in about the map's centre rather than the tapped point. */
    public void setEnlargeCenterWithDoubleClickEnable(boolean enable) { enlargeCenterWithDoubleClick = enable; }
    public boolean isEnlargeCenterWithDoubleClickEnable() { return enlargeCenterWithDoubleClick; }
}
