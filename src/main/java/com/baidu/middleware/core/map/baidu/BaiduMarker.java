/*
 * Adapts a Baidu SDK marker to the middleware marker interface by forwarding each call to the
 * wrapped marker. Icons pass through BitmapDescriptorConverter and positions through LatLngConvert
 * in each direction, so the getters return middleware objects converted on each call.
 * getSourceMarker and getMarkerInstance both expose the wrapped Baidu marker for code that needs
 * SDK-specific calls.
 */
package com.baidu.middleware.core.map.baidu;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;
import com.baidu.middleware.core.adapter.map.IMarker;
import com.baidu.middleware.core.util.BitmapDescriptorConverter;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.Animation;
import com.baidu.middleware.map.BitmapDescriptor;
import com.baidu.middleware.map.LatLng;

import java.util.ArrayList;

public class BaiduMarker implements IMarker<BitmapDescriptor, Marker> {

    private Marker marker;

    public BaiduMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void setZIndex(int zIndex) {
        marker.setZIndex(zIndex);
    }

    @Override
    public int getZIndex() {
        return marker.getZIndex();
    }

    @Override
    public void setToTop() {
        marker.setToTop();
    }

    @Override
    public Bundle getExtraInfo() {
        return marker.getExtraInfo();
    }

    @Override
    public void setExtraInfo(Bundle bundle) {
        marker.setExtraInfo(bundle);
    }

    @Override
    public void setTitle(String title) {
        marker.setTitle(title);
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setIcon(BitmapDescriptor icon) {
        marker.setIcon(BitmapDescriptorConverter.convert2BaiduBitmapDescriptor(icon));
    }

    @Override
    public BitmapDescriptor getIcon() {
        // Converts the Baidu icon back to a middleware descriptor on every call.
        return BitmapDescriptorConverter.convert2MiddlewareBitmapDescriptor(marker.getIcon());
    }

    @Override
    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        // The whole list is converted at once; it works with setPeriod, which sets how often the
        // shown icon changes.
        marker.setIcons(BitmapDescriptorConverter.convert2BaiduBitmapDescriptors(icons));
    }

    @Override
    public ArrayList<BitmapDescriptor> getIcons() {
        return BitmapDescriptorConverter.convert2MiddlewareBitmapDescriptors(marker.getIcons());
    }

    @Override
    public void setPeriod(int period) {
        marker.setPeriod(period);
    }

    @Override
    public void setAnimation(Animation animation) {
        if (animation != null) {
            // marker animations have no effect on Baidu markers
            switch (animation.getMarkerAnimation()) {
            default:
            }
        }
    }

    @Override
    public void setAnchor(float fx, float fy) {
        marker.setAnchor(fx, fy);
    }

    @Override
    public float getAnchorX() {
        return marker.getAnchorX();
    }

    @Override
    public float getAnchorY() {
        return marker.getAnchorY();
    }

    @Override
    public LatLng getPosition() {
        // Converts the Baidu position back to middleware coordinates on every call; setPosition
        // applies the opposite conversion.
        return LatLngConvert.convertFromBaidu(marker.getPosition());
    }

    @Override
    public void setPosition(LatLng position) {
        com.baidu.mapapi.model.LatLng latLng = LatLngConvert.convert2BaiduLatLng(position);
        marker.setPosition(latLng);
    }

    @Override
    public void remove() {
        marker.remove();
    }

    @Override
    public Marker getSourceMarker() {
        // Both this getter and getMarkerInstance return the same wrapped marker instance.
        return marker;
    }

    @Override
    public Marker getMarkerInstance() {
        return marker;
    }

    @Override
    public float getRotate() {
        return marker.getRotate();
    }

    @Override
    public void setRotate(float rotate) {
        marker.setRotate(rotate);
    }
}
