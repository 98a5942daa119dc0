/*
 * Turns the shared trip state held by TripStateManager into calls on a TaxiDetailView. loadTrip
 * records the trip id and either clears the shared data and pushes an idle state, or asks the
 * manager to load that trip's detail. Results then arrive through the observer that startObserving
 * registers. startObserving replays the current value only when its orderId matches the stored id,
 * while later updates reach handleTripState without that check. stopObserving detaches the
 * observer, and every view call goes through a nullable reference, so a null view does nothing.
 */
package com.zallerex.mobikeapp.taxi.trip.detail

import android.text.TextUtils
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.TripEndType
import com.zallerex.mobikeapp.car.trip.state.TripStateData
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import timber.log.Timber
import java.util.Observer

class TripDetailPresenter(private var view: TaxiDetailView?) {

    /**
     * Set only by loadTrip, and compared with data.orderId when startObserving replays the current
     * state.
     */
    private var tripId: String? = null
    private var tripStatus: Int = TripConstants.STATUS_IDLE

    /**
     * Kept so that a repeated startObserving, or a stopObserving, can remove the registration
     * instead of stacking observers.
     */
    private var stateObserver: Observer? = null

    fun startObserving() {
        // Removing the old observer first keeps a second call from delivering each update twice.
        stateObserver?.let {
            TripStateManager.tripState.deleteObserver(it)
        }
        tripId?.let {
            if (!it.isBlank()) {
                val value = TripStateManager.tripState.getValue()
                if (value != null && value.data != null && it == value.data?.orderId) {
                    Timber.d("trip detail on start")
                    handleTripState(value)
                }
            }
        }
        stateObserver = TripStateManager.tripState.observe {
            handleTripState(it)
        }
    }

    fun stopObserving() {
        stateObserver?.let {
            TripStateManager.tripState.deleteObserver(it)
            stateObserver = null
        }
    }

    fun loadTrip(tripId: String?) {
        Timber.d("load trip detail $tripId")
        this.tripId = tripId
        // TextUtils.isEmpty is true for null as well, so the tripId!! below only runs on a
        // non-empty id.
        if (TextUtils.isEmpty(tripId)) {
            TripStateManager.clearTripData()
            // Builds an idle state with no data, so the view goes through the same status mapping
            // as a real update.
            handleTripState(TripStateData(TripConstants.STATUS_IDLE, null, null, TripConstants.STATUS_IDLE))
        } else {
            // The current shared status, or idle when nothing is held, is passed along with the
            // new id.
            val value = TripStateManager.tripState.getValue()
            TripStateManager.loadTripDetail(
                tripId!!,
                value?.status ?: TripConstants.STATUS_IDLE
            )
        }
    }

    fun getCurrentTripNo(): String {
        // Reads customerServiceUrl from the current data. A null state, data or field yields an
        // empty string.
        return TripStateManager.tripState.getValue()?.data?.customerServiceUrl ?: ""
    }

    private fun handleTripState(state: TripStateData) {
        Timber.d("on trip state: ${state.status}, ${state.tripId}, $tripId")
        // Branches are tried in order, so a status that matches both an earlier constant and
        // PAY_STATUSES takes the earlier branch.
        when (state.status) {
            TripConstants.STATUS_RATING, TripConstants.STATUS_RATED -> {
                view?.showRating()
            }
            TripConstants.STATUS_INVOICE -> {
                view?.showInvoice()
            }
            in TripConstants.PAY_STATUSES -> {
                view?.showPayDialog()
            }
            TripConstants.STATUS_IDLE -> {
                view?.showCancelDialog()
            }
            TripConstants.STATUS_PICKUP -> {
                val dispatchFee = state.data?.taxiInfo?.dispatchFee
                val payForPickUp = state.data?.taxiInfo?.payForPickUp
                // Pick-up counts as still waiting for payment unless payForPickUp is exactly 0.
                // For example, null or 1 gives true, and 0 gives false.
                val isWaitPaying = payForPickUp == null || payForPickUp != 0
                // The last argument is true only for data type 2.
                view?.showTripStatus(dispatchFee, isWaitPaying, state.data?.type == 2)
            }
            else -> {
                val tripEndType = state.data?.tripEndType
                Timber.d("trip end type:${tripEndType?.name}")
                when (tripEndType) {
                    TripEndType.Canceled -> {
                        val driverInfo = state.data?.driverInfo
                        // A cancelled trip with driver info shows the end screen with the previous
                        // status. Without driver info only the pay button is toggled, and it is
                        // visible when cancelType is 2.
                        if (driverInfo != null) {
                            Timber.d("trip cancel: goto result")
                            view?.showTripEnd(state.data, state.oldStatus)
                        } else {
                            Timber.d("trip cancel: goto index")
                            view?.setPayButtonVisible(state.data?.cancelType == 2)
                        }
                    }
                    // The Other end type leaves the view unchanged.
                    TripEndType.Other -> {

                    }
                    else -> {
                        // Reached for any other end type, including a null tripEndType.
                        Timber.d("on trip finish")
                        view?.showSupport()
                    }
                }
            }
        }
    }
}
