/*
 * Wraps an IMarker and forwards every getter and setter to it unchanged, keeping no state of its
 * own. Any value read back is whatever the wrapped marker reports. The two Object getters hand out
 * the underlying objects to code that needs the SDK's own marker.
 */
package com.baidu.middleware.map;

import android.os.Bundle;

import com.baidu.middleware.core.adapter.map.IMarker;

import java.util.ArrayList;

/**
 * A marker on a MidMap; every call forwards to the SDK's marker behind it.
 */
public class Marker {

    /**
     * The field is typed with BitmapDescriptor as the icon type, so the icon methods take and
     * return BitmapDescriptor; the second type parameter is left open.
     */
    private IMarker<BitmapDescriptor, ?> iMarker;

    /**
     * Taking a raw IMarker lets any implementation be passed in; assigning it to the typed field
     * is the unchecked conversion suppressed here.
     */
    @SuppressWarnings("unchecked")
    public Marker(IMarker iMarker) {
        this.iMarker = iMarker;
    }

    public void setZIndex(int zIndex) {
        iMarker.setZIndex(zIndex);
    }

    public int getZIndex() {
        return iMarker.getZIndex();
    }

    public void setToTop() {
        iMarker.setToTop();
    }

    public void setExtraInfo(Bundle bundle) {
        iMarker.setExtraInfo(bundle);
    }

    public Bundle getExtraInfo() {
        return iMarker.getExtraInfo();
    }

    public void setTitle(String title) {
        iMarker.setTitle(title);
    }

    public String getTitle() {
        return iMarker.getTitle();
    }

    public void setIcon(BitmapDescriptor icon) {
        iMarker.setIcon(icon);
    }

    public BitmapDescriptor getIcon() {
        return iMarker.getIcon();
    }

    /**
     * Passes the caller's list itself to the wrapped marker; this wrapper makes no copy.
     */
    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        iMarker.setIcons(icons);
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return iMarker.getIcons();
    }

    public void setPeriod(int period) {
        iMarker.setPeriod(period);
    }

    public void setAnimation(Animation animation) {
        iMarker.setAnimation(animation);
    }

    public void setAnchor(float fx, float fy) {
        iMarker.setAnchor(fx, fy);
    }

    public float getAnchorX() {
        return iMarker.getAnchorX();
    }

    public float getAnchorY() {
        return iMarker.getAnchorY();
    }

    public LatLng getPosition() {
        return iMarker.getPosition();
    }

    public void setPosition(LatLng position) {
        iMarker.setPosition(position);
    }

    public void setRotate(float rotate) {
        iMarker.setRotate(rotate);
    }

    public float getRotate() {
        return iMarker.getRotate();
    }

    public void remove() {
        iMarker.remove();
    }

    public Object getSourceMarker() {
        return iMarker.getSourceMarker();
    }

    public Object getMarkerInstance() {
        return iMarker.getMarkerInstance();
    }
}
