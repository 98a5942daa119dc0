/*
 * Declares operations on a circle drawn on a map: its center, fill color, stroke outline, radius
 * and removal.
 */
package com.baidu.middleware.core.adapter.map;

import com.baidu.middleware.map.LatLng;

public interface ICircle {

    void setCenter(LatLng latLng);

    void setFillColor(int color);

    void setStroke(int color, int stroke);

    void setRadius(int radius);

    void remove();
}
