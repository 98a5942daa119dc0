/*
 * Listener for taps on a location in an index item and for visibility changes.
 */
package com.zallerex.mobikeapp.carpool.index;

import android.view.View;

import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

public interface IndexItemListener {
    void onLocationClick(LocationPoint location, View view);

    void onVisibilityChanged(boolean visible);
}
