/*
 * Requests a price estimate for a trip between two points, then creates an order for a chosen
 * price option, both through TripApi callbacks. Every callback outcome or local check failure is
 * wrapped in a DataResource and routed through postEstimateResult or postOrderResult, which alone
 * turn the status into calls on the TripAskingUi view. Both requests need a logged-in user with a
 * non-empty user id; otherwise an error with code -300 is posted and no request is sent. A created
 * order is handed to TripStateManager to load its trip detail.
 */
package com.zallerex.mobikeapp.car.trip.detail.asking

import android.content.Context
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.OrderCreateResponse
import com.zallerex.mobikeapp.car.api.response.TripPriceBean
import com.zallerex.mobikeapp.car.api.response.TripPriceResponse
import com.zallerex.mobikeapp.car.data.DataResource
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.state.TripStateManager
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.utils.DeviceIdManager
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class AskingPresenter(private val view: TripAskingUi, private val context: Context) {

    /**
     * Codes posted here: -100 when the response parses to an empty list, -200 on request failure,
     * and -300 when not logged in or when the user id is null or empty.
     */
    fun loadTripEstimate(useCouponId: Int, locationA: LocationPoint, locationB: LocationPoint) {
        if (ServiceLocator.get().auth.isLogin) {
            val userId = ServiceLocator.get().auth.userId

            // A missing city name is sent as an empty string rather than stopping the request; a
            // null device id is handled the same way.
            val cityName = LocationProviderHolder.getProvider().cityName ?: ""
            val deviceId = DeviceIdManager.getDeviceId(context)
            if (!userId.isNullOrEmpty()) {
                TripApi.estimateTrip(locationA.longitude, locationA.latitude,
                        locationA.address, locationB.longitude, locationB.latitude,
                        locationB.address, userId, cityName, useCouponId, deviceId ?: "", object : RestClientBase() {
                        override fun onStart() {
                            Timber.d("load trip estimation start")
                            postEstimateResult(DataResource.loading(null))
                        }

                        override fun onSuccess(result: RequestResult?) {
                            Timber.d("load trip estimation success. ${result?.result?.key}")
                            // Parses the raw body held in result.result.key; an empty list is
                            // turned into an error, so showCars never receives an empty list.
                            val data = TripPriceResponse.parseList(result?.result?.key)
                            if (data.isEmpty()) {
                                postEstimateResult(DataResource.error(-100, "data is empty", null))
                            } else {
                                postEstimateResult(DataResource.success(data))
                            }
                        }

                        override fun onFailure(result: RequestResult?) {
                            Timber.d("load trip estimation failed, code:${result?.result?.code}, data: ${result?.result?.key}")
                            postEstimateResult(DataResource.error(-200, "request failed", null))
                        }

                        override fun onFinish() {

                        }
                    })
            } else {
                postEstimateResult(DataResource.error(-300, "request failed", null))
                Timber.d("userId is empty")
            }
        } else {
            postEstimateResult(DataResource.error(-300, "request failed", null))
            Timber.d("not login")
        }
    }

    /**
     * Error statuses pass only the code to showWaiting, so the view tells -100, -200 and -300
     * apart by number and the messages are dropped. The success branch relies on data being
     * non-null, which its only caller guarantees by passing the parsed non-empty list.
     */
    private fun postEstimateResult(estimateResource: DataResource<List<TripPriceBean>?>) = when (estimateResource.status) {
        DataResource.DataStatus.Loading -> {
            view.showLoading(true)
        }
        DataResource.DataStatus.Error -> {
            view.showLoading(false)
            view.showWaiting(estimateResource.code)
        }
        DataResource.DataStatus.Success -> {
            view.showLoading(false)
            view.showCars(estimateResource.data!!)
        }
        else -> {
        }
    }

    fun createOrder(locationA: LocationPoint, locationB: LocationPoint, priceBean: TripPriceBean, couponId: Int) {
        // Returns with no view update when the option has no original price or car type; the price
        // is sent in its string form.
        val payPrice = priceBean.originalPrice?.toString() ?: return
        val carType = priceBean.carType ?: return

        if (ServiceLocator.get().auth.isLogin) {
            val userId = ServiceLocator.get().auth.userId
            val deviceId = DeviceIdManager.getDeviceId(context)

            if (!userId.isNullOrEmpty()) {
                TripApi.createTrip(locationA.longitude, locationA.latitude,
                        locationA.address, locationB.longitude, locationB.latitude,
                        locationB.address, payPrice, couponId, carType, userId, 1, deviceId ?: "", object : RestClientBase() {
                        override fun onStart() {
                            Timber.d("create order start")
                            postOrderResult(DataResource.loading(null))
                        }

                        override fun onSuccess(result: RequestResult?) {
                            TaxiLogger.log(result, "create order", "success")
                            val orderResponse = OrderCreateResponse.parseOrderCreateResponse(result?.result?.key)
                            // An order counts as created only when the parsed response has a
                            // non-empty order id. Otherwise the server's code and message are
                            // used, with -200 and "error" as fallbacks when parsing failed, so a
                            // response carrying CODE_200014 without an order id leads to the free
                            // dialog.
                            if ((orderResponse?.data?.orderId?.length ?: 0) > 0) {
                                postOrderResult(DataResource.success(orderResponse!!.data))
                            } else {
                                postOrderResult(DataResource.error(orderResponse?.code ?: -200, orderResponse?.message ?: "error", null))
                            }
                        }

                        override fun onFailure(result: RequestResult?) {
                            TaxiLogger.log(result, "create order", "failed")
                            // Transport failures always post -200, so the free dialog can only be
                            // reached from a parsed server response.
                            postOrderResult(DataResource.error(-200, "network error", null))
                        }

                        override fun onFinish() {

                        }
                    })
            } else {
                postOrderResult(DataResource.error(-300, "request failed", null))
                Timber.d("userId is empty")
            }
        } else {
            postOrderResult(DataResource.error(-300, "request failed", null))
            Timber.d("not login")
        }
    }

    /**
     * setAskEnabled is called with true while the request runs and with false once it ends in
     * error or success.
     */
    private fun postOrderResult(orderResource: DataResource<OrderCreateResponse?>) { when (orderResource.status) {
        DataResource.DataStatus.Loading -> {
            view.setAskEnabled(true)
        }
        DataResource.DataStatus.Error -> {
            view.setAskEnabled(false)
            if(OrderCreateResponse.CODE_200014 == orderResource.code){
                view.showFreeDialog()
            }else {
                view.showError(orderResource.code, orderResource.message ?: "error")
            }
        }
        DataResource.DataStatus.Success -> {
            view.setAskEnabled(false)
            val orderId = orderResource.data?.orderId
            // Falls back to the current wall-clock time when elapsedMillis is missing and to 120
            // when waitConfigTime is missing.
            val orderTime = orderResource.data?.elapsedMillis ?: System.currentTimeMillis()
            Timber.d("order create time: $orderTime")
            val waitTime = orderResource.data?.waitConfigTime ?: 120
            if (orderId != null) {
                view.showOrderCreated(orderId, orderTime, waitTime)
                // Trip detail loading starts only for a non-null orderId and always uses
                // INIT, whatever waitTime was resolved above.
                TripStateManager.loadTripDetail(orderId, TripConstants.INIT)
            }
        }
        else -> {
        }
    }
    }
}
