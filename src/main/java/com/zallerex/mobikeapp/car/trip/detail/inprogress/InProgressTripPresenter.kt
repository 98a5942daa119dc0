/*
 * Drives the in-progress trip screen. It subscribes to two shared holders in TripStateManager, the
 * trip state and the driver location, and forwards each change to the view callback. A trip's
 * status code picks which view method runs. It also runs two network actions: one queries the
 * cancel fee and shows a confirmation, the other cancels the order and, on success, asks
 * TripStateManager to load the trip detail as finished. Call observeTrip before updates are
 * expected and stopObserving when the screen goes away; every view call uses a safe call, so a
 * null view drops updates silently.
 */
package com.zallerex.mobikeapp.car.trip.detail.inprogress

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.CancelFeeResponse
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class InProgressTripPresenter(view: TripInProgressCallback?) {

    /**
     * Public and mutable so the owner can swap the callback or clear it to detach.
     */
    var view: TripInProgressCallback? = view

    /**
     * Kept so the exact registered observer can be passed to deleteObserver later.
     */
    private var stateObserver: java.util.Observer? = null

    private var locationObserver: java.util.Observer? = null

    fun observeTrip() {
        // Removing any earlier registration first lets observeTrip be called repeatedly without
        // duplicates; otherwise each state change would reach the view once per call.
        stateObserver?.let {
            TripStateManager.tripState.deleteObserver(it)
        }
        // observe returns the observer it registered, and that value is kept for removal; each
        // update carries a status code and optional trip detail.
        stateObserver = TripStateManager.tripState.observe({
            dispatchResponse(it.status, it.data)
        })
        locationObserver?.let {
            TripStateManager.locationHolder.deleteObserver(it)
        }
        locationObserver = TripStateManager.locationHolder.observe({
            onDriverLocation(it)
        })
    }

    /**
     * Nulling the fields after removal makes a later stopObserving or observeTrip skip the
     * deletion step.
     */
    fun stopObserving() {
        stateObserver?.let {
            TripStateManager.tripState.deleteObserver(it)
        }
        stateObserver = null
        locationObserver?.let {
            TripStateManager.locationHolder.deleteObserver(it)
        }
        locationObserver = null
    }

    fun requestCancelFee(orderId: String) {
        // Both guards return after only logging, so the view gets no error when the user is logged
        // out or has no ID.
        if (!ServiceLocator.instance().userManager().isLogin()) {

            Timber.d("not login")
            return
        }
        val userId = ServiceLocator.instance().userManager().getUserId()
        if (userId.isNullOrEmpty()) {

            Timber.d("user id is empty")
            return
        }
        TripApi.queryCancelStatus(orderId, userId, object : RestClientBase() {
            override fun onStart() {

                Timber.d("start request cancel fee")
            }

            override fun onSuccess(response: RequestResult?) {
                TaxiLogger.log(response, "cancel fee", "success")
                // The raw body comes from result.key; a null body or unparsable content yields a
                // null response and the -100 path.
                val content = response?.result?.key
                val cancelResponse = CancelFeeResponse.parse(content)
                if (cancelResponse != null) {
                    if (cancelResponse.isSuccess) {
                        // A missing data block or fee falls back to 0, so the confirmation still
                        // appears, showing a zero fee.
                        val cancelFee = cancelResponse.data?.cancelFee ?: 0

                        view?.showCancelConfirm(cancelFee)
                    } else {
                        // The server's own code is passed through, with an empty message when none
                        // is sent.
                        view?.showError(cancelResponse.code, cancelResponse.message ?: "")
                    }
                } else {

                    // This branch is reached only when parsing failed, so the response always
                    // prints as null here.
                    Timber.d("request cancel error, " + cancelResponse)
                    view?.showError(-100, "")
                }
            }

            override fun onFailure(response: RequestResult?) {
                TaxiLogger.log(response, "cancel fee", "failed")
                // Transport failure reports -200, which keeps it apart from the -100 used when
                // parsing fails.
                view?.showError(-200, "")
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Replays the last stored state straight away, without waiting for the next change; if nothing
     * is stored yet, the view is not called.
     */
    fun dispatchCurrentState(orderId: String) {
        val state = TripStateManager.tripState.getValue()
        if (state != null) {
            dispatchResponse(state.status, state.data)
        }
    }

    fun cancelOrder(orderId: String) {
        if (!ServiceLocator.instance().userManager().isLogin()) {

            Timber.d("not login")
            return
        }
        val userId = ServiceLocator.instance().userManager().getUserId()
        if (userId.isNullOrEmpty()) {

            Timber.d("user id is empty")
            return
        }
        TripApi.cancelTrip(orderId, userId, 0, "", object : RestClientBase() {
            override fun onStart() {

                Timber.d("start request cancel order")
            }

            override fun onSuccess(response: RequestResult?) {
                TaxiLogger.log(response, "cancel order", "success")
                val content = response?.result?.key
                val cancelResponse = CancelFeeResponse.parse(content)
                if (cancelResponse != null) {
                    if (cancelResponse.isSuccess) {
                        // A successful cancel does not touch the view directly; it loads the trip
                        // detail with the finished state instead.
                        TripStateManager.loadTripDetail(orderId, TripConstants.STATE_FINISHED)
                    } else {
                        view?.showError(cancelResponse.code, cancelResponse.message ?: "")
                    }
                } else {

                    Timber.d("request cancel error, " + cancelResponse)
                    view?.showError(-100, "")
                }
            }

            override fun onFailure(response: RequestResult?) {
                TaxiLogger.log(response, "cancel order", "failed")
                // Unlike requestCancelFee, transport failure here uses the same -100 code as a
                // parse failure.
                view?.showError(-100, "")
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * receive trip state cycle, dispatch message to different ui
     */
    private fun dispatchResponse(tripState: Int, detail: TripDetailBean?) {
        // Each branch takes one text field from title, defaulting to empty. For example,
        // STATE_ARRIVING with null detail calls showArriving(null, 0L, "", ""). A status matching
        // no branch calls nothing, and the paying and started branches both use the start text.
        val tripTxt = detail?.title
        if (tripState == TripConstants.STATE_FINISHED) {
            view?.showFinished(detail?.driverInfo, "")
        } else if (tripState == TripConstants.STATE_UNPAID || tripState == TripConstants.STATE_PAYING) {
            view?.showPaying(detail?.driverInfo, tripTxt?.start ?: "")
        } else if (tripState == TripConstants.STATE_ACCEPTED || tripState == TripConstants.STATE_DRIVER_ASSIGNED) {
            view?.showAccepted(detail?.driverInfo, tripTxt?.received ?: "")
        } else if (tripState == TripConstants.STATE_ARRIVING) {
            view?.showArriving(
                    detail?.driverInfo,
                    detail?.waitDuration ?: 0L,
                    tripTxt?.readyWait ?: "",
                    tripTxt?.readyLate ?: "")
        } else if (tripState == TripConstants.STATE_SET_OUT) {
            view?.showSetOut(detail?.driverInfo, tripTxt?.setoff ?: "")
        } else if (tripState == TripConstants.STATE_STARTED) {
            view?.showStart(
                    detail?.driverInfo,
                    tripTxt?.start ?: "")
        }
    }

    /**
     * receive location info, dispatch position to map
     */
    private fun onDriverLocation(locationPoint: LocationPoint) {

        // Logs the coordinates on every location update before passing the point on.
        Timber.d("on driver location: ${locationPoint.latitude}, ${locationPoint.longitude}")
        view?.updateDriverLocation(locationPoint)
    }
}
