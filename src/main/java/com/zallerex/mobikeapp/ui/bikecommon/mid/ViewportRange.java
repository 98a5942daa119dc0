/*
 * Start and end Y pair, fixed at construction, compared and hashed by value in the same way as
 * MapViewport. It is a separate type, so it never equals a MapViewport with the same numbers.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

public final class ViewportRange {
    private int startY;
    private int endY;

    public ViewportRange(int startY, int endY) {
        this.startY = startY;
        this.endY = endY;
    }

    public final int getStartY() {
        return this.startY;
    }

    // 范围终点y坐标
    public final int getEndY() {
        return this.endY;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            return o instanceof ViewportRange && this.startY == ((ViewportRange) o).startY && this.endY == ((ViewportRange) o).endY ? true : false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // For example, (0, 100) hashes to 100, and (1, 0) hashes to 31.
        return this.startY * 31 + this.endY;
    }

    @Override
    public String toString() {
        return "MapViewport(startY=" + this.startY + ", endY=" + this.endY + ")";
    }
}
