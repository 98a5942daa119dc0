/*
 * Callbacks that TripInProgressView implements for each trip stage, from driver accepted through
 * finished, plus the cancel confirmation with its fee, driver position updates and errors. Stage
 * calls carry the DriverInfo and the message text to show.
 */
package com.zallerex.mobikeapp.car.trip.detail.inprogress;

import com.zallerex.mobikeapp.car.api.response.DriverInfo;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

public interface TripInProgressCallback {
    void showSetOut(DriverInfo driverInfo, String msg);

    void showArriving(DriverInfo driverInfo, long delayEnd, String earlyText, String lateText);

    void showStart(DriverInfo driverInfo, String msg);

    void showPaying(DriverInfo driverInfo, String msg);

    void showFinished(DriverInfo driverInfo, String msg);

    void showAccepted(DriverInfo driverInfo, String msg);

    void showCancelConfirm(int cancelFee);

    void updateDriverLocation(LocationPoint point);

    void showError(int errorCode, String errMsg);
}
