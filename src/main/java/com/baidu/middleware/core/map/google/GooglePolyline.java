/*
 * Wraps a Google Maps Polyline behind the middleware IPolyline interface, passing color changes
 * and removal straight to the wrapped Google object.
 */
package com.baidu.middleware.core.map.google;

import com.baidu.middleware.core.adapter.map.IPolyline;
import com.google.android.gms.maps.model.Polyline;

public class GooglePolyline implements IPolyline{

    private Polyline polyline = null;

    public GooglePolyline(Polyline g) {
        polyline = g;
    }

    @Override
    public void setColor(int pColor) {
        polyline.setColor(pColor);
    }

    @Override
    public void remove() {
        polyline.remove();
    }

}
