/*
 * Callback contract through which GPS detectors report new fixes, signal loss and signal recovery.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.location.Location;

public interface GpsStatusListener {
    void onLocation(Location location);
    void onGpsLost();
    void onGpsSignalGot();
}
