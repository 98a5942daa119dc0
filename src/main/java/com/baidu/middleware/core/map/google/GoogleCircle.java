/*
 * Wraps a Google Maps Circle behind the middleware circle interface. The center is converted from
 * a middleware LatLng to a Google LatLng, while color, stroke, radius and removal go straight to
 * the wrapped circle.
 */
package com.baidu.middleware.core.map.google;

import com.baidu.middleware.core.adapter.map.ICircle;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.map.LatLng;
import com.google.android.gms.maps.model.Circle;

public class GoogleCircle implements ICircle {

    private Circle circle;

    public GoogleCircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void setCenter(LatLng latLng) {
        com.google.android.gms.maps.model.LatLng latlng = LatLngConvert.convert2GoogleLatLng(latLng);
        circle.setCenter(latlng);
    }

    @Override
    public void setFillColor(int color) {
        circle.setFillColor(color);
    }

    @Override
    public void setStroke(int strokeWidth, int strokeColor) {
        circle.setStrokeColor(strokeColor);
        circle.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setRadius(int radius) {
        // The int radius widens to the double that Google's circle takes.
        circle.setRadius(radius);
    }

    @Override
    public void remove() {
        circle.remove();
    }

}
