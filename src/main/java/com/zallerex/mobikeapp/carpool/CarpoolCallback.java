/*
 * Callback that delivers a carpool result as a DriverInfo.
 */
package com.zallerex.mobikeapp.carpool;

import com.zallerex.mobikeapp.car.api.response.DriverInfo;

public interface CarpoolCallback {
    void onCarpoolResult(DriverInfo driverInfo);
}
