// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none,
        drop,
        grow,
        jump
    }

    private LatLng position;
    private ArrayList<BitmapDescriptor> icons;
    private int period = 20;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private String title;
    private float rotate;
    private boolean draggable;
    private Bundle extraInfo;
    private int zIndex;
    private boolean visible = true;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        if (animateType != null) {
            this.animateType = animateType;
        }
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        if (icons == null || icons.isEmpty() || icons.contains(null)) {
            throw new IllegalStateException("when you add marker, you must set the icon or icons");
        }
        Marker marker = new Marker();
        marker.position = position;
        marker.icons = new ArrayList<>(icons);
        marker.period = period;
        marker.setAnchor(anchorX, anchorY);
        marker.title = title;
        marker.setRotate(rotate);
        marker.draggable = draggable;
        marker.extraInfo = extraInfo;
        marker.zIndex = zIndex;
        marker.animateType = animateType;
        marker.visible = visible;
        return marker;
    }
}
