/*
 * Collects a new marker's settings through chained setters that each return this. Most fields are
 * public and read directly, while title, rotation and extra info are private and read only through
 * their getters. Nothing is checked at this point.
 */
package com.baidu.middleware.map;

import android.os.Bundle;

import java.util.List;

/**
 * What a marker is made of; position and an icon (or icons) are required.
 */
public class MarkerOption {

    public LatLng mPosition;
    public BitmapDescriptor mBitmapDescriptor;
    /**
     * A list of icons used together with mPeriod. Icon and icons are separate fields, so setting
     * one does not clear the other.
     */
    public List<BitmapDescriptor> mBitmapDescriptors;
    /**
     * The period starts at 20 and the anchor at (0.5, 1.0); every other field starts at the Java
     * default of null, 0 or false.
     */
    public int mPeriod = 20;
    public Animation animation;
    public boolean mIsDraggable;
    public float anchorX = 0.5f;
    public float anchorY = 1.0f;
    public boolean isTopShow;
    private String markTitle;
    private float rotate;
    private Bundle extraInfo;

    public MarkerOption position(LatLng position) {
        this.mPosition = position;
        return this;
    }

    public MarkerOption icon(BitmapDescriptor icon) {
        this.mBitmapDescriptor = icon;
        return this;
    }

    public MarkerOption icons(List<BitmapDescriptor> icons) {
        this.mBitmapDescriptors = icons;
        return this;
    }

    public MarkerOption period(int period) {
        this.mPeriod = period;
        return this;
    }

    public MarkerOption animation(Animation animation) {
        this.animation = animation;
        return this;
    }

    public MarkerOption draggable(boolean draggable) {
        this.mIsDraggable = draggable;
        return this;
    }

    public MarkerOption anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOption topShow(boolean topShow) {
        this.isTopShow = topShow;
        return this;
    }

    public MarkerOption title(String title) {
        this.markTitle = title;
        return this;
    }

    public MarkerOption rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOption extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public String getMarkTitle() {
        return markTitle;
    }

    public float getRotate() {
        return rotate;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
