/*
 * Callbacks that TripAssigningView implements to show errors, the cancel state, a reset and the
 * wait timer.
 */
package com.zallerex.mobikeapp.car.trip.detail.assigning;

public interface TripAssigningCallback {
    void showError(int errorCode, String errMsg);

    void setCancelEnabled(boolean enabled);

    void resetView();

    void startTimer(long orderStartTime, int waitTime);
}
