/*
 * Adapts a Baidu SDK circle to the middleware circle interface by forwarding each call to the
 * wrapped circle. Centers are converted from middleware coordinates by LatLngConvert, and the
 * color and width are packed into a Baidu Stroke.
 */
package com.baidu.middleware.core.map.baidu;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Stroke;
import com.baidu.middleware.core.adapter.map.ICircle;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;

public class BaiduCircle implements ICircle {

    private Circle circle;

    public BaiduCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void setCenter(LatLng latLng) {
        circle.setCenter(LatLngConvert.convert2BaiduLatLng(latLng));
    }

    @Override
    public void setFillColor(int color) {
        circle.setFillColor(color);
    }

    @Override
    public void setStroke(int color, int stroke) {
        // A new Stroke is built on every call from the given color and width.
        circle.setStroke(new Stroke(color, stroke));
    }

    @Override
    public void setRadius(int radius) {
        circle.setRadius(radius);
    }

    @Override
    public void remove() {
        circle.remove();
    }
}
