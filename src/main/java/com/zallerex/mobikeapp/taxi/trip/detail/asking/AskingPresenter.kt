/*
 * Drives the taxi asking screen by fetching a fare estimate and creating a taxi order through
 * TripApi. Each callback is turned into a DataResource, which a private handler maps to
 * TaxiAskingCallback calls. Both requests stop before any network call when the user is not logged
 * in, reporting code -300, and createOrder also stops when userId is null or empty. Network
 * failures become -200, and unparseable or empty payloads become -100. A successful order hands
 * its id to TripStateManager.loadTripDetail with the pick-up status, which feeds the shared state
 * that TripDetailPresenter observes.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.asking

import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.OrderCreateResponse
import com.zallerex.mobikeapp.car.api.response.taxi.TaxiPriceResponse
import com.zallerex.mobikeapp.car.data.DataResource
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

/**
 * Holds no state of its own; every result goes straight to the view.
 */
class AskingPresenter constructor(private val view: TaxiAskingCallback) {


    /**
     * 请求报价
     */
    fun requestEstimation() {

        // 未登录
        if (!ServiceLocator.getInstance().user.isLogin) {
            // The -300 error goes through the normal handler, so the view gets the same disabled
            // state and code path as a failed request.
            handleEstimation(DataResource.error(-300, "request failed", null))
            Timber.d("not login")
            return
        }

        TripApi.getTaxiPrice(object : RestClientBase() {
            override fun onStart() {
                Timber.d("load taxi estimation start")
                // onStart reports Loading, which is the only case where handleEstimation enables
                // asking.
                handleEstimation(DataResource.loading(null))
            }

            override fun onSuccess(result: RequestResult?) {
                Timber.d("load taxi estimation success. ${result?.result?.key}")

                // A null parse result, whether from a missing body or from content that does not
                // parse, is reported as error -100 instead of success.
                val response = TaxiPriceResponse.parse(result?.result?.key)
                if (response == null) {
                    handleEstimation(DataResource.error(-100, "data is empty", null))
                    return
                }

                handleEstimation(
                    DataResource.success(response)
                )
            }

            override fun onFailure(result: RequestResult?) {
                Timber.d("load taxi estimation failed, code:${result?.result?.code}, data: ${result?.result?.key}")
                handleEstimation(DataResource.error(-200, "request failed", null))

            }

            // Nothing is reset here, because each outcome has already set the ask state in
            // handleEstimation.
            override fun onFinish() {

            }

        })
    }

    private fun handleEstimation(estimation: DataResource<TaxiPriceResponse?>) {
        when (estimation.status) {
            DataResource.DataStatus.Loading -> {
                // Asking is enabled only while the request is loading; error and success both
                // disable it.
                view.setAskEnabled(true)
            }
            DataResource.DataStatus.Error -> {
                view.setAskEnabled(false)
                view.showLoadingState(estimation.code)
            }
            DataResource.DataStatus.Success -> {
                view.setAskEnabled(false)
                // data is non-null here because a Success is only built from a parsed, non-null
                // response.
                view.showPriceInfo(estimation.data!!)
            }
            else -> {
            }
        }
    }

    /**
     * 创建打车订单
     */
    fun createOrder(
        locationPointA: LocationPoint, locationPointB: LocationPoint, time: Long, carTypes: Int,
        passengers: Int, riderTags: String, payType: Int
    ) {

        // 未登录
        if (!ServiceLocator.getInstance().user.isLogin) {
            handleCreateOrder(DataResource.error(-300, "request failed", null))
            Timber.d("not login")
            return
        }

        // userId is only checked here and is not sent with the request.
        val userId = ServiceLocator.getInstance().user.userId
        if (userId.isNullOrEmpty()) {
            handleCreateOrder(DataResource.error(-300, "request failed", null))
            Timber.d("userId is empty")
            return
        }

        TripApi.createTaxiTrip(
            locationPointA, locationPointB, time, carTypes, passengers, riderTags,payType,
            object : RestClientBase() {
                override fun onStart() {
                    Timber.d("create order start")
                    // Loading sets setPayAllowed(true), and every other outcome sets it back to
                    // false.
                    handleCreateOrder(DataResource.loading(null))
                }

                override fun onSuccess(result: RequestResult?) {
                    TaxiLogger.log(result, "create order", "success")

                    // The body is parsed into an OrderCreateResponse, and only its data, not the
                    // whole response, is passed on as the success value.
                    val response =
                        com.zallerex.mobikeapp.car.api.response.OrderCreateResponse.parseOrderCreateResponse(
                            result?.result?.key
                        )
                    val data = response?.data
                    val orderId = data?.orderId
                    // A response without data or with a null or empty orderId is an error carrying
                    // the server code and message; a missing response or code is reported as -100.
                    if (data == null || orderId == null || orderId.isEmpty()) {
                        handleCreateOrder(
                            DataResource.error(
                                response?.code ?: -100,
                                response?.message ?: "data is empty",
                                null
                            )
                        )
                        return
                    }

                    handleCreateOrder(
                        DataResource.success(data)
                    )
                }

                override fun onFailure(result: RequestResult?) {
                    TaxiLogger.log(result, "create order", "failed")

                    // Any transport failure becomes code -200 with a fixed message, and no server
                    // code is carried.
                    handleCreateOrder(
                        DataResource.error(-200, "network error", null)
                    )
                }

                override fun onFinish() {

                }

            })
    }

    private fun handleCreateOrder(order: DataResource<OrderCreateResponse?>) {
        when (order.status) {

            DataResource.DataStatus.Loading -> {
                view.setPayAllowed(true)
            }
            DataResource.DataStatus.Error -> {
                view.setPayAllowed(false)
                // Server code CODE_200014 opens the ask dialog instead of the generic error. Every
                // other code, including -100, -200 and -300, shows the error with its message, or
                // "error" when the message is null.
                if (OrderCreateResponse.CODE_200014 == order.code) {
                    view.showAskDialog()
                } else {
                    view.showOrderError(order.code, order.message ?: "error")
                }
            }
            DataResource.DataStatus.Success -> {
                view.setPayAllowed(false)
                val orderId = order.data?.orderId
                // Without elapsedMillis the current device time is used, so the view still
                // receives a start time.
                val time = order.data?.elapsedMillis ?: System.currentTimeMillis()
                Timber.d("order create time: $time")
                // waitConfigTime falls back to 120 when the server sends none.
                val waitTime = order.data?.waitConfigTime ?: 120
                // Success is only built when orderId is non-empty, so both steps run, and the view
                // is shown the result before the shared state starts loading.
                if (orderId != null) {
                    view.showOrderResult(orderId, time, waitTime)
                    // Starts loading the new order's detail in the shared trip state, with the
                    // pick-up status given as its current status.
                    TripStateManager.loadTripDetail(orderId, TripConstants.STATUS_PICKUP)
                }
            }
            else -> {
            }
        }
    }

}
