/*
 * Value pair of start and end Y coordinates for the visible map area. The values are fixed at
 * construction, and equality and hashing go by value.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

/**
 * 地图可视区域
 */
public final class MapViewport {
    private int startY;
    private int endY;

    public MapViewport(int startY, int endY) {
        this.startY = startY;
        this.endY = endY;
    }

    /**
     * 可视区域的起点Y坐标
     */

    public final int getStartY() {
        return this.startY;
    }

    /**
     * 可视区域的终点Y坐标
     */

    public final int getEndY() {
        return this.endY;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            // Equal only to another MapViewport with the same start and end. A ViewportRange
            // holding the same numbers is not equal.
            return o instanceof MapViewport && this.startY == ((MapViewport) o).startY && this.endY == ((MapViewport) o).endY ? true : false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // For example, (10, 20) hashes to 330. This agrees with equals, since both use only the
        // two fields.
        return this.startY * 31 + this.endY;
    }

    @Override
    public String toString() {
        return "MapViewport(startY=" + this.startY + ", endY=" + this.endY + ")";
    }
}
