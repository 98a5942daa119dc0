package com.baidu.middleware.core.adapter.map;

import com.baidu.middleware.map.LatLng;

/**
 * Backend-neutral handle to a polygon overlay on the map.
 */
public interface IPolygon {
    /**
     * {@link IPolygon} fill color setter
     *
     * @param color the filled area color
     */
    public void setFillColor(int color);

    /**
     * Sets outline color and width together.
     */
    public void setStoke(int color, int width);

    public void remove();

    /**
     * check if this polygon contains point
     *
     * @param point the point to check if in the polygon
     * @return the result for point in polygon or not
     */
    boolean isContain(LatLng point);
}
