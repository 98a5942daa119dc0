/*
 * Holds the LiveData for a minibus ride screen and fills it from MiniBusApi: route and way points,
 * price quotes, order creation, order detail and cancellation. Each subscription is handed to
 * addDisposable, and results are published with postValue, which may be called from any thread.
 * Where a call toggles loading, it posts 1 before the request and 0 on both success and failure. A
 * successful create or cancel goes on to call loadOrderDetail, so orderInfo is refreshed after
 * either one.
 */
package com.zallerex.mobikeapp.minibus.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.minibus.api.MiniBusApi
import com.zallerex.mobikeapp.minibus.data.MiniBusFightDetail
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderInfo
import com.zallerex.mobikeapp.minibus.data.MiniBusPrice
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.viewmodel.BaseViewModel

class MiniBusRoadViewModel : BaseViewModel() {
    val orderInfo = MutableLiveData<MiniBusOrderInfo>()
    val fightDetail = MutableLiveData<MiniBusFightDetail>()
    val price = MutableLiveData<MiniBusPrice>()
    val wayPoints = MutableLiveData<List<Location>>()
    val priceLoading = MutableLiveData<Int>()
    val loading = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()
    val orderId = MutableLiveData<String>()


    fun loadOrderDetail(orderId: String) {
        loading.postValue(1)
        addDisposable(MiniBusApi.getOrderDetail(orderId)
            .subscribe({
                loading.postValue(0)
                orderInfo.postValue(it.orderDetail)

            }, { t ->
                loading.postValue(0)
                // On failure, orderInfo keeps whatever value it held before.
                t.printStackTrace()

            }))
    }

    /**
     * This request does not touch loading, so no spinner shows while the route is fetched.
     */
    fun loadRoadDetail(stationA: String, stationB: String, busline: String){
        addDisposable(MiniBusApi
                .getBusFlightDetail(busline, stationA, stationB)
                .subscribe({
                    // The way points are posted before fightDetail, so they come from the same
                    // response object.
                    wayPoints.postValue(it.fightDetail.wayPoints)
                    fightDetail.postValue(it.fightDetail)
                }, {
                    // A route failure clears price, not fightDetail, so any previous quote
                    // disappears while the old route stays.
                    price.postValue(null)
                    it.printStackTrace()
                })
        )
    }

    /**
     * Callers that pass no coupleId send the default "-1" unchanged to queryPriceByLine.
     */
    fun queryPrice(stationA: String, stationB: String, busline: String, coupleId: String = "-1") {
        priceLoading.postValue(0)
        loading.postValue(1)
        addDisposable(MiniBusApi.queryPriceByLine(busline, stationA, stationB, coupleId)
            .subscribe({
                loading.postValue(0)
                price.postValue(it.realOrder)

            }, { t ->
                loading.postValue(0)
                // A failed quote posts null, so observers of price see the old quote removed.
                price.postValue(null)
                t.printStackTrace()
            }))
    }

    fun createOrder(stationA: String, stationB: String, busFlightId: String, lineId: String, coupleId: String) {
        addDisposable(MiniBusApi.submitOrder(busFlightId, stationA, stationB, coupleId, lineId)
            .subscribe({
                // The new id is posted to orderId first, and then used to fetch the full order
                // into orderInfo.
                val id = it.order.orderId
                orderId.postValue(id)
                // A successful order overwrites any earlier errorMessage.
                errorMessage.postValue("")
                loadOrderDetail(id)
            }, { t ->
                if (t is ApiStatusCodeException) {
                    val code = t.code
                    val message = t.apiMessage
                    // Status 630001 goes to errorMessage for the screen to show inline, any other
                    // API status code becomes a toast, and errors that are not
                    // ApiStatusCodeException are dropped.
                    if (code == 630001) {
                        errorMessage.postValue(message)
                    } else {
                        showToast(message)
                    }
                }
            }))
    }

    fun cancelOrder(orderId: String) {
        loading.postValue(1)
        addDisposable(MiniBusApi.cancelOrder(orderId)
            .subscribe({ _ ->
                loading.postValue(0)
                // The detail is reloaded with the same id so orderInfo shows the cancelled state,
                // and that second request raises loading again.
                loadOrderDetail(orderId)
            }, { t ->
                loading.postValue(0)
                if (t is ApiStatusCodeException) {
                    val code = t.code
                    val message = t.apiMessage
                    // Only API status errors reach the user; other failures just clear loading.
                    showToast(message)
                }
            }))
    }


}
