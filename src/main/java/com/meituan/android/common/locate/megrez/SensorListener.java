/*
 * Callback contract for sensor events: readiness, log and info-log text, start and stop of
 * inertial tracking, inertial and ordinary location updates, and error codes.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

public interface SensorListener {

    void onReady();

    void onLog(String content);

    void onInfoLog(String content);

    void onStart(Location location, double correctConfidence, int correctTimes);

    void onStop(String module);

    void onInertialLocation(InertialLocation location);

    void onLocation(Location location);

    void onErrorCode(int errorCode);
}
