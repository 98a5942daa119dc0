/*
 * Lists the calls a presenter and trip screen make on the manual-fare panel: driver, fee and
 * location updates, loading and error display, trip mode, and release.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.manual

import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.car.api.response.TripDetailPaymentPoItem
import com.zallerex.mobikeapp.car.trip.base.TripBaseView
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint

/**
 * The panel where a taxi rider enters the metered fare, as its presenter and the trip screen
 * drive it.
 */
interface TaxiManualContract {
    fun release()

    /**
     * Takes null, so a caller can drop the trip screen callback.
     */
    fun setControlCallBack(callBack: TripBaseView?)

    fun showArrived()

    fun showDriverInfo(driverInfo: DriverInfo?, list: List<TripDetailPaymentPoItem>?)

    fun showFee(money: Int, list: List<TripDetailPaymentPoItem>?)

    fun showDriverLocation(location: LocationPoint)

    fun showLoading(load: Boolean)

    fun showError(type: Int, error: String)

    fun setTripModel(mode: Int)
}
