/*
 * Callback for a clicked Marker that returns a boolean to its dispatcher.
 */
package com.baidu.middleware.map;

public interface OnMarkerClickListener {

    boolean onMarkerClick(Marker marker);
}
