/*
 * Passes the shared trip state from TripStateManager.tripState to a TripDetailView. loadTrip
 * records the trip id and either starts a detail load or clears the data and shows loading. attach
 * then replays the current state if it belongs to that id, and subscribes for later updates.
 * detach unsubscribes. onTripState chooses exactly one view call for each state.
 */
package com.zallerex.mobikeapp.car.trip.detail

import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.TripEndType
import com.zallerex.mobikeapp.car.trip.state.TripStateData
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import timber.log.Timber
import java.util.Observer

class TripDetailPresenter(private var listener: TripDetailView?) {

    private var state = TripConstants.STATE_LOADING
    private var tripId: String? = null

    private var stateObserver: Observer? = null

    fun attach() {
        // Removing the previous observer first keeps repeated attach calls from stacking
        // subscriptions.
        stateObserver?.let { TripStateManager.tripState.deleteObserver(it) }

        if (!tripId.isNullOrBlank()) {
            val tripState = TripStateManager.tripState.getValue()
            // The state is replayed only when it holds this trip, but the observer below receives
            // every later update without checking the id.
            if (tripState != null && tripState.data != null && tripId == tripState.data?.orderId) {
                Timber.d("trip detail on start")
                onTripState(tripState)
            }
        }

        // The returned Observer is kept so that detach can remove it.
        stateObserver = TripStateManager.tripState.observe {
            onTripState(it)
        }
    }

    fun detach() {
        if (stateObserver != null) {
            TripStateManager.tripState.deleteObserver(stateObserver!!)
            stateObserver = null
        }
    }

    fun loadTrip(tripId: String?) {
        Timber.d("load trip detail $tripId")
        this.tripId = tripId
        // A blank but non-empty id, such as " ", takes the load branch here, while attach treats
        // it as missing.
        if (tripId.isNullOrEmpty()) {
            TripStateManager.clearTripData()
            onTripState(TripStateData(TripConstants.STATE_LOADING, null, null, TripConstants.STATE_LOADING))
        } else {
            val tripState = TripStateManager.tripState.getValue()
            // The previous status goes along with the request, or loading if no state exists yet.
            val lastState = tripState?.status ?: TripConstants.STATE_LOADING
            TripStateManager.loadTripDetail(tripId, lastState)
        }
    }

    private fun onTripState(data: TripStateData) {
        Timber.d("on trip state: ${data.status}, ${data.tripId}, $tripId")
        // Payable statuses are checked first, so they show the empty view before the loading and
        // done checks run.
        if (TripConstants.INSTANCE.isPayable(data.status)) {
            listener?.showEmpty()
            return
        }

        if (data.status == TripConstants.STATE_LOADING) {
            listener?.showLoading()
            return
        }

        if (data.status == TripConstants.STATE_DONE) {
            listener?.hideLoading()
            return
        }

        val tripData = data.data
        val tripEndType = tripData?.tripEndType
        Timber.d("trip end type:${tripEndType?.name}")

        // A null end type, or one other than Canceled or Other, falls through to showRetry.
        if (null != tripEndType) {
            when (tripEndType) {
                TripEndType.Canceled -> {
                    if (data.data?.driverInfo != null) {
                        Timber.d("trip cancel: goto result")
                        // data.data is non-null here because driverInfo was just read from it.
                        listener?.showDetail(data.data!!, data.oldStatus)
                    } else {
                        Timber.d("trip cancel: goto index")
                        listener?.showError()
                    }
                    return
                }
                TripEndType.Other -> return
                else -> {
                }
            }
        }

        Timber.d("on trip finish")
        listener?.showRetry()
    }
}
