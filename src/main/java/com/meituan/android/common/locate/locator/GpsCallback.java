/*
 * Callback contract for a GPS source: start and stop events, each location fix, and GpsInfo
 * updates.
 */
package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.provider.GpsInfo;

public interface GpsCallback {
    void onStart();

    void onStop();

    void onLocation(final Location location);

    void onGpsInfo(GpsInfo gpsInfo);

}
