/*
 * Handles the assigning stage of a trip: it starts the view's countdown from the trip state,
 * cancels the order through TripApi, and reloads the trip detail after a confirmed cancellation.
 * It keeps no state of its own and reads the shared TripStateManager.tripState, so startAssign and
 * loadTripDetail see whatever the last trip detail load stored there.
 */
package com.zallerex.mobikeapp.car.trip.detail.assigning

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.OrderCancelResponse
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class AssigningPresenter(private val view: TripAssigningCallback) : TripAssigningController {

    /**
     * The timer starts only when both orderDuration and waitConfigTime are present; if either is
     * null, a log line is written and the view is left unchanged.
     */
    override fun startAssign() {
        val tripState = TripStateManager.tripState.getValue()
        val orderDuration = tripState?.data?.orderDuration
        val waitTime = tripState?.data?.waitConfigTime
        if (orderDuration != null && waitTime != null) {
            view.startTimer(orderDuration, waitTime)
        } else {
            Timber.d("order createtime and waittime is empty")
        }
    }

    fun loadTripDetail(orderId: String) {
        Timber.d("load trip detail $orderId")
        val tripState = TripStateManager.tripState.getValue()
        val status = tripState?.data?.status
        // The trip's current status is passed in the argument slot that createOrder fills with
        // INIT. When there is no status, that constant is used instead.
        TripStateManager.loadTripDetail(orderId, status ?: TripConstants.INIT)
    }

    override fun cancelOrder(orderId: String) {
        Timber.d("cancel booking $orderId")
        // When the user is not logged in or has no user id, only a log line is written and the
        // view gets no callback.
        if (ServiceLocator.get().auth.isLogin) {
            val userId = ServiceLocator.get().auth.userId
            if (!userId.isNullOrEmpty()) {
                TripApi.cancelTrip(orderId, userId, 0, "", object : RestClientBase() {
                    override fun onStart() {
                        Timber.d("start request cancel assign")
                        view.setCancelEnabled(true)
                    }

                    override fun onSuccess(result: RequestResult?) {
                        TaxiLogger.log(result, "cancel assign", "success")
                        view.setCancelEnabled(false)
                        val orderCancelResponse = OrderCancelResponse.parseOrderCancelResponse(result?.result?.key)
                        val msg = orderCancelResponse?.message
                        val code = orderCancelResponse?.code
                        // Only a parsed response with code 0 counts as cancelled. A parse failure
                        // shows -100 with an empty message, and any other code shows the server's
                        // own code and message.
                        if (orderCancelResponse != null && orderCancelResponse.code == 0) {
                            loadTripDetail(orderId)
                            view.resetView()
                        } else {
                            view.showError(code ?: -100, msg ?: "")
                        }
                    }

                    override fun onFailure(result: RequestResult?) {
                        TaxiLogger.log(result, "cancel assign", "failed")
                        // setCancelEnabled(false) runs on both success and failure, matching the
                        // true set in onStart.
                        view.setCancelEnabled(false)
                        view.showError(-200, "network error")
                    }

                    override fun onFinish() {

                    }
                })
            } else {
                Timber.d("user id is empty")
            }
        } else {
            Timber.d("not login")
        }
    }
}
