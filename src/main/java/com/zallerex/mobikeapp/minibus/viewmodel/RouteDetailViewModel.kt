/*
 * Loads a minibus order's detail, posts it to observers through LiveData and keeps it current by
 * polling. queryOrderDetail records the order's status code and, by its mapped state, starts a
 * 10-second status poll or real-time poll on mOrderId; the status poll reloads detail only when
 * the code changes and hands back to queryOrderDetail at code 7. cancelOrder reports through
 * cancelOrderResult or errorMessage, and refreshes detail on success.
 */
package com.zallerex.mobikeapp.minibus.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.zallerex.mobikeapp.minibus.api.MiniBusApi
import com.zallerex.mobikeapp.minibus.data.MiniBusCancelOrderResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderDetailResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRealLooperResponse
import com.zallerex.mobikeapp.minibus.state.MiniState
import com.zallerex.mobikeapp.minibus.state.MiniStateMapper
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RouteDetailViewModel : BaseViewModel() {

    val orderDetail = MutableLiveData<MiniBusOrderDetailResponse>()

    val realLooperData = MutableLiveData<MiniBusRealLooperResponse>()

    val cancelOrderResult = MutableLiveData<MiniBusCancelOrderResponse>()

    /**
     * Both pollers read this on every tick, so queryOrderDetail must set it before either of them
     * starts.
     */
    private lateinit var mOrderId: String

    val errorMessage = MutableLiveData<String>()

    /**
     * Set from each real-time response's isPolling; once false, the real-time interval completes
     * on its next tick.
     */
    private var polling = true

    /**
     * Last status code seen, -1 until a detail or status response arrives; the status poller
     * compares against it to detect changes.
     */
    private var currentStatus = -1

    fun queryOrderDetail(orderId: String) {
        this.mOrderId = orderId
        val disposable = MiniBusApi.getOrderDetail(orderId)
                .subscribe({
                    currentStatus = it.orderDetail.order.status
                    Timber.d("detail--->" + it.orderDetail.order.status)

                    orderDetail.postValue(it)

                    val state = MiniStateMapper.fromCode(currentStatus)
                    // Waiting and boarding states watch the status code, trip and coming-soon
                    // states watch real-time data, and any other state starts no polling.
                    if (state == MiniState.WaitingToStart || state == MiniState.WaitingToBoard ||
                            state == MiniState.CanBoard) {
                        pollOrderStatus()
                    } else if (state == MiniState.DuringTheTrip ||
                            state == MiniState.ComingSoon) {
                        pollRealLooper()
                    }

                }, {
                    // A failed fetch posts null, so observers must treat a null detail as a load
                    // failure.
                    orderDetail.postValue(null)
                })

        addDisposable(disposable)
    }

    /**
     * Refreshes detail without dispatching on state, so no new poller starts; errors are
     * swallowed.
     */
    private fun loadOrderDetail(orderId:String){
        Timber.d("minibus--->getOrderDetailStart")
        this.mOrderId = orderId
        val disposable = MiniBusApi.getOrderDetail(orderId)
                .subscribe({
                    Timber.d("minibus--->getOrderDetailSuccess")
                    orderDetail.postValue(it)
                    currentStatus = it.orderDetail.order.status
                }, IgnoreErrorConsumer)

        addDisposable(disposable)
    }

    fun cancelOrder(id: String, appId: String) {
        val disposable = MiniBusApi.refundOrder(id, appId)
                .subscribe ({
                    // Code 0 is reported by reloading the detail into orderDetail, so
                    // cancelOrderResult only ever receives non-zero responses.
                    if (it.code == 0) {
                        loadOrderDetail(id)
                    } else {
                        cancelOrderResult.postValue(it)
                    }

                }, {
                    // API status errors post their server message to errorMessage; any other
                    // failure posts the common error text, or its own description if none.
                    if (it is ApiStatusCodeException) {
                        val errorCode = it.code
                        val errorMsg = it.apiMessage
                        errorMessage.postValue(errorMsg)
                    } else {
                        errorMessage.postValue(ErrorHandler.getErrorMessage(it) ?: it.toString())
                    }
                })
        addDisposable(disposable)
    }

    private fun pollRealLooper() {
        val disposable = Observable.interval(10000, TimeUnit.MILLISECONDS)
                .takeUntil { !polling }
                .flatMap {
                    MiniBusApi.getRealTimeInfo(mOrderId).toObservable()
                }.subscribe({
                    polling = it.realOrder.isPolling
                    realLooperData.postValue(it)
                    // Once the server stops real-time polling, one plain reload picks up the
                    // order's latest detail.
                    if (!polling) {
                        loadOrderDetail(mOrderId)
                    }
                }, RealLooperErrorConsumer)
        addDisposable(disposable)
    }

    private fun pollOrderStatus() {

        val disposable = Observable.interval(10000, TimeUnit.MILLISECONDS)
                .takeUntil {
                    currentStatus == 7
                }.flatMap {
                    MiniBusApi.getOrderStatus(mOrderId).toObservable()
                }.filter {
                    Timber.d("detail--->poll" + it.orderStatus.status)
                    Timber.d("detail--->curr" + "$currentStatus'")

                    // Passes only changed codes and records each one: with currentStatus 3, a poll
                    // returning 3 is dropped, while 5 sets it to 5 and triggers a full detail
                    // fetch.
                    val ret = (it.orderStatus.status != currentStatus)
                    currentStatus = it.orderStatus.status
                    return@filter ret
                }.flatMap {
                    MiniBusApi.getOrderDetail(mOrderId).toObservable()
                }.subscribe({
                    orderDetail.postValue(it)
                    // Code 7 hands over to queryOrderDetail, whose state mapping decides whether
                    // real-time polling starts next.
                    if (currentStatus == 7) {
                        queryOrderDetail(mOrderId)
                    }
                }, PollErrorConsumer)
        addDisposable(disposable)
    }

    /**
     * Supplying an error consumer keeps RxJava from treating a failed poll as an unhandled error;
     * the failure ends that stream silently.
     */
    private object PollErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignoreError(t)
        }

        fun ignoreError(e: Throwable) {
        }
    }

    private object RealLooperErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignoreError(t)
        }

        fun ignoreError(e: Throwable) {
        }
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignoreError(t)
        }

        fun ignoreError(e: Throwable) {
        }
    }
}
