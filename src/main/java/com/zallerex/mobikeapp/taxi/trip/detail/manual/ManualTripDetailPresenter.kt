/*
 * Keeps a manual-billing trip detail screen in step with TripStateManager and sends the pay
 * request. startObserving subscribes to the shared trip state and driver location holders. Each
 * update goes through applyTripUpdate or showDriverLocation to the view. stopObserving removes
 * both observers again. payTrip parses the raw JSON reply with Gson and, on success, asks
 * TripStateManager to reload the detail as paid. Every view call goes through the nullable view,
 * so setting it to null silences late callbacks.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.manual

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateData
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.base.ApiResponse
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import timber.log.Timber
import java.util.Observer

/**
 * Desc: 计费模式行程详情页面的Presenter实现
 */
class ManualTripDetailPresenter(var view: TaxiManualContract?) {

    /**
     * 订单状态发生变化时的观察者和解绑
     */
    private var stateObserver: Observer? = null

    /**
     * 接驾阶段司机的实时位置发生变化时的观察者和解绑
     */
    private var locationObserver: Observer? = null

    fun startObserving() {
        //开始观察订单状态和司机位置信息
        stateObserver?.let { TripStateManager.tripState.deleteObserver(it) }
        // The old observer was removed just above, so repeated calls keep a single subscription
        // and each state change is applied once.
        stateObserver = TripStateManager.tripState.observe {
            val d = it
            applyTripUpdate(d.status, d.data)
        }
        locationObserver?.let { TripStateManager.locationHolder.deleteObserver(it) }
        // Location and state are separate holders, so driver positions can reach the view without
        // any state change.
        locationObserver = TripStateManager.locationHolder.observe {
            showDriverLocation(it)
        }
    }

    fun stopObserving() {
        stateObserver?.let { TripStateManager.tripState.deleteObserver(it) }
        stateObserver = null
        locationObserver?.let { TripStateManager.locationHolder.deleteObserver(it) }
        locationObserver = null
    }

    /**
     * Replays the state already held by TripStateManager without a network call; nothing happens
     * when no state has been stored yet.
     */
    fun refreshTripState(orderId: String) {
        val d = TripStateManager.tripState.getValue()
        if (d != null) {
            applyTripUpdate(d.status, d.data)
        }
    }

    /**
     * Sends a payTaxiTrip request with the given payType, and on success
     * reloads the trip detail as STATUS_PAID.
     */
    fun payTrip(orderId: String,payType:Int) {
        // The loading indicator is raised in onStart and lowered in both onSuccess and onFailure,
        // so every finished request clears it.
        TripApi.payTaxiTrip(orderId,payType, object : RestClientBase() {
            override fun onSuccess(requestResult: RequestResult?) {
                TaxiLogger.log(requestResult, "taxiPay", "success")
                val result = requestResult?.result
                val apiResponse = parseResponse(result?.key)
                view?.showLoading(false)
                if (apiResponse != null) {
                    if (apiResponse.isSuccess) {
                        // The view is not updated directly here; only TripStateManager is asked to
                        // reload the detail with STATUS_PAID.
                        TripStateManager.loadTripDetail(orderId, TripConstants.STATUS_PAID)
                    } else {
                        view?.showError(apiResponse.code, apiResponse.message ?: "")
                    }
                } else {
                    Timber.d("request cancel error, $apiResponse")
                    // -100 with an empty message marks a reply that was missing or failed to
                    // parse, the same code onFailure reports.
                    view?.showError(-100, "")
                }
            }

            override fun onStart() {
                Timber.d("start request cancel order")
                view?.showLoading(true)
            }

            override fun onFinish() {
            }

            override fun onFailure(requestResult: RequestResult?) {
                TaxiLogger.log(requestResult, "cancel order", "failed")
                view?.showLoading(false)
                view?.showError(-100, "")
            }
        })
    }

    /**
     * Only STATUS_ON_TRIP and STATUS_WAIT_PAY change the view; other statuses are ignored.
     * Example: STATUS_WAIT_PAY with feeInfo null gives showFee(0, paymentPoList).
     */
    private fun applyTripUpdate(status: Int, data: TripDetailBean?) {
        val title = data?.title
        if (status == TripConstants.STATUS_ON_TRIP) {
            view?.showDriverInfo(data?.driverInfo, data?.paymentPoList)
        } else if (status == TripConstants.STATUS_WAIT_PAY) {
            val actualBillMoney = data?.feeInfo?.actualPayMoney ?: 0
            view?.showFee(actualBillMoney, data?.paymentPoList)
        }
    }

    private fun showDriverLocation(point: LocationPoint) {
        Timber.d("on driver location: ${point.latitude}, ${point.longitude}")
        view?.showDriverLocation(point)
    }

    /**
     * Returns null both for a null body and when Gson throws, so payTrip treats the two alike as a
     * failed reply.
     */
    private fun parseResponse(s: String?): ApiResponse<Any>? {
        if (s == null) {
            return null
        }
        var result: ApiResponse<Any>? = null
        try {
            result = Gson().fromJson<ApiResponse<Any>>(s, ResultTypeToken().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The subclass captures the full generic type ApiResponse<Any>, which a plain class literal
     * would lose to type erasure.
     */
    class ResultTypeToken : TypeToken<ApiResponse<Any>>()

}
