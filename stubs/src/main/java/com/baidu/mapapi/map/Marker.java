// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class Marker extends Overlay {

    LatLng position;
    ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    int period = 20;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    String title;
    float rotate;
    boolean draggable;
    MarkerOptions.MarkerAnimateType animateType = MarkerOptions.MarkerAnimateType.none;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icons.isEmpty() ? null : icons.get(0);
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        icons = new ArrayList<>();
        icons.add(icon);
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        if (icons == null || icons.isEmpty()) {
            throw new IllegalArgumentException("marker's icons can not be empty");
        }
        this.icons = new ArrayList<>(icons);
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        if (period <= 0) {
            throw new IllegalArgumentException("marker's period must be positive");
        }
        this.period = period;
    }

    public void setAnchor(float anchorX, float anchorY) {
        if (anchorX >= 0 && anchorX <= 1 && anchorY >= 0 && anchorY <= 1) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = ((rotate % 360) + 360) % 360;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** Draws this marker above every other overlay of its map. */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }

    /** Sets the animation by its ordinal in MarkerOptions.MarkerAnimateType; other values leave it. */
    public void setAnimateType(int type) {
        MarkerOptions.MarkerAnimateType[] types = MarkerOptions.MarkerAnimateType.values();
        if (type >= 0 && type < types.length) {
            animateType = types[type];
        }
    }
}
