/*
 * Wraps an IPolyline adapter; setFillColor forwards to the adapter's setColor, and remove is
 * passed straight through.
 */
package com.baidu.middleware.map;

import com.baidu.middleware.core.adapter.map.IPolyline;

public class Polyline {

    private IPolyline iPolyline;

    public Polyline(IPolyline iPolyline) {
        this.iPolyline = iPolyline;
    }


    public void setFillColor(int color) {
        iPolyline.setColor(color);
    }


    public void remove() {
        iPolyline.remove();
    }


}
