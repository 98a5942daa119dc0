// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;
    private int color = 0xFF000000;
    private int width = 5;
    private BitmapDescriptor customTexture;
    private boolean keepScale = true;
    private boolean visible = true;
    private int zIndex;

    /** Draws the line with the image instead of its colour. */
    public PolylineOptions customTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    /** Whether the texture keeps its size as the map zooms. */
    public PolylineOptions keepScale(boolean keepScale) {
        this.keepScale = keepScale;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Any list is kept here, including null or one with fewer than two points, whereas the SDK's
     * PolylineOptions throws IllegalArgumentException for those.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        if (width > 0) {
            this.width = width;
        }
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline polyline = new Polyline();
        polyline.setPoints(points);
        polyline.color = color;
        polyline.width = width;
        polyline.customTexture = customTexture;
        polyline.keepScale = keepScale;
        polyline.visible = visible;
        polyline.zIndex = zIndex;
        return polyline;
    }
}
