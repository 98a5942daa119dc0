/*
 * Declares ways to build a MapStatus, either from a center and zoom or from a bounding box. The
 * box can be padded through a Projection or fitted to a given screen size.
 */
package com.baidu.middleware.core.adapter.map;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.Projection;

public interface IMapStatusFactory {

    public MapStatus newLatLngZoom(LatLng latLng, float zoom);

    public MapStatus newLatLngBound(Projection projection, LatLngBounds bounds, int padding);

    public MapStatus newLatLngBounds(LatLngBounds bounds, int screenWidth, int screenHeight, int padding);
}
