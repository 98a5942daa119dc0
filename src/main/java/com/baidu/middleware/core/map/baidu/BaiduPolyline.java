/*
 * Adapts a Baidu SDK polyline to the middleware polyline interface by forwarding color changes and
 * removal to the wrapped line.
 */
package com.baidu.middleware.core.map.baidu;

import com.baidu.mapapi.map.Polyline;
import com.baidu.middleware.core.adapter.map.IPolyline;

public class BaiduPolyline implements IPolyline {

    private Polyline polyline;

    public BaiduPolyline(Polyline polyline) {
        this.polyline =  polyline;
    }

    @Override
    public void setColor(int color) {
        polyline.setColor(color);
    }

    @Override
    public void remove() {
        polyline.remove();
    }
}
