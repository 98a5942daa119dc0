/*
 * Polls the server every 8000 ms for the user's ongoing carpool trip and reports the outcome to an
 * IndexListener. The polling runs on its own HandlerThread. start posts the first loop message;
 * each handled message hands requestTripStatus to CarpoolExecutor and posts the next one, until
 * stop removes the pending message. Each response updates resource and orders, and the first order
 * is then routed to a listener callback by its state and status. A canceled order is reported only
 * once per orderId, recorded in CarpoolPrefs. requestBanner is a separate one-shot fetch of the
 * city's carpool config for the listener.
 */
package com.zallerex.mobikeapp.carpool.index

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.zallerex.mobikeapp.car.api.TripApi
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.api.response.TripTravellingResponse
import com.zallerex.mobikeapp.car.base.AuthenticatedBaseActivity
import com.zallerex.mobikeapp.car.data.DataResource
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.utils.TaxiLogger
import com.zallerex.mobikeapp.carpool.CarpoolExecutor
import com.zallerex.mobikeapp.carpool.CarpoolPrefs
import com.zallerex.mobikeapp.carpool.index.model.CarPoolIndexAdModel
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.util.LocationProviderHolder
import timber.log.Timber

class CarpoolTripPoller(private var listener: IndexListener?, private val requestType: Int) : AuthenticatedBaseActivity() {

    private var loopRunning: Boolean = false
    /**
     * Last request state; while it is Loading, requestTripStatus skips new requests.
     */
    private var resource: DataResource<List<TripDetailBean>?>? = null
    private var orders: List<TripDetailBean>? = null
    /**
     * Keeps onStart from resetting resource to loading more than once.
     */
    private var requestInFlight: Boolean = false
    val loadingAction = 0x01
    private val loopMessageId = 0x01

    private val loopThread: HandlerThread = HandlerThread("LOOP_REQUEST")
    private lateinit var loopHandler: Handler

    init {
        loopThread.start()
        loopHandler = object : Handler(loopThread.looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)

                // The request runs on the executor, not on this thread, so the next tick is
                // scheduled at once; a slow request overlapping it is skipped by the Loading
                // check.
                if (msg != null && msg.what == loopMessageId) {
                    CarpoolExecutor.execute(Runnable { requestTripStatus() })
                    loopHandler.sendEmptyMessageDelayed(loopMessageId, 8000)
                }
            }
        }
    }

    fun setListener(listener: IndexListener?) {
        this.listener = listener
    }

    fun start() {
        this.loopRunning = true

        if (isLoggedIn && !TextUtils.isEmpty(userToken)) {
            // Clearing first keeps repeated start calls from running two loops at double the rate.
            loopHandler.removeMessages(loopMessageId)
            loopHandler.sendEmptyMessage(loopMessageId)
        } else {
            // Without a login or token, no polling starts and the listener is told to show its
            // no-trip state.
            this.listener?.onRefresh()
        }
    }

    fun stop() {
        // A request already handed to the executor still finishes and calls the listener.
        this.loopHandler.removeMessages(loopMessageId)
    }

    @Synchronized
    fun requestTripStatus() {
        if (!isLoggedIn) {
            this.listener?.onRefresh()
            return
        }

        // Relies on the state set in onStart, so only one request is outstanding.
        if (resource?.status == DataResource.DataStatus.Loading) {
            return
        }

        val viewModel = TripApi
        viewModel.queryTravellingTrip(requestType, this.userToken ?: "", object : RestClientBase(){
            override fun onSuccess(httpResponse: RequestResult?) {
                TaxiLogger.log(httpResponse, "carpool travelling", "success")

                val response = TripTravellingResponse.parseResponse(httpResponse?.result?.key)
                // parse error
                if (response == null) {
                    // -100 marks an unparseable body.
                    applyErrorResult(-100, "")
                } else {
                    val orderDetail = response.data?.orderDetail
                    if (orderDetail != null) {
                        applyOrders(orderDetail)
                    } else if (response.code == 0 || response.code == 200012) { // no ongoing trip
                        // fire callback to notify ui
                        applyOrders(emptyList<TripDetailBean>())
                    } else {
                        // other error
                        applyErrorResult(response.code, response.message ?: "")
                    }

                    // 处理最近订单是取消状态就叉掉最新订单
                    val lastCancelOrder = response.data?.lastCancelOrder
                    // Checked whether or not orders were applied, so a canceled trip can be
                    // reported alongside an ongoing one.
                    if (lastCancelOrder != null) {
                        handleCanceledOrder(lastCancelOrder)
                    }
                }
            }

            override fun onFailure(httpResponse: RequestResult?) {
                TaxiLogger.log(httpResponse, "carpool travelling", "failed")
                // When there is no successful result and a network error occurs
                if (resource?.data == null) {
                    applyErrorResult(-200, "")
                }
            }

            override fun onStart() {
                if (!requestInFlight) {
                    // Keeps the previous data while marking the request as loading.
                    resource = DataResource.FACTORY.loading(resource?.data)
                    notifyAction(loadingAction, true)
                    requestInFlight = true
                }
            }

            override fun onFinish() {
                notifyAction(loadingAction, false)
            }

        })


    }

    fun requestBanner() {
        val city = LocationProviderHolder.getProvider().cityName
        // With no known city, no config request is made.
        city?.let {
            TripApi.queryCarpoolConfig(it, requestType, responseHandler = object : RestClientBase() {
                override fun onFinish() { }
                override fun onStart() {}
                override fun onFailure(httpResponse: RequestResult?) {
                    TaxiLogger.log(httpResponse, "carpoolBanner", "failed")
                }

                override fun onSuccess(httpResponse: RequestResult?) {
                    TaxiLogger.log(httpResponse, "carpoolBanner", "success")
                    val ad = CarPoolIndexAdModel.parse(httpResponse?.result?.key)
                    Timber.d("loadBanner onSuccess $ad")
                    showBanner(ad)
                }
            })
        }
    }


    private fun showBanner(model: CarPoolIndexAdModel?) {
        listener?.onIndexItemSelected(model)
    }

    /**
     * Only the first order is dispatched: with two orders, index 0 goes to dispatchOrderState and
     * the second is kept but unused here.
     */
    private fun applyOrders(list: List<TripDetailBean>) {
        resource = DataResource.FACTORY.success(list)
        orders = list
        notifyAction(loadingAction, false)
        if ((orders?.size ?: 0) > 0) {
            dispatchOrderState(orders?.get(0))
        } else {
            this.listener?.onRefresh()
        }
    }

    private fun applyErrorResult(code: Int, message: String) {
        // orders is left untouched, so after an error the first order of the last good poll is
        // dispatched again.
        resource = DataResource.FACTORY.error(code, message, null)
        notifyAction(loadingAction, false)
        if ((orders?.size ?: 0) > 0) {
            dispatchOrderState(orders?.get(0))
        } else {
            this.listener?.onRefresh()
        }
    }

    private fun dispatchOrderState(order: TripDetailBean?) {
        if (listener == null || order == null) return

        // A canceled first order refreshes the list and then goes through the once-only cancel
        // notice.
        if (order.carpoolTripState == CarpoolTripState.Canceled) {
            listener?.onRefresh()
            handleCanceledOrder(order)
            return
        }

        val status = order.status
        // STATUS_1 is left alone; STATUS_2 goes to onOrderChanged and any other status to
        // onOrderSelected.
        if (status == TripConstants.STATUS_1) {
            return
        } else if (status == TripConstants.STATUS_2) {
            listener?.onOrderChanged(order)
        } else {
            listener?.onOrderSelected(order)
        }
    }


    private fun handleCanceledOrder(order: TripDetailBean) {
        val orderId = order.orderId ?: return
        if (TextUtils.isEmpty(orderId)) {
            return
        }

        // A stored value of 1 means this order was already shown; marking before notifying stops
        // later polls returning the same order from repeating it.
        val notified = CarpoolPrefs.isOrderShown(orderId) == 1
        Timber.d("on canceled order: $orderId, notified: $notified")
        // With no listener the order is not marked, so it is shown once a listener is set.
        if (!notified && listener != null) {
            Timber.d("show canceled order: $orderId")
            CarpoolPrefs.markOrderShown(orderId)
            listener?.onOrderRemoved(order)
        }
    }

    private fun notifyAction(action: Int, loading: Boolean) {
        Timber.d("action:$action, loading:$loading")
        // The action id tells the listener which indicator to toggle.
        listener?.onItemToggle(action, loading)
    }

}
