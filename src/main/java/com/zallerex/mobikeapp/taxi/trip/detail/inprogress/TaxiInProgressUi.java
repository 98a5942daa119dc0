/*
 * Callbacks that move the in-progress trip screen through its stages (accepted, set out, arriving,
 * started, arrived), plus the driver position, errors and the cancel prompt.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.inprogress;

import com.zallerex.mobikeapp.car.api.response.DriverInfo;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

public interface TaxiInProgressUi {
    void showError(int code, String msg);

    void showDriverLocation(LocationPoint point);

    void showAccepted(DriverInfo info, String msg);

    void showSetOut(DriverInfo info, String msg);

    void showArriving(DriverInfo info, long period, String msg);

    void showStart(DriverInfo info, String msg);

    void showArrived(DriverInfo info, String msg);

    void showCancelDialog(String msg);
}
