/*
 * Callback that receives the LatLng of a click on the map.
 */
package com.baidu.middleware.map;

public interface OnMapClickListener {

    void onMapClick(LatLng latLng);


}
